/*
 * Encodes a request to delete a comment or child comment under the user's own news item. Its
 * layout matches the delete-own-comment request: a length-prefixed news ID, one deleteType byte
 * and a length-prefixed comment ID, written in that order through one OffSet into an exactly sized
 * buffer. newsId and commentId must be set before writeBody, and readBody does nothing.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 74,83   删除自己动态下的评论
 */

public class UDeleteCommentOfMyNewsRequest extends BaseMessage {

    public static final String ID = "74,83";

    private String commentId;
    private String newsId;
    private int deleteType;

    public UDeleteCommentOfMyNewsRequest() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        // One length byte plus the character count for each ID, and one byte for deleteType; a
        // 10-character news ID and a 6-character comment ID give 1+10+1+1+6 = 19 bytes.
        int length = 1 + newsId.length() + 1 + 1 + commentId.length();
        byte[] bytes = new byte[length];
        OffSet off = new OffSet(0);
        NetBits.putInt1(bytes, off, newsId.length());
        NetBits.putString(bytes, off, newsId);
        NetBits.putInt1(bytes, off, deleteType);
        NetBits.putInt1(bytes, off, commentId.length());
        NetBits.putString(bytes, off, commentId);
        return bytes;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public static final int DELETE_TYPE_COMMENT = 1;  // 1：评论 2：子评论
    public static final int DELETE_TYPE_CHILD_COMMENT = 2;

    public int getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
    }
}
