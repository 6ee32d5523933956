/*
 * Requests the background music of the user named name. The body holds just that name, so a null
 * name makes writeBody throw.
 */
package com.cybelix.net.messages.as;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 读取背景音乐
 * 12 0x0C 个人信息协议
 * 52 0x34 get类协议
 */
public class GetASRequest extends BaseMessage {
	public static final String ID = "12,52";
	// 请求用户名
	private String name;

	public GetASRequest() {
		super(ID);
	}

	public GetASRequest(String name) {
		super(ID);
		this.name = name;
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// The body is one length byte plus one byte per character, so a 5-character name makes a
		// 6-byte body, written putInt1 first and then putString.
		int len = name.length() + 1;
		byte[] bytes = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(bytes, off, name.length());
		NetBits.putString(bytes, off, name);
		return bytes;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
