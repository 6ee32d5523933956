/*
 * Encodes a request carrying one name as a length-prefixed string under ID "76,30"; the reply
 * QuitBOResponse has no fields.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class QuitBORequest extends BaseMessage {
	public static final String ID = "76,30";

	public QuitBORequest() {
		super(ID);
	}

	public QuitBORequest(String boName) {
		super(ID);
		this.boName = boName;
	}

	private String boName;

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// The prefix counts UTF-8 bytes, not characters, so "é" gives 2. boName must be set,
		// through the constructor or setBoName, before writing; the length goes at byte 0 and the
		// name from byte 1.
		int nameLen = boName.getBytes(StandardCharsets.UTF_8).length;
		byte[] body = new byte[nameLen + 1];

		NetBits.putInt1(body, 0, nameLen);
		NetBits.putString(body, 1, boName);

		return body;
	}

	public String getBoName() {
		return boName;
	}

	public void setBoName(String boName) {
		this.boName = boName;
	}

}
