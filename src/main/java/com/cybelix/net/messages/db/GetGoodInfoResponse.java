/*
 * Decodes one good's full record from a byte array read front to back through a shared offset, so
 * each field's position depends on every earlier read. An empty body marks the good as absent
 * through hasGood and skips the rest. A winner name follows only for finished goods. Two static
 * helpers build local picture file paths under ConnectionService.FILE_PATH_PIC from a good id, and
 * they do not depend on any decoded instance.
 */
package com.cybelix.net.messages.db;

import android.util.Log;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.services.ConnectionService;

import java.io.IOException;

//得到商品的详细信息
public class GetGoodInfoResponse extends BaseMessage {
	public static final String ID = "77,3";

	/**
	 * These are the values of status as read from the body; only STATUS_DONE changes how the rest
	 * of the body is parsed.
	 */
	public static final int STATUS_DOING = 1; /* 进行中 */
	public static final int STATUS_DONE = 2; /* 结束 */
	public static final int STATUS_FAIL = 3; /* 取消 */

	private int goodId;
	private String goodName;
	private String desc;
	private int totalNum;
	private int price;
	private int payNum;
	private String logoUrl;
	private String detailUrl;
	private int detailNum;
	private long bTime;
	private long eTime;
	private int value;
	private int status;

	/**
	 * Stays null unless the decoded status is STATUS_DONE.
	 */
	private String winer = null;
	private boolean hasGood = false;

	public GetGoodInfoResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] info) throws IOException {
		// A zero-length body means there is no good, and all other fields keep their defaults.
		if (info.length <= 0) {
			this.hasGood = false;
			return;
		}

		OffSet os = new OffSet(0);
		hasGood = true;
		goodId = NetBits.getInt(info, os);
		int len = NetBits.getInt1(info, os);
		goodName = NetBits.getString(info, os, len);
		price = NetBits.getInt(info, os);
		// The name and the URLs take their lengths from getInt1, but the description length is
		// read with getInt. The sender's layout must match this exact mix of length fields.
		len = NetBits.getInt(info, os);
		desc = NetBits.getString(info, os, len);
		totalNum = NetBits.getInt(info, os);
		payNum = NetBits.getInt(info, os);
		value = NetBits.getInt(info, os);

		len = NetBits.getInt1(info, os);
		logoUrl = NetBits.getString(info, os, len);

		len = NetBits.getInt1(info, os);
		detailUrl = NetBits.getString(info, os, len);
		Log.e("msg", "logoUrl=" + logoUrl);
		detailNum = NetBits.getInt1(info, os);
		bTime = NetBits.getLong(info, os);
		eTime = NetBits.getLong(info, os);
		status = NetBits.getInt1(info, os);
		// For a finished good, a length-prefixed winner name follows the status; for any other
		// status nothing more is read.
		if (status == STATUS_DONE) {
			int nameLen = NetBits.getInt1(info, os);
			winer = NetBits.getString(info, os, nameLen);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	/**
	 * For goodId 12 this gives FILE_PATH_PIC + "/pay_good_logo_12.jpp".
	 */
	public static String genLogoPath(int goodId) {
		String logoPath = String.format("pay_good_logo_%d.jpp", goodId);
		return ConnectionService.FILE_PATH_PIC + "/" + logoPath;
	}

	/**
	 * Both the good id and the image index go into the file name: goodId 12 with index 3 gives
	 * FILE_PATH_PIC + "/pay_good_detail_12-3.jpp".
	 */
	public static String genDetailPath(int goodId, int index) {
		String detailPath = String.format("pay_good_detail_%d-%d.jpp", goodId,
				index);
		return ConnectionService.FILE_PATH_PIC + "/" + detailPath;
	}

	public int getGoodId() {
		return goodId;
	}

	public void setGoodId(int goodId) {
		this.goodId = goodId;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getPayNum() {
		return payNum;
	}

	public void setPayNum(int payNum) {
		this.payNum = payNum;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public int getDetailNum() {
		return detailNum;
	}

	public void setDetailNum(int detailNum) {
		this.detailNum = detailNum;
	}

	public long getbTime() {
		return bTime;
	}

	public void setbTime(long bTime) {
		this.bTime = bTime;
	}

	public long geteTime() {
		return eTime;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void seteTime(long eTime) {
		this.eTime = eTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getWiner() {
		return winer;
	}

	public void setWiner(String winer) {
		this.winer = winer;
	}

	public boolean isHasGood() {
		return hasGood;
	}

	public void setHasGood(boolean hasGood) {
		this.hasGood = hasGood;
	}
}
