/*
 * Outgoing message with ID "12,61" that carries one username as a one-byte length followed by the
 * name. It only sends, so readBody ignores input.
 */
package com.cybelix.net.messages.blacklist;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * @category 删除黑名单
 */
public class CancelBlacklistRequest extends BaseMessage{
	public static final String ID="12,61";
	private String username;
	
	public CancelBlacklistRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// The size is the length byte plus one byte per character, so "ann" gives 4 bytes. A
		// username that was never set throws NullPointerException here.
		int len=1+username.length();
		byte[] body=new byte[len];
		OffSet off=new OffSet(0);
		NetBits.putInt1(body, off, username.length());
		NetBits.putString(body, off, username);
		return body;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
