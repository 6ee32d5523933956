/*
 * Reply to the "13,4" request; it neither reads nor writes a body, so it holds no fields.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class SetSexResponse extends BaseMessage {
    public static final String ID = "13,4";
    
    public SetSexResponse() {
        super(ID);
    }
    
    public void readBody(byte[] body) throws IOException {

    }

    public byte[] writeBody() {
        return null;
    }

}
