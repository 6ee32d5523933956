/*
 * Decodes the reply to a praise-cancel request: the first field of the body, read by getInt1,
 * becomes ret, which callers compare against RET_SUC, RET_ALREADY or RET_DELETE; writeBody returns
 * null.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class UserPraiseCancelResponse extends BaseMessage{

	public static final String ID = "74,82";
	
	public static final int RET_SUC = 1;
	public static final int RET_ALREADY = 2;
	public static final int RET_DELETE = 3;
	
	
	private int ret;
	public UserPraiseCancelResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// Only this one field is read; any further bytes in the body are ignored.
		ret = NetBits.getInt1(body, off);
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
