/*
 * Defines an incoming message with no body; its only effect is a debug log line written when the
 * object is constructed, and readBody ignores the data.
 */
package com.cybelix.net.messages;

import android.util.Log;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class KickOutResponse extends BaseMessage {

    public final static String ID = "99,99";

    public KickOutResponse() {
        super(ID);
        Log.d("==========", "rec kickout resp");
    }

    @Override
    public void readBody(byte[] data) throws IOException {

    }

    @Override
    public byte[] writeBody() {
        return null;
    }


}
