/*
 * Decodes a list of nearby people, each entry an int32 distance followed by a name with a one-byte
 * length. Entries are read through one OffSet cursor until the body is consumed; writeBody returns
 * null.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetNearPersonResponse extends BaseMessage {
	public static final String ID = "14,14";
	
//	distance int32
//	nameLen  int8
//	name     String
//	repeated until the end of the body
	private List<NearPerson> list;
	public GetNearPersonResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		
		// Rebuilt on each read, so an empty body gives an empty list.
		list = new ArrayList<NearPerson>();
		while (off.getOff() < body.length) {
			int distance = NetBits.getInt(body, off);
			// The length argument is evaluated before getString, so the prefix byte is consumed
			// first. For example, distance 500 followed by 02 'j' 'o' moves the cursor 7 bytes.
			String name = NetBits.getString(body, off,
					NetBits.getInt1(body, off));
			list.add(new NearPerson(name, distance));
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}
	
	/**
	 * A non-static inner class holding one decoded entry. Its constructor takes the name first,
	 * although distance comes first on the wire.
	 */
	public class NearPerson {
		
		String name;
		int distance;
	
		public NearPerson(String name, int distance) {
			this.name = name;
			this.distance = distance;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getDistance() {
			return distance;
		}

		public void setDistance(int distance) {
			this.distance = distance;
		}		
	
	}

	public List<NearPerson> getList() {
		return list;
	}

	public void setList(List<NearPerson> list) {
		this.list = list;
	}

}
