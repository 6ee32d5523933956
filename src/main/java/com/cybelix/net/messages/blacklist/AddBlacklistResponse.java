/*
 * Reply for request ID "12,57". readBody ignores the body and writeBody returns null, so this
 * message holds no data of its own.
 */
package com.cybelix.net.messages.blacklist;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * @category 新增黑名单
 */
public class AddBlacklistResponse extends BaseMessage{
	public static final String ID="12,57";
	
	public AddBlacklistResponse() {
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
