/*
 * Decodes the "90,23" reply by reading only its first byte into result. Any later bytes are
 * ignored, and getResult returns 0 before readBody.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * @category 解除封禁
 *
 */
public class DownForbiddenUserResponse extends BaseMessage {

	public static final String ID="90,23";
	public DownForbiddenUserResponse() {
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
