/*
 * Encodes an upload of one picture for an existing news item: a news ID with a one-byte length,
 * followed by the picture bytes with a four-byte length, in an exactly sized buffer. Both newsId
 * and picData must be set before writeBody.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 74,42   发表图片
 */

public class UPublishNewsPicRequest extends BaseMessage {

    public static final String ID = "74,42";

    private String newsId;
    private byte[] picData;

    public UPublishNewsPicRequest() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        // A 10-character ID and a 2000-byte picture give 1+10+4+2000 = 2015 bytes.
        int length = 1 + newsId.length() + 4 + picData.length;
        byte[] bytes = new byte[length];
        OffSet off = new OffSet(0);
        NetBits.putInt1(bytes, off, newsId.length());
        NetBits.putString(bytes, off, newsId);
        NetBits.putInt(bytes, off, picData.length);
        NetBits.putBytes(bytes, off, picData);
        return bytes;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public byte[] getPicData() {
        return picData;
    }

    public void setPicData(byte[] picData) {
        this.picData = picData;
    }
}
