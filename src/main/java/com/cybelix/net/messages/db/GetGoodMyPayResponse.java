/*
 * Decodes the reply to GetGoodMyPayRequest: the echoed good id and position, then an optional pay
 * count and time. hasRecord reports whether that optional pair arrived. goodInfo is not part of
 * the body; callers attach it through setGoodInfo.
 */
package com.cybelix.net.messages.db;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

// GetGoodMyPayRequest 的返回
public class GetGoodMyPayResponse extends BaseMessage {
	public static final String ID = "77,6";

	private int goodId;
	private int pos;
	private int payNum;
	private long time;
	private boolean hasRecord;

	private GetGoodInfoResponse goodInfo;

	public GetGoodInfoResponse getGoodInfo() {
		return goodInfo;
	}

	public void setGoodInfo(GetGoodInfoResponse goodInfo) {
		this.goodInfo = goodInfo;
	}

	public GetGoodMyPayResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] info) throws IOException {
		OffSet os = new OffSet(0);

		goodId = NetBits.getInt(info, os);
		pos = NetBits.getInt(info, os);
		// With an 8-byte body the offset already equals the length after the two ints. hasRecord
		// is then false, and payNum and time keep their earlier values.
		if (info.length <= os.getOff()) {
			hasRecord = false;
		} else {
			hasRecord = true;
			payNum = NetBits.getInt(info, os);
			time = NetBits.getLong(info, os);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getGoodId() {
		return goodId;
	}

	public void setGoodId(int goodId) {
		this.goodId = goodId;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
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

	public boolean isHasRecord() {
		return hasRecord;
	}

	public void setHasRecord(boolean hasRecord) {
		this.hasRecord = hasRecord;
	}
}
