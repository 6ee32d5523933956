/*
 * Builds the request for ID 76,12 from a name only: one length byte at offset 0, then the name's
 * UTF-8 bytes from offset 1.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class GetBOUsersLenRequest extends BaseMessage {
	public static final String ID = "76,12";
	private String boName;

	public GetBOUsersLenRequest() {
		super(ID);
	}
	
	public GetBOUsersLenRequest(String boName) {
		super(ID);
		this.boName = boName;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// The length counts encoded bytes, not characters, so a name made of one two-byte UTF-8
		// character gives a 3-byte body.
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
