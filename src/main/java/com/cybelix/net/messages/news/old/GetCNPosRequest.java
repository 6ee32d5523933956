/*
 * Sends a request with no body: writeBody returns null and readBody ignores its input, so only the
 * message ID is carried.
 */
package com.cybelix.net.messages.news.old;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetCNPosRequest extends BaseMessage{

	public static final String ID = "74,30";
	
	public GetCNPosRequest(){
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
