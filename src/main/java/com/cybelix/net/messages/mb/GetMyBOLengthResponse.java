/*
 * Reply to GetMyBOLengthRequest that holds one integer decoded from the start of the body; the
 * class is only received, since writeBody returns null.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetMyBOLengthResponse extends BaseMessage {
	public static final String ID = "76,1";

	public GetMyBOLengthResponse() {
		super(ID);
	}

	private int len;

	@Override
	public void readBody(byte[] body) throws IOException {
		// Read at fixed offset 0 with no OffSet, because the count is the only field.
		len = NetBits.getInt(body, 0);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

}
