/*
 * Decodes the server's description of one gift and turns it into a GiftVO through getGiftVO. The
 * body starts with the echoed gift id. If nothing follows the id, the gift counts as missing and
 * getGiftVO returns null.
 */
package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.GiftVO;

import java.io.IOException;

public class GetGiftByIdResponse extends BaseMessage {
	
	public final static String ID = "26,8";
	
	/**
	 * Starts true; readBody clears it only when the body ends right after the gift id.
	 */
	private boolean isExist = true;
	
	private String giftId;
	
	private int price;
	
	private int status;
	
	/**
	 * These are the status values for the one-byte status field; readBody stores whatever value
	 * arrives without checking it against them.
	 */
	public final static int STATUS_OK = 1;
	
	public final static int STATUS_STOP = 2;
	
	private String name;
	
	private String picUrl;
	
	private int giftCat;
	
	private boolean hasAudio = false;
	
	private String audioUrl;

	public GetGiftByIdResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		
		giftId = NetBits.getString(body, off, NetBits.getInt1(body, off));
		
		// Reaching the end after the id means the gift was not found. Otherwise the rest is an int
		// price, a one-byte status, name, picture URL, a one-byte category and a one-byte audio
		// flag.
		if(off.getOff() >= body.length) {
			isExist = false;
		} else {
			price = NetBits.getInt(body, off);
			status = NetBits.getInt1(body, off);
			name = NetBits.getString(body, off, NetBits.getInt1(body, off));
			picUrl = NetBits.getString(body, off, NetBits.getInt1(body, off));
			giftCat = NetBits.getInt1(body, off);
			// Only a flag value of 2 means audio is present; any other value leaves hasAudio
			// false, and no URL is read.
			hasAudio = NetBits.getInt1(body, off) == 2;
			
			if(hasAudio) {
				audioUrl = NetBits.getString(body, off, NetBits.getInt1(body, off));
			}
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}
	
	public GiftVO getGiftVO() {
		GiftVO vo = null;
		
		if(isExist) {
			vo = new GiftVO();
			
			vo.setGid(giftId);
			vo.setGpirce(price);
			vo.setStatus(status);
			vo.setGname(name);
			vo.setPicNet(picUrl);
			vo.setCid(giftCat);
			
			if(hasAudio) {
				vo.setAudioNet(audioUrl);
			} else {
				// Without audio the GiftVO gets a null audio field, even if setAudioUrl stored a
				// value.
				vo.setAudioNet(null);
			}
		}
		
		return vo;
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getGiftCat() {
		return giftCat;
	}

	public void setGiftCat(int giftCat) {
		this.giftCat = giftCat;
	}

	public boolean isHasAudio() {
		return hasAudio;
	}

	public void setHasAudio(boolean hasAudio) {
		this.hasAudio = hasAudio;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public boolean isExist() {
		return isExist;
	}

	public void setExist(boolean isExist) {
		this.isExist = isExist;
	}

}
