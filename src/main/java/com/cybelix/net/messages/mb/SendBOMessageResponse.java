/*
 * Decodes the result of SendBOMessageRequest: a one-byte code at offset 0 and, only when that code
 * is RET_SUC, a long at offset 1.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class SendBOMessageResponse extends BaseMessage {
	public static final String ID = "76,7";
	public static final int RET_SUC = 1;
	public static final int RET_TOO_QUICK = 2;
	public static final int RET_NO_MONEY = 3;
	public static final int RET_NOT_IN = 4;
	public static final int RET_EXPIRED = 5;

	public SendBOMessageResponse() {
		super(ID);
	}

	private int ret;
	private long seq;

	@Override
	public void readBody(byte[] body) throws IOException {
		ret = NetBits.getInt1(body, 0);
		// For any other code, such as RET_TOO_QUICK or RET_EXPIRED, nothing more is read and seq
		// keeps its earlier value, which is zero on a new instance.
		if (ret == RET_SUC)
			seq = NetBits.getLong(body, 1);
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

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

}
