/*
 * A request with no body: it only passes its ID to the BaseMessage constructor, writeBody returns
 * null and readBody does nothing.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetFollowerLengthRequest extends BaseMessage {
	public static final String ID = "12,15";
	
	public GetFollowerLengthRequest() {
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
