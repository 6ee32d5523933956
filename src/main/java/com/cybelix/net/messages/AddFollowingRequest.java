/*
 * Builds the outgoing body for a follow request: the target name as a length-prefixed byte string.
 * It is only sent, so readBody does nothing.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 增加关注请求
 */
public class AddFollowingRequest extends BaseMessage {

	public static final String ID = "12,2";

	private String name;

	public AddFollowingRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// getBytes() uses the platform default charset, and name must be set first or this throws
		// NullPointerException.
		byte[] nameBytes = name.getBytes();

		// One prefix byte plus the name bytes; for example, a 3-byte name gives a 4-byte body of 3
		// followed by those bytes.
		int len = 1 + nameBytes.length;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, nameBytes.length);
		NetBits.putBytes(body, off, nameBytes);
		return body;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
