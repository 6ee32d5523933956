/*
 * Reply to the name request under the same ID. It has no body to parse and writes none.
 */
package com.cybelix.net.messages.look;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class LookResponse extends BaseMessage {
	public static final String ID = "12,53";

	public LookResponse() {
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
