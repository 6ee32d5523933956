/*
 * Encodes a paged fetch for one name: a one-byte length and the name string, then offsize and
 * readLength as ints, written in order through one OffSet cursor.
 */
package com.cybelix.net.messages.news.old;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetOthersCircleNewsRequest extends BaseMessage{

	public static final String ID = "74,51";
	private String name;
	private int offsize;
	private int readLength;
	
	public GetOthersCircleNewsRequest() {
		super(ID);
		// Page size stays 10 until setReadLength changes it.
		readLength = 10;//默认值
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// name must be set before writing; a 4-character name gives 1 + 4 + 4 + 4 = 13 bytes.
		int len = 1+name.length()+4+4;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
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
	 * Overrides the base getName, so code holding this object as a BaseMessage gets the name
	 * placed in the body.
	 */
	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
