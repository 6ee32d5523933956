/*
 * Decodes the reply that shares its ID with GetPriceRequest: readBody takes price from the four
 * bytes at offset 0 and ignores anything after them. Encoding is not supported.
 */
package com.cybelix.net.messages.square;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;

import java.io.IOException;

public class GetPriceResponse extends BaseMessage {
	public static final String ID = "52,4";
	private int price;

	public GetPriceResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
		this.price = NetBits.getInt(body, 0);
	}
	
	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

}
