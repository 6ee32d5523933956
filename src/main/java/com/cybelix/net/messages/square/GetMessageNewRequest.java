/*
 * Encodes the "90,7" refresh request as a 13-byte body: room id (4 bytes), seq (8 bytes) and a
 * one-byte count of 1. Nothing is decoded.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 刷新聊吧请求
 */
public class GetMessageNewRequest extends BaseMessage {
	public final static String ID = "90,7";

	private long seq;
	private int roomId;

	public GetMessageNewRequest() {
		super(ID);
	}

	/**
	 * Parameters come as seq, then room id, the reverse of the order written in the body.
	 */
	public GetMessageNewRequest(long seq, int rid) {
		super(ID);
		this.seq = seq;
		this.roomId = rid;
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		int len = 4 + 8 + 1;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt(body, off, roomId);
		NetBits.putLong(body, off, seq);
		NetBits.putInt1(body, off, 1);// len
		return body;
	}
}
