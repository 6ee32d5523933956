/*
 * Builds a paging request whose 8-byte body holds the start offset and then the page size, each as
 * a 4-byte int.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class NGetFriendCircleNewsRequest extends BaseMessage{
	public static final String ID="74,75";
	private int offsize;
	/**
	 * The page size is final at 10, so unlike some sibling requests this one has no setter for it.
	 */
	private final int readLength=10;
	public NGetFriendCircleNewsRequest() {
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
	
	
}
