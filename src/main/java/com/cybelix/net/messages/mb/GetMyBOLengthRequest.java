/*
 * Request with an empty body: readBody ignores its input and writeBody returns null, so only the
 * ID "76,1" is sent, which GetMyBOLengthResponse shares.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetMyBOLengthRequest extends BaseMessage {
	public static final String ID = "76,1";

	public GetMyBOLengthRequest() {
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
