/*
 * Encodes the 44,5 request, the same ID its response type uses, whose body is a length-prefixed
 * game id followed by op1, op2 and op3 at one byte each; readBody decodes nothing.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class ReceiveChallangeRequest extends BaseMessage {
	public static final String ID = "44,5";
	private static final long serialVersionUID = 8828037203888136850L;
	private int op1;
	private int op2;
	private int op3;
	private String gameId;

	public ReceiveChallangeRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] arr) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// One length byte, one byte per character of gameId, then three op bytes: for gameId "g12"
		// that is 3 + 1 + 3 = 7 bytes. gameId must be set before writing.
		int len = gameId.length() + 1 + 3;
		byte[] arr = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(arr, off, gameId.length());
		NetBits.putString(arr, off, gameId);
		NetBits.putInt1(arr, off, op1);
		NetBits.putInt1(arr, off, op2);
		NetBits.putInt1(arr, off, op3);
		return arr;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public int getOp1() {
		return op1;
	}

	public void setOp1(int op1) {
		this.op1 = op1;
	}

	public int getOp2() {
		return op2;
	}

	public void setOp2(int op2) {
		this.op2 = op2;
	}

	public int getOp3() {
		return op3;
	}

	public void setOp3(int op3) {
		this.op3 = op3;
	}

}
