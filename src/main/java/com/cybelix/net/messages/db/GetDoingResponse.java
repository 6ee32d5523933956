/*
 * Collects the good ids of a body made only of ints into a list, keeping the order they arrive in.
 */
package com.cybelix.net.messages.db;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//正在进行中的抢购-的返回
public class GetDoingResponse extends BaseMessage {
	public static final String ID = "77,1";

	private List<Integer> list = new ArrayList<Integer>();

	public GetDoingResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] info) throws IOException {
		OffSet os = new OffSet(0);
		// Reads 4-byte ids until the offset reaches the end, so a 12-byte body yields three ids
		// and an empty body adds nothing. The list is not cleared, so a second readBody call
		// appends to it.
		while (info.length > os.getOff()) {
			int id = NetBits.getInt(info, os);
			list.add(id);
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
