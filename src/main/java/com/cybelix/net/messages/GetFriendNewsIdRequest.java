/*
 * A request with no body: only the ID reaches BaseMessage, readBody is empty and writeBody returns
 * null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetFriendNewsIdRequest extends BaseMessage {
	
	public static final String ID = "74,10";
	
	public GetFriendNewsIdRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		return null;
	}

}
