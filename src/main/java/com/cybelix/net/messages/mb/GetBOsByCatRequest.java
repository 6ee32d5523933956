/*
 * Builds the paged request for ID 76,6: catId as one byte, then bPos and ePos as 4-byte integers,
 * written in that order through one advancing OffSet.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetBOsByCatRequest extends BaseMessage {
	public static final String ID = "76,6";
	private int catId;
	private int bPos;
	private int ePos;
	public GetBOsByCatRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// The body has a fixed size of 1 + 4 + 4 = 9 bytes because it carries no strings.
		byte[] body = new byte[1 + 4 + 4];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, catId);
		NetBits.putInt(body, off, bPos);
		NetBits.putInt(body, off, ePos);
		return body;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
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
