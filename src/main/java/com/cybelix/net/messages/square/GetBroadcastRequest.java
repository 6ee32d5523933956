/*
 * Encodes the "90,2" broadcast request as a 4-byte body holding index, which stays 0 unless given
 * to the constructor. Nothing is decoded.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 广播获取请求
 */
public class GetBroadcastRequest extends BaseMessage {
	public final static String ID = "90,2";
	private int index = 0;

	public GetBroadcastRequest() {
		super(ID);
	}

	public GetBroadcastRequest(int index) {
		super(ID);
		this.index = index;
	}

	@Override
	public void readBody(byte[] bs) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		int len = 4;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt(body, off, index);
		return body;
	}
}
