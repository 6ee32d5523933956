/*
 * Decodes the "34,250" reply into ret, read from the body's first byte; RET_SUC and
 * RET_ALEADY_BIND name the values 1 and 2. Nothing is encoded.
 */
package com.cybelix.net.messages.sns;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 绑定响应
 */
public class BindQQResponse extends BaseMessage {
	public final static String ID = "34,250";

	public final static int RET_SUC = 1;
	public final static int RET_ALEADY_BIND = 2;

	private int ret;

	public BindQQResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] bs) throws IOException {
		// A fresh offset on each call, so every readBody starts at byte 0.
		OffSet off = new OffSet(0);
		ret = NetBits.getInt1(bs, off);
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

}
