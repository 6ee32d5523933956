/*
 * Defines a request message with no body: it passes only its ID to BaseMessage, writeBody returns
 * null and readBody ignores any data.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetNewBeeTasksStatusRequest extends BaseMessage {

    public final static String ID = "92,1";

    public GetNewBeeTasksStatusRequest() {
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
