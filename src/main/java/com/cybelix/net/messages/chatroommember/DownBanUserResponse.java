/*
 * Decodes the "90,15" reply as a single leading result byte. This class declares no SUCCESS
 * constant, and getResult stays 0 until readBody runs.
 */
package com.cybelix.net.messages.chatroommember;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * @category 解除禁言
 *
 */
public class DownBanUserResponse extends BaseMessage{
	
	public static final String ID="90,15";
	
	public DownBanUserResponse() {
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
