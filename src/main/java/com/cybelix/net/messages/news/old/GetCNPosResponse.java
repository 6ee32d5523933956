/*
 * Decodes a reply holding one int, read from the absolute start of the body into pos for getPos;
 * any later bytes are ignored.
 */
package com.cybelix.net.messages.news.old;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetCNPosResponse extends BaseMessage{

	public static final String ID = "74,30";
	
	private int pos;
	
	public GetCNPosResponse(){
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		pos = NetBits.getInt(body, 0);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}
	
	

}
