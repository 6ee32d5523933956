/*
 * Sends a single-byte flag under ID "13,7"; the byte written is forbiddenUnfollow, set either
 * directly or through the boolean setter.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class SetForbiddenUnfollowRequest extends BaseMessage {
    public static final String ID = "13,7";
    private boolean isForbiddenUnfollow;
    private int forbiddenUnfollow;
    
    public SetForbiddenUnfollowRequest() {
        super(ID);
    }
    
    public void readBody(byte[] body) throws IOException 
    {
        
    }

    public byte[] writeBody() 
    {
        byte[] body = new byte[1];
        NetBits.putInt1(body, 0, forbiddenUnfollow);
        return body;
    }

    public boolean isForbiddenUnfollow() {
        return isForbiddenUnfollow;
    }

    /**
     * Maps true to 2 and false to 1 and keeps both fields in step; if no setter runs, writeBody
     * sends 0.
     */
    public void setForbiddenUnfollow(boolean isForbiddenUnfollow) {
        this.isForbiddenUnfollow = isForbiddenUnfollow;
        forbiddenUnfollow = isForbiddenUnfollow ? 2 : 1;
    }

    public int getForbiddenUnfollow() {
        return forbiddenUnfollow;
    }

    /**
     * Sets only the wire value; isForbiddenUnfollow keeps whatever the boolean setter last stored.
     */
    public void setForbiddenUnfollow(int forbiddenUnfollow) {
        this.forbiddenUnfollow = forbiddenUnfollow;
    }

}
