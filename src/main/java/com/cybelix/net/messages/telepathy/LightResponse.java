/*
 * Receive-only response decoded as a result code, an int candles count, an int length and a money
 * string of that length. RET_SUC, RET_NOT_CANDLE and RET_NOT_MONEY are the result codes it
 * defines.
 */
package com.cybelix.net.messages.telepathy;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class LightResponse extends BaseMessage {
	public final static String ID = "51,2";
	public final static int RET_SUC = 1;
	public final static int RET_NOT_CANDLE = 2;
	public final static int RET_NOT_MONEY = 3;
	private int ret;
	private int candles;
	private String money;
	/**
	 * readBody never fills this field, so it stays null until a caller attaches a
	 * SendRightResponse through setRightResp.
	 */
	private SendRightResponse rightResp = null;
	
	public LightResponse(){
		super(ID);
	}
	
	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// The field order is fixed: the result code is read with getInt1, while the count and the
		// length are read with getInt. Each read must keep its width so that the fields after it
		// line up.
		ret = NetBits.getInt1(body, off);
		candles = NetBits.getInt(body, off);
		int len = NetBits.getInt(body, off);
		money = NetBits.getString(body, off, len);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public int getCandles() {
		return candles;
	}

	public void setCandles(int candles) {
		this.candles = candles;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public SendRightResponse getRightResp() {
		return rightResp;
	}

	public void setRightResp(SendRightResponse rightResp) {
		this.rightResp = rightResp;
	}
	
	
}
