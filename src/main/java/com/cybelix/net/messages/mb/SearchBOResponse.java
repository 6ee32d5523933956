/*
 * Decodes a room search reply: pos echoes the request's value, and room ids follow it. Nothing is
 * sent, so writeBody returns null.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 按关键字搜索商务室的结果，与 SearchBORequest 同为 76,4
 */
public class SearchBOResponse extends BaseMessage {
	public static final String ID = "76,4";

	private int pos;
	private List<String> bos;

	public SearchBOResponse() {
		super(ID);
	}

	/**
	 * Layout: the request's pos as int32, then to the end of the body the ids of the rooms found,
	 * each with a one-byte length.
	 */
	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		pos = NetBits.getInt(body, off);
		bos = new ArrayList<String>();
		// When nothing is found, the list is empty after the four pos bytes. Each pass reads one
		// length byte and then that many bytes as one id.
		while (body.length > off.getOff())
			bos.add(NetBits.getString(body, off, NetBits.getInt1(body, off)));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}
}
