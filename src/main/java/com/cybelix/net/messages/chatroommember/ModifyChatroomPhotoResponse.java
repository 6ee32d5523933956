/*
 * Decodes the photo change reply under ID "90,16" into ret from the first body value. A ret equal
 * to SUCCESS (1) means success. writeBody returns null.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 修改聊天广场头像响应
 */
public class ModifyChatroomPhotoResponse extends BaseMessage {
    public static final String ID = "90,16";
    private int ret;
    /**
     * It is public and not final, so any code can reassign the value callers compare getRet()
     * against.
     */
    public static int SUCCESS = 1;

    public ModifyChatroomPhotoResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] buffer) throws IOException {
        OffSet off = new OffSet(0);

        ret = NetBits.getInt1(buffer, off);
    }

    @Override
    public byte[] writeBody() {
        return null;
    }

    public int getRet() {
        return ret;
    }

}
