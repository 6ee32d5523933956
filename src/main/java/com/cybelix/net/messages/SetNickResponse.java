/*
 * Reply to the "13,3" nickname request; both body methods are empty, so no result code is read
 * from the reply.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class SetNickResponse extends BaseMessage {
    public static final String ID = "13,3";
    
    public SetNickResponse() 
    {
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
