/*
 * Decodes a "90,32" message carrying a reason text into des; writeBody yields no body.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 强制退出聊
 */
public class ForceExitChatRoomRequest extends BaseMessage {
	public final static String ID = "90,32";

	private String des;// 原因

	public ForceExitChatRoomRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] bs) throws IOException {
		OffSet off = new OffSet(0);
		// The first four-byte int is read only to move the offset past it; its value is dropped.
		NetBits.getInt(bs, off);
		this.des = NetBits.getString(bs, off,
				checkLength(bs, NetBits.getInt(bs, off)));
	}

	/**
	 * Throws IOException for a negative length or one above the whole body size.
	 */
	private static int checkLength(byte[] bs, int len) throws IOException {
		if (len < 0 || len > bs.length) {
			throw new IOException("invalid length: " + len);
		}
		return len;
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public String getDes() {
		return des;
	}
}
