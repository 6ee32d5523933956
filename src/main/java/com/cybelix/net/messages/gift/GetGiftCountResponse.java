/*
 * Reads the reply to the gift count request: the echoed category and its gift count.
 */
package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetGiftCountResponse extends BaseMessage {

	public final static String ID = "26,1";
	
	private int cat;
	private int count;
	
	public GetGiftCountResponse() {
		super(ID);
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		// The layout is fixed and no offset is tracked: the category byte sits at index 0 and the
		// count int is read from index 1.
		cat 	= NetBits.getInt1(body, 0);
		count 	= NetBits.getInt(body, 1);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getCat() {
		return cat;
	}

	public void setCat(int cat) {
		this.cat = cat;
	}
		
}
