/*
 * Request with no body content, paired with GetOneResponse by ID; writeBody returns null.
 */
package com.cybelix.net.messages.telepathy;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetOneRequest extends BaseMessage {
	public final static String ID = "51,1";
	
	public GetOneRequest(){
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
