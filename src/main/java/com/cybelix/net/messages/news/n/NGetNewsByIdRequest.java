/*
 * Requests a single news item by id. The body is just a one-byte length slot followed by the id.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class NGetNewsByIdRequest extends BaseMessage{
	public static final String ID="74,77";
	private String newsId;
	public NGetNewsByIdRequest() {
		super(ID);
		
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// One byte for the length plus the id's characters: an eight-character id gives a 9-byte
		// body. newsId must be set before this runs.
		byte[] body=new byte[1+newsId.length()];
		OffSet off=new OffSet(0);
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
