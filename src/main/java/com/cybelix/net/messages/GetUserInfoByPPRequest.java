/*
 * Builds a fixed four-byte request body that holds the numeric ppNum and nothing else.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetUserInfoByPPRequest extends BaseMessage {

    public final static String ID = "12,101";

    private int ppNum;

    public GetUserInfoByPPRequest(){
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        byte[] tempData = new byte[4];

        // Uses the putInt overload that takes a plain int offset; with only one value written at
        // position 0, no running OffSet is needed.
        NetBits.putInt(tempData, 0, ppNum);

        return tempData;
    }

    public int getPpNum() {
        return ppNum;
    }

    public void setPpNum(int ppNum) {
        this.ppNum = ppNum;
    }

}
