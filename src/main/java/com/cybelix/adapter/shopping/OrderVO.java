/*
 * Plain data carrier: each field is set through its setter and read back unchanged. The goods list
 * is the very object passed to setGoodList, so changes made through getGoodList change the order
 * itself.
 */
package com.cybelix.adapter.shopping;

import com.cybelix.model.business.GoodsVO;

import java.util.List;

/**
 * One order as the order list shows it: the buyer, the store, the order state and its goods.
 * Ids are kept as the server sends them (text).
 */
public class OrderVO {

	private String orderId;
	private String userId;
	private String userNickeName;
	private String phoneNum;
	private String address;
	private String storeId;
	private String storeName;
	private String storeImgUrl;
	private String remark;
	/**
	 * The add time stays as the text received; it is not parsed into a date here.
	 */
	private String orderAddTime;
	/**
	 * The meaning of each value is given on getOrderStatus; nothing here checks the range.
	 */
	private int orderStatus;
	/**
	 * Null until setGoodList is called.
	 */
	private List<GoodsVO> goodList;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserNickeName() {
		return userNickeName;
	}

	public void setUserNickeName(String userNickeName) {
		this.userNickeName = userNickeName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreImgUrl() {
		return storeImgUrl;
	}

	public void setStoreImgUrl(String storeImgUrl) {
		this.storeImgUrl = storeImgUrl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setOrderAddTime(String orderAddTime) {
		this.orderAddTime = orderAddTime;
	}

	/**
	 * 1 waiting for the store, 2 cancelled by the user, 3 complete, 4 cancelled by the store
	 * (remark then holds the store's reply).
	 */
	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public List<GoodsVO> getGoodList() {
		return goodList;
	}

	/**
	 * Stored as passed, so later changes by the caller show through getGoodList.
	 */
	public void setGoodList(List<GoodsVO> goodList) {
		this.goodList = goodList;
	}
}
