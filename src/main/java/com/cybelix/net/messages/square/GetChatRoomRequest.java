/*
 * Encodes the "90,1" room-list request as a 5-byte body: a 4-byte int and a one-byte count.
 * Nothing is decoded.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 聊吧请求推送
 */
public class GetChatRoomRequest extends BaseMessage {
	public final static String ID = "90,1";

	private int index = 1;// 起始

	public GetChatRoomRequest() {
		super(ID);
	}

	public GetChatRoomRequest(int _index) {
		super(ID);
		this.index = _index;
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		int len = 4 + 1;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		// 001 is an octal literal, equal to 1.
		NetBits.putInt(body, off, 001);// id 填在1 就是反取
		NetBits.putInt1(body, off, 127);// len
		return body;
	}
}
