/*
 * Send-only request whose body is a single int id, set through setId before the message goes out.
 */
package com.cybelix.net.messages.task;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class DailyTaskCompleteRequest extends BaseMessage {
	public static final String ID = "65,5";
	private int id;

	public DailyTaskCompleteRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// The four-byte body is written at index 0 rather than through an OffSet, and if setId was
		// never called the id sent is 0.
		byte[] body = new byte[4];
		NetBits.putInt(body, 0, id);
		return body;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
