/*
 * Builds a request for a user's large head photo, sending the name encoded with
 * Constant.STRING_MSG_FORMAT behind a one-byte length.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 获取大头贴的消息
 */
public class GetBigHeadPhotoRequest extends BaseMessage {
	
	public static final String ID = "23,24";
	
	private String name;
	
	public GetBigHeadPhotoRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		byte[] nameBytes = null;
		try {
			// If the charset is not supported, the exception is dropped and nameBytes stays null,
			// so the length read below throws NullPointerException.
			nameBytes = this.name.getBytes(Constant.STRING_MSG_FORMAT);
		} catch (UnsupportedEncodingException e) {
			
		}
		
		// Sized by the encoded byte count, so characters that take several bytes are counted in
		// full in both the prefix and the body.
		int len = nameBytes.length+1;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, nameBytes.length);
		NetBits.putBytes(body, off, nameBytes);
		return body;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
