/*
 * Decodes the delete-news reply, which echoes back the deleted news id as a one-byte-length
 * string.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class DeleteNewsResponse extends BaseMessage {
	
	public static final String ID = "74,5";
	
	private String newsId;
	
	public DeleteNewsResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// The length byte is read first and moves the shared OffSet, so getString starts at the id
		// text.
		newsId = NetBits.getString(body, off, NetBits.getInt1(body, off));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

}
