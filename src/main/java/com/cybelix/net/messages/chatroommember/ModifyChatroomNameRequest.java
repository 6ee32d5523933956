/*
 * Encodes a chat square rename under ID "90,17": roomId, then the UTF-8 byte length and bytes of
 * the new name. setName must be called before writeBody, as the name is encoded there. readBody
 * does nothing.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 修改聊天广场名称请求
 */
public class ModifyChatroomNameRequest extends BaseMessage {
    public static final String ID = "90,17";
    private int roomId;
    private String name;

    public ModifyChatroomNameRequest() {
        super(ID);
    }

    @Override
    public void readBody(byte[] buffer) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        // Byte count, not character count, sizes the body; e.g. a three-character Chinese name is
        // 9 bytes, for 17 in total.
        byte[] temp = name.getBytes(Charset.forName("utf-8"));
        // Two 4-byte ints precede the name bytes.
        int len = 8 + temp.length;
        byte[] data = new byte[len];
        OffSet off = new OffSet(0);

        NetBits.putInt(data, off, roomId);
        NetBits.putInt(data, off, temp.length);
        NetBits.putBytes(data, off, temp);

        return data;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
