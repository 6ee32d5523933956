/*
 * Builds the request for ID 76,20 that carries a name and a sequence number. The body is a
 * one-byte name length, the name's UTF-8 bytes and the 8-byte seq, written in that order through
 * one advancing OffSet.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class GetBOMessageRequest extends BaseMessage {
	public static final String ID = "76,20";
	private String boName;
	private long seq;
	public GetBOMessageRequest() {
		super(ID);
	}

	/**
	 * Fills both fields at once. With the no-argument constructor, boName stays null until
	 * setBoName is called, and writeBody encodes it, so it must be set first.
	 */
	public GetBOMessageRequest(String boName, long seq) {
		super(ID);
		this.boName = boName;
		this.seq = seq;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// Length byte, the name's UTF-8 bytes, then the 8-byte seq, so "abc" gives 1 + 3 + 8 = 12
		// bytes.
		int nameLen = boName.getBytes(StandardCharsets.UTF_8).length;
		byte[] body = new byte[nameLen + 1 + 8];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, nameLen);
		NetBits.putString(body, off, boName);
		// seq is written after the name, so where it starts depends on the name's encoded length.
		NetBits.putLong(body, off, seq);
		return body;
	}

	public String getBoName() {
		return boName;
	}

	public void setBoName(String boName) {
		this.boName = boName;
	}

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}
	
}
