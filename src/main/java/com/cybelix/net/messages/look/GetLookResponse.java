/*
 * Turns a reply made of length-prefixed name and time pairs into single strings, each joined with
 * a comma.
 */
package com.cybelix.net.messages.look;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取关注信息列表
 *
 */
public class GetLookResponse extends BaseMessage {
	public static final String ID = "12,54";
	/**
	 * 用,号分隔
	 */
	public List<String> list = new ArrayList<String>();

	public GetLookResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		// No empty-body check is needed, because a zero-length body skips the loop and leaves the
		// list empty. For example, name "amy" and time "09:30" are stored as "amy,09:30".
		while (body.length > off.getOff()) {
			String name = NetBits.getString(body, off, NetBits.getInt1(body, off));
			String time = NetBits.getString(body, off, NetBits.getInt1(body, off));
			list.add(name + "," + time);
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

}
