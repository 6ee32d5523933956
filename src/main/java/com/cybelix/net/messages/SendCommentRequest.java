/*
 * Outgoing comment on a news item, sent under "74,11". The body holds myName, newsId and destName,
 * each with a one-byte length, then a one-byte comment type and a content block with a four-byte
 * length. All of myName, newsId, destName and data must be set before writeBody, and readBody
 * ignores its input.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SendCommentRequest extends BaseMessage{
	
	public static final String ID = "74,11";
	/**
	 * Values for the type field, each written as one byte.
	 */
	public static final int  COMMENT_TYPE_TEXT = 1;
	public static final int COMMENT_TYPE_AUDIO = 2;
	
	private String myName;
	private String newsId;
	private String destName;
	private int type;
	private byte[] data;
	
	public SendCommentRequest(){
		super(ID);
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {		
	}

	@Override
	public byte[] writeBody() {
		
		// The buffer has one length byte per string, one type byte and four bytes for the content
		// length. For example, names "ab", "n1" and "c" with 10 bytes of data give
		// 1+2+1+2+1+1+1+4+10 = 23.
		byte[] temp_data = new byte[1 + myName.length() + 1+ newsId.length() + 1 + destName.length() + 1 + 4 + data.length];
		OffSet offset = new OffSet(0);
		NetBits.putInt1(temp_data, offset, myName.length());
		NetBits.putString(temp_data, offset, myName);
		NetBits.putInt1(temp_data, offset, newsId.length());
		NetBits.putString(temp_data, offset, newsId);
		NetBits.putInt1(temp_data, offset, destName.length());
		NetBits.putString(temp_data, offset, destName);
		// The type goes after destName and before the content length, and reordering these writes
		// changes the wire layout.
		NetBits.putInt1(temp_data, offset, type);
		NetBits.putInt(temp_data, offset, data.length);
		NetBits.putBytes(temp_data, offset, data);
		
		return temp_data;
	}

	public String getMyName() {
		return myName;
	}

	public void setMyName(String myName) {
		this.myName = myName;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getDestName() {
		return destName;
	}

	public void setDestName(String destName) {
		this.destName = destName;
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


}
