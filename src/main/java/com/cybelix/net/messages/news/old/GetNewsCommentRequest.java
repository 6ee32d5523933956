/*
 * Encodes a request for one page of comments on an item: a one-byte length and the newsId string,
 * then offsize and the fixed readLength of 10 as ints.
 */
package com.cybelix.net.messages.news.old;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetNewsCommentRequest extends BaseMessage{

	public static final String ID = "74,50";
	
	private String newsId;
	private int offsize;
	private final int readLength = 10; 
	public GetNewsCommentRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {


	}

	@Override
	public byte[] writeBody() {
		// newsId must be set before writing; for newsId "n7" the body is 1 + 2 + 4 + 4 = 11 bytes.
		int len = 1+newsId.length()+4+4;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, newsId.length());
		NetBits.putString(body, off, newsId);
		NetBits.putInt(body, off, offsize);
		NetBits.putInt(body, off, readLength);
		return body;
	}

	public int getOffsize() {
		return offsize;
	}

	public void setOffsize(int offsize) {
		this.offsize = offsize;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	
	

}
