/*
 * Decodes the reply to a square avatar request under ID "90,16". That ID is also used by
 * GetsquheadResquest and both ModifyChatroomPhoto messages. ret holds the getInt1 value at offset
 * 0 of the body.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 发送广场头像响应
 */
public class GetsquheadResponse extends BaseMessage {
    public static final String ID = "90,16";
    private int ret;
    /**
     * Success value for ret; callers compare getRet() against it. It is public and not final, so
     * any code can reassign it.
     */
    public static int RET_SUC = 1;

    public GetsquheadResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] buffer) throws IOException {
        OffSet off = new OffSet(0);
        ret = NetBits.getInt1(buffer, off);
        if(ret != RET_SUC){

        }
    }

    @Override
    public byte[] writeBody() {
        return null;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
