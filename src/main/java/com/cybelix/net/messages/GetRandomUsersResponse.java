/*
 * Decodes a list of strings that fills the whole body. Each string is a one-byte length followed
 * by that many bytes, and there is no leading count.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetRandomUsersResponse extends BaseMessage {

    public final static String ID = "12,41";

    public GetRandomUsersResponse() {
        super(ID);
    }

    private List<String> list;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    @Override
    public void readBody(byte[] data) throws IOException {

        // A fresh list on every call; an empty body yields an empty list, not null.
        list = new ArrayList<String>();
        OffSet off = new OffSet(0);

        // Stops only when the offset reaches the end of data, so the body must end exactly after
        // the last string.
        while (data.length > off.getOff()) {

            int len = NetBits.getInt1(data, off);
            list.add(NetBits.getString(data, off, len));
        }

    }

    @Override
    public byte[] writeBody() {
        return null;
    }

}
