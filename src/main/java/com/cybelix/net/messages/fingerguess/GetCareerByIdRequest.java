/*
 * Requests one career record by its game id under "44,8"; GetCareerByIdResponse parses the answer.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetCareerByIdRequest extends BaseMessage {
	
	public static final String ID = "44,8";
	private static final long serialVersionUID = -6528803282539860883L;

	private String gameId;

	public GetCareerByIdRequest() {
		super(ID);
	}
	
	public GetCareerByIdRequest(String gameId) {
		super(ID);
		this.gameId = gameId;
	}
	
	@Override
	public void readBody(byte[] bytes) throws IOException {
	}

	@Override
	public byte[] writeBody() {

		// One length-prefix byte plus one byte per char: for "g42" the buffer is 4 bytes, holding
		// 3 then the id. gameId must be set first, since on a null id length() throws
		// NullPointerException.
		int len = gameId.length() + 1;
		byte [] data = new byte[len];
		OffSet offSet = new OffSet(0);
		NetBits.putInt1(data, offSet, gameId.length());
		NetBits.putString(data, offSet, gameId);
		
		return data;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	
	
}
