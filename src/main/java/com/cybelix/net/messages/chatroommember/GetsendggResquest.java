/*
 * Encodes the broadcast request under ID "90,29", the same ID as GetsendggResponse, with a body
 * holding only roomid. The constructor is protected, so instances are made in this package or by
 * subclasses. readBody does nothing.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 发送广播请求
 */
public class GetsendggResquest extends BaseMessage {
    public static final String ID = "90,29";

    protected GetsendggResquest() {
        super(ID);
    }

    private int roomid;

    @Override
    public void readBody(byte[] buffer) throws IOException {

    }

    @Override
    public byte[] writeBody() {

        // Integer.SIZE / 8 is 32 / 8 = 4 bytes, exactly the room for one putInt.
        int len = Integer.SIZE / 8;
        byte[] data = new byte[len];
        OffSet off = new OffSet(0);

        NetBits.putInt(data, off, roomid);

        return data;
    }

    public int getRoomid() {
        return roomid;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }
}
