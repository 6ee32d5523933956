/*
 * Encodes a nickname under ID "13,3" as a one-byte length followed by the text in the
 * Constant.STRING_MSG_FORMAT encoding. setNick must run before writeBody, which reads the field
 * directly.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SetNickRequest extends BaseMessage {
    public static final String ID = "13,3";
    private String nick;
    
    public SetNickRequest() {
        super(ID);
    }
    public void readBody(byte[] body) throws IOException 
    {
        
    }

    public byte[] writeBody() 
    {
        byte[] nickBytes = null;
        try 
        {
            nickBytes = nick.getBytes(Constant.STRING_MSG_FORMAT);
        } catch (UnsupportedEncodingException e1) 
        {
        }
        
        // The prefix is one byte, so the encoded length has to fit in that byte; a 4-byte encoded
        // nickname yields a 5-byte body.
        int len = 1 + nickBytes.length;
        byte[] body = new byte[len];
        OffSet off = new OffSet(0);
        NetBits.putInt1(body, off, nickBytes.length);
        NetBits.putBytes(body, off, nickBytes);
        return body;
    }
    public String getNick() {
        return nick;
    }
    public void setNick(String nick) {
        this.nick = nick;
    }

}
