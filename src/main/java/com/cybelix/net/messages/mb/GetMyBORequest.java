/*
 * Builds a request for a range bounded by bPos and ePos, sent as two integers; it pairs with
 * GetMyBOResponse under ID "76,2" and is never decoded here.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetMyBORequest extends BaseMessage {
	public static final String ID = "76,2";

	public GetMyBORequest() {
		super(ID);
	}

	private int bPos;
	private int ePos;

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
		// Eight bytes hold the two four-byte integers, bPos first and then ePos, the same order in
		// which GetMyBOResponse reads them back.
		byte[] body = new byte[8];
		OffSet off = new OffSet(0);

		NetBits.putInt(body, off, bPos);
		NetBits.putInt(body, off, ePos);

		return body;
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
