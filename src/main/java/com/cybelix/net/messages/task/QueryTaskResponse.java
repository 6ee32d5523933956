/*
 * Receive-only response that turns its whole body into a list of ints, read in order until the
 * body is used up.
 */
package com.cybelix.net.messages.task;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QueryTaskResponse extends BaseMessage {
	public static final String ID = "65,1";
	private List<Integer> list = new ArrayList<Integer>();
	
	public QueryTaskResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// The loop ends only because getInt moves off forward. An empty body adds nothing, and
		// since list is not cleared first, decoding twice doubles the entries.
		while(off.getOff() < body.length){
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
