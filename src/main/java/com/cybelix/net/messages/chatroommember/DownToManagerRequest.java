/*
 * Request "90,28" that sends a room id, a one-byte name length and the name. The values are
 * supplied through setRoomId and setUname before writeBody.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * @category 设置取消管理员
 *
 */
public class DownToManagerRequest extends BaseMessage {
	public static final String ID="90,28";
	public DownToManagerRequest() {
		super(ID);
	}
	private String uname;
	private int roomId;
	
	public void readBody(byte[] body) throws IOException {
		
	}

	public byte[] writeBody() {
		// Four bytes of room id plus the length byte plus the name, so room 5 with "max" gives 8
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

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
}
