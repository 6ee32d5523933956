/*
 * Reply to the location report under the same ID. It has no body to parse and writes none.
 */
package com.cybelix.net.messages.loc;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class SendLocResponse extends BaseMessage {
	public static final String ID = "13,25";

	public SendLocResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

}
