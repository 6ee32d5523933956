/*
 * Sends the task id given to setTaskId under ID "92,2" as a single-byte body; there is no getter,
 * and an unset id is written as 0.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class UpdateNewBeeTaskStatusRequest extends BaseMessage {
    public static final String ID = "92,2";

    private int taskId;
    
    public UpdateNewBeeTaskStatusRequest() {
        super(ID);
    }

    @Override
    public void readBody(byte[] body) throws IOException {
        
    }

    @Override
    public byte[] writeBody() {
        byte[] body = new byte[1];
        OffSet off = new OffSet(0);
        // The offset starts at 0, so the id is the first and only byte.
        NetBits.putInt1(body, off, taskId);
        
        return body;
    }

    public void setTaskId(int id) {
        taskId = id;
    }

}
