/*
 * Reply to the "13,9" signature request; readBody ignores its input and writeBody returns null, so
 * it carries no data.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class SetSignResponse extends BaseMessage {
    public static final String ID = "13,9";
    
    public SetSignResponse() 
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
