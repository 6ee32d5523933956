/*
 * Decodes the list of gift ids for a category: the echoed category byte, then id strings until the
 * body ends.
 */
package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetGiftIdByIndexResponse extends BaseMessage {
	
	public final static String ID = "26,2";
	
	private int cat;
	private List<String> list = new ArrayList<String>();
	
	public GetGiftIdByIndexResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		
		cat = NetBits.getInt1(body, off);

		// Each id is a one-byte length followed by that many characters. A body holding only the
		// category byte gives an empty list, and repeated readBody calls append to the same list.
		while(off.getOff() < body.length) {
			list.add(NetBits.getString(body, off, NetBits.getInt1(body, off)));
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public int getCat() {
		return cat;
	}

	public void setCat(int cat) {
		this.cat = cat;
	}
}
