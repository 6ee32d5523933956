/*
 * Builds the paged request for ID 76,10. It uses the same category and key header as the 76,8
 * length request, followed by two 4-byte integers bPos and ePos. All put calls share one OffSet
 * that advances as each value is written, so the order of calls in writeBody is the order on the
 * wire.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.Charset;

public class GetAllBOsRequest extends BaseMessage {
	public static final String ID = "76,10";
	private int cat;
	private String key;
	private int bPos;
	private int ePos;
	public GetAllBOsRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// A null key becomes the empty string and is kept in the field.
		if (key == null)
		{
			key = "";
		}
		byte[] keyBytes = key.getBytes(Charset.forName("UTF-8"));
		
		// Cat byte, key-length byte, key bytes, then two 4-byte ints, so key "ab" gives 2 + 2 + 8
		// = 12 bytes.
		int len = keyBytes.length + 2 + 4 + 4;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		
		NetBits.putInt1(body, off, cat);
		NetBits.putInt1(body, off, keyBytes.length);
		NetBits.putBytes(body, off, keyBytes);
		NetBits.putInt(body, off, bPos);
		NetBits.putInt(body, off, ePos);
		return body;
	}

	public int getbPos() {
		return bPos;
	}

	public void setbPos(int bPos) {
		this.bPos = bPos;
	}

	public int getePos() {
		return ePos;
	}

	public void setePos(int ePos) {
		this.ePos = ePos;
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
