/*
 * Builds a request body holding one name. The name is encoded with the charset named by
 * Constant.STRING_MSG_FORMAT and prefixed by a one-byte count of the encoded bytes.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class GetUserInfoByNameRequest extends BaseMessage {

    public final static String ID = "12,100";

    private String name;

    public GetUserInfoByNameRequest(){
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        byte[] tempData = null;
        try {
            // Encoding first lets the prefix count bytes, not chars, so characters taking more
            // than one byte are sized by their encoded length.
            tempData = name.getBytes(Constant.STRING_MSG_FORMAT);
        } catch (UnsupportedEncodingException e) {

        }

        // One extra byte holds the length prefix; a name that encodes to 5 bytes gives a 6-byte
        // body.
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
