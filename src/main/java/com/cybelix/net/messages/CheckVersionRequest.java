/*
 * Version-check request whose body is empty, as writeBody returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class CheckVersionRequest extends BaseMessage {
	
	public static final String ID = "88,1";
	
	public CheckVersionRequest() {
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
