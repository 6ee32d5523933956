/*
 * Encodes a challenge request for a chat room: writeBody packs the room id, the game id and three
 * option values into a fixed eleven-byte body. readBody ignores input, so the type is only sent,
 * never decoded.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class ReceiveChallangeNewRequest extends BaseMessage {
    public static final String ID = "90,9";

	private static final long serialVersionUID = 8828037203888136850L;

	private int chatroomId;
	private int gameId;
	private int op1;
	private int op2;
	private int op3;


	public ReceiveChallangeNewRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// Four bytes each for chatroomId and gameId plus one byte each for op1 to op3 gives
		// 4+4+1+1+1 = 11; adding a field means growing this length.
		final int LEN = 11;
		byte[] result = new byte[LEN];
		OffSet off = new OffSet(0);
		NetBits.putInt(result, off, chatroomId);
		NetBits.putInt(result, off, gameId);
		// Each op is written with putInt1, taking one byte of the body, unlike the two ids above.
		NetBits.putInt1(result, off, op1);
		NetBits.putInt1(result, off, op2);
		NetBits.putInt1(result, off, op3);
		return result;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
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

	public int getChatroomId() {
		return chatroomId;
	}

	public void setChatroomId(int chatroomId) {
		this.chatroomId = chatroomId;
	}

}
