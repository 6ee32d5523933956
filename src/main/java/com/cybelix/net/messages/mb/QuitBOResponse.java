/*
 * Reply to QuitBORequest with no payload: readBody and writeBody both ignore content, so only its
 * arrival under ID "76,30" carries meaning.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class QuitBOResponse extends BaseMessage {
	public static final String ID = "76,30";

	public QuitBOResponse() {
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
