/*
 * Encodes a fixed eleven-byte request under ID 90,5 carrying a room, a stake and three option
 * values. Nothing is decoded, since readBody ignores its input. The answer arrives as
 * SendSquareNewResponse, which uses the same ID string.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SendSquareNewRequest extends BaseMessage {

	public static final String ID = "90,5";

	private static final long serialVersionUID = -6520423443044391904L;
	private int stake;
	private int op1;
	private int op2;
	private int op3;
	private int roomId;

	public SendSquareNewRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] data) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// roomId(4) , stake(4) , op1(1) , op2(1) , op3(1)
		int length = 11;
		// The size is fixed: roomId and stake take four bytes each through putInt, and op1 to op3
		// take one byte each through putInt1, so 4+4+1+1+1 = 11. Adding a field means changing
		// this count as well.
		byte[] data = new byte[length];
		OffSet offSet = new OffSet(0);
		// roomId goes first, even though stake is declared first; the receiver expects this byte
		// order.
		NetBits.putInt(data, offSet, roomId);
		NetBits.putInt(data, offSet, stake);
		NetBits.putInt1(data, offSet, op1);
		NetBits.putInt1(data, offSet, op2);
		NetBits.putInt1(data, offSet, op3);
		return data;
	}

	public int getStake() {
		return stake;
	}

	public void setStake(int stake) {
		this.stake = stake;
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

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

}
