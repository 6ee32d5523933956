/*
 * Receive-only response holding one name, decoded from a length read with getInt1 followed by a
 * string of that length.
 */
package com.cybelix.net.messages.telepathy;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetOneResponse extends BaseMessage {
	public final static String ID = "51,1";
	private String name;
	
	public GetOneResponse(){
		super(ID);
	}
	
	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// The prefix is read with getInt1, the same helper that LightRequest and SendRightRequest
		// use to write their length prefix.
		int len = NetBits.getInt1(body, off);
		name = NetBits.getString(body, off, len);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
}
