/*
 * Sends a leaderboard query with no body. The caller passes one of the day, month or year send IDs
 * to the constructor, and both body methods are empty.
 */
package com.cybelix.net.messages.leaderboard;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetLeaderBoardRequest extends BaseMessage {
	public static final String ID_SEND_DAY = "27,1";
	public static final String ID_SEND_MONTH = "27,3";
	public static final String ID_SEND_YEAR = "27,5";

	public static final String ID_REC_DAY = "27,6";
	public static final String ID_REC_MONTH = "27,8";
	public static final String ID_REC_YEAR = "27,10";

	public GetLeaderBoardRequest(String ID) {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// There is nothing to send beyond the ID chosen at construction.
		return null;
	}

}
