/*
 * Builds a request body that carries only a user name, as a one-byte char count followed by the
 * string.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetUserNewsLengthRequest extends BaseMessage {

    public final static String ID = "74,7";

    private String name;

    public GetUserNewsLengthRequest() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {

    }

    @Override
    public byte[] writeBody() {

        // One length byte plus one byte per char of name; name must be set first, or length()
        // throws NullPointerException.
        int len = name.length()+1;
        byte[] body = new byte[len];
        OffSet off = new OffSet(0);
        NetBits.putInt1(body, off, name.length());
        NetBits.putString(body, off, name);

        return body;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
