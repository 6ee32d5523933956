/*
 * Defines a request with no body: only the ID, shared with GetRandomUsersResponse, is sent, and
 * writeBody returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetRandomUsersRequest extends BaseMessage {

    public final static String ID = "12,41";

    public GetRandomUsersRequest() {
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
