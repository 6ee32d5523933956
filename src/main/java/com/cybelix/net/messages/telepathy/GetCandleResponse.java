/*
 * Receive-only response decoded as an int candles count, then an int length, then a string of that
 * length stored in money.
 */
package com.cybelix.net.messages.telepathy;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetCandleResponse extends BaseMessage {
	public final static String ID = "51,5";
	private int candles;
	private String money;
	
	public GetCandleResponse(){
		super(ID);
	}
	
	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// Order matters here: candles comes first and the length follows it. The length is read
		// with getInt, not the getInt1 that GetOneResponse uses, so the prefix width must match
		// what the sender writes.
		candles = NetBits.getInt(body, off);
		int len = NetBits.getInt(body, off);
		money = NetBits.getString(body, off, len);
	}

	@Override
	public byte[] writeBody() {
		return null;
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
	
	
}
