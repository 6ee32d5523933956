/*
 * Decodes the "90,1" reply into ChatRoomVO entries: a one-byte count, then per room id, name,
 * member counts, hot, status, picture url and description, in that fixed order. index counts rooms
 * received.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.square.ChatRoomVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊吧请求推送
 */
public class GetChatRoomResponse extends BaseMessage {
	public final static String ID = "90,1";

	private List<ChatRoomVO> rooms;

	private int index = 0;// 返回最后一个

	public GetChatRoomResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] bs) throws IOException {
		if (bs != null && bs.length > 0) {
			// Each non-empty body starts a new list; a null or empty body leaves rooms as before.
			rooms = new ArrayList<ChatRoomVO>();
			OffSet off = new OffSet(0);
			int nums = NetBits.getInt1(bs, off);
			if (nums > 0) {
				// index grows by each batch: starting at 0, batches of 3 and 5 rooms leave it at
				// 8. A count of 0 leaves it unchanged and rooms empty.
				this.index += nums;
				for (int i = 0; i < nums; i++) {
					int id = NetBits.getInt(bs, off);

					// The name's length is one byte; the two later strings use four-byte lengths
					// checked by checkLength.
					String name = NetBits.getString(bs, off,
							NetBits.getInt1(bs, off));

					int num = NetBits.getInt(bs, off);
					int max_num = NetBits.getInt(bs, off);
					int hot = NetBits.getInt(bs, off);
					int status = NetBits.getInt1(bs, off);

					String pic_url = NetBits.getString(bs, off,
							checkLength(bs, NetBits.getInt(bs, off)));
					String des = NetBits.getString(bs, off,
							checkLength(bs, NetBits.getInt(bs, off)));

					ChatRoomVO room = new ChatRoomVO(pic_url, id, name, num,
							max_num, hot, des, status);

					rooms.add(room);
				}
			}
		}
	}

	private static int checkLength(byte[] bs, int len) throws IOException {
		if (len < 0 || len > bs.length) {
			throw new IOException("invalid length: " + len);
		}
		return len;
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<ChatRoomVO> getRooms() {
		return rooms;
	}

	public void setRooms(List<ChatRoomVO> rooms) {
		this.rooms = rooms;
	}

}
