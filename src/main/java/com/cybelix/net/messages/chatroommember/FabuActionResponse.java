/*
 * Decodes the "90,29" reply's first byte into result, which callers compare with SUCCESS (1).
 * getResult returns 0 before readBody.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class FabuActionResponse extends BaseMessage{

	public static final String ID="90,29";
	
	public static final int SUCCESS=1;
	public FabuActionResponse() {
		super(ID);
	}

	private int result;
	
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		this.result = NetBits.getInt1(body, off);	
	}

	public byte[] writeBody() {
		return null;
	}

	public int getResult() {
		return result;
	}

}
