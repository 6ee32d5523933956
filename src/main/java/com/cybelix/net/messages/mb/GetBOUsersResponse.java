/*
 * Decodes the reply for ID 76,13. The body holds a length-prefixed name, the two 4-byte integers
 * bPos and ePos, then length-prefixed user names until the body ends.
 */
package com.cybelix.net.messages.mb;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetBOUsersResponse extends BaseMessage {
	public static final String ID = "76,13";
	private String boName;
	private List<String> users;
	private int bPos;
	private int ePos;

	public GetBOUsersResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		// One OffSet is shared by all reads, so each field starts where the previous one ended.
		OffSet off = new OffSet(0);

		boName = NetBits
				.getString(body, off, NetBits.getInt1(body, off));
		bPos = NetBits.getInt(body, off);
		ePos = NetBits.getInt(body, off);
		users = new ArrayList<String>();
		// Each pass reads a length byte and then that many bytes. Unlike GetAllBOsResponse there
		// is no flag byte per entry, and a body that ends right after ePos gives an empty users
		// list.
		while (body.length > off.getOff()) {
			users.add(NetBits.getString(body, off,
					NetBits.getInt1(body, off)));
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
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

	public List<String> getUsers() {
		return users;
	}

	public void setUsers(List<String> users) {
		this.users = users;
	}

}
