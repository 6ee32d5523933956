/*
 * Defines a reply message with no body: readBody discards whatever arrives, so the message carries
 * nothing beyond its ID, the same one as GetOffLineMessageRequest.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetOffLineMessageResponse extends BaseMessage {

    public final static String ID = "17,17";

    public GetOffLineMessageResponse() {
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
