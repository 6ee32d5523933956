/*
 * Builds the outgoing body for a request that carries an e-mail string under ID "13,17". The
 * caller sets the address with setEmail, then writeBody encodes it as a one-byte length followed
 * by the encoded text. readBody leaves the object unchanged.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SetEMailRequest extends BaseMessage {
    public static final String ID = "13,17";
    private String email;
    
    public SetEMailRequest() {
        super(ID);
    }
    
    public void readBody(byte[] body) throws IOException 
    {
        
    }

    public byte[] writeBody() 
    {
        // A null or empty address is replaced by "0" and stored back into the field, so getEmail
        // afterwards returns "0" too.
        if(email == null || email.equals(""))
        {
            email = "0";
        }
        byte[] emailBytes = null;
        try 
        {
            emailBytes = email.getBytes(Constant.STRING_MSG_FORMAT);
        } 
        catch (UnsupportedEncodingException e) 
        {
            
        }
        
        int len = 1 + emailBytes.length;
        byte[] body = new byte[len];
        OffSet off = new OffSet(0);
        NetBits.putInt1(body, off, emailBytes.length);
        NetBits.putBytes(body, off, emailBytes);
        return body;
    }

    public String getEmail() 
    {
        return email;
    }

    public void setEmail(String email) 
    {
        this.email = email;
    }
}
