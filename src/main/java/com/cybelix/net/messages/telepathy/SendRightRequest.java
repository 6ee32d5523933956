package com.cybelix.net.messages.telepathy;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * Sends to the named user and receives SendRightResponse.
 */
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
		// The body is one length byte followed by the user name, so a 4-character name gives 5
		// bytes.
		int len = userName.length() + 1;
		OffSet off = new OffSet(0);
		byte[] body = new byte[len];
		// The length prefix is a single byte, and userName must be set before writing.
		NetBits.putInt1(body, off, userName.length());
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
