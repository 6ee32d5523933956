/*
 * Defines a request with no body: only its ID, shared with LogoutResponse, is sent, and writeBody
 * returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class LogoutRequest extends BaseMessage {

    public final static String ID = "22,22";

    public LogoutRequest() {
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
