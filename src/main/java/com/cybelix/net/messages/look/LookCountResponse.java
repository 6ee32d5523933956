/*
 * Reads the reply to the name request, taking the body's first int from offset 0 as count.
 */
package com.cybelix.net.messages.look;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class LookCountResponse extends BaseMessage {
	public static final String ID = "12,55";

	private int count;

	public LookCountResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		int off = 0;
		// Only the leading int is read, and any later bytes are ignored.
		count = NetBits.getInt(body, off);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
