/*
 * Requests the gift ids of one category; the body is the category as a single byte.
 */
package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetGiftIdByIndexRequest extends BaseMessage {
	
	public final static String ID = "26,2";
	
	/**
	 * Set through setCat before writeBody is called; the no-arg constructor leaves it 0, and that
	 * value is then sent as is.
	 */
	private int cat;
	
	public GetGiftIdByIndexRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		int len = 1;
		
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, cat);
		
		return body;
	}


	public int getCat() {
		return cat;
	}

	public void setCat(int cat) {
		this.cat = cat;
	}
	
}
