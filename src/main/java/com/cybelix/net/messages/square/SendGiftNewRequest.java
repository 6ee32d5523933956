/*
 * Encodes a gift-sending request: writeBody sizes a buffer from the two strings, then writes the
 * room id, the length-prefixed recipient name, the length-prefixed gift id and the count. readBody
 * ignores input.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SendGiftNewRequest extends BaseMessage {
    public static final String ID = "90,4";
	
	private String giftId;
	private String toName;
	private int giftCount;
	private int roomId;
	
	public SendGiftNewRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// Sizes use String.length(), so toName "bob" and giftId "g1" give 4+4+3+4+2+4 = 21 bytes.
		// A null toName or giftId throws NullPointerException here, before anything is written.
		final int LEN = 4 + 4 + toName.length() + 4 + giftId.length() + 4;
		byte[] result = new byte[LEN];
		OffSet off = new OffSet(0);
		NetBits.putInt(result, off, roomId);
		// The prefix is the same char count from length() that was used to size the buffer.
		NetBits.putInt(result, off, toName.length());
		NetBits.putString(result, off, toName);
		NetBits.putInt(result, off, giftId.length());
		NetBits.putString(result, off, giftId);
		NetBits.putInt(result, off, giftCount);
		return result;
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

}
