/*
 * Asks for the gifts held by the named user; the body is the name as a one-byte length followed by
 * its characters.
 */
package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetMyGiftsRequest extends BaseMessage {
	
	public final static String ID = "26,5";
	
	private String name;
	
	public GetMyGiftsRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// One length byte plus the name; for example, "amy" needs 4 bytes. The name must be set
		// before writeBody is called.
		byte[] body = new byte[1 + name.length()];
		OffSet off = new OffSet(0);
		
		NetBits.putInt1(body, off, name.length());
		NetBits.putString(body, off, name);
		
		return body;
	}


	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
