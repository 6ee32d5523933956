/*
 * Decodes the reply to deleting a comment under one's own news: one result byte, matching
 * DELETE_SUC or DELETE_FAIL as defined below.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 74,83   删除自己动态下的评论
 */

public class UDeleteCommentOfMyNewsResponse extends BaseMessage {

    public static final String ID = "74,83";

    private int ret;

    public UDeleteCommentOfMyNewsResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {
        OffSet off = new OffSet(0);
        // Only the first byte is read, and any further bytes in the body are ignored.
        ret = NetBits.getInt1(data, off);
    }

    @Override
    public byte[] writeBody() {
        return null;
    }

    public static final int DELETE_SUC = 1;
    public static final int DELETE_FAIL = 2;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
