/*
 * Decodes one pay entry: the echoed position, then optionally the good id, pay count and time.
 * hasRecord is false when the body holds only the position. readBody does not fill goodInfo;
 * callers supply it through setGoodInfo.
 */
package com.cybelix.net.messages.db;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetMyPayResponse extends BaseMessage {
	public static final String ID = "77,4";

	private int pos;
	private int goodId;
	private int payNum;
	private long time;
	private boolean hasRecord;

	private GetGoodInfoResponse goodInfo;

	public GetMyPayResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] info) throws IOException {
		OffSet os = new OffSet(0);
		pos = NetBits.getInt(info, os);

		// A 4-byte body leaves nothing after pos, so no record is read. Otherwise goodId, payNum
		// and time are read, in that order.
		if (info.length <= os.getOff()) {
			hasRecord = false;
		} else {
			hasRecord = true;
			goodId = NetBits.getInt(info, os);
			payNum = NetBits.getInt(info, os);
			time = NetBits.getLong(info, os);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public boolean isHasRecord() {
		return hasRecord;
	}

	public void setHasRecord(boolean hasRecord) {
		this.hasRecord = hasRecord;
	}

	public int getGoodId() {
		return goodId;
	}

	public void setGoodId(int goodId) {
		this.goodId = goodId;
	}

	public int getPayNum() {
		return payNum;
	}

	public void setPayNum(int payNum) {
		this.payNum = payNum;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public GetGoodInfoResponse getGoodInfo() {
		return goodInfo;
	}

	public void setGoodInfo(GetGoodInfoResponse goodInfo) {
		this.goodInfo = goodInfo;
	}

}
