/*
 * Asks for the list that GetLookResponse parses, using the same ID. The request has no body, so
 * writeBody returns null.
 */
package com.cybelix.net.messages.look;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * 获取关注信息列表
 *
 */
public class GetLookRequest extends BaseMessage {
	public static final String ID = "12,54";

	public GetLookRequest() {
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
