/*
 * Empty reply paired with DeleteNicknameRequest through ID "12,60"; readBody ignores the body and
 * writeBody returns null.
 */
package com.cybelix.net.messages.nickname;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class DeleteNicknameResponse extends BaseMessage {

	

	public static final String ID = "12,60";
	
	
	public DeleteNicknameResponse() {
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
