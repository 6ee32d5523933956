/*
 * Asks for finished goods, starting from a given position. The only content is pos, which
 * writeBody writes as a single 4-byte int; readBody leaves the fields untouched.
 */
package com.cybelix.net.messages.db;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

//请求已经完成的抢购 
// - 从N条开始
public class GetDoneRequest extends BaseMessage {
	public static final String ID = "77,2";

	private int pos;

	public GetDoneRequest() {
		super(ID);
	}

	public GetDoneRequest(int pos) {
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

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

}
