/*
 * Acknowledgement with no body content, tied to TaskCompleteRequest through the same ID string.
 */
package com.cybelix.net.messages.task;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class TaskCompleteResponse extends BaseMessage {
	public static final String ID = "65,2";

	public TaskCompleteResponse() {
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
