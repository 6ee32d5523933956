/*
 * Encodes a registration request. The caller sets each field through setters, then writeBody sizes
 * one array for the whole body and writes the fields in layout order. The message id comes from
 * the constructor argument. readBody is empty because nothing is decoded under this class.
 */
package com.cybelix.net.messages;

import com.cybelix.constant.Constant;
import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 注册请求（10,10），回复为 RegUserResponse
 */
public class RegUserRequest extends BaseMessage {
	private String name;
	/** 密码的 MD5，32 字节 */
	private String password;
	private String nick;
	private int sex;
	private int age;
	private int province;
	private int city;
	private String deviceId;
	private byte[] photo;
	private byte[] bigPhoto;
	private String channel;
	/** 推荐人的号码，没有时为 -1 */
	private int recommender;

	public RegUserRequest(String id) {
		super(id);
	}

	@Override
	public void readBody(byte[] data) throws IOException {
	}

	/**
	 * Layout: name and nick (one-byte length, message charset), the 32-byte password with no
	 * prefix, sex, age, province and city (int8 each), deviceId (one-byte length), photo and
	 * bigPhoto (int32 length each), channel (one-byte length), recommender int32.
	 */
	@Override
	public byte[] writeBody() {
		Charset cs = Charset.forName(Constant.STRING_MSG_FORMAT);
		byte[] nameBytes = name.getBytes(cs);
		// nick, deviceId and channel may be null and then go out as zero-length strings. name has
		// no such guard and must be set before writeBody.
		byte[] nickBytes = nick == null ? new byte[0] : nick.getBytes(cs);
		byte[] devBytes = deviceId == null ? new byte[0] : deviceId.getBytes(cs);
		byte[] chBytes = channel == null ? new byte[0] : channel.getBytes(cs);
		// A missing photo likewise goes out as an int32 length of 0 with no bytes after it.
		byte[] p = photo == null ? new byte[0] : photo;
		byte[] bp = bigPhoto == null ? new byte[0] : bigPhoto;
		// len adds each prefix to its payload: 1 per one-byte length, 4 per int32 length, 32 for
		// the password, 4 for the four int8 profile values and 4 for recommender. With a 5-byte
		// name, an empty nick, device id and channel, and no photos:
		// 1+5+1+0+32+4+1+0+4+0+4+0+1+0+4 = 57 bytes.
		int len = 1 + nameBytes.length + 1 + nickBytes.length + 32 + 4 + 1 + devBytes.length + 4 + p.length + 4
				+ bp.length + 1 + chBytes.length + 4;
		byte[] data = new byte[len];
		OffSet off = new OffSet(0);
		NetBits.putInt1(data, off, nameBytes.length);
		NetBits.putBytes(data, off, nameBytes);
		NetBits.putInt1(data, off, nickBytes.length);
		NetBits.putBytes(data, off, nickBytes);
		// The password has no length byte, so it must encode to exactly the 32 bytes len reserves
		// for it. It is encoded with the platform default charset, not cs.
		NetBits.putBytes(data, off, password.getBytes());
		NetBits.putInt1(data, off, sex);
		NetBits.putInt1(data, off, age);
		NetBits.putInt1(data, off, province);
		NetBits.putInt1(data, off, city);
		NetBits.putInt1(data, off, devBytes.length);
		NetBits.putBytes(data, off, devBytes);
		NetBits.putInt(data, off, p.length);
		NetBits.putBytes(data, off, p);
		NetBits.putInt(data, off, bp.length);
		NetBits.putBytes(data, off, bp);
		NetBits.putInt1(data, off, chBytes.length);
		NetBits.putBytes(data, off, chBytes);
		NetBits.putInt(data, off, recommender);
		return data;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public void setBigPhoto(byte[] bigPhoto) {
		this.bigPhoto = bigPhoto;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setRecommender(int recommender) {
		this.recommender = recommender;
	}
}
