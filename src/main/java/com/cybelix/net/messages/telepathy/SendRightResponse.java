/*
 * Receive-only response with two ints read at fixed positions: money from index 0 and toMoney from
 * index 4. LightResponse can hold one of these through its rightResp field.
 */
package com.cybelix.net.messages.telepathy;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class SendRightResponse extends BaseMessage {
	public final static String ID = "51,6";
	private int money;
	private int toMoney;
	
	public SendRightResponse(){
		super(ID);
	}
	
	@Override
	public void readBody(byte[] body) throws IOException {
		// Fixed offsets are used instead of an OffSet, so these two reads need 8 bytes of body,
		// and any bytes after them are ignored.
		money = NetBits.getInt(body, 0);
		toMoney = NetBits.getInt(body, 4);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getToMoney() {
		return toMoney;
	}

	public void setToMoney(int toMoney) {
		this.toMoney = toMoney;
	}
	
	
}
