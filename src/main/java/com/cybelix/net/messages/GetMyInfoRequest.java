/*
 * A request with no body: it passes its ID to BaseMessage, readBody does nothing and writeBody
 * returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetMyInfoRequest extends BaseMessage {
	public static final String ID = "13,1";
	
	public GetMyInfoRequest() {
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
