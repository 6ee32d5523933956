/*
 * Decodes a reply that repeats the bPos and ePos range and is followed by a list of string IDs;
 * readBody rebuilds the list on each call and writeBody returns null.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetMyBOResponse extends BaseMessage {
	public static final String ID = "76,2";

	public GetMyBOResponse() {
		super(ID);
	}

	private int bPos;
	private int ePos;
	private List<String> ids;
	
	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		bPos = NetBits.getInt(body, off);
		ePos = NetBits.getInt(body, off);
		// A new list on each read means that a body holding only the two integers gives an empty
		// list, not null.
		ids = new ArrayList<String>();
		
		// Loops until the shared offset reaches the end of the body; each entry is a one-byte
		// length followed by that many bytes, so 8 bytes plus 3,'a','b','c' gives the single ID
		// "abc".
		while (body.length > off.getOff()) {
			int len = NetBits.getInt1(body, off);
			String id = NetBits.getString(body, off, len);
			ids.add(id);
		}		
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getbPos() {
		return bPos;
	}

	public void setbPos(int bPos) {
		this.bPos = bPos;
	}

	public int getePos() {
		return ePos;
	}

	public void setePos(int ePos) {
		this.ePos = ePos;
	}

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}

}
