/*
 * Acknowledgement paired with SetTagRequest by the shared ID string; it neither reads nor writes a
 * body.
 */
package com.cybelix.net.messages.tag;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class SetTagResponse extends BaseMessage {
	public final static String ID = "13,50";

	public SetTagResponse() {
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
