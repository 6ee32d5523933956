/*
 * Holds one payout account of a user, filled through setters with the account id, type, holder
 * name, account, mobile number and status. The explicit serialVersionUID keeps the class's serial
 * identity fixed, so adding fields does not by itself break reading older serialized objects.
 */
package com.cybelix.model.redbag;

import java.io.Serializable;

/**
 * 用户的收款（提现）账户，如支付宝账号
 */
public class PayEntity implements Serializable {

	private static final long serialVersionUID = 5217043096581244726L;

	private int uid;
	/**
	 * 账户类型
	 */
	private int type;
	/**
	 * 收款人姓名（服务器字段 pay_name）
	 */
	private String pUserName;
	/**
	 * 账号（服务器字段 pay_user_name）
	 */
	private String pAccount;
	private String mobile;
	/**
	 * 账户id（服务器字段 user_pay_id）
	 */
	private int payId;
	private int status;

	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getpUserName() {
		return pUserName;
	}
	public void setpUserName(String pUserName) {
		this.pUserName = pUserName;
	}
	public String getpAccount() {
		return pAccount;
	}
	public void setpAccount(String pAccount) {
		this.pAccount = pAccount;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getPayId() {
		return payId;
	}
	public void setPayId(int payId) {
		this.payId = payId;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
