/*
 * Reply to the "92,2" task-status request that reads one status byte from the body start and
 * exposes it through getStatus; writeBody returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class UpdateNewBeeTaskStatusResponse extends BaseMessage {
    public static final String ID = "92,2";
    
    private int status;
    
    public UpdateNewBeeTaskStatusResponse() {
        super(ID);
    }

    @Override
    public void readBody(byte[] body) throws IOException {
        OffSet off = new OffSet(0);
        // A new offset at 0 makes status the first byte; it stays 0 before readBody runs.
        status = NetBits.getInt1(body, off);
    }

    @Override
    public byte[] writeBody() {
        return null;
    }

    public int getStatus() {
        return status;
    }

}
