/*
 * Decodes a chat room search reply into at most one ChatRoomVO. A null or empty body leaves rooms
 * null and res 0. Otherwise rooms becomes a new list, res is the first byte, and only res 1 adds a
 * room.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.square.ChatRoomVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchChatRoomResponse extends BaseMessage {
	public static final String ID = "90,3";

	private int res;
	private List<ChatRoomVO> rooms;
	
	public int getRes() {
		return res;
	}

	public List<ChatRoomVO> getRooms() {
		return rooms;
	}
	
	public SearchChatRoomResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		if(body != null && body.length > 0){
			rooms = new ArrayList<ChatRoomVO>();
			OffSet off = new OffSet(0);
			res = NetBits.getInt1(body, off);
			if(res == 1){
				// Wire order is id, name with a one-byte length, three ints, a status byte, then
				// picture URL and description with four-byte lengths. The constructor takes these
				// in a different order, with pic_url first and status last.
				int id = NetBits.getInt(body, off);
				String name = NetBits.getString(body, off, NetBits.getInt1(body, off));
				int num = NetBits.getInt(body, off);
				int max_num = NetBits.getInt(body, off);
				int hot = NetBits.getInt(body, off);
				int status = NetBits.getInt1(body, off);
				String pic_url = NetBits.getString(body, off, NetBits.getInt(body, off));
				String des = NetBits.getString(body, off, NetBits.getInt(body, off));
				ChatRoomVO room = new ChatRoomVO(pic_url,id, name, num, max_num, hot, des,status);
				rooms.add(room);
			}
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

}
