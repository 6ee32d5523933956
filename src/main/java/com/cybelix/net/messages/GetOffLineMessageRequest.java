/*
 * Defines a request with no body, carrying only the ID it shares with GetOffLineMessageResponse;
 * writeBody returns null and readBody ignores data.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetOffLineMessageRequest extends BaseMessage {

    public final static String ID = "17,17";

    public GetOffLineMessageRequest() {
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
