/*
 * Decodes the "90,26" reply: result is the body's first byte, and later bytes are ignored. Nothing
 * is encoded.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class ExitChatRoomResponse extends BaseMessage {
	public final static String ID = "90,26";

	private int result;

	public ExitChatRoomResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] bs) throws IOException {
		// A null body leaves result at 0.
		if (bs != null) {
			this.result = NetBits.getInt1(bs, 0);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getResult() {
		return result;
	}

}
