/*
 * Sends one name as a one-byte length followed by the name, under the ID that LookResponse shares.
 */
package com.cybelix.net.messages.look;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 关注某人
 *
 */
public class LookRequest extends BaseMessage {
	private String name;
	public static final String ID = "12,53";

	/**
	 * This leaves name null, so setName must be called before writeBody, which reads
	 * name.length().
	 */
	public LookRequest() {
		super(ID);
	}

	public LookRequest(String name) {
		super(ID);
		this.name = name;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// one length byte followed by the name
		int len = name.length() + 1;
		// For example, "bob" gives a 4-byte body: the length 3, then the name.
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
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
