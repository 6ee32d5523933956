/*
 * Decodes the reply for ID 76,8: readBody reads the 4-byte integer at offset 0 of the body into
 * len and ignores any bytes after it.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetAllBOsLengthResponse extends BaseMessage {
	public static final String ID = "76,8";
	private int len;
	public GetAllBOsLengthResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		len = NetBits.getInt(body, 0);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}
	
}
