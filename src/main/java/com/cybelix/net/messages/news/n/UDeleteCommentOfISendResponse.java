/*
 * Decodes the reply to the delete-own-comment request: a single result byte, which is also written
 * to the error log. No result constants are defined here, so callers read the raw ret value.
 */
package com.cybelix.net.messages.news.n;

import android.util.Log;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 74,84   删除自己发表的评论和子评论
 */

public class UDeleteCommentOfISendResponse extends BaseMessage {

    public static final String ID = "74,84";

    private int ret;

    public UDeleteCommentOfISendResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {
        OffSet off = new OffSet(0);
        ret = NetBits.getInt1(data, off);
        Log.e("msg","   ret=" + ret);
    }

    @Override
    public byte[] writeBody() {
        return null;
    }


    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
