/*
 * Decodes the reply to posting a comment into ret and the new comment's id. The meanings of ret
 * are listed on getRet, and writeBody returns null.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 74,48   发表评论
 */

public class USendCommentResponse extends BaseMessage {

    public static final String ID = "74,48";

    private int ret;
    private String commentId;

    public USendCommentResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {
        // Same as 74,73: ret as one byte, then the new comment's id with a one-byte length.
        OffSet off = new OffSet(0);
        ret = NetBits.getInt1(data, off);
        // The id is read whatever ret is, since readBody has no branch on the result.
        commentId = NetBits.getString(data, off, NetBits.getInt1(data, off));
    }

    @Override
    public byte[] writeBody() {
        return null;
    }

    /** 1 success, 2 too many today, 3 the news item was deleted. */
    public int getRet() {
        return ret;
    }

    public String getCommentId() {
        return commentId;
    }
}
