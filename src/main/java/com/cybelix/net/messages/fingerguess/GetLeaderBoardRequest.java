/*
 * Requests the leaderboard under "44,2" with no body; GetLeaderBoardResponse parses the returned
 * entries.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetLeaderBoardRequest extends BaseMessage {
	
	/**
	 *  25.cmd:0x44, 0x02	查询排行榜
	 */
	public static final String ID = "44,2";
	private static final long serialVersionUID = -7971730267532427810L;

	public GetLeaderBoardRequest() {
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
