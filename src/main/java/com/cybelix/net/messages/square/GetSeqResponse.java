/*
 * Decodes the reply to GetSeqRequest: readBody reads seq as an eight-byte long at offset 0 and
 * ignores any trailing bytes. Encoding is not supported.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetSeqResponse extends BaseMessage {
	public static final String ID = "52,1";
	private long seq;

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public GetSeqResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException{
		this.seq	=	NetBits.getLong(body, 0);
	}
	
	@Override
	public byte[] writeBody() {
		return null;
	}

	

}
