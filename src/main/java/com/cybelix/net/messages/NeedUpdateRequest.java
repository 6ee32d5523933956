/*
 * Defines a request with no body that carries only its ID; writeBody returns null and readBody
 * ignores any data.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class NeedUpdateRequest extends BaseMessage {

    public final static String ID = "75,75";

    public NeedUpdateRequest() {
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
