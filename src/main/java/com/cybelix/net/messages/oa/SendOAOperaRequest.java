/*
 * Encodes one of four location-tagged operations, chosen by the ID passed to the String
 * constructor. writeBody writes longitude and latitude as 4-byte ints, then the UTF-8 address with
 * a one-byte length. Only for ID_JINDIAN does it also write the UTF-8 store name with its own
 * one-byte length. The same ID picks both the buffer size and the optional last field, so those
 * two branches have to stay in step.
 */
package com.cybelix.net.messages.oa;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 *：	1. 	金点	ID = 0xC6, 0x01
	2. 	出街	ID = 0xC6, 0x02
	3.	休息	ID = 0xC6, 0x03
	4.	下班	ID = 0xC6, 0x04

 *
 */
public class SendOAOperaRequest extends BaseMessage {

	public static final String ID_JINDIAN = "198,1";
	public static final String ID_CHUJIE = "198,2";
	public static final String ID_REST = "198,3";
	public static final String ID_OVER = "198,4";
	
	/**
	 * Copy of the id given to the String constructor; writeBody compares it with ID_JINDIAN to
	 * decide whether the store name is written.
	 */
	private String ID;
	
	private int longitude;
	private int latitude;
	
	private String address;
	private String storeName;		// 只有金点的时候才需要
	
	
	
	public SendOAOperaRequest() {
		super("");
	}

	public SendOAOperaRequest(String id) {
		super(id);
		this.ID = id;
	}




	@Override
	public void readBody(byte[] data) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		
		byte[] addr = address.getBytes(Charset.forName("UTF-8"));
		
		byte[] store = null;
		
		// store stays null when storeName is null or empty, and it is read only in the ID_JINDIAN
		// branches.
		if(storeName != null  && !storeName.equals("")) {
			store = storeName.getBytes(Charset.forName("UTF-8"));
		}
		
		
		int len = 0;
		// An address "Main St" (7 bytes) gives 4 + 4 + 1 + 7 = 16 bytes; with ID_JINDIAN and the
		// store "Shop", it grows by 1 + 4 to 21.
		if(ID.equals(ID_JINDIAN)) {
			len = 4 + 4 + 1 + addr.length + 1 + store.length;
		} else {
			len = 4 + 4 + 1 + addr.length;
		}
		
		
		byte[] data = new byte[len];
		
		OffSet off = new OffSet(0);
		
		NetBits.putInt(data, off, longitude);
		
		NetBits.putInt(data, off, latitude);
		
		NetBits.putInt1(data, off, addr.length);
		NetBits.putBytes(data, off, addr);
		
		if(ID.equals(ID_JINDIAN)) {
			
			NetBits.putInt1(data, off, store.length);
			NetBits.putBytes(data, off, store);
		}
		
		return data;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
