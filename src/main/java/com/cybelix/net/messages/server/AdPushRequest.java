/*
 * Encodes one text value as the body of an outgoing "200,17" message; readBody ignores any input.
 */
package com.cybelix.net.messages.server;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.Charset;

public class AdPushRequest extends BaseMessage {
	public final static String ID = "200,17";
	
	private String content;

	public AdPushRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] bs) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// content must be set first, through the constructor or setContent, or getBytes throws
		// NullPointerException.
		byte[] cbs = content.getBytes(Charset.forName("UTF-8"));
		// The four-byte prefix counts UTF-8 bytes, not characters: "ab" gives a body of 4 + 2 = 6
		// bytes.
		int len = 4 + cbs.length;
		byte[] b = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt(b, off, cbs.length);
		NetBits.putBytes(b, off, cbs);
		return b;
	}
	
	public String getContent(){
		return content;
	}
	
	public void setContent(String content){
		this.content = content;
	}
	
	public AdPushRequest(String content){
		super(ID);
		this.content = content;
	}
}
