/*
 * Request "90,21" that sends the room id given to setRoomId as its whole body. Received bodies are
 * ignored.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * @category 获取群聊信息
 *
 */
public class GetChatroomInfoRequest extends BaseMessage{
	public static final String ID="90,21";
	private int roomId;
	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// Four bytes hold only the room id, so room 42 is sent as a single int and an unset roomId
		// is sent as 0.
		byte[] body = new byte[4];
		OffSet off = new OffSet(0);
		NetBits.putInt(body, off, roomId);
		return body;
	}
	public GetChatroomInfoRequest() {
		super(ID);
	}
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
	

}
