/*
 * Reads the career record count from the reply to "44,6"; it is only received, since writeBody
 * returns null.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetCareerLengthResponse extends BaseMessage {
	
	/**
	 * 19.cmd:0x44, 0x06	返回战绩记录长度
		|--4 int 总记录数
	 */
	public static final String ID = "44,6";
	private static final long serialVersionUID = -4415163175152127966L;
	
	private int length;

	public GetCareerLengthResponse() {
		super(ID);
	}
	
	@Override
	public void readBody(byte[] bytes) throws IOException {
		// Reads a single four-byte int at offset 0, so the body needs at least four bytes; any
		// extra bytes are ignored.
		length = NetBits.getInt(bytes, 0);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	
}
