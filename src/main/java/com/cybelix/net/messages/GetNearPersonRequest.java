/*
 * Encodes a nearby-person search as latitude, longitude and a sex filter in a fixed 9-byte body,
 * written through one OffSet cursor; readBody is empty.
 */
package com.cybelix.net.messages;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetNearPersonRequest extends BaseMessage {
	public static final String ID = "14,14";
	
	/**
	 * Sex filter codes. setSex does not check against them, and writeBody sends whatever value is
	 * set as the last byte.
	 */
	public static final int NEAR_MALE = 1;
	public static final int NEAR_FEMALE = 2;
	public static final int NEAR_BOTH = 3;
	
	private int latitude;
	private int longitude;
	private int sex;
	public GetNearPersonRequest() {
		super(ID);
	}

	@Override
	public void readBody(byte[] body) throws IOException {

	}

	@Override
	public byte[] writeBody() {
//		latitude   int32
//		longitude  int32
//		sex        int8
		byte[] body = new byte[9];
		OffSet off = new OffSet(0);
		NetBits.putInt(body, off, latitude);
		NetBits.putInt(body, off, longitude);
		NetBits.putInt1(body, off, sex);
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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
