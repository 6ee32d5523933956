/*
 * Asks for the player's own finger-guess record under "44,1" with an empty body;
 * GetFGUserInfoResponse parses the reply.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetFGUserInfoRequest extends BaseMessage {
	
	/**
	 * CMD:0x44,0x01查询自己的成绩
	 */
	public static final String ID = "44,1";
	private static final long serialVersionUID = 5220584164961658439L;

	public GetFGUserInfoRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

}
