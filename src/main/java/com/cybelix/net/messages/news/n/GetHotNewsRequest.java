/*
 * Builds a paging request whose writeBody packs the start offset and then the page size as two
 * 4-byte ints, giving an 8-byte body.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetHotNewsRequest extends BaseMessage{
	public static final String ID="74,72";

	private int offsize;
	/**
	 * Page size sent to the server. It defaults to 10 and can be changed with setReadLength before
	 * writeBody is called.
	 */
	private int readLength=10;
	public GetHotNewsRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {		
		byte[] body=new byte[4+4];
		OffSet off=new OffSet(0);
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
