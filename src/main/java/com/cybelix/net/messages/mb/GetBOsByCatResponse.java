/*
 * Decodes the reply for ID 76,6. It reads the category byte, the 4-byte bPos and ePos, then
 * length-prefixed names until the body ends, all through one advancing OffSet.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetBOsByCatResponse extends BaseMessage {
	public static final String ID = "76,6";
	private int catId;
	private int bPos;
	private int ePos;
	private List<String> bos;
	public GetBOsByCatResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		catId = NetBits.getInt1(body, off);
		bPos = NetBits.getInt(body, off);
		ePos = NetBits.getInt(body, off);
		bos = new ArrayList<String>();
		// Each entry is a length byte plus that many string bytes with no flag byte, so every
		// entry is kept. A 9-byte body gives an empty bos list.
		while (body.length > off.getOff())
		{
			String boid = NetBits.getString(body, off, NetBits.getInt1(body, off));
			bos.add(boid);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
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

	public List<String> getBos() {
		return bos;
	}

	public void setBos(List<String> bos) {
		this.bos = bos;
	}
	
}
