/*
 * Encodes a paged fetch as an 8-byte body: offsize followed by readLength, both written through
 * one OffSet cursor so the second int lands at byte 4.
 */
package com.cybelix.net.messages.news.old;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetMyCircleNewsRequest extends BaseMessage{

	public static final String ID = "74,46";
	private int offsize;
	private int readLength;
	
	public GetMyCircleNewsRequest() {
		super(ID);
		// Page size stays 10 until setReadLength changes it.
		readLength = 10;//默认值
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		int len = 4+4;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt(body, off, offsize);
		NetBits.putInt(body, off, readLength);
		return body;
	}

	public int getOffsize() {
		return offsize;
	}

	public void setOffsize(int offsize) {
		this.offsize = offsize;
	}

	public int getReadLength() {
		return readLength;
	}

	public void setReadLength(int readLength) {
		this.readLength = readLength;
	}

}
