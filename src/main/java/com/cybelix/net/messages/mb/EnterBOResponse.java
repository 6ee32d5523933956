/*
 * Decodes the reply for ID 76,9. readBody takes the first byte of the body as ret and reads
 * nothing after it, so ret can be compared against RET_SUC, RET_ALREADY or RET_NEED_VERIFY.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class EnterBOResponse extends BaseMessage {
	public static final String ID = "76,9";
	public static final int RET_SUC = 1;
	public static final int RET_ALREADY = 2;
	public static final int RET_NEED_VERIFY = 3;
	private int ret;
	public EnterBOResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		ret = NetBits.getInt1(body, 0);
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
