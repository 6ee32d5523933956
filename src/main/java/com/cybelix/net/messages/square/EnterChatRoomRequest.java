/*
 * Encodes the "90,8" request to enter a chat room: the body is just the 4-byte room id.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 进入聊天室请求
 */
public class EnterChatRoomRequest extends BaseMessage {
	public final static String ID = "90,8";

	private int roomdID;

	/**
	 * Leaves the room id at 0; there is no setter, so a nonzero id can only come from the other
	 * constructor.
	 */
	public EnterChatRoomRequest() {
		super(ID);
	}

	public EnterChatRoomRequest(int _id) {
		super(ID);
		this.roomdID = _id;
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		int len = 4;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt(body, off, roomdID);
		return body;
	}
}
