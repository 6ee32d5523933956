/*
 * Builds the request carrying a sequence number: writeBody fills an eight-byte body with seq at
 * offset 0 via NetBits.putLong, and readBody ignores any body. With the no-argument constructor,
 * seq stays 0 until setSeq is called.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetMessageRequest extends BaseMessage {
	public static final String ID = "52,2";
	private long seq;

	public GetMessageRequest() {
		super(ID);
	}

	public GetMessageRequest(long seq) {
		super(ID);
		this.seq = seq;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		byte[] body = new byte[8];
		NetBits.putLong(body, 0, seq);
		return body;
	}

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

}
