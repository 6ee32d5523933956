/*
 * Send-only request carrying a type code and a name. TYPE_LIGHT and TYPE_GUESS are the type values
 * defined here. The body is the type and the name length, each written with putInt1, followed by
 * the name string, so readBody stays empty.
 */
package com.cybelix.net.messages.telepathy;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class LightRequest extends BaseMessage {
	public final static String ID = "51,2";
	public final static int TYPE_LIGHT = 1;
	public final static int TYPE_GUESS = 2;
	private int type;
	private String name;
	
	public LightRequest(){
		super(ID);
	}
	
	public LightRequest(int type, String name) {
		super(ID);
		this.type = type;
		this.name = name;
	}
	
	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// The prefix holds the UTF-8 byte count rather than the char count, and two extra bytes
		// cover the type and the length. For example, "ab" gives a 4-byte body: the type is
		// written first, then the length, then the name.
		int nameLen = name.getBytes(StandardCharsets.UTF_8).length;
		int len = nameLen + 2;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		
		NetBits.putInt1(body, off, type);
		NetBits.putInt1(body, off, nameLen);
		NetBits.putString(body, off, name);
		return body;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
}
