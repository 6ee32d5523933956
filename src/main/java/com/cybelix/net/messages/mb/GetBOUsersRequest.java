/*
 * Builds the paged request for ID 76,13. The body is a length-prefixed name followed by two 4-byte
 * integers bPos and ePos, all written in order through one advancing OffSet.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class GetBOUsersRequest extends BaseMessage {
	public static final String ID = "76,13";
	private String boName;
	private int bPos;
	private int ePos;

	public GetBOUsersRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// No constructor sets boName here, so setBoName must be called before writeBody. Name
		// "abc" gives 1 + 3 + 4 + 4 = 12 bytes.
		int nameLen = boName.getBytes(StandardCharsets.UTF_8).length;
		int len = nameLen + 1 + 4 + 4;
		byte[] body = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, nameLen);
		NetBits.putString(body, off, boName);
		NetBits.putInt(body, off, bPos);
		NetBits.putInt(body, off, ePos);
		return body;
	}

	public String getBoName() {
		return boName;
	}

	public void setBoName(String boName) {
		this.boName = boName;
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

}
