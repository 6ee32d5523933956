/*
 * Request with ID "12,62" that has no payload. writeBody returns null, so it supplies no body, and
 * readBody ignores anything received.
 */
package com.cybelix.net.messages.blacklist;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

/**
 * @category 读取黑名单
 */
public class ReadBlacklistRequest extends BaseMessage{
	public static final String ID="12,62";
	
	public ReadBlacklistRequest() {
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
