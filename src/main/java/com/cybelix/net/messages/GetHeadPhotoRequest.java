/*
 * Encodes the name whose head photo is requested: a one-byte byte-count prefix, then the name
 * bytes in Constant.STRING_MSG_FORMAT. readBody is empty.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class GetHeadPhotoRequest extends BaseMessage {
	public static final String ID = "23,23";
	private String name;
	
	public GetHeadPhotoRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		byte[] name_str = null;
		try {
			// Encoding before sizing makes the prefix and buffer match the real byte count. For
			// example, a 2-character name whose characters encode to 3 bytes each gives a 7-byte
			// body.
			name_str = this.name.getBytes(Constant.STRING_MSG_FORMAT);
		} catch (UnsupportedEncodingException e1) {
		}
		int len = 1 + name_str.length;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, name_str.length);
		NetBits.putBytes(body, off, name_str);
		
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
