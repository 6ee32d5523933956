/*
 * Request "90,23" that encodes the roomId and uname set through its setters. The body is the room
 * id, a one-byte name length, then the name.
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
public class DownForbiddenUserRequest extends BaseMessage{
	public static final String ID="90,23";
	public DownForbiddenUserRequest() {
		super(ID);
	}
	private String uname;
	private int roomId;

	public void readBody(byte[] body) throws IOException {
	}
	
	public byte[] writeBody() {
		// Room id (4 bytes), length byte and name bytes, so room 3 with "tom" gives 8 bytes. uname
		// must be set first.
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

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

}
