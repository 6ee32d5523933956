/*
 * Decodes the reply to GetDoneRequest: the echoed position and, when present, one good id.
 */
package com.cybelix.net.messages.db;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

//返回GetDoneRequest
public class GetDoneResponse extends BaseMessage {
	public static final String ID = "77,2";

	private int pos;
	private int goodId;
	private boolean hasGood;

	public GetDoneResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] info) throws IOException {
		pos = NetBits.getInt(info, 0);
		// Offsets here are fixed rather than tracked, and pos fills bytes 0-3. A body longer than
		// 4 bytes carries goodId at offset 4. A 4-byte body sets hasGood false and leaves goodId
		// as it was.
		if (info.length > 4) {
			goodId = NetBits.getInt(info, 4);
			hasGood = true;
		} else {
			hasGood = false;
		}
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getGoodId() {
		return goodId;
	}

	public void setGoodId(int goodId) {
		this.goodId = goodId;
	}

	public boolean isHasGood() {
		return hasGood;
	}

	public void setHasGood(boolean hasGood) {
		this.hasGood = hasGood;
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

}
