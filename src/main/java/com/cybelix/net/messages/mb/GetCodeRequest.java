/*
 * Builds the request for ID 76,21, whose whole body is PPNum written as a 4-byte integer at offset
 * 0.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetCodeRequest extends BaseMessage {
	public static final String ID = "76,21";
	private int PPNum;
	public GetCodeRequest() {
		super(ID);
	}

	public GetCodeRequest(int pPNum) {
		super(ID);
		PPNum = pPNum;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// The body has a fixed size of four bytes, with no length prefix.
		byte[] body = new byte[4];
		NetBits.putInt(body, 0, PPNum);
		return body;
	}

	public int getPPNum() {
		return PPNum;
	}

	public void setPPNum(int pPNum) {
		PPNum = pPNum;
	}
	
}
