/*
 * Receive-only response that shares its ID string with GetTagRequest and decodes the whole body as
 * a run of ints into list. writeBody returns null.
 */
package com.cybelix.net.messages.tag;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetTagResponse extends BaseMessage {
	public final static String ID = "12,50";
	private List<Integer> list = new ArrayList<Integer>();
	
	public GetTagResponse(){
		super(ID);
	}
	
	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// The loop runs until off reaches the body length, so it relies on each getInt call moving
		// off forward. An empty body adds nothing, and a second call appends to the entries
		// already in list.
		while (body.length > off.getOff()) {
			list.add(NetBits.getInt(body, off));
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public List<Integer> getList() {
		return list;
	}

	public void setList(List<Integer> list) {
		this.list = list;
	}

	
	
}
