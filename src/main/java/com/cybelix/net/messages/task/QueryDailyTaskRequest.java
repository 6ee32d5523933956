/*
 * Request with no body, paired with QueryDailyTaskResponse by the shared ID string; writeBody
 * returns null.
 */
package com.cybelix.net.messages.task;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class QueryDailyTaskRequest extends BaseMessage {
	public static final String ID = "65,3";

	public QueryDailyTaskRequest() {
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
