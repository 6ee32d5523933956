/*
 * Encodes a reply to a comment on a news item. writeBody writes the news ID, parent comment ID and
 * target name, each after a one-byte length, then a type byte and the content with a four-byte
 * length. These go through one advancing OffSet into a buffer sized from the same parts. Every
 * string and data must be set first, and the answer is decoded by USendChildCommentResponse.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 74,73   发表子评论
 */

public class USendChildCommentRequest extends BaseMessage {

    public static final String ID = "74,73";

    private String newsId;
    private String destName;
    private String commentId;
    private int type;  //数据类型(1:文本内容， 2：音频)
    private byte[] data;

    public USendChildCommentRequest() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        // Three length bytes, one type byte and four bytes of content length are added; IDs of 10
        // and 8 characters, a 6-character name and 30 content bytes give 1+10+1+8+1+6+1+4+30 = 62
        // bytes.
        int length = 1 + newsId.length() + 1 + commentId.length() + 1 + destName.length() + 1 + 4 + data.length;
        byte[] bytes = new byte[length];
        OffSet off = new OffSet(0);
        NetBits.putInt1(bytes, off, newsId.length());
        NetBits.putString(bytes, off, newsId);
        // The comment ID is written between the news ID and destName, whereas USendCommentRequest
        // puts destName right after the news ID.
        NetBits.putInt1(bytes, off, commentId.length());
        NetBits.putString(bytes, off, commentId);
        NetBits.putInt1(bytes, off, destName.length());
        NetBits.putString(bytes, off, destName);
        NetBits.putInt1(bytes, off, type);
        NetBits.putInt(bytes, off, data.length);
        NetBits.putBytes(bytes, off, data);
        return bytes;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getDestName() {
        return destName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    public static final int COMMENT_TYPE_TEXT = 1;
    public static final int COMMENT_TYPE_AUDIO = 2;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }
}
