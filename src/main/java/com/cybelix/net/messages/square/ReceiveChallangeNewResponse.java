/*
 * Decodes the result of a challenge that shares its ID with ReceiveChallangeNewRequest. readBody
 * reads a status byte and reads the rest of the body only when that byte equals RET_WIN. The rest
 * is two skipped strings, the three op bytes, money, a result code translated by setRes, the added
 * money and experience, and one more skipped string. Encoding is not supported.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class ReceiveChallangeNewResponse extends BaseMessage {

    public static final String ID = "90,9";

	private static final long serialVersionUID = -8513186847718813408L;

	/**
	 * These codes are compared with both the status byte in readBody and res after translation.
	 */
	public static final int RET_WIN = 1;
	public static final int RET_LOSE = 2;
	public static final int RET_NO_MONEY = 3;	
	public static final int RET_PEACE = 4;


	public static final int  RET_FINISH_WIN = 5;
	public static final int  RET_TIMEOUT = 6;
	public static final int  RET_FINISH_PEACE =7;
	public static final int   RET_FINISH_LOSE = 8;

	public int getRes() {
		return res;
	}

	/**
	 *
	 * @param _res  1 = no money, 2 = win, other = lose
	 */
	public void setRes(int _res) {
		// Stores the matching constant: wire 2 becomes RET_WIN (1) and wire 1 becomes RET_NO_MONEY
		// (3). Because every other input maps to RET_LOSE (2), res set this way is never 4 or
		// higher.
		if(_res == 1){
			this.res = 3;	
		}else if(_res == 2){
			this.res = 1;
		}else{
			this.res = 2;
		}
	}

	private int ret;
	private int op1;
	private int op2;
	private int op3;
	private int money;
	private int res;
	private String winerName;
	private String winerNick;
	private String loserName;
	private String loserNick;
	private String winerPhotoUrl;
	private String loserPhotoUrl;
	private int add_money;
	private int add_exp;
	
	public ReceiveChallangeNewResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		this.ret = NetBits.getInt1(body, off);
		// Any other status leaves every field except ret at its previous value.
		if (ret == RET_WIN) {
			// Two strings with four-byte length prefixes are read only to advance the offset.
			NetBits.getString(body, off,
					NetBits.getInt(body, off));
			NetBits.getString(body, off,
					NetBits.getInt(body, off));
			this.op1 = NetBits.getInt1(body, off);
			this.op2 = NetBits.getInt1(body, off);
			this.op3 = NetBits.getInt1(body, off);
			this.money = NetBits.getInt(body, off);
			this.setRes(NetBits.getInt1(body, off));			
			this.add_money = NetBits.getInt(body, off);
			this.add_exp = NetBits.getInt1(body, off);
			// One more string with a four-byte length prefix is read only to move the offset past
			// it.
			NetBits.getString(body, off, NetBits.getInt(body, off));
			switch (res) {
			case RET_WIN:		
				break;
			case RET_LOSE:		
				break;
			case RET_PEACE:
				break;

			case RET_FINISH_WIN:
				break;
			case RET_FINISH_LOSE:
				break;	
			}
		}

	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}

	public int getOp1() {
		return op1;
	}

	public int getOp2() {
		return op2;
	}

	public int getOp3() {
		return op3;
	}

	public int getMoney() {
		return money;
	}

	public String getWinerName() {
		return winerName;
	}

	public String getWinerNick() {
		return winerNick;
	}

	public String getLoserName() {
		return loserName;
	}

	public String getLoserNick() {
		return loserNick;
	}
	
	public String getWinerPhotoUrl() {
		return winerPhotoUrl;
	}
	
	public String getLoserPhotoUrl() {
		return loserPhotoUrl;
	}
	
	public int getAdd_exp() {
		return add_exp;
	}
	
	public int getAdd_money() {
		return add_money;
	}

}
