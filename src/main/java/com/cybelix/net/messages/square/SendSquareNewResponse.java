/*
 * Decodes the reply to SendSquareNewRequest under the same ID string 90,5; only the first body
 * byte, the result code, is read.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SendSquareNewResponse extends BaseMessage {

	public static final String ID = "90,5";

	public static final int RET_SUC = 1;
	public static final int RET_NO_MONEY = 2;
	private static final long serialVersionUID = -6667700721049559232L;
	private int ret;
	// success -> gameId 
	private String gameId;

	public SendSquareNewResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] data) throws IOException {
		OffSet offSet = new OffSet(0);
		this.ret = NetBits.getInt1(data, offSet);
		// Whatever the outcome, only ret comes from the body; gameId holds only what setGameId
		// stored.
		if(this.ret == RET_SUC) {
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

}
