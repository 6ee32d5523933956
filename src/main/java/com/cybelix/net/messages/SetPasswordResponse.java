/*
 * Reply to the "13,2" password request that reads one result byte from offset 0; getRet() can be
 * compared with RET_SUC (2) and RET_FAILED (3).
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class SetPasswordResponse extends BaseMessage {
    public static final String ID = "13,2";
    public static final int RET_SUC = 2;
    public static final int RET_FAILED = 3;
    private int ret;
    
    public SetPasswordResponse() {
        super(ID);
    }
    
    public void readBody(byte[] body) throws IOException 
    {
        // Until readBody runs, ret holds 0, which matches neither constant.
        this.ret = NetBits.getInt1(body, 0);
    }

    public byte[] writeBody() 
    {
        return null;
    }
    
    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

}
