/*
 * Sends command "90,26", leaving a room, with no body: writeBody returns null and readBody ignores
 * input.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * 退出聊吧请求
 */
public class ExitChatRoomRequest extends BaseMessage {
	public final static String ID = "90,26";

	public ExitChatRoomRequest() {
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
