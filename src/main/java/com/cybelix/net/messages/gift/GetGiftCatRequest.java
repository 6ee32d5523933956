/*
 * Requests the gift category list with an empty body; GetGiftCatResponse carries the same ID and
 * decodes the reply.
 */
package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetGiftCatRequest extends BaseMessage {

	public final static String ID = "26,7";
	
	public GetGiftCatRequest() {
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
