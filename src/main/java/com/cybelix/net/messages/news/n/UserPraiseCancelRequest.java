/*
 * Builds the outgoing body that cancels a praise on one item: a one-byte length followed by the
 * item id string. readBody is empty because only writeBody is used for this message.
 */
package com.cybelix.net.messages.news.n;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 取消赞
 */
public class UserPraiseCancelRequest extends BaseMessage{

	public static final String ID = "74,82";
	
	private String newId;
	
	public UserPraiseCancelRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// setNewID must be called first, since newId's length sizes the array; for the id "abc"
		// the body is 1 + 3 = 4 bytes.
		int len = 1+newId.length();
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, newId.length());
		NetBits.putString(body, off, newId);
		return body;
	}

	public String getNewId() {
		return newId;
	}

	public void setNewID(String newID) {
		this.newId = newID;
	}

}
