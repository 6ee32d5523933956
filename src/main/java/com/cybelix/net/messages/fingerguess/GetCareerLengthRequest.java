/*
 * Asks for the number of career records under "44,6"; it has no body, as writeBody returns null,
 * and the count arrives in GetCareerLengthResponse.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class GetCareerLengthRequest extends BaseMessage {
	
	/**
	 * 18.cmd:0x44, 0x06 请求战绩记录长度
	 */
	public static final String ID = "44,6";
	private static final long serialVersionUID = 5691261268129610968L;

	public GetCareerLengthRequest() {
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
