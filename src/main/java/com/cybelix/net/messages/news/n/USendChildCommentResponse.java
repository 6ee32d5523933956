/*
 * Decodes the answer to posting a child comment: a result byte, then the new comment ID with a
 * one-byte length, which is also logged. readBody reads commentId even when ret is not RET_SUC.
 */
package com.cybelix.net.messages.news.n;

import android.util.Log;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 74,73   发表子评论
 */

public class USendChildCommentResponse extends BaseMessage {

    public static final String ID = "74,73";

    private int ret;
    private String name;
    private String commentId;

    public USendChildCommentResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {
        OffSet off = new OffSet(0);
        ret = NetBits.getInt1(data, off);
        commentId = NetBits.getString(data, off, NetBits.getInt1(data, off));
        Log.e("msg", "   commentId="+commentId);
    }

    @Override
    public byte[] writeBody() {
        return null;
    }

    /**
     * These are the result codes defined for ret; readBody does not branch on them.
     */
    public static final int RET_SUC = 1;  //1：成功
    public static final int RET_TOO_MUCH = 2; //2：超过每天发表上限
    public static final int RET_DELETE = 3; //3：所发表的动态已被删除
    public static final int RET_FULL = 4; //4: 评论回复已达到最大数量

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }
}
