/*
 * Decodes the reply to SendMessageRequest, sharing its ID so the pair match up: one result byte,
 * then an eight-byte sequence number only when that byte equals RET_SUC.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SendMessageResponse extends BaseMessage {
	public static final String ID = SendMessageRequest.ID;
	public static final int RET_SUC = 1;
	public static final int RET_TOO_FAST = 2;
	public static final int RET_NOT_ENOUGH_MONEY = 3;
	private int ret;
	private long seq;
	// 发送公屏帐户余额
	private String money;

	public SendMessageResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] data) throws IOException {
		OffSet offSet = new OffSet(0);
		this.ret = NetBits.getInt1(data, offSet);
		// Any other code, such as RET_NOT_ENOUGH_MONEY, ends decoding after the first byte and
		// leaves seq unchanged.
		if(this.ret == RET_SUC) {
			this.seq = NetBits.getLong(data, offSet);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	/**
	 * @return the ret
	 */
	public int getRet() {
		return ret;
	}

	/**
	 * @param ret the ret to set
	 */
	public void setRet(int ret) {
		this.ret = ret;
	}

	/**
	 * @return the seq
	 */
	public long getSeq() {
		return seq;
	}

	/**
	 * @param seq the seq to set
	 */
	public void setSeq(long seq) {
		this.seq = seq;
	}

	/**
	 * readBody never fills money, so this returns only what setMoney stored, or null if it was
	 * never called.
	 */
	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	
}
