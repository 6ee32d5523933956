/*
 * Decodes the new-bee task status reply into the static state held by NewBeeTasksRecord, not into
 * fields of this message. readBody calls initTaskStatus first, then sets one status per entry,
 * then sets the new-bee flag from the last byte.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.data.NewBeeTasksRecord;

import java.io.IOException;

public class GetNewBeeTasksStatusResponse extends BaseMessage {

    public final static String ID = "92,1";

    public GetNewBeeTasksStatusResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] data) throws IOException {
        // A null body returns at once, before NewBeeTasksRecord is touched.
        if(data!=null) {
            OffSet off = new OffSet(0);
            NewBeeTasksRecord.initTaskStatus();
            // A one-byte entry count comes first; the int after it is read and thrown away only to
            // move the offset past it.
            int nums = NetBits.getInt1(data,off);
            NetBits.getInt(data, off);
            for(int i=0; i<nums; i++) {
                // Each entry opens with an int that is skipped, then gives a one-byte task id and
                // a one-byte status.
                NetBits.getInt(data, off);
                int id = NetBits.getInt1(data,off);
                int status = NetBits.getInt1(data,off);
                NewBeeTasksRecord.setTaskStatus(id,status);
            }
            // The byte after the last entry is the new-bee flag.
            NewBeeTasksRecord.setIsNewBee(NetBits.getInt1(data,off));
        }
    }

    @Override
    public byte[] writeBody() {
        return null;
    }

}
