/*
 * Sends a version-2 leaderboard query with no body. The caller passes one of the day, month or
 * year send IDs to the constructor, and both body methods are empty.
 */
package com.cybelix.net.messages.leaderboard.v2;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetLeaderBoardRequest extends BaseMessage {
	public static final String ID_SEND_DAY = "27,11";
	public static final String ID_SEND_MONTH = "27,13";
	public static final String ID_SEND_YEAR = "27,15";

	public static final String ID_REC_DAY = "27,16";
	public static final String ID_REC_MONTH = "27,18";
	public static final String ID_REC_YEAR = "27,20";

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
