/*
 * Send-only request that packs a list of int ids back to back with nothing else in the body. The
 * list must be set through the constructor or setIds before writeBody runs.
 */
package com.cybelix.net.messages.tag;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.List;

public class SetTagRequest extends BaseMessage {
	public final static String ID = "13,50";
	private List<Integer> ids;

	public SetTagRequest() {
		super(ID);
	}

	public SetTagRequest(List<Integer> ids) {
		super(ID);
		this.ids = ids;
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// Each id takes four bytes and there is no count prefix, so ids [7, 9] give 8 bytes and
		// the count follows from the body length; an empty list gives an empty body.
		byte[] body = new byte[ids.size() * 4];
		OffSet off = new OffSet(0);
		for (int id : ids) {
			NetBits.putInt(body, off, id);
		}
		return body;
	}

	public List<Integer> getIds() {
		return ids;
	}

	public void setIds(List<Integer> ids) {
		this.ids = ids;
	}

}
