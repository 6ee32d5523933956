/*
 * Sends the value given to setSex under ID "13,4" as a one-byte body written at offset 0; if
 * setSex is never called the byte is 0.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class SetSexRequest extends BaseMessage {
    public static final String ID = "13,4";

    private int sex;
    
    public SetSexRequest() {
        super(ID);
    }

    public void readBody(byte[] body) throws IOException {

    }

    public byte[] writeBody() {
        byte[] body = new byte[1];
        NetBits.putInt1(body, 0, sex);
        return body;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

}
