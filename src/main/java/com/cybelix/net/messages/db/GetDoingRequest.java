/*
 * Asks for the goods in progress and is answered by GetDoingResponse under the same ID. The
 * message has no body, so writeBody returns null and readBody does nothing.
 */
package com.cybelix.net.messages.db;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

//请求进行中的抢购
//得到：GetDoingResponse
public class GetDoingRequest extends BaseMessage {
	public static final String ID = "77,1";

	public GetDoingRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] info) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		return null;
	}

}
