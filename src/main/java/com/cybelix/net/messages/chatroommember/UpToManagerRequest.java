/*
 * Encodes a request to make a user a square manager under ID "90,27": roomId, a one-byte length of
 * uname, then uname. setUname must be called before writeBody, since the size comes from it.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 设置用户为广场管理员请求
 */
public class UpToManagerRequest extends BaseMessage {
    public static final String ID = "90,27";
    private String uname;
    private int roomId;

    public UpToManagerRequest() {
        super(ID);
    }

    @Override
    public void readBody(byte[] buffer) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        // 4 bytes for roomId plus 1 for the prefix; e.g. "bob" gives 3 + 5 = 8 bytes. Both the
        // size and the prefix count characters.
        int len = 5 + uname.length();
        byte[] data = new byte[len];
        OffSet off = new OffSet(0);

        NetBits.putInt(data, off, roomId);
        NetBits.putInt1(data, off, uname.length());
        NetBits.putString(data, off, uname);

        return data;
    }

    public void setRoomId(int roomid) {
        this.roomId = roomid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
