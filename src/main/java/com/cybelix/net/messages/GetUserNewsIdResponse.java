/*
 * Decodes a list of news ids, kept in server order. The list starts empty and readBody replaces
 * it, so getIds never returns null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户动态的 id 列表（请求的下标区间内，新的在前），回复与请求同为 74,8
 */
public class GetUserNewsIdResponse extends BaseMessage {
	public final static String ID = "74,8";

	private List<String> ids = new ArrayList<String>();

	public GetUserNewsIdResponse() {
		super(ID);
	}

	/**
	 * Entries are newsidLen int8, newsid, repeated to the end of the body.
	 */
	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		ids = new ArrayList<String>();
		// An empty body leaves an empty list. Each pass reads one length byte, then that many
		// bytes as one id.
		while (off.getOff() < body.length) {
			ids.add(NetBits.getString(body, off, NetBits.getInt1(body, off)));
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public List<String> getIds() {
		return ids;
	}
}
