/*
 * Decodes the rename reply under ID "90,17" into result from the first body value. Callers compare
 * getResult against SUCCESS (1). writeBody returns null because nothing is sent.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 修改聊天广场名称响应
 */
public class ModifyChatroomNameResponse extends BaseMessage {
    public static final String ID = "90,17";
    public static final int SUCCESS = 1;
    private int result;

    public ModifyChatroomNameResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] buffer) throws IOException {
        OffSet off = new OffSet(0);

        result = NetBits.getInt1(buffer, off);  // 是否修改成功
    }

    @Override
    public byte[] writeBody() {
        return null;
    }

    public int getResult() {
        return result;
    }
}
