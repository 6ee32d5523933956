/*
 * Builds a one-byte request body holding the sex filter, coded as SEX_MALE or SEX_FEMALE.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetOnlineRequest extends BaseMessage {

    public final static String ID = "15,15";

    public static final int SEX_MALE = 1;//男
    public static final int SEX_FEMALE = 2;//女

    /**
     * If setSex is never called, this stays 0, which is neither code, and 0 is what writeBody
     * sends.
     */
    private int sex;

    public GetOnlineRequest() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        // The body is exactly the single byte that putInt1 writes for sex.
        byte[] body = new byte[1];
        OffSet off = new OffSet(0);
        NetBits.putInt1(body, off, sex);

        return body;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
