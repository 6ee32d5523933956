/*
 * Asks for pay records starting at position pos, which writeBody sends as one 4-byte int. pos can
 * only be set through the constructor.
 */
package com.cybelix.net.messages.db;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

//请求我投注过的东西 - 从N条开始
// return: GetMyPayResponse
public class GetMyPayRequest extends BaseMessage {
	public static final String ID = "77,4";

	private int pos;

	public GetMyPayRequest() {
		super(ID);
	}

	public GetMyPayRequest(int pos) {
		super(ID);
		this.pos = pos;
	}

	@Override
	public void readBody(byte[] info) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		byte[] body = new byte[4];
		NetBits.putInt(body, 0, pos);
		return body;
	}

}
