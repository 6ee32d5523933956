/*
 * Encodes a paged fetch as an 8-byte body holding two ints, offsize then readLength.
 */
package com.cybelix.net.messages.news.old;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetFriendCircleNewsRequest extends BaseMessage{

	public static final String ID = "74,45";
	
	private int offsize;
	/**
	 * Final and without a setter, so every request asks for a page of 10; only offsize changes
	 * between pages.
	 */
	private final int readLength = 10;
	public GetFriendCircleNewsRequest() {
		super(ID);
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
	
	
}
