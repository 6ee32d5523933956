/*
 * Decodes a background reply: the name, a one-byte result code, and, unless the code says no
 * background, a picture URI string.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 获取背景
 */
public class GetBackgroundResponse extends BaseMessage {
	
	public static final String ID = "74,24";
	
	public static final int RET_HAS_BG = 1; //有背景
	
	public static final int RET_NO_BG = 2;//无背景
	
	private String name;
	
	private String picUri;
	
	private int ret;
	
	public GetBackgroundResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		name = NetBits.getString(body, off, NetBits.getInt1(body, off));
		ret = NetBits.getInt1(body, off);
		// Any code other than RET_NO_BG, not only RET_HAS_BG, makes a picture URI be read; with
		// RET_NO_BG, picUri is left as it was.
		if(ret != RET_NO_BG){
			picUri = NetBits.getString(body, off, NetBits.getInt1(body, off));
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getPicUri() {
		return picUri;
	}

	public void setPicUri(String picUri) {
		this.picUri = picUri;
	}

}
