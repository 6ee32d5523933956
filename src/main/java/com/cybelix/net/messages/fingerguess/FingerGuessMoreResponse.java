/*
 * Receives the outcome of a play-again request under "44,12"; writeBody returns null, so it is
 * never sent.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class FingerGuessMoreResponse extends BaseMessage {
	
	/**
	 *  34.cmd:0x44, 0x0c再来一局

		返回服务器cmd:0x44,0x0c

		|	--1 int 结果   1 表示 不够 钻石 其它错
	 */
	public static final String ID = "44,12";
	
	public FingerGuessMoreResponse() {
		super(ID);
	}
	
	
	private int result;

	
	@Override
	public void readBody(byte[] bytes) throws IOException {
		// An empty body skips the read, leaving result at 0 on a fresh instance; only the first
		// byte is read and the rest is ignored.
		if(bytes.length != 0)
		{
			OffSet offSet = new OffSet(0);
			result = NetBits.getInt1(bytes,offSet);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
		
	}


	public int getResult() {
		return result;
	}


	

}
