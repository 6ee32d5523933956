/*
 * Decodes the reply to a picture upload: one string with a one-byte length, stored as picUrl.
 * Nothing else is read, and the message is never encoded.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 74,42   发表图片
 */

public class UPublishNewsPicResponse extends BaseMessage {

    public static final String ID = "74,42";

    private String picUrl;

    public UPublishNewsPicResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {
        OffSet off = new OffSet(0);
        picUrl = NetBits.getString(data, off, NetBits.getInt1(data, off));
    }

    @Override
    public byte[] writeBody() {
        return null;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
