/*
 * Requests one page of the users who praised a news item. The body is a length-prefixed news id,
 * then the start offset, then a fixed page size of 10.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetNewsPraiseRequest extends BaseMessage{
	public static final String ID="74,49";
	private String newsId;
	private int offsize;
	private final int readLength=10;
	public GetNewsPraiseRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// Sized as one byte of length prefix, the id's characters, then two 4-byte ints: a
		// five-character id gives 1+5+4+4 = 14 bytes. A null newsId throws here.
		byte[] body=new byte[1+newsId.length()+4+4];
		OffSet off=new OffSet(0);
		NetBits.putInt1(body, off, newsId.length());
		NetBits.putString(body, off, newsId);
		NetBits.putInt(body, off, offsize);
		NetBits.putInt(body, off, readLength);
		return body;
	}

	public String getNewsId() {
		return newsId;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
	public int getOffsize() {
		return offsize;
	}
	public void setOffsize(int offsize) {
		this.offsize = offsize;
	}
}
