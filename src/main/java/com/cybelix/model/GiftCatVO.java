/*
 * Holds one gift category through setters only, each storing its value exactly as passed.
 */
package com.cybelix.model;

/**
 * 服务器上的礼物分类（GetGiftCatResponse 解析得到）
 */
public class GiftCatVO {
	/**
	 * 分类的id
	 */
	private int cid;
	/**
	 * 分类名称
	 */
	private String cname;
	/**
	 * 分类图片的网络地址
	 */
	private String picNet;

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setPicNet(String picNet) {
		this.picNet = picNet;
	}
}
