/*
 * Builds the request for ID 76,19, which carries only a name, written as a length byte followed by
 * the name's UTF-8 bytes.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class GetBOSeqRequest extends BaseMessage {
	public static final String ID = "76,19";
	private String boName;

	public GetBOSeqRequest() {
		super(ID);
	}

	/**
	 * With the no-argument constructor, boName must be set through setBoName before writeBody,
	 * which encodes it.
	 */
	public GetBOSeqRequest(String boName) {
		super(ID);
		this.boName = boName;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// Fixed offsets: length byte at 0, the name's UTF-8 bytes from 1; "abc" gives 4 bytes.
		int nameLen = boName.getBytes(StandardCharsets.UTF_8).length;
		byte[] body = new byte[nameLen + 1];
		NetBits.putInt1(body, 0, nameLen);
		// These int overloads take absolute positions rather than an OffSet, so the 1 must match
		// the single length byte written at 0.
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
