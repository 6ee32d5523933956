/*
 * Builds the outgoing nearby-users request. The caller sets latitude, longitude and sex, and
 * writeBody packs them into a fixed 9-byte body under ID "14,20", the same ID that
 * ReadNearResponse uses. readBody does nothing, so this message is only serialized, never parsed.
 */
package com.cybelix.net.messages.user;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

/**
 * 请求查询附近的人
 * 
 */
public class ReadNearRequest extends BaseMessage {
	public static final String ID = "14,20";

	public ReadNearRequest() {
		super(ID);
	}
	public static final int NEAR_MALE = 1;
	public static final int NEAR_FEMALE = 2;
	public static final int NEAR_BOTH = 3;
	/*纬度*/
	private int latitude;
	/*经度*/
	private int longitude;
	/*性别*/
	private int sex;
	
	@Override
	public void readBody(byte[] body) throws IOException {
		
	}

	@Override
	public byte[] writeBody() {
		// The layout is 4 bytes latitude, then 4 bytes longitude, then 1 byte sex, and the put
		// calls below must keep that order.
		byte[] body = new byte[4 + 4 + 1];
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
