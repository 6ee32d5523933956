/*
 * Decodes the 44,5 reply, whose first byte is a result code that selects the rest of the layout.
 * Codes 1 to 3 carry three one-byte values plus exp and money, codes 5, 7 and 8 carry winner and
 * loser names, nicks and photo URLs, and other codes carry nothing more. Fields of the branch not
 * taken are left untouched, so callers should read only those that match getRet().
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class ReceiveChallangeResponse extends BaseMessage {
	public static final String ID = "44,5";
	private static final long serialVersionUID = -8513186847718813408L;
	/**
	 * Result codes read from the first body byte; 1 to 3 and 5, 7 and 8 pick the two decoded
	 * layouts, while 4 and 6 end the body after the code.
	 */
	public static final int RET_WIN = 0x01;
	public static final int RET_PEACE = 0x02;
	public static final int RET_LOSE = 0x03;
	public static final int RET_NO_MONEY = 0x04;
	public static final int RET_FINISH_WIN = 0x05;
	public static final int RET_TIMEOUT = 0x06;
	public static final int RET_FINISH_PEACE = 0x07;
	public static final int RET_FINISH_LOSE = 0x08;
	private int ret;
	private int op1;
	private int op2;
	private int op3;
	private int exp;
	private int money;
	private String winerName;
	private String winerNick;
	private String loserName;
	private String loserNick;
	private String winerPhotoUrl;
	private String loserPhotoUrl;

	public ReceiveChallangeResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] arr) throws IOException {
		OffSet off = new OffSet(0);
		this.ret = NetBits.getInt1(arr, off);
		switch (ret) {
		// Layout for codes 1 to 3: op1, op2 and op3 at one byte each, then exp and money as
		// four-byte ints, so 3 + 4 + 4 = 11 bytes follow the code.
		case RET_WIN:
		case RET_PEACE:
		case RET_LOSE:
			this.op1 = NetBits.getInt1(arr, off);
			this.op2 = NetBits.getInt1(arr, off);
			this.op3 = NetBits.getInt1(arr, off);
			this.exp = NetBits.getInt(arr, off);
			this.money = NetBits.getInt(arr, off);
			break;
		// Codes 5, 7 and 8 carry six strings, each after its own one-byte length, in the order
		// winner name, winner nick, loser name, loser nick, winner photo URL, loser photo URL;
		// reading one out of order would misalign every later field.
		case RET_FINISH_WIN:
		case RET_FINISH_PEACE:
		case RET_FINISH_LOSE:
			this.winerName = NetBits.getString(arr, off, NetBits.getInt1(arr, off));
			this.winerNick = NetBits.getString(arr, off, NetBits.getInt1(arr, off));
			this.loserName = NetBits.getString(arr, off, NetBits.getInt1(arr, off));
			this.loserNick = NetBits.getString(arr, off, NetBits.getInt1(arr, off));
			this.winerPhotoUrl = NetBits.getString(arr, off, NetBits.getInt1(arr, off));
			this.loserPhotoUrl = NetBits.getString(arr, off, NetBits.getInt1(arr, off));
			break;
		// RET_NO_MONEY, RET_TIMEOUT and unknown codes stop after the code byte, keeping earlier
		// field values.
		default:
			break;
		}
	}

	@Override
	public byte[] writeBody() {
		// not use
		return null;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public int getOp1() {
		return op1;
	}

	public void setOp1(int op1) {
		this.op1 = op1;
	}

	public int getOp2() {
		return op2;
	}

	public void setOp2(int op2) {
		this.op2 = op2;
	}

	public int getOp3() {
		return op3;
	}

	public void setOp3(int op3) {
		this.op3 = op3;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getWinerName() {
		return winerName;
	}

	public void setWinerName(String winerName) {
		this.winerName = winerName;
	}

	public String getWinerNick() {
		return winerNick;
	}

	public void setWinerNick(String winerNick) {
		this.winerNick = winerNick;
	}

	public String getLoserName() {
		return loserName;
	}

	public void setLoserName(String loserName) {
		this.loserName = loserName;
	}

	public String getLoserNick() {
		return loserNick;
	}

	public void setLoserNick(String loserNick) {
		this.loserNick = loserNick;
	}

	public String getWinerPhotoUrl() {
		return winerPhotoUrl;
	}

	public void setWinerPhotoUrl(String winerPhotoUrl) {
		this.winerPhotoUrl = winerPhotoUrl;
	}

	public String getLoserPhotoUrl() {
		return loserPhotoUrl;
	}

	public void setLoserPhotoUrl(String loserPhotoUrl) {
		this.loserPhotoUrl = loserPhotoUrl;
	}

}
