/*
 * Builds the outgoing query that pairs a good id with a position. GetAllPayResponse answers it and
 * shares the ID "77,5". Only the encoding direction is used: writeBody packs the two ints and
 * readBody leaves the fields unchanged.
 */
package com.cybelix.net.messages.db;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

//请求拥有指定次数抢购的人
//返回：GetAllPayResponse
public class GetAllPayRequest extends BaseMessage {
	public static final String ID = "77,5";

	private int goodId;
	private int pos;

	public GetAllPayRequest() {
		super(ID);
	}

	public GetAllPayRequest(int goodId, int pos) {
		super(ID);
		this.goodId = goodId;
		this.pos = pos;
	}

	@Override
	public void readBody(byte[] info) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// The body is two 4-byte ints, with goodId at offset 0 and pos at offset 4.
		byte[] body = new byte[4 + 4];
		NetBits.putInt(body, 0, goodId);
		NetBits.putInt(body, 4, pos);
		return body;
	}

	public int getGoodId() {
		return goodId;
	}

	public void setGoodId(int goodId) {
		this.goodId = goodId;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}
}
