/*
 * Encodes a request to delete a news item; the body carries only its ID, as a one-byte length
 * followed by the ID.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 74,43  删除动态
 */

public class UDeleteNewsRequest extends BaseMessage {

    public static final String ID = "74,43";

    private String newsId;

    public UDeleteNewsRequest() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        // One byte for the length plus the ID's character count, so a 10-character ID gives an
        // 11-byte body; newsId must be set first or this line throws.
        int length = 1 + newsId.length();
        byte[] bytes = new byte[length];
        OffSet off = new OffSet(0);
        NetBits.putInt1(bytes, off, newsId.length());
        NetBits.putString(bytes, off, newsId);
        return bytes;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }
}
