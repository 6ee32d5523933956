/*
 * Reply to the "13,11" request that reads one result byte from the start of the body; callers
 * compare getRet() with RET_SUC, which is 2.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class SetHeadPhotoResponse extends BaseMessage {
    public static final String ID = "13,11";
    public static final int RET_SUC = 2;
    private int ret;
    
    public SetHeadPhotoResponse() {
        super(ID);
    }
    public void readBody(byte[] body) throws IOException 
    {
        // Reads a single byte at offset 0; any further bytes are ignored.
        this.ret = NetBits.getInt1(body, 0);
    }

    public byte[] writeBody() 
    {
        return null;
    }
    
    public int getRet() 
    {
        return ret;
    }
    
    public void setRet(int ret) 
    {
        this.ret = ret;
    }


}
