/*
 * Requests the full details of one good and is answered by GetGoodInfoResponse under ID "77,3".
 * writeBody emits just the good id as a 4-byte int, and readBody does nothing.
 */
package com.cybelix.net.messages.db;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

//请求商品的详细信息
public class GetGoodInfoRequest extends BaseMessage {

	public static final String ID = "77,3";

	private int goodId;

	public GetGoodInfoRequest() {
		super(ID);
	}

	public GetGoodInfoRequest(int goodId) {
		super(ID);
		this.goodId = goodId;
	}

	@Override
	public void readBody(byte[] info) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		byte[] b = new byte[4];
		NetBits.putInt(b, 0, goodId);
		return b;
	}

	public int getGoodId() {
		return goodId;
	}

	public void setGoodId(int goodId) {
		this.goodId = goodId;
	}
}
