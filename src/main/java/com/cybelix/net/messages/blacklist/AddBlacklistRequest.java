/*
 * Outgoing message with ID "12,57" whose body is one username, a one-byte length followed by the
 * name. It only sends, so readBody ignores any input.
 */
package com.cybelix.net.messages.blacklist;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * @category 新增黑名单
 */
public class AddBlacklistRequest extends BaseMessage{
	public static final String ID="12,57";
	private String username;
	public AddBlacklistRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// One length byte plus one byte per character, so "bob" gives a 4-byte body. username must
		// be set first, or username.length() throws NullPointerException.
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
