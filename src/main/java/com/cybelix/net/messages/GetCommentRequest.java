/*
 * Builds the outgoing body of a comment request: a length-prefixed name, then a length-prefixed
 * news id, written in that order through one OffSet cursor. Both setters must be called before
 * writeBody, which dereferences both fields. readBody is empty because nothing is decoded.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetCommentRequest extends BaseMessage {
	public static final String ID = "74,12";
	private String name;
	private String newsId;
	
	public GetCommentRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
//		 nameLen int8
//		 name
//		 newsidLen int8
//		 newsid
		int len = 1 + name.length() + 1 + newsId.length();
		// The size comes from String.length(), the character count. For example, name "ann" and id
		// "42" give 1+3+1+2 = 7 bytes.
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, name.length());
		NetBits.putString(body, off, name);
		NetBits.putInt1(body, off, newsId.length());
		NetBits.putString(body, off, newsId);
		
		return body;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

}
