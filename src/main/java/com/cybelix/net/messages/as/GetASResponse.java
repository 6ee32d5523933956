/*
 * Reads the background music reply, which is a 4-byte length followed by that many bytes of audio,
 * and keeps those bytes in data.
 */
package com.cybelix.net.messages.as;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 获取背景音乐
 * 12 0x0C 个人信息协议
 * 52 0x34 get类协议
 */
public class GetASResponse extends BaseMessage {
	public static final String ID = "12,52";
	// 用户背景音乐
	private byte[] data;

	public GetASResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {
		OffSet off = new OffSet(0);
		// 读取数据
		int len = NetBits.getInt(bytes, off);
		// Rejects a negative length or one longer than the bytes left after the 4-byte prefix. For
		// a 104-byte body, any len above 100 throws IOException.
		if (len < 0 || len > bytes.length - 4) {
			throw new IOException("invalid data length: " + len);
		}
		data = NetBits.getBytes(bytes, off, len);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
