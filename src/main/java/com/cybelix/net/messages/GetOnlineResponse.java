/*
 * Decodes the reply to GetOnlineRequest: a leading sex byte, then a run of names read until the
 * body is used up. Each name is a one-byte length followed by the string.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetOnlineResponse extends BaseMessage {

    public final static String ID = "15,15";

    private int sex;
    /**
     * Rebuilt on each readBody call, so a new body replaces earlier results instead of adding to
     * them.
     */
    private List<String> list;

    public GetOnlineResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {
        OffSet off = new OffSet(0);
        sex = NetBits.getInt1(data, off);

        list = new ArrayList<String>();
        // No count is sent, so the loop runs until the offset reaches the end of the body. A body
        // holding only the sex byte gives an empty list; bytes 01 02 'a' 'b' give sex 1 and list
        // ["ab"].
        while (off.getOff() < data.length) {
            int len = NetBits.getInt1(data, off);
            list.add(NetBits.getString(data, off, len));
        }
    }

    @Override
    public byte[] writeBody() {
        return null;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

}
