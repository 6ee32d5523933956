/*
 * One red-packet balance transaction, either an exchange into gold coins or a withdrawal, filled
 * field by field through the setters.
 */
package com.cybelix.model.redbag;

/**
 * 一条红包余额交易：兑换金币或提现
 */
public class TradeEntity {

	private int id;
	/**
	 * Tells an exchange from a withdrawal; this class does not define the values.
	 */
	private int type;
	/**
	 * 交易金额，按服务器原样保存
	 */
	private String money;
	/**
	 * 兑换所得金币（兑换记录才有）
	 */
	private String addGold;
	/**
	 * 提现状态：10 申请提现，20 提现成功，30 提现失败
	 */
	private int withdrawStatus;
	/**
	 * Time the trade was applied for, kept as text.
	 */
	private String applyTime;
	private String operateTime;
	/**
	 * 备注，提现失败时为失败原因
	 */
	private String remark;
	private int payId;
	/**
	 * 提现到的账号
	 */
	private String payUserName;

	public void setId(int id) {
		this.id = id;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getAddGold() {
		return addGold;
	}
	public void setAddGold(String addGold) {
		this.addGold = addGold;
	}
	/**
	 * Read against the codes listed on the field: 10 applied, 20 succeeded, 30 failed. On a
	 * failure, remark holds the reason.
	 */
	public int getWithdrawStatus() {
		return withdrawStatus;
	}
	public void setWithdrawStatus(int withdrawStatus) {
		this.withdrawStatus = withdrawStatus;
	}
	public String getApplyTime() {
		return applyTime;
	}
	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}
	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setPayId(int payId) {
		this.payId = payId;
	}
	public String getPayUserName() {
		return payUserName;
	}
	public void setPayUserName(String payUserName) {
		this.payUserName = payUserName;
	}
}
