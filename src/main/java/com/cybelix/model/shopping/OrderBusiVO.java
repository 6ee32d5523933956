/*
 * Serializable value holder for one order party: three identifying strings set together by the
 * full constructor, plus a remark and an integer position that can only be set through their
 * setters.
 */
package com.cybelix.model.shopping;

import java.io.Serializable;

public class OrderBusiVO implements Serializable{
	private static final long serialVersionUID = -7809048960560128819L;
	private String b_id;
	private String b_name;
	private String b_nick;
	private String remark;
	private int myIndex;
	public OrderBusiVO(){}
	/**
	 * This constructor leaves remark null and myIndex 0 until a caller sets them.
	 */
	public OrderBusiVO(String b_id, String b_name, String b_nick) {
		this.b_id = b_id;
		this.b_name = b_name;
		this.b_nick = b_nick;
	}
	public String getB_id() {
		return b_id;
	}
	public void setB_id(String b_id) {
		this.b_id = b_id;
	}
	public String getB_name() {
		return b_name;
	}
	public void setB_name(String b_name) {
		this.b_name = b_name;
	}
	public String getB_nick() {
		return b_nick;
	}
	public void setB_nick(String b_nick) {
		this.b_nick = b_nick;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getMyIndex() {
		return myIndex;
	}
	public void setMyIndex(int myIndex) {
		this.myIndex = myIndex;
	}
	
}
