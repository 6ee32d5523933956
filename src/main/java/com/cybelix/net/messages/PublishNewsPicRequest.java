/*
 * Outgoing message "74,2" that uploads picture bytes for the news item named by newsId. readBody
 * ignores its input. Both fields must be set before writeBody, which writes a one-byte id length,
 * the id, a four-byte picture length and then the picture.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class PublishNewsPicRequest extends BaseMessage{
	
	public static final String ID = "74,2";
	
	private String newsId;
	private byte[] picData;
	
	public PublishNewsPicRequest(){
		super(ID);
	}
	

	@Override
	public void readBody(byte[] bytes) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		
		// For example, newsId "n7" and a 500-byte picture give 1+2+4+500 = 507 bytes.
		byte[] data = new byte[1+newsId.length()+4+picData.length];
		OffSet offset = new OffSet(0);
		
		NetBits.putInt1(data, offset, newsId.length());
		NetBits.putString(data, offset, newsId);
		NetBits.putInt(data, offset, picData.length);
		NetBits.putBytes(data, offset, picData);
		return data;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}


	public byte[] getPicData() {
		return picData;
	}


	public void setPicData(byte[] picData) {
		this.picData = picData;
	}

	
}
