/*
 * Outgoing message "74,1" carrying a typed block of raw content. The body is one type byte, then a
 * four-byte content length, then the content. readBody ignores its input.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class PublishNewsRequest extends BaseMessage{
	
	public static final String ID = "74,1";
	/**
	 * Values for the type field, which is written to the wire as a single byte.
	 */
	public static final int NEWS_TYPE_TEXT = 1;
	public static final int NEWS_TYPE_AUDIO = 2;
	
	private int type;
	private byte[] data;
	
	public PublishNewsRequest(){
		super(ID);
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		
		// Twenty bytes of data give a body of 1+4+20 = 25 bytes, and data must be non-null.
		byte[] body = new byte[1+4+data.length];
		OffSet offset = new OffSet(0);
		
		NetBits.putInt1(body, offset, type);	
		NetBits.putInt(body, offset, data.length);
		NetBits.putBytes(body, offset, data);
		
		return body;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

}
