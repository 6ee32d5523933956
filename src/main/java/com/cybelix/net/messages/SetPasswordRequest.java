/*
 * Sends the current and new password under ID "13,2" in a fixed 64-byte body, srcPwd first and
 * destPwd second, both written by NetBits.putString through a shared offset.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SetPasswordRequest extends BaseMessage {
    public static final String ID = "13,2";
    private String srcPwd;
    private String destPwd;
    
    public SetPasswordRequest() {
        super(ID);
    }
    
    public void readBody(byte[] body) throws IOException {

    }

    public byte[] writeBody() {
        // Reserves 32 bytes for each password; the order of the two putString calls sets which one
        // comes first in the body.
        byte[] buff = new byte[32 + 32];
        OffSet off = new OffSet(0);
        NetBits.putString(buff, off, srcPwd);
        NetBits.putString(buff, off, destPwd);
        return buff;
    }

    public String getSrcPwd() {
        return srcPwd;
    }

    public void setSrcPwd(String srcPwd) {
        this.srcPwd = srcPwd;
    }

    public String getDestPwd() {
        return destPwd;
    }

    public void setDestPwd(String destPwd) {
        this.destPwd = destPwd;
    }

}
