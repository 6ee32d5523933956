/*
 * Encodes a request to delete a comment or child comment the user wrote, with deleteType choosing
 * which. writeBody writes the news ID, the delete type and the comment ID into an exactly sized
 * buffer, each ID after a one-byte length, and it logs both IDs through Android's Log. newsId and
 * commentId must be set first. The reply is decoded by the response class with the same ID, and
 * readBody ignores its input.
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

public class UDeleteCommentOfISendRequest extends BaseMessage {

    public static final String ID = "74,84";

    private String commentId;
    private String newsId;
    private int deleteType;

    public UDeleteCommentOfISendRequest() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        // The size is one length byte plus the character count for each ID, plus one byte for
        // deleteType; a 12-character news ID and an 8-character comment ID give 1+12+1+1+8 = 23
        // bytes.
        int length = 1 + newsId.length() + 1 + 1 + commentId.length();
        byte[] bytes = new byte[length];
        OffSet off = new OffSet(0);
        Log.e("msg", " UDeleteCommentOfISendRequest commentId= " + commentId + "   newsId=" + newsId);
        NetBits.putInt1(bytes, off, newsId.length());
        NetBits.putString(bytes, off, newsId);
        // deleteType is written as one byte between the two IDs; the constants below define its
        // two values.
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
