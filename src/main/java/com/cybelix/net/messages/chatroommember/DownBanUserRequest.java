/*
 * Request "90,15" with the same layout as the ban request: a room id, then a one-byte name length
 * and the name. Both values come from setters.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * @category 解除禁言
 *
 */
public class DownBanUserRequest extends BaseMessage {
	public static final String ID="90,15";
	
	private int roomId;

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public DownBanUserRequest() {
		super(ID);
	}

	private String uname;

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// The 5 covers the room id (4 bytes) plus the length byte, so room 12 with "li" gives 7
		// bytes. A null uname throws NullPointerException.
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
