/*
 * Decodes the reply to one of the four operations, whose ID constants mirror those of
 * SendOAOperaRequest; the first byte of the body is kept as the result code ret.
 */
package com.cybelix.net.messages.oa;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * ：	1. 	金点	ID = 0xC6, 0x01
	2. 	出街	ID = 0xC6, 0x02
	3.	休息	ID = 0xC6, 0x03
	4.	下班	ID = 0xC6, 0x04

 *
 */
public class SendOAOperaResponse extends BaseMessage {

	public static final String ID_JINDIAN = "198,1";
	public static final String ID_CHUJIE = "198,2";
	public static final String ID_REST = "198,3";
	public static final String ID_OVER = "198,4";
	
	private int ret;
	
	public SendOAOperaResponse() {
		super("");
	}

	/**
	 * Takes one of the ID constants and hands it to BaseMessage as this message's id; the
	 * no-argument form passes an empty string instead.
	 */
	public SendOAOperaResponse(String id) {
		super(id);
	}




	@Override
	public void readBody(byte[] data) throws IOException {
		
		OffSet off = new OffSet(0);
		
		// Only the first byte is read, and any bytes after it are ignored.
		this.ret = NetBits.getInt1(data, off);
		
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}



}
