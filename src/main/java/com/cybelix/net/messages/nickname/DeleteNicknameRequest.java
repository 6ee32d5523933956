/*
 * Encodes a request to delete the nickname of the user given to the constructor; the body is a
 * one-byte length followed by the username.
 */
package com.cybelix.net.messages.nickname;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class DeleteNicknameRequest extends BaseMessage {

	public static final String ID = "12,60";
	
	private String username;
	

	public DeleteNicknameRequest(String username) {
		super(ID);
		this.username = username;
	}

	@Override
	public void readBody(byte[] data) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		
		// One byte per char of username plus the length byte, so "alice" needs 6 bytes.
		int len = username.length() + 1;
		
		byte[] data = new byte[len];
		
		OffSet offSet = new OffSet(0);
		
		NetBits.putInt1(data, offSet, username.length());
		NetBits.putString(data, offSet, username);
		
		return data;
	}

}
