/*
 * Shares ID "41,41" with ReportRequest. It reads nothing from the body, and writeBody returns
 * null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;

import java.io.IOException;

public class ReportResponse extends BaseMessage{
	
	public static final String ID = "41,41";

	public ReportResponse(){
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
