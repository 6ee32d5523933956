/*
 * Send-only request that sends one int id as its whole body, with the id set through setId.
 */
package com.cybelix.net.messages.task;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class TaskCompleteRequest extends BaseMessage {
	public static final String ID = "65,2";
	private int id;

	public TaskCompleteRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// The four bytes are written directly at index 0, so the body length never depends on the
		// value. An unset id goes out as 0.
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
