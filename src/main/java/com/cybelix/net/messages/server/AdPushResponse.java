/*
 * Decodes the reply to the "200,17" command: the body's first byte becomes ret, and writeBody
 * yields no body.
 */
package com.cybelix.net.messages.server;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class AdPushResponse extends BaseMessage {
	public final static String ID = "200,17";

	private int ret;
	public AdPushResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] bs) throws IOException {
		// Reads at the fixed offset 0, so any later bytes in the body are ignored.
		ret = NetBits.getInt1(bs, 0);
		
	}

	@Override
	public byte[] writeBody() {
		return null;
	}
	
	public int getRet(){
		return ret;
	}
	
	public void setRet( int ret){
		this.ret = ret;
	}

}
