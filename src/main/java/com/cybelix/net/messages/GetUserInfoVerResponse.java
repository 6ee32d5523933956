/*
 * Decodes the reply to GetUserInfoVerRequest: a one-byte result code and, only when it equals
 * RET_SUC, a version string with a one-byte length.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetUserInfoVerResponse extends BaseMessage {

    public final static String ID = "12,99";

    public final static int RET_SUC = 29;
    public final static int RET_NONE = 30;

    /**
     * Stays null unless ret is RET_SUC, so callers check getRet before using getVer.
     */
    private String ver;
    private int ret;

    public GetUserInfoVerResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {
        OffSet off = new OffSet(0);
        ret = NetBits.getInt1(data, off);
        // Any other code, RET_NONE included, ends parsing after the first byte.
        if(ret == RET_SUC) {
            ver = NetBits.getString(data, off, NetBits.getInt1(data, off));
        }
    }

    @Override
    public byte[] writeBody() {
        return null;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

}
