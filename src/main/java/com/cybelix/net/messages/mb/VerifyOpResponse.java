/*
 * Empty reply to VerifyOpRequest under ID "76,15": readBody ignores the body and writeBody returns
 * null.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class VerifyOpResponse extends BaseMessage {
	public static final String ID = "76,15";
	
	public VerifyOpResponse() {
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
