/*
 * Builds a request body for a user's info version. The body is the name, encoded with the charset
 * named by Constant.STRING_MSG_FORMAT, after a one-byte count of its encoded bytes. The name can
 * be given to the constructor or set later, but it must be non-null before writeBody runs.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class GetUserInfoVerRequest extends BaseMessage {

    public final static String ID = "12,99";

    private String name;

    public GetUserInfoVerRequest(){
        super(ID);
    }

    /**
     * Lets the name be supplied at construction, so no setName call is needed before writeBody.
     */
    public GetUserInfoVerRequest(String name) {
        super(ID);

        this.name = name;
    }

    @Override
    public void readBody(byte[] data) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        byte[] tempData = null;
        try {
            tempData = name.getBytes(Constant.STRING_MSG_FORMAT);
        } catch (UnsupportedEncodingException e) {

        }

        // The size is the encoded byte count plus one length byte; a name that encodes to 3 bytes
        // gives a 4-byte body.
        int len = tempData.length+1;
        byte[] data = new byte[len];
        OffSet off = new OffSet(0);
        NetBits.putInt1(data, off, tempData.length);
        NetBits.putBytes(data, off, tempData);

        return data;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
