/*
 * Setter-only carrier for one gift's server data; each setter stores its value as given, without
 * checks, so status and cid keep whatever numbers the response held.
 */
package com.cybelix.model;

/**
 * 服务器上的礼物信息（GetGiftByIdResponse 解析得到）
 */
public class GiftVO {
	/**
	 * 礼物的id
	 */
	private String gid;
	/**
	 * 礼物价格
	 */
	private int gpirce;
	/**
	 * 礼物状态：GetGiftByIdResponse.STATUS_OK / STATUS_STOP
	 */
	private int status;
	/**
	 * 礼物名称
	 */
	private String gname;
	/**
	 * 礼物图片的网络地址
	 */
	private String picNet;
	/**
	 * 礼物所属分类的id
	 */
	private int cid;
	/**
	 * 礼物音频的网络地址，没有音频时为null
	 */
	private String audioNet;

	/**
	 * The gift id is kept as text, while its category id cid is an int.
	 */
	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setGpirce(int gpirce) {
		this.gpirce = gpirce;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public void setPicNet(String picNet) {
		this.picNet = picNet;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setAudioNet(String audioNet) {
		this.audioNet = audioNet;
	}
}
