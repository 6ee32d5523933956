/*
 * Encodes a chat room search: writeBody places search_id as an int in a four-byte body, and
 * readBody ignores input. search_id is 0 until setSearch_id is called.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SearchChatRoomRequest extends BaseMessage {
    public static final String ID = "90,3";

	private int search_id;
	
	public SearchChatRoomRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		final int LEN = 4;
		byte[] result = new byte[LEN];
		OffSet off = new OffSet(0);
		NetBits.putInt(result, off, search_id);
		return result;
	}
	
	public void setSearch_id(int search_id) {
		this.search_id = search_id;
	}
}
