/*
 * Builds an outgoing location report. Its 8-byte body holds two ints, which must be set through
 * the setters before writeBody runs.
 */
package com.cybelix.net.messages.loc;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class SendLocRequest extends BaseMessage {
	public static final String ID = "13,25";
	private int longitude;

	private int latitude;

	public SendLocRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// The buffer holds two four-byte ints, and putInt advances off so the second int lands at
		// byte 4.
		byte[] body = new byte[8];

		OffSet off = new OffSet(0);

		// Latitude goes first and longitude second, the reverse of the field order.
		NetBits.putInt(body, off, latitude);
		NetBits.putInt(body, off, longitude);

		return body;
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

}
