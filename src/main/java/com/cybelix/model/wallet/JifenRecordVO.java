/*
 * Holds one points record: id, time text, a channel type code, and a value. Setting the type also
 * fills in its display description.
 */
package com.cybelix.model.wallet;

public class JifenRecordVO {
	
	public static final int TYPE_IN = 1;//进入
	public static final int TYPE_OUT = 2;//出去
	/**
	 * 记录id
	 */
	private long id;
	/**
	 * 时间字符串
	 */
	private String timeStr;
	/**
	 * 渠道方类型
	 */
	private int type;
	/**
	 * 渠道方描述
	 */
	private String typeDes;
	
	/**
	 * 积分
	 */
	private int value;
	
	public String getTimeStr() {
		return timeStr;
	}
	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
	public String getTypeDes() {
		return typeDes;
	}
	/**
	 * typeDes is only ever set here, so it stays null until setType is called; codes 22 and 32
	 * give the same label, as do 23 and 33, and any other code gets the unknown-channel label.
	 */
	public void setType(int type) {
		this.type = type;
		switch(type){
		case 11:this.typeDes = "系统赠送";break;
		case 12:this.typeDes = "系统扣除";break;
		case 21:this.typeDes = "商户赠送";break;
		case 22:this.typeDes = "用户提现";break;
		case 23:this.typeDes = "提现退还";break;
		case 31:this.typeDes = "商家赠送";break;
		case 32:this.typeDes = "用户提现";break;
		case 33:this.typeDes = "提现退还";break;
		default : this.typeDes = "未知渠道";
		}
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	
	

}
