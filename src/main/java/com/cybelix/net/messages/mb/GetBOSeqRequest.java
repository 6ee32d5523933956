package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetBOSeqRequest extends BaseMessage {
	public static final String ID = "76,19";
	private String boName;

	public GetBOSeqRequest() {
		super(ID);
	}

	public GetBOSeqRequest(String boName) {
		super(ID);
		this.boName = boName;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// Fixed offsets: length byte at 0, name from 1, one byte per char; "abc" gives 4 bytes.
		byte[] body = new byte[boName.length() + 1];
		NetBits.putInt1(body, 0, boName.length());
		NetBits.putString(body, 1, boName);
		return body;
	}

	public String getBoName() {
		return boName;
	}

	public void setBoName(String boName) {
		this.boName = boName;
	}
	
}
