/*
 * Encodes a statistics event under ID 199,199: a type string such as S_TYPE_ACTIVATE and a list of
 * string parameters. The type string and each parameter are written as a one-byte length followed
 * by their characters. The constructor fixes the type, and setParams should be called before
 * writeBody builds the bytes.
 */
package com.cybelix.net.messages.statistics;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StatisticsRequest extends BaseMessage {

	public static final String ID = "199,199";

	public static final String S_TYPE_ACTIVATE = "activate";

	private static final long serialVersionUID = -6059943909855972406L;

	private String sType;
	private List<String> params;

	public StatisticsRequest(String sType) {
		super(ID);
		this.sType = sType;
	}

	@Override
	public void readBody(byte[] data) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// 1 + len s + 4 (the count)
		int len = 5 + this.sType.length();
		// A null list is replaced by an empty one. An unset params list then encodes as a count of
		// zero, and getParams returns that list afterwards.
		if (this.params == null) {
			this.params = new ArrayList<String>();
		}
		for (String p : this.params) {
			// p len 1 + p
			len += p.length() + 1;
		}
		// Sizes come from String.length(), one byte per character. For example, type "activate"
		// with params "a" and "bc" gives 5+8 = 13, then +2 and +3, for 18 bytes.
		byte[] data = new byte[len];
		// writeStart
		OffSet offSet = new OffSet(0);
		// sType
		NetBits.putInt1(data, offSet, this.sType.length());
		NetBits.putString(data, offSet, this.sType);
		// params
		NetBits.putInt(data, offSet, this.params.size());
		for (String p : this.params) {
			// plen 1 + p
			NetBits.putInt1(data, offSet, p.length());
			NetBits.putString(data, offSet, p);
		}
		return data;
	}

	public String getsType() {
		return sType;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

	public List<String> getParams() {
		return params;
	}

	public void setParams(List<String> params) {
		this.params = params;
	}
}
