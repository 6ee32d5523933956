/*
 * Builds a delete-news request whose body is the news id behind a one-byte length. It is only
 * sent, so readBody does nothing.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class DeleteNewsRequest extends BaseMessage {
	
	public static final String ID = "74,5";
	
	private String newsId;
	
	public DeleteNewsRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// Sized by the character count; for example, an id of 5 characters gives a 6-byte body
		// with 5 in its first byte.
		int len = newsId.length()+1;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		
		NetBits.putInt1(body, off, newsId.length());
		NetBits.putString(body, off, newsId);
		
		return body;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

}
