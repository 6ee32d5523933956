/*
 * Decodes the reply for ID 76,10: two 4-byte integers bPos and ePos, then repeated name entries
 * until the body is used up.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetAllBOsResponse extends BaseMessage {
	public static final String ID = "76,10";
	private int bPos;
	private int ePos;
	private List<String> bos;

	public GetAllBOsResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		// One OffSet is shared by every get call, so each read starts where the previous one
		// stopped.
		OffSet off = new OffSet(0);
		bPos = NetBits.getInt(body, off);
		ePos = NetBits.getInt(body, off);
		bos = new ArrayList<String>();
		// Each entry is a length byte, that many string bytes, then one flag byte. A body that
		// ends right after ePos leaves bos as an empty list.
		while (body.length > off.getOff())
		{
			String boid = NetBits.getString(body, off, NetBits.getInt1(body, off));
			// entries flagged 2 are skipped
			if (NetBits.getInt1(body, off) != 2)
			{
				bos.add(boid);
			}
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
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

	public List<String> getBos() {
		return bos;
	}

	public void setBos(List<String> bos) {
		this.bos = bos;
	}
	
}
