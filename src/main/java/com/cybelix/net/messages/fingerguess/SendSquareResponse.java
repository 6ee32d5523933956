/*
 * Decodes the 44,4 reply with the same layout as SendChallangeResponse: a result byte, then a
 * length-prefixed game id only on RET_SUC.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SendSquareResponse extends BaseMessage {
	public static final String ID = "44,4";
	public static final int RET_SUC = 0x01;
	public static final int RET_NO_MONEY = 0x02;
	private static final long serialVersionUID = -6667700721049559232L;
	private int ret;
	private String gameId;

	public SendSquareResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] arr) throws IOException {
		OffSet off = new OffSet(0);
		this.ret = NetBits.getInt1(arr, off);
		// Any other result, such as RET_NO_MONEY, ends the body after one byte and leaves gameId
		// unchanged, null on a fresh instance.
		if (ret == RET_SUC) {
			this.gameId = NetBits.getString(arr, off, NetBits.getInt1(arr, off));
		}
	}

	@Override
	public byte[] writeBody() {
		// not use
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
