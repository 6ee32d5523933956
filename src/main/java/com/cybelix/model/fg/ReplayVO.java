/*
 * Serializable record of one finished game as seen by the user named in myself. It holds the other
 * side, the stakes, both sides' op arrays, the money and experience gained, and a result code:
 * RESULT_WIN, RESULT_PEACE or RESULT_LOSE.
 */
package com.cybelix.model.fg;

import java.io.Serializable;

public class ReplayVO implements Serializable {
	
	private static final long serialVersionUID = 923692940067174754L;
	
	public static final int RESULT_WIN=1, RESULT_PEACE=2, RESULT_LOSE=3;

	private String otherSide;
	
	private int stakes;
	
	private int[] myOps;
	
	private int[] toOps;
	
	private int getMoney;
	
	private int getExp;
	
	private int result;
	
	private String myself;
	
	public String getOtherSide() {
		return otherSide;
	}
	public void setOtherSide(String otherSide) {
		this.otherSide = otherSide;
	}
	public int getStakes() {
		return stakes;
	}
	public void setStakes(int stakes) {
		this.stakes = stakes;
	}
	public int[] getMyOps() {
		return myOps;
	}
	/**
	 * The arrays are stored and returned as the same references, so changes a caller makes to them
	 * show through this object.
	 */
	public void setMyOps(int[] myOps) {
		this.myOps = myOps;
	}
	public int[] getToOps() {
		return toOps;
	}
	public void setToOps(int[] toOps) {
		this.toOps = toOps;
	}
	
	public int getGetMoney() {
		return getMoney;
	}
	public void setGetMoney(int getMoney) {
		this.getMoney = getMoney;
	}
	public int getGetExp() {
		return getExp;
	}
	public void setGetExp(int getExp) {
		this.getExp = getExp;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getMyself() {
		return myself;
	}
	public void setMyself(String myself) {
		this.myself = myself;
	}
}
