/*
 * Decodes a user profile lookup reply into fields that are read back through getters.
 * GetUserInfoByPPResponse reuses the same decoding under its own message id through the protected
 * constructor. Only ret is always set: on a one-byte body every other field keeps its default,
 * null for strings and 0 for numbers. The business fields are filled only when ret is 22. Nothing
 * is sent from here, so writeBody returns null.
 */
package com.cybelix.net.messages;

import com.cybelix.constant.Constant;
import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 按用户名查询用户资料的回复（12,100）。ret：29 用户，35 游客，22 商户，30 不存在
 */
public class GetUserInfoByNameResponse extends BaseMessage {
	public final static String ID = "12,100";
	/**
	 * This is the one ret value that switches on reading the trailing business block; by the class
	 * docs it means a business in both the by-name and the by-number replies.
	 */
	public final static int RET_BUSINESS = 22;

	private int ret;
	private String name;
	private String nick;
	private int sex;
	private int age;
	private int province;
	private int city;
	private String area;
	private int money;
	private int ppNum;
	private int glamour;
	private String sign;
	private String ver;
	// 商户资料，只在 ret 为 22 时有
	private String homeUrl;
	private String sales;
	private String bAddr;
	private String bTele;
	private String bEmail;
	private int bCat;
	private int bCatChild;
	private int district;

	public GetUserInfoByNameResponse() {
		super(ID);
	}

	/**
	 * Lets a subclass share this exact layout and readBody under a different message id.
	 */
	protected GetUserInfoByNameResponse(String id) {
		super(id);
	}

	/**
	 * Layout: ret int8. A body of that byte alone means no such user. Otherwise name, nick, area
	 * (one-byte length each), sex, age, province, city (int8 each), money, ppNum, glamour (int32
	 * each), sign (int32 length), ver (one-byte length); for a business (ret 22) then homeUrl,
	 * sales, bAddr, bTele, bEmail (one-byte length each) and bCat, bCatChild, district (int8 each).
	 * Strings are in the message charset.
	 */
	@Override
	public void readBody(byte[] body) throws IOException {
		OffSet off = new OffSet(0);
		ret = NetBits.getInt1(body, off);
		// Stops after ret when the body has nothing more. For example, the one-byte reply for a
		// user that does not exist leaves name and the other getters at null or 0.
		if (body.length <= off.getOff())
			return;
		name = str1(body, off);
		nick = str1(body, off);
		area = str1(body, off);
		sex = NetBits.getInt1(body, off);
		age = NetBits.getInt1(body, off);
		province = NetBits.getInt1(body, off);
		city = NetBits.getInt1(body, off);
		money = NetBits.getInt(body, off);
		ppNum = NetBits.getInt(body, off);
		glamour = NetBits.getInt(body, off);
		// sign alone has an int32 length, so unlike the other strings it may run past 255 bytes.
		sign = new String(NetBits.getBytes(body, off, NetBits.getInt(body, off)),
				Charset.forName(Constant.STRING_MSG_FORMAT));
		ver = str1(body, off);
		if (ret == RET_BUSINESS) {
			homeUrl = str1(body, off);
			sales = str1(body, off);
			bAddr = str1(body, off);
			bTele = str1(body, off);
			bEmail = str1(body, off);
			bCat = NetBits.getInt1(body, off);
			bCatChild = NetBits.getInt1(body, off);
			district = NetBits.getInt1(body, off);
		}
	}

	/**
	 * Reads a one-byte length, then that many bytes, moving off past both, and decodes them in the
	 * message charset.
	 */
	private static String str1(byte[] body, OffSet off) {
		return new String(NetBits.getBytes(body, off, NetBits.getInt1(body, off)),
				Charset.forName(Constant.STRING_MSG_FORMAT));
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public int getRet() {
		return ret;
	}

	/**
	 * Overrides BaseMessage.getName, so on this message getName gives the user name from the body;
	 * it is null until readBody has read past the ret byte.
	 */
	@Override
	public String getName() {
		return name;
	}

	public String getNick() {
		return nick;
	}

	public int getSex() {
		return sex;
	}

	public int getAge() {
		return age;
	}

	public int getProvince() {
		return province;
	}

	public int getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public int getMoney() {
		return money;
	}

	public int getPpNum() {
		return ppNum;
	}

	public int getGlamour() {
		return glamour;
	}

	public String getSign() {
		return sign;
	}

	public String getVer() {
		return ver;
	}

	public String getHomeUrl() {
		return homeUrl;
	}

	public String getSales() {
		return sales;
	}

	public String getbAddr() {
		return bAddr;
	}

	public String getbTele() {
		return bTele;
	}

	public String getbEmail() {
		return bEmail;
	}

	public int getbCat() {
		return bCat;
	}

	public int getbCatChild() {
		return bCatChild;
	}

	public int getDistrict() {
		return district;
	}
}
