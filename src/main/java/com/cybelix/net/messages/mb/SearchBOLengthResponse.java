/*
 * Decodes the reply to SearchBOLengthRequest, a single integer read from offset 0 of the body;
 * writeBody returns null because the class is only received.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class SearchBOLengthResponse extends BaseMessage {
	public static final String ID = "76,3";

	public SearchBOLengthResponse() {
		super(ID);
	}

	private int len;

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
