/*
 * Asks how many gifts a category holds; the body is the category number as one byte.
 */
package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetGiftCountRequest extends BaseMessage {
	
	public final static String ID = "26,1";
	
	private int cat;
	
	public GetGiftCountRequest(int cat) {
		super(ID);
		this.cat = cat;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		byte[] body = new byte[1];
		
		// Writes at the fixed index 0 instead of through an OffSet, since the body holds only this
		// byte.
		NetBits.putInt1(body, 0, cat);
		
		return body;
	}

	public int getCat() {
		return cat;
	}

	public void setCat(int cat) {
		this.cat = cat;
	}

}
