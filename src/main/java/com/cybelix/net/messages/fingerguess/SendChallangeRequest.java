/*
 * Encodes the 44,3 request, whose body holds stake, op1 to op3 and the length-prefixed toWho
 * string; readBody decodes nothing.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SendChallangeRequest extends BaseMessage {
	public static final String ID = "44,3";
	private static final long serialVersionUID = -2478819204395900885L;
	private int stake;
	private int op1;
	private int op2;
	private int op3;
	private String toWho;

	public SendChallangeRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] arr) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// Four bytes of stake, three op bytes, one length byte and one byte per character of
		// toWho; for toWho "bob" that is 4 + 3 + 1 + 3 = 11 bytes. Unlike ReceiveChallangeRequest
		// the string comes last, and toWho must be set before writing.
		int len = 4 + 3 + 1 + toWho.length();
		byte[] arr = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt(arr, off, stake);
		NetBits.putInt1(arr, off, op1);
		NetBits.putInt1(arr, off, op2);
		NetBits.putInt1(arr, off, op3);
		NetBits.putInt1(arr, off, toWho.length());
		NetBits.putString(arr, off, toWho);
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

	public String getToWho() {
		return toWho;
	}

	public void setToWho(String to) {
		this.toWho = to;
	}

}
