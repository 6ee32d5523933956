/*
 * Encodes a gift send: the gift id and receiver name as one-byte-length strings, then the count as
 * an int.
 */
package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SendGiftRequest extends BaseMessage {
	
	public final static String ID = "26,3";
	
	private String giftId;
	
	private String toName;
	
	private int giftCount;
	
	/**
	 * giftId and toName must be set before writeBody is called, since it reads their lengths.
	 */
	public SendGiftRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// giftid
		int len = 1;
		len += giftId.length();
		// toname
		len += 1;
		len += toName.length();
		
		// giftcount
		len += 4;
		
		// For example, id "12" and receiver "bob" give 1+2+1+3+4 = 11 bytes. The fields are
		// written in the same order their lengths were summed.
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		
		NetBits.putInt1(body, off, giftId.length());
		NetBits.putString(body, off, giftId);
		NetBits.putInt1(body, off, toName.length());
		NetBits.putString(body, off, toName);
		NetBits.putInt(body, off, giftCount);
		
		return body;
	}


	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}
	
}
