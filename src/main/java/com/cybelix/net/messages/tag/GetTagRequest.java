/*
 * Send-only request carrying one name, written as a length prefix through putInt1 and then the
 * name through putString. Because it only sends, readBody does nothing.
 */
package com.cybelix.net.messages.tag;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetTagRequest extends BaseMessage {
	public final static String ID = "12,50";
	private String name;
	
	public GetTagRequest(){
		super(ID);
	}
	
	public GetTagRequest(String name){
		super(ID);
		this.name = name;
	}
	
	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// The buffer is the name's char count plus one for the prefix, so "tag" gives 4 bytes. If
		// name was never set, this line throws NullPointerException.
		int len = name.length() + 1;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, name.length());
		NetBits.putString(body, off, name);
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
