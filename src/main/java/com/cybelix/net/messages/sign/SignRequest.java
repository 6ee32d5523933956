/*
 * Sends command "13,40" with no body: writeBody returns null and readBody ignores its input.
 */
package com.cybelix.net.messages.sign;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class SignRequest extends BaseMessage {
	public final static String ID = "13,40";
	
	public SignRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] bs) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		return null;
	}

}
