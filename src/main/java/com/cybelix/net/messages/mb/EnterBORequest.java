package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Sends a BO name; EnterBOResponse uses the same ID.
 */
public class EnterBORequest extends BaseMessage {
	public static final String ID = "76,9";
	private String BOName;
	public EnterBORequest() {
		super(ID);
	}

	public EnterBORequest(String bOName) {
		super(ID);
		BOName = bOName;
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// One byte is reserved for the length prefix, then the UTF-8 bytes of the name, so "abc"
		// gives a 4-byte body.
		int nameLen = BOName.getBytes(StandardCharsets.UTF_8).length;
		int len = nameLen + 1;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, nameLen);
		NetBits.putString(body, off, BOName);
		return body;
	}

	public String getBOName() {
		return BOName;
	}

	public void setBOName(String bOName) {
		BOName = bOName;
	}
	
	
}
