/*
 * Decodes a single count: readBody reads the int32 at position 0 and ignores any trailing bytes,
 * and getLength returns 0 until a body has been read.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

/**
 * 用户动态总数，回复与请求同为 74,7
 */
public class GetUserNewsLengthResponse extends BaseMessage {
	public final static String ID = "74,7";

	private int length;

	public GetUserNewsLengthResponse() {
		super(ID);
	}

	/**
	 * The body is one int32, the number of the user's news.
	 */
	@Override
	public void readBody(byte[] body) throws IOException {
		length = NetBits.getInt(body, 0);
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getLength() {
		return length;
	}
}
