/*
 * Builds a request for the news ids in one user's index range. The name goes first as a one-byte
 * length and its string, followed by beginIndex and endIndex as ints.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetUserNewsIdRequest extends BaseMessage {

    public final static String ID = "74,8";

    private String name;
    private int beginIndex;
    private int endIndex;

    public GetUserNewsIdRequest() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {

    }

    @Override
    public byte[] writeBody() {

        // The size is the name's chars plus one length byte plus four bytes for each index. For
        // example, name "amy" gives 3+1+4+4 = 12 bytes whatever the index values are.
        int len = name.length() + 1 + 4 + 4;
        byte[] body = new byte[len];
        OffSet off = new OffSet(0);
        NetBits.putInt1(body, off, name.length());
        NetBits.putString(body, off, name);
        // The indexes go out as set, begin before end; writeBody does not compare them.
        NetBits.putInt(body, off, beginIndex);
        NetBits.putInt(body, off, endIndex);

        return body;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBeginIndex() {
        return beginIndex;
    }

    public void setBeginIndex(int beginIndex) {
        this.beginIndex = beginIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

}
