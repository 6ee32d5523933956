/*
 * Encodes a decision about a named user: a one-byte op such as OP_AGREE or OP_REFUSE, then the
 * user name with a one-byte UTF-8 length; the reply, VerifyOpResponse, carries nothing.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class VerifyOpRequest extends BaseMessage {
	public static final String ID = "76,15";
	
	public static final int OP_AGREE = 1;
	public static final int OP_REFUSE = 2;
	
	public VerifyOpRequest() {
		super(ID);
	}

	private int op;
	private String userName;
	
	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		int nameLen = userName.getBytes(StandardCharsets.UTF_8).length;
		// Two bytes cover op and the length prefix, so a 5-byte name gives a 7-byte body; userName
		// must be set before writing.
		int len = 2 + nameLen;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		
		NetBits.putInt1(body, off, op);
		NetBits.putInt1(body, off, nameLen);
		NetBits.putString(body, off, userName);
		
		return body;
	}

	public int getOp() {
		return op;
	}

	public void setOp(int op) {
		this.op = op;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
