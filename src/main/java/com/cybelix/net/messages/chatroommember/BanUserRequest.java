/*
 * Request "90,24" built by calling setRoomId and setUname. writeBody encodes it as the room id, a
 * one-byte name length and the name; nothing is decoded.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * @category 禁言
 *
 */
public class BanUserRequest extends BaseMessage {
	
	private int roomId;

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public BanUserRequest() {
		super(ID);
	}

	public static final String ID = "90,24";

	private String uname;

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// Four bytes for the room id, one for the length, and one per character, so room 7 with
		// "amy" gives 8 bytes. uname must be set before this call.
		int len = 5 + uname.length();
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt(body, off, roomId);
		NetBits.putInt1(body, off, uname.length());
		NetBits.putString(body, off, uname);
		return body;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

}
