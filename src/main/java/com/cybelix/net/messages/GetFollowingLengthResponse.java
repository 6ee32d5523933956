/*
 * Decodes a reply that holds one int32 count, stored in length; writeBody returns null, so nothing
 * is encoded.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetFollowingLengthResponse extends BaseMessage {
	
	public static final String ID = "12,11";
	private int length;
	
	public GetFollowingLengthResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		// Read at absolute offset 0 with no cursor, since the count is the body's only field.
		length = NetBits.getInt(body, 0);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

}
