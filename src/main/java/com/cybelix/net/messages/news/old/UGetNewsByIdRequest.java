/*
 * Encodes a request for one news item by its id: writeBody emits the newsId set beforehand as a
 * one-byte length followed by the id string.
 */
package com.cybelix.net.messages.news.old;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class UGetNewsByIdRequest extends BaseMessage {

	public static final String ID = "74,47";
	
	private String newsId;

	public UGetNewsByIdRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] data) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		
		// The buffer holds one byte per char of newsId plus the length byte, so "n42" gives 4
		// bytes.
		int len = newsId.length() + 1;
		
		byte[] data = new byte[len];
		
		OffSet offSet = new OffSet(0);
		
		NetBits.putInt1(data, offSet, newsId.length());
		NetBits.putString(data, offSet, newsId);
		
		return data;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}


}
