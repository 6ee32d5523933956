/*
 * Decodes a check-in reply. times and money are read only when bytes follow the status, so on a
 * one-byte reply, such as already signed today, both getters return 0.
 */
package com.cybelix.net.messages.sign;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 签到结果，与 SignRequest 同为 13,40：1 成功，2 今天已签到
 */
public class SignResponse extends BaseMessage {
	public final static String ID = "13,40";

	private int status;
	/** 累计签到次数与本次奖励的金币，只在成功时有 */
	private int times;
	private int money;

	public SignResponse() {
		super(ID);
	}

	/**
	 * The body is the status byte; on success the times signed and the coins given follow, int32
	 * each.
	 */
	@Override
	public void readBody(byte[] bs) throws IOException {
		OffSet off = new OffSet(0);
		status = NetBits.getInt1(bs, off);
		// This tests whether any byte follows status, not the status value, so the length of the
		// reply decides whether the two counts are read.
		if (bs.length > off.getOff()) {
			times = NetBits.getInt(bs, off);
			money = NetBits.getInt(bs, off);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getStatus() {
		return status;
	}

	public int getTimes() {
		return times;
	}

	public int getMoney() {
		return money;
	}
}
