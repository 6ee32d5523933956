/*
 * Builds a fixed 5-byte body: a 4-byte int 1 followed by one byte 88. The constructor passes an
 * empty ID and sets the inherited isUseBodyOnly flag.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class ShakeHandRequest extends BaseMessage {

    public ShakeHandRequest() {
        super("");

        isUseBodyOnly = true;
    }

    @Override
    public void readBody(byte[] body) throws IOException {
    }

    @Override
    public byte[] writeBody() {
        byte[] body = new byte[4 + 1];
        OffSet off = new OffSet(0);
        NetBits.putInt(body, off, 0x01);
        NetBits.putInt1(body, off, 88);
        return body;
    }

}
