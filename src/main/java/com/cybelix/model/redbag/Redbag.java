/*
 * A plain serializable record of one red packet, either sent or received. It holds ids, the intro
 * text, the packet type, the sent gold and the grabbed money, the sent and grabbed counts, the
 * sent and grabbed times, and a grab status, each reached only through its getter and setter.
 * Constants name the packet types and two sets of grab states. Those two sets reuse the values 0,
 * 1 and 2 with different meanings, so a status value is read only against the set its source uses.
 */
package com.cybelix.model.redbag;

import java.io.Serializable;

/**
 * 发出去的或者收到的 redbag
 */
public class Redbag implements Serializable{

	/**
	 * Values for rType.
	 */
	public static final int REDBAG_TYPE_SINGLE=1;//拼手气红包
	public static final int REDBAG_TYPE_MULTI=2;//多人红包
	
	/**
	 * First grab-state set: 0 grabbed, 1 can grab, 2 failed or finished.
	 */
	public static final int GRAB_TYPE_FAIL=2;//抢到多少金额或者已经被抢完
	public static final int GRAB_TYPE_GRABED=0;//已经抢到
	public static final int GRAB_TYPE_CAN=1;//可以抢
	
	/**
	 * Second grab-state set: 0 all taken, 1 success, 2 missed.
	 */
	public static final int GRAB_TYPE_OVER=0;//已经被抢完
	public static final int GRAB_TYPE_SUC=1;//可以抢
	public static final int GRAB_TYPE_NO=2;//没抢到
	
	private int rId;
	private int sUid;	
	private String rintro;
	private int rType;
	private int sGold;
	/**
	 * Grabbed money is a float, while the sent gold amount is an int.
	 */
	private float gMoney;	
	private int gUid;	
	private int sTotalCount;
	private int gTotalCount;
	private String gTime;	
	private String sTime;
	private int gStatus;

	public int getrId() {
		return rId;
	}
	public void setrId(int rId) {
		this.rId = rId;
	}
	public int getsUid() {
		return sUid;
	}
	public void setsUid(int sUid) {
		this.sUid = sUid;
	}
	public String getRintro() {
		return rintro;
	}
	public void setRintro(String rintro) {
		this.rintro = rintro;
	}
	public int getrType() {
		return rType;
	}
	public void setrType(int rType) {
		this.rType = rType;
	}
	public int getsGold() {
		return sGold;
	}
	public void setsGold(int sGold) {
		this.sGold = sGold;
	}
	public float getgMoney() {
		return gMoney;
	}
	public void setgMoney(float gMoney) {
		this.gMoney = gMoney;
	}
	public int getgUid() {
		return gUid;
	}
	public void setgUid(int gUid) {
		this.gUid = gUid;
	}
	public int getsTotalCount() {
		return sTotalCount;
	}
	public void setsTotalCount(int sTotalCount) {
		this.sTotalCount = sTotalCount;
	}
	public int getgTotalCount() {
		return gTotalCount;
	}
	public void setgTotalCount(int gTotalCount) {
		this.gTotalCount = gTotalCount;
	}
	public String getgTime() {
		return gTime;
	}
	public void setgTime(String gTime) {
		this.gTime = gTime;
	}
	public String getsTime() {
		return sTime;
	}
	public void setsTime(String sTime) {
		this.sTime = sTime;
	}
	public int getgStatus() {
		return gStatus;
	}
	public void setgStatus(int gStatus) {
		this.gStatus = gStatus;
	}
	
}
