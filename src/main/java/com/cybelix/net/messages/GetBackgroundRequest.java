/*
 * Builds a request for a user's background: the name behind a one-byte length. Only writeBody does
 * work.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetBackgroundRequest extends BaseMessage {
	
	public static final String ID = "74,24";

	private String name;
	
	public GetBackgroundRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		OffSet off = new OffSet(0);
		// Sized from name.length(), so the prefix holds the character count and the body is one
		// byte longer than that count.
		byte[] body = new byte[name.length()+1];
		NetBits.putInt1(body, off, name.length());
		NetBits.putString(body, off, name);
		return body;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
