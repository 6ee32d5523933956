/*
 * Sends a signature text under ID "13,9". writeBody returns the encoded bytes of sign as the whole
 * body, with no length prefix, unlike the nickname and e-mail requests.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SetSignRequest extends BaseMessage {
    public static final String ID = "13,9";
    private String sign;
    
    public SetSignRequest() 
    {
        super(ID);
    }
    
    public void readBody(byte[] body) throws IOException 
    {
        
    }

    public byte[] writeBody() 
    {
        byte[] signBytes = null;
        try 
        {
            signBytes = sign.getBytes(Constant.STRING_MSG_FORMAT);
        } 
        catch (UnsupportedEncodingException e) 
        {
            
        }
        // The array from getBytes is the body itself; an empty sign yields a zero-length body.
        return signBytes;
    }

    public String getSign() 
    {
        return sign;
    }

    public void setSign(String sign) 
    {
        this.sign = sign;
    }
}
