/*
 * Send-only request carrying a user name, sent as a putInt1 length prefix followed by the name.
 * The name must be set before writeBody runs, or getBytes throws NullPointerException.
 */
package com.cybelix.net.messages.telepathy;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SendRightRequest extends BaseMessage {
	public final static String ID = "51,6";
	private String userName;
	
	public SendRightRequest(){
		super(ID);
	}
	
	public SendRightRequest(String userName){
		super(ID);
		this.userName = userName;
	}
	
	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// The body is one length byte followed by the user name's UTF-8 bytes, so "abcd" gives 5
		// bytes.
		int nameLen = userName.getBytes(StandardCharsets.UTF_8).length;
		int len = nameLen + 1;
		OffSet off = new OffSet(0);
		byte[] body = new byte[len];
		// The length goes before the name so that a reader knows how many bytes of name follow, as
		// GetOneResponse does when it reads its own name.
		NetBits.putInt1(body, off, nameLen);
		NetBits.putString(body, off, userName);
		return body;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	
	
}
