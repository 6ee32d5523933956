/*
 * Decodes the reply for ID 76,19: readBody takes the 8-byte long at offset 0 of the body as seq
 * and ignores anything after it.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetBOSeqResponse extends BaseMessage {
	public static final String ID = "76,19";
	private long seq;
	public GetBOSeqResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		seq = NetBits.getLong(body, 0);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}
	
}
