/*
 * Asks for the pay count recorded for a given good, starting from a position. GetGoodMyPayResponse
 * answers it under ID "77,6". Only writeBody is used; readBody leaves the fields unchanged.
 */
package com.cybelix.net.messages.db;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

//请求对指定商品 投了多少次数
//返回： GetGoodMyPayResponse
public class GetGoodMyPayRequest extends BaseMessage {
	public static final String ID = "77,6";

	private int goodId;
	private int pos;

	public GetGoodMyPayRequest() {
		super(ID);
	}

	public GetGoodMyPayRequest(int goodId, int pos) {
		super(ID);
		this.goodId = goodId;
		this.pos = pos;
	}

	@Override
	public void readBody(byte[] info) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// goodId occupies bytes 0-3 and pos occupies bytes 4-7.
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
