/*
 * Defines a reply with no body whose only effect is a debug log line written at construction;
 * readBody ignores the data.
 */
package com.cybelix.net.messages;

import android.util.Log;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class LogoutResponse extends BaseMessage {

    public final static String ID = "22,22";

    public LogoutResponse() {
        super(ID);
        Log.d("==========", "rec logout resp");
    }

    @Override
    public void readBody(byte[] data) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        return null;
    }

}
