/*
 * Builds the request for ID 76,5: writeBody returns a one-byte body holding catId, written at
 * offset 0 with no length prefix and no other fields.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetBOsByCatLengthRequest extends BaseMessage {
	public static final String ID = "76,5";
	private int catId;
	public GetBOsByCatLengthRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		byte[] body = new byte[1];
		NetBits.putInt1(body, 0, catId);
		return body;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}
	
}
