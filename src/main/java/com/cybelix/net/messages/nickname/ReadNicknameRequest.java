/*
 * Asks for the nickname list with no body, since writeBody returns null; ReadNicknameResponse,
 * which shares ID "12,59", decodes the answer.
 */
package com.cybelix.net.messages.nickname;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class ReadNicknameRequest extends BaseMessage {

	public static final String ID = "12,59";
	
	public ReadNicknameRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] data) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		return null;
	}
	

}
