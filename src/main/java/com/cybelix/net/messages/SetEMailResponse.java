/*
 * Reply to the e-mail request, sharing its ID "13,17"; readBody ignores the body and writeBody
 * returns null, so it carries no fields.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class SetEMailResponse extends BaseMessage {
    public static final String ID = "13,17";
    
    public SetEMailResponse() 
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
