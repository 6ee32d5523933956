/*
 * Builds an outgoing location report tied to an sId. It is sent as a 12-byte body of three ints:
 * latitude, longitude, then sId.
 */
package com.cybelix.net.messages.loc;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class StoreSendLocRequest extends BaseMessage {
	public static final String ID = "13,26";
	private int longitude;

	private int latitude;

	/**
	 * This is written last in the body and is 0 if setsId is never called.
	 */
	private int sId;

	public StoreSendLocRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// The three four-byte ints sit at fixed positions: latitude at byte 0, longitude at byte 4
		// and sId at byte 8. Each putInt advances off to the next position.
		byte[] body = new byte[12];

		OffSet off = new OffSet(0);

		NetBits.putInt(body, off, latitude);
		NetBits.putInt(body, off, longitude);
		NetBits.putInt(body, off, sId);

		return body;
	}

	public int getsId() {
		return sId;
	}

	public void setsId(int sId) {
		this.sId = sId;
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
