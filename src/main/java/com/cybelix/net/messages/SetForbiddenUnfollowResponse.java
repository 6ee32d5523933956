/*
 * Reply type for the "13,7" request; it reads nothing from the body and writes no body, so it
 * holds no data of its own.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class SetForbiddenUnfollowResponse extends BaseMessage {
    public static final String ID = "13,7";
    
    public SetForbiddenUnfollowResponse() {
        super(ID);
    }
    
    public void readBody(byte[] body) throws IOException 
    {
        
    }

    public byte[] writeBody() 
    {
        return null;
    }

}
