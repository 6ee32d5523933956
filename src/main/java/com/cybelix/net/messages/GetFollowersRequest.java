/*
 * Encodes a range request as two int32 values, beginIndex then endIndex, in a fixed 8-byte body;
 * readBody is empty.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetFollowersRequest extends BaseMessage {
	
	public static final String ID = "12,33";
	
	private int beginIndex;
	private int endIndex;

	public GetFollowersRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// 8 bytes hold the two int32 fields, so adding a field means growing this size too.
		byte[] body = new byte[8];
		OffSet off = new OffSet(0);
		NetBits.putInt(body, off, beginIndex);
		// The shared OffSet was advanced by the first putInt, so endIndex lands at byte 4.
		NetBits.putInt(body, off, endIndex);
		return body;
	}

	public int getBeginIndex() {
		return beginIndex;
	}

	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

}
