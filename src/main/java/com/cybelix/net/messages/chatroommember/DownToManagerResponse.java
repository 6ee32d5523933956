/*
 * Decodes the "90,28" reply into result from the first body byte. No other field is read, and
 * getResult is 0 until readBody runs.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * @category 取消设置管理员
 *
 */
public class DownToManagerResponse extends BaseMessage{

	public static final String ID="90,28";
	public DownToManagerResponse() {
		super(ID);
	}

	private int result;
	
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		this.result = NetBits.getInt1(body, off);	
	}

	public byte[] writeBody() {
		return null;
	}


	public int getResult() {
		return result;
	}

	
}
