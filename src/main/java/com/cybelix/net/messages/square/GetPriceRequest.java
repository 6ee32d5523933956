/*
 * Request with no body: writeBody returns null and readBody does nothing, so only the ID
 * identifies it.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetPriceRequest extends BaseMessage {
	public static final String ID = "52,4";

	public GetPriceRequest() {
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
