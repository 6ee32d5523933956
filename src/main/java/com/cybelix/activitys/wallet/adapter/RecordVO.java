/*
 * Holds one gold record as parsed data. Its timestamp is formatted twice through DateTimeUtil: by
 * getDate as the grouping key and by getTimeStr for the row text.
 */
package com.cybelix.activitys.wallet.adapter;

import com.ixvolin.util.DateTimeUtil;

/**
 * 一条钱包（金币）记录
 */
public class RecordVO {

	/**
	 * 记录说明
	 */
	private String desc;
	/**
	 * 金额
	 */
	private int money;
	/**
	 * 收支类型：1 收入，2 支出
	 */
	private int type;
	/**
	 * 记录时间，毫秒
	 */
	private long timeStamp;

	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * The only way in for the time; there is no getter for the raw milliseconds.
	 */
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	/**
	 * @return 记录日期，如 2015-03-08，用作分组
	 */
	public String getDate() {
		// Records of the same calendar day give the same string, and that equality is what puts
		// them in one group.
		return DateTimeUtil.toDateTimeString(timeStamp, DateTimeUtil.DATE);
	}
	/**
	 * @return 记录时间，如 2015-03-08 14:05
	 */
	public String getTimeStr() {
		return DateTimeUtil.toDateTimeString(timeStamp, "yyyy-MM-dd HH:mm");
	}
}
