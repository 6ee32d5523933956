/*
 * Decodes a user's gift holdings: the echoed user name, then pairs of gift id and count until the
 * body ends, each pair kept as a MyGift.
 */
package com.cybelix.net.messages.gift;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetMyGiftsResponse extends BaseMessage {

	public final static String ID = "26,5";
	
	private String name;
	
	private List<MyGift> list = new ArrayList<MyGift>();
	
	public GetMyGiftsResponse() {
		super(ID);
	}
	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		
		// The name is read before the loop, so even a reply with no gifts must start with the name
		// prefix.
		name = NetBits.getString(body, off, NetBits.getInt1(body, off));
		
		// Both fields of each pair are one-byte-length strings, so the count arrives as text and
		// is stored unparsed.
		while(off.getOff() < body.length) {
			MyGift gift = new MyGift();
			
			gift.setGiftId(NetBits.getString(body, off, NetBits.getInt1(body, off)));
			gift.setGiftCount(NetBits.getString(body, off, NetBits.getInt1(body, off)));
			
			list.add(gift);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MyGift> getList() {
		return list;
	}

	public void setList(List<MyGift> list) {
		this.list = list;
	}





	/**
	 * This is an inner, non-static class, so each MyGift is tied to an enclosing response instance
	 * and has to be created through one.
	 */
	public class MyGift {
		private String giftId;
		private String giftCount;
		public String getGiftId() {
			return giftId;
		}
		public void setGiftId(String giftId) {
			this.giftId = giftId;
		}
		public String getGiftCount() {
			return giftCount;
		}
		public void setGiftCount(String giftCount) {
			this.giftCount = giftCount;
		}
	}
}
