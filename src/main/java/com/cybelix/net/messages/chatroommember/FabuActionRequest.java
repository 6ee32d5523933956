/*
 * Request "90,29" whose body is only the room id set through setRoomId. Incoming bodies are
 * ignored and nothing else is encoded.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class FabuActionRequest extends BaseMessage{
	public static final String ID="90,29";
	public FabuActionRequest() {
		super(ID);
	}
	private int roomId;

	public void readBody(byte[] body) throws IOException {
	}
	
	public byte[] writeBody() {
		// The four bytes hold the room id alone, so a roomId that was never set is sent as 0.
		byte[] body = new byte[4];
		OffSet off = new OffSet(0);
		NetBits.putInt(body, off, roomId);
		return body;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
}
