/*
 * Outgoing "13,6" message with a fixed two-byte body: the province at index 0 and the city at
 * index 1, each a single byte.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class SetAreaRequest extends BaseMessage{

	public static final String ID = "13,6";
	
	private int province;
	private int city;
	
	public SetAreaRequest(){
		super(ID);
	}
	
	@Override
	public void readBody(byte[] bytes) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// Fixed indexes take the place of an offset object, so adding a field means growing the
		// array and using the next index.
		byte[] body = new byte[2];
		NetBits.putInt1(body, 0, province);
		NetBits.putInt1(body, 1, city);
		return body;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}
	
	
}
