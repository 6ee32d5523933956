/*
 * Both readBody and writeBody are empty, so the reply's body is ignored and only its ID identifies
 * it.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * 74,43  删除动态
 */

public class UDeleteNewsResponse extends BaseMessage {

    public static final String ID = "74,43";

    public UDeleteNewsResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        return null;
    }
}
