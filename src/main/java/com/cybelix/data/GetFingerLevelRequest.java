/*
 * Serialises a request body listing user names: a count field, a total-length field, then each
 * name preceded by its length. readBody is empty, so nothing is parsed on receipt.
 */
package com.cybelix.data;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetFingerLevelRequest extends BaseMessage {
	public static final String ID = "12,200";
	private List<String> unames = new ArrayList<String>();
	/**
	 * The count defaults to 1 and is set separately from the name list, not derived from its size.
	 */
	private int nums = 1;

	public GetFingerLevelRequest() {
		super(ID);
	}

	public void setUnames(List<String> unames) {
		this.unames = unames;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	@Override
	public void readBody(byte[] buf) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// Sizing trace: names "ab" and "c" give (2+1)+(1+1)=5 bytes, plus 5 for the count and
		// length fields, so buf is 10 bytes and 5 is written as the length.
		int len = 0;
		for (int i = 0; i < unames.size(); i++) {
			len += unames.get(i).length() + 1;
		}
		len += 5;
		byte[] buf = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(buf, off, nums);
		NetBits.putInt(buf, off, len - 5);
		for (int i = 0; i < unames.size(); i++) {
			NetBits.putInt1(buf, off, unames.get(i).length());
			NetBits.putString(buf, off, unames.get(i));
		}
		return buf;
	}

}
