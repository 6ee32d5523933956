/*
 * Shares ID "13,5" with SetAgeRequest. It reads nothing from the body, and writeBody returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class SetAgeResponse extends BaseMessage{

	public static final String ID = "13,5";
	
	public SetAgeResponse(){
		super(ID);
	}
	
	@Override
	public void readBody(byte[] bytes) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

}
