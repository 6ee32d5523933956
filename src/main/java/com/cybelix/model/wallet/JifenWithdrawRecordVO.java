/*
 * Bean for one withdrawal record, filled field by field through setters. status holds one of the
 * three STATUS_ codes, and getStatus_des turns it into display text.
 */
package com.cybelix.model.wallet;

/**
 * 一条积分提现记录
 */
public class JifenWithdrawRecordVO {

	/**
	 * getStatus_des compares status against these exact values, so a record with status 20 reads
	 * 提现成功 and one with 25 reads 未知状态.
	 */
	public static final int STATUS_APPLY = 10;//申请提现
	public static final int STATUS_SUC = 20;//提现成功
	public static final int STATUS_FAIL = 30;//提现失败

	/**
	 * 提现金额，按服务器原样保存
	 */
	private String money;
	/**
	 * 提现状态
	 */
	private int status;
	/**
	 * 提现到的账号
	 */
	private String account;
	/**
	 * 申请时间
	 */
	private String time;
	/**
	 * 失败原因
	 */
	private String f_reason;

	/**
	 * money stays a string, so no number parsing or rounding happens here.
	 */
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Any status not listed is described as 未知状态.
	 */
	public String getStatus_des() {
		switch (status) {
		case STATUS_APPLY: return "申请提现";
		case STATUS_SUC: return "提现成功";
		case STATUS_FAIL: return "提现失败";
		default: return "未知状态";
		}
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getF_reason() {
		return f_reason;
	}
	public void setF_reason(String f_reason) {
		this.f_reason = f_reason;
	}
}
