/*
 * Shares ID "74,25" with SetBackgroundRequest. Its body is ignored on read, and writeBody returns
 * null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class SetBackgroundResponse extends BaseMessage {

	public static final String ID = "74,25";
	public SetBackgroundResponse(){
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
