/*
 * Decodes the reply to GetAllPayRequest: the echoed good id and position, then optionally one
 * record with a user name, a pay count and a time. hasRecord tells callers whether the optional
 * part was present; when it is absent, the record fields keep their earlier or default values.
 * readBody never fills goodInfo; callers attach it afterwards through setGoodInfo.
 */
package com.cybelix.net.messages.db;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

//GetAllPayRequest 的返回
public class GetAllPayResponse extends BaseMessage {
	public static final String ID = "77,5";

	private int goodId;
	private int pos;
	private String userName; /* 中奖人 */
	private int payNum; /* 中奖人抢购的次数 */
	private long time;
	private boolean hasRecord;

	private GetGoodInfoResponse goodInfo;

	public GetGoodInfoResponse getGoodInfo() {
		return goodInfo;
	}

	public void setGoodInfo(GetGoodInfoResponse goodInfo) {
		this.goodInfo = goodInfo;
	}

	public GetAllPayResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] info) throws IOException {
		OffSet os = new OffSet(0);

		goodId = NetBits.getInt(info, os);
		pos = NetBits.getInt(info, os);
		// If the body ends right after the two leading ints, as an 8-byte body does, there is no
		// record.
		if (info.length <= os.getOff()) {
			hasRecord = false;
		} else {
			hasRecord = true;
			// The name is length-prefixed, so the length must be read first to move the shared
			// offset onto the string and then onto payNum.
			int len = NetBits.getInt1(info, os);
			userName = NetBits.getString(info, os, len);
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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
