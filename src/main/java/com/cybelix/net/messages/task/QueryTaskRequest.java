/*
 * Bodiless request matched to QueryTaskResponse by its ID string; writeBody returns null.
 */
package com.cybelix.net.messages.task;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class QueryTaskRequest extends BaseMessage {
	public static final String ID = "65,1";

	public QueryTaskRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		return null;
	}

}
