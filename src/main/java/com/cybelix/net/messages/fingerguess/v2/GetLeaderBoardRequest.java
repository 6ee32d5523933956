/*
 * Asks for the leaderboard with an empty body; GetLeaderBoardResponse carries the same ID and
 * parses the reply.
 */
package com.cybelix.net.messages.fingerguess.v2;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetLeaderBoardRequest extends BaseMessage {
	
	public final static String ID = "27,21";
	
	public GetLeaderBoardRequest() {
		super(ID);
	}

	private static final long serialVersionUID = -7971730267532427810L;

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

}
