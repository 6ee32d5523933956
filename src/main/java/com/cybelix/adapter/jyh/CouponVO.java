/*
 * Holds one coupon for display: plain strings for identity, serial number, description, image link
 * and name, plus an int status meant to take one of the JYH_STATUS_* values. Each time setter
 * takes a long and keeps it as a "yyyy-MM-dd HH:mm" string via DateTimeUtil. For add time and
 * start time it also keeps the raw long and exposes it through the *_Stamp getters.
 */
package com.cybelix.adapter.jyh;

import com.ixvolin.util.DateTimeUtil;

public class CouponVO {
	/** 正常 */
	public static final int JYH_STATUS_NORMAL	= 1;
	/** 过期 */
	public static final int JYH_STATUS_OUT_TIME = 2;
	/** 将要使用*/
	public static final int JYH_STATUS_WILL = 3;
	
	private String id;
	//jyh
	private String u_id;
	// 序列号（唯一字符串）
	private String number;
	// 过期开始
	private String expires_start;
	// 过期结束
	private String expires_end;
	// 添加时间
	private String add_time;
	// 开始时间
	private String start_time;
	// 优惠券描述
	private String desc;
	// 图片链接
	private String imageUrl;
	// 优惠卷名字（活动名）
	private String name;
	/**
	 * Not checked against the JYH_STATUS_* constants; any int can be set.
	 */
	private int jhy_status;
	/**
	 * Raw value from setAdd_time; getAdd_time formats from this, not from the add_time string.
	 */
	private long add_time_Stamp;
	/**
	 * Raw value from setStart_time, returned unchanged by getStart__time_Stamp.
	 */
	private long start__time_Stamp;
	private String collection_id;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the u_id
	 */
	public String getU_id() {
		return u_id;
	}
	/**
	 * @param u_id the u_id to set
	 */
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	/**
	 * @return the number
	 */
	public String getNumber() {
		return number;
	}
	/**
	 * @param number the number to set
	 */
	public void setNumber(String number) {
		this.number = number;
	}
	
	/**
	 * @return the expires_start
	 */
	public String getExpires_start() {
		return expires_start;
	}
	/**
	 * Stores only the formatted string; the long itself is not kept, unlike add time and start
	 * time.
	 */
	public void setExpires_start(long expires_start) {
		this.expires_start = DateTimeUtil.toDateTimeString(expires_start, "yyyy-MM-dd HH:mm");
	}
	
	/**
	 * @return the expires_end
	 */
	public String getExpires_end() {
		return expires_end;
	}
	public void setExpires_end(long expires_end) {
		this.expires_end = DateTimeUtil.toDateTimeString(expires_end, "yyyy-MM-dd HH:mm");;
	}
	
	/**
	 * @return the add_time
	 */
	public String getAdd_time() {
		// Returns the date part only ("yyyy-MM-dd"), although setAdd_time also stores a
		// "yyyy-MM-dd HH:mm" string in add_time. Before setAdd_time is called, the stamp is 0 and
		// that 0 is still formatted.
		return DateTimeUtil.toDateTimeString(add_time_Stamp, "yyyy-MM-dd");
	}
	/**
	 * @param add_time the add_time to set
	 */
	public void setAdd_time(long add_time) {
		// Both forms are set together here, so once this runs the stamp and the formatted string
		// describe the same moment.
		this.add_time_Stamp = add_time;
		this.add_time = DateTimeUtil.toDateTimeString(add_time, "yyyy-MM-dd HH:mm");
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(long start_time) {
		this.start__time_Stamp = start_time;
		this.start_time = DateTimeUtil.toDateTimeString(start_time, "yyyy-MM-dd HH:mm");
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getJhy_status() {
		return jhy_status;
	}
	public void setJhy_status(int jhy_status) {
		this.jhy_status = jhy_status;
	}
	public long getAdd_time_Stamp() {
		return add_time_Stamp;
	}
	
	public long getStart__time_Stamp() {
		return start__time_Stamp;
	}
	public String getCollection_id() {
		return collection_id;
	}
	public void setCollection_id(String collection_id) {
		this.collection_id = collection_id;
	}
	
	
}
