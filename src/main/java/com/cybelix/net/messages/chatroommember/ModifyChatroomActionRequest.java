/*
 * Encodes a change to a chat square's action text under ID "90,20": roomId, the UTF-8 byte length,
 * then those bytes. setAction and setRoomId must be called before writeBody, where the text is
 * encoded. Nothing is decoded.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 修改聊天广场行为请求
 */
public class ModifyChatroomActionRequest extends BaseMessage {
    public static final String ID = "90,20";
    private String action;
    private int roomId;

    public ModifyChatroomActionRequest() {
        super(ID);
    }

    @Override
    public void readBody(byte[] buffer) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        // The length is taken from the encoded bytes, not from String.length(), so the prefix
        // matches what is written; e.g. two Chinese characters give 6 bytes and a 14-byte body.
        byte[] temp = action.getBytes(Charset.forName("utf-8"));
        // 8 covers two 4-byte ints: roomId and the length prefix.
        int len = 8 + temp.length;
        byte[] data = new byte[len];
        OffSet off = new OffSet(0);

        NetBits.putInt(data, off, roomId);
        NetBits.putInt(data, off, temp.length);
        NetBits.putBytes(data, off, temp);

        return data;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
}
