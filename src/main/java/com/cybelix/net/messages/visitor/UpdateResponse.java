/*
 * Response to the profile update under ID "13,41". It carries no body fields, so readBody ignores
 * its input and writeBody returns null.
 */
package com.cybelix.net.messages.visitor;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * 用户资料更新应答
 * 
 * 
 * 
 */
public class UpdateResponse extends BaseMessage {
	public static final String ID = "13,41";

	public UpdateResponse() {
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
