/*
 * Decodes the quick-login reply. getName overrides BaseMessage.getName to return the user name
 * from the body, which stays null when the reply is the result byte alone.
 */
package com.cybelix.net.messages.sns;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 快速登录响应：结果与对应的用户名
 */
public class GetUserQQResponse extends BaseMessage {
	public final static String ID = "34,1";

	private int ret;
	private String name;

	public GetUserQQResponse() {
		super(ID);
	}

	/**
	 * Layout: a one-byte result, then, when more bytes follow, the user name with a one-byte length.
	 */
	@Override
	public void readBody(byte[] bs) throws IOException {
		OffSet off = new OffSet(0);
		ret = NetBits.getInt1(bs, off);
		// The name is read only when bytes remain after ret.
		if (bs.length > off.getOff())
			name = NetBits.getString(bs, off, NetBits.getInt1(bs, off));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}

	@Override
	public String getName() {
		return name;
	}
}
