/*
 * Encodes a square avatar request under "90,16": squareid as an int, then a one-byte length and
 * the text given to setData. setData must come before writeBody, since the buffer size is computed
 * from it.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 发送广场头像请求
 */
public class GetsquheadResquest extends BaseMessage {
    public static final String ID = "90,16";

    public GetsquheadResquest() {
        super(ID);
    }

    private String data;
    private int squareid;

    @Override
    public void readBody(byte[] buffer) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        // squareid takes 4 bytes and the prefix 1, so 5 bytes plus the text are written. With +8
        // the last 3 bytes stay zero; e.g. text "ab" gives a 10-byte array with 7 bytes filled.
        int len = data.length() + 8 ;
        // The local array shadows the String field, hence this.data in the writes below.
        byte[] data = new byte[len];
        OffSet off = new OffSet(0);

        NetBits.putInt(data, off, squareid);

        // The prefix is the character count, written in one byte by putInt1.
        NetBits.putInt1(data, off, this.data.length());

        NetBits.putString(data, off, this.data);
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

    public void setData(String photo) {
        this.data = photo;
    }

    public void setPhoto(byte[] picUri2bytes){

    }
    public void setBigPhoto(byte[] picUri2bytes){

    }
}
