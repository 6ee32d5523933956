/*
 * Outgoing report message "41,41" that names one user. writeBody emits a one-byte length and then
 * the name, so setName must come first, and readBody ignores its input.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class ReportRequest extends BaseMessage{
	
	public static final String ID = "41,41";
	
	private String name;
	
	public ReportRequest(){
		super(ID);
	}
	
	@Override
	public void readBody(byte[] bytes) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		OffSet offset = new OffSet(0);
		// The buffer is sized from the name's character count, so "bob" gives 4 bytes.
		byte[] data = new byte[1+name.length()];
		
		NetBits.putInt1(data, offset, name.length());
		NetBits.putString(data, offset, name);
		
		return data;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
