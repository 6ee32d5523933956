/*
 * Receive-only response that decodes its body as consecutive ints and collects them into list in
 * body order. writeBody returns null.
 */
package com.cybelix.net.messages.task;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QueryDailyTaskResponse extends BaseMessage {
	public static final String ID = "65,3";
	private List<Integer> list = new ArrayList<Integer>();
	
	public QueryDailyTaskResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// This stops only once off reaches the body length, so it relies on getInt advancing off.
		// With four bytes per int, a 12-byte body yields three entries, and repeated calls append
		// to the same list.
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
