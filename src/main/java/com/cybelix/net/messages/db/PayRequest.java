/*
 * Submits a pay of payNum units on one good and is answered by PayResponse under ID "77,7". The
 * body is the good id followed by the count. Only writeBody is used; readBody does nothing.
 */
package com.cybelix.net.messages.db;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

//投注
public class PayRequest extends BaseMessage {
	public static final String ID = "77,7";

	private int goodId; /* 要投注的商品id */
	private int payNum; /* 投注的个数 */

	public PayRequest() {
		super(ID);
	}

	public PayRequest(int goodId, int payNum) {
		super(ID);
		this.goodId = goodId;
		this.payNum = payNum;
	}

	@Override
	public void readBody(byte[] info) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// The body is two 4-byte ints, with goodId at offset 0 and payNum at offset 4.
		int len = 8;

		byte[] buf = new byte[len];
		NetBits.putInt(buf, 0, goodId);
		NetBits.putInt(buf, 4, payNum);
		return buf;
	}

	public int getGoodId() {
		return goodId;
	}

	public void setGoodId(int goodId) {
		this.goodId = goodId;
	}

	public int getPayNum() {
		return payNum;
	}

	public void setPayNum(int payNum) {
		this.payNum = payNum;
	}
}
