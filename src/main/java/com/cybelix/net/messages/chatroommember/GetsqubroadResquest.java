/*
 * Encodes a broadcast to a square under ID "90,18": writeBody lays out a one-byte text length, the
 * text, then squareid. setData must be called before writeBody, because the buffer size is taken
 * from data. The constructor is protected.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 发送广播请求
 */
public class GetsqubroadResquest extends BaseMessage {
    public static final String ID = "90,18";

    protected GetsqubroadResquest() {
        super(ID);
    }

    private int squareid;
    private String data;

    @Override
    public void readBody(byte[] buffer) throws IOException {

    }

    @Override
    public byte[] writeBody() {

        // 1 byte for the length prefix plus 4 for squareid; e.g. "hi" gives 2 + 5 = 7 bytes. Both
        // the size and the prefix use the character count from String.length().
        int len = data.length() + 5;
        // This local array shadows the String field of the same name, which is why the text is
        // reached as this.data below.
        byte[] data = new byte[len];
        OffSet off = new OffSet(0);

        NetBits.putInt1(data, off, this.data.length());

        NetBits.putString(data, off, this.data);
        NetBits.putInt(data, off, squareid);

        return data;
    }

    public int getSquid() {
        return squareid;
    }

    public void setSquid(int squid) {
        this.squareid = squid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
