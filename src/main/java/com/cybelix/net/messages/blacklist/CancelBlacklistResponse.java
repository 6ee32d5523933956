/*
 * Reply for the "12,61" removal. readBody reads nothing and writeBody returns null, so no field is
 * filled from the body.
 */
package com.cybelix.net.messages.blacklist;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * @category 删除黑名单
 */
public class CancelBlacklistResponse extends BaseMessage{
	public static final String ID="12,61";
	
	public CancelBlacklistResponse() {
		super("");
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		return null;
	}

}
