/*
 * Builds the request body for ID 76,8 from a category and a search key. writeBody writes cat as
 * one byte, then the key's UTF-8 byte length as one byte, then the key bytes, in that order
 * through one advancing OffSet.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.Charset;

public class GetAllBOsLengthRequest extends BaseMessage {
	public static final String ID = "76,8";
	private int cat;
	private String key;
	public GetAllBOsLengthRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// A null key is replaced by the empty string and stored back in the field, so the body is
		// then just the two header bytes.
		if (key == null)
		{
			key = "";
		}
		byte[] keyBytes = key.getBytes(Charset.forName("UTF-8"));
		
		// Two header bytes plus the encoded key, so key "ab" gives 4 bytes.
		int len = keyBytes.length + 2;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		
		NetBits.putInt1(body, off, cat);
		NetBits.putInt1(body, off, keyBytes.length);
		NetBits.putBytes(body, off, keyBytes);
		return body;
	}

	public int getCat() {
		return cat;
	}

	public void setCat(int cat) {
		this.cat = cat;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
}
