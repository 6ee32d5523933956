/*
 * Decodes the reply for ID 76,5 by fixed offsets. The category byte is at offset 0 and a 4-byte
 * integer from offset 1 goes into len, so the body needs at least 5 bytes.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetBOsByCatLengthResponse extends BaseMessage {
	public static final String ID = "76,5";
	private int catId;
	private int len;
	public GetBOsByCatLengthResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		catId = NetBits.getInt1(body, 0);
		len = NetBits.getInt(body, 1);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}
	
}
