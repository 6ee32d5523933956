/*
 * Builds the request for one gift's details: the body is the gift id as a one-byte length followed
 * by its characters.
 */
package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetGiftByIdRequest extends BaseMessage{

	public final static String ID = "26,8";
	
	private String giftId;
	
	public GetGiftByIdRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}
	
	@Override
	public byte[] writeBody() {
		// The size is one length byte plus the id's length; for example, id "105" gives a 4-byte
		// body.
		int len = 1;
		len += giftId.length();
		
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, giftId.length());
		NetBits.putString(body, off, giftId);
		
		return body;
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}
	
	
}
