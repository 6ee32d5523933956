/*
 * Message with ID "44,10" and an empty body in both directions; per its own comment it need not be
 * sent.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetOneRequest extends BaseMessage {
	
	
	/**
	 *   服务器将 数据放在 31.cmd:0x44, 0x13 此命令现在没用不需要发送
	 */
	public static final String ID = "44,10";
	
	public GetOneRequest() {
		super(ID);
	}
	
	

	@Override
	public void readBody(byte[] bytes) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		return null;
	}


}
