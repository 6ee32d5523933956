/*
 * Encodes the 44,4 request, whose body is just the stake and three one-byte values; unlike
 * SendChallangeRequest it carries no toWho string, and readBody decodes nothing.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SendSquareRequest extends BaseMessage {
	public static final String ID = "44,4";
	private static final long serialVersionUID = -6520423443044391904L;
	private int stake;
	private int op1;
	private int op2;
	private int op3;

	public SendSquareRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] arr) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// Fixed size: a four-byte stake plus op1, op2 and op3 at one byte each gives 4 + 3 = 7
		// bytes, the same prefix SendChallangeRequest writes before its name.
		int len = 7;
		byte[] arr = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt(arr, off, stake);
		NetBits.putInt1(arr, off, op1);
		NetBits.putInt1(arr, off, op2);
		NetBits.putInt1(arr, off, op3);
		return arr;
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

}
