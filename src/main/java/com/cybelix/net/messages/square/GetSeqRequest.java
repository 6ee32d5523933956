/*
 * Request with no body for the ID it shares with GetSeqResponse; writeBody returns null and
 * readBody ignores input.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetSeqRequest extends BaseMessage {
	public static final String ID = "52,1";

	public GetSeqRequest() {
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
