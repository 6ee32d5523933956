/*
 * Encodes a request to publish a news item. writeBody lays out a 1-byte type, a 4-byte payload
 * length, the payload and a 1-byte picSize, all taken from fields set through the setters.
 */
package com.cybelix.net.messages.news.old;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class UPublishNewsRequest extends BaseMessage {

	public static final int NEWS_TYPE_TEXT = 1;
	public static final int NEWS_TYPE_AUDIO = 2;
	
	public static final String ID = "74,41";
	
	private int type;
	
	private byte[] data;
	
	private int picSize;


	public UPublishNewsRequest() {
		super(ID);
	}


	@Override
	public void readBody(byte[] data) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		
		// At this point data still names the field, so the size counts the payload; a 10-byte
		// payload gives 1 + 4 + 10 + 1 = 16.
		int len = 1 + 4 + data.length + 1;
		byte[] data = new byte[len];
		
		OffSet offSet = new OffSet(0);
		
		NetBits.putInt1(data, offSet, this.type);
		// Once the local buffer is declared it shadows the field, so the payload has to be reached
		// as this.data.
		NetBits.putInt(data, offSet, this.data.length);
		NetBits.putBytes(data, offSet, this.data);
		NetBits.putInt1(data, offSet, picSize);
		
		return data;
	}


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}


	public byte[] getData() {
		return data;
	}


	public void setData(byte[] data) {
		this.data = data;
	}


	public int getPicSize() {
		return picSize;
	}


	public void setPicSize(int picSize) {
		this.picSize = picSize;
	}




}
