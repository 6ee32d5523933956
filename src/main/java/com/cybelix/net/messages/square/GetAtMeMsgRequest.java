/*
 * Encodes the "90,31" request as a 9-byte body: room id, index, and a one-byte count fixed at 10.
 * Nothing is decoded.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetAtMeMsgRequest extends BaseMessage {
	public final static String ID = "90,31";

	private int roomId;
	private int index;

	public GetAtMeMsgRequest(int _index, int _roomId) {
		super(ID);
		this.index = _index;
		this.roomId = _roomId;
	}

	@Override
	public void readBody(byte[] bs) throws IOException {

	}

	@Override
	public byte[] writeBody() {

		int len = 4 + 4 + 1;
		byte[] b = new byte[len];
		OffSet off = new OffSet(0);

		// Written in the order roomId, index, though the constructor takes index first.
		NetBits.putInt(b, off, roomId);
		NetBits.putInt(b, off, index);
		NetBits.putInt1(b, off, 10);// len

		return b;
	}
}
