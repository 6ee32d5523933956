/*
 * Builds the request for ID 23,25, which is outside the 76 group used by the other requests in
 * this package. The body is a one-byte length followed by the name's UTF-8 bytes.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class GetLogoRequest extends BaseMessage {
	public static final String ID = "23,25";
	private String userName;
	public GetLogoRequest() {
		super(ID);
	}

	/**
	 * The argument is stored as userName. With the no-argument constructor, setUserName must be
	 * called before writeBody, which encodes it.
	 */
	public GetLogoRequest(String boName) {
		super(ID);
		this.userName = boName;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// One length byte plus the UTF-8 bytes of the name, so "abc" gives 4 bytes.
		int nameLen = userName.getBytes(StandardCharsets.UTF_8).length;
		int len = nameLen + 1;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, nameLen);
		NetBits.putString(body, off, userName);
		return body;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
}
