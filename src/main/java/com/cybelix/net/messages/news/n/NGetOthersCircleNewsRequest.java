/*
 * Requests one page of a circle feed chosen by name. writeBody packs a length-prefixed name, then
 * the start offset, then the page size, which defaults to 10.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class NGetOthersCircleNewsRequest extends BaseMessage{
	public static final String ID="74,79";
	private String name;
	private int offsize;
	private int readLength=10;
	public NGetOthersCircleNewsRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// A four-character name gives 1+4+4+4 = 13 bytes. name must be set before writeBody is
		// called.
		byte[] body=new byte[1+name.length()+4+4];
		OffSet off=new OffSet(0);
		NetBits.putInt1(body, off, name.length());
		NetBits.putString(body, off, name);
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

	/**
	 * This overrides the inherited getName, so a caller using getName on this message gets the
	 * name field, which is null until setName runs.
	 */
	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
