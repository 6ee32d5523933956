/*
 * Shared reader for one user record inside a larger message body. readUserinfo reads the record at
 * a caller-owned offset and leaves that offset just past it, so a list reply can call it in a
 * loop. toUser then copies the record into a UserVO. All strings are decoded by readString in the
 * message charset.
 */
package com.cybelix.net.messages.base;

import com.cybelix.constant.Constant;
import com.cybelix.model.UserVO;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.UnsupportedEncodingException;

/**
 * 读取消息体中的一条用户记录（附近的人、在线用户、排行榜、点赞的人等列表共用）。
 *
 * <pre>
 * |--1 int    用户类型（1 用户，2 商户，3 游客）
 * |--1 int    用户名长度
 * |--|--n String 用户名
 * |--4 int    邦圆号
 * |--1 int    昵称长度
 * |--|--n String 昵称
 * |--1 int    性别 1 男 2 女
 * |--1 int    年龄
 * |--1 int    省
 * |--1 int    市
 * |--1 int    地区长度
 * |--|--n String 地区
 * |--4 int    人气
 * |--4 int    个性签名长度
 * |--|--n String 个性签名
 * |--1 int    资料版本长度
 * |--|--n String 资料版本
 * |--1 int    头像 url 长度
 * |--|--n String 头像 url
 * </pre>
 *
 * Text fields are in the message charset (Constant.STRING_MSG_FORMAT).
 */
public class ReadUserinfo {
	private int type;
	private String name;
	private int pengNum;
	private String nick;
	private int sex;
	private int age;
	private int province;
	private int city;
	private String area;
	private int glamour;
	private String sign;
	private String ver;
	private String photoUrl;

	/**
	 * Reads one user record at off and moves off past it.
	 */
	public static ReadUserinfo readUserinfo(byte[] body, OffSet off) throws UnsupportedEncodingException {
		ReadUserinfo info = new ReadUserinfo();
		info.type = NetBits.getInt1(body, off);
		info.name = readString(body, off, NetBits.getInt1(body, off));
		info.pengNum = NetBits.getInt(body, off);
		info.nick = readString(body, off, NetBits.getInt1(body, off));
		info.sex = NetBits.getInt1(body, off);
		info.age = NetBits.getInt1(body, off);
		info.province = NetBits.getInt1(body, off);
		info.city = NetBits.getInt1(body, off);
		info.area = readString(body, off, NetBits.getInt1(body, off));
		info.glamour = NetBits.getInt(body, off);
		info.sign = readString(body, off, NetBits.getInt(body, off));
		info.ver = readString(body, off, NetBits.getInt1(body, off));
		info.photoUrl = readString(body, off, NetBits.getInt1(body, off));
		return info;
	}

	/**
	 * A length of 0 or less gives an empty string and reads no bytes, so the offset does not move.
	 * Otherwise it reads len bytes and advances off by len.
	 */
	private static String readString(byte[] body, OffSet off, int len) throws UnsupportedEncodingException {
		if (len <= 0)
			return "";
		// Using the String constructor that takes a charset name is why readUserinfo declares
		// UnsupportedEncodingException.
		return new String(NetBits.getBytes(body, off, len), Constant.STRING_MSG_FORMAT);
	}

	/**
	 * Makes a user from the record.
	 *
	 * @param info the record read by {@link #readUserinfo}
	 * @param isAuto whether the user writes through to the local database at once (see UserVO)
	 */
	public UserVO toUser(ReadUserinfo info, boolean isAuto) {
		// toUser reads only from its info argument, not from this instance, so a record can
		// convert itself, e.g. info.toUser(info, false).
		UserVO user = new UserVO(isAuto, info.name);
		user.setType(info.type);
		user.setPengNum(info.pengNum);
		// Every profile field goes into the user's nested info object; only type and pengNum are
		// set on the user itself.
		user.getUserInfo().setNick(info.nick);
		user.getUserInfo().setSex(info.sex);
		user.getUserInfo().setAge(info.age);
		user.getUserInfo().setProvince(info.province);
		user.getUserInfo().setCity(info.city);
		user.getUserInfo().setArea(info.area);
		user.getUserInfo().setGlamour(info.glamour);
		user.getUserInfo().setSign(info.sign);
		user.getUserInfo().setVer(info.ver);
		user.getUserInfo().setPhotoUrl(info.photoUrl);
		return user;
	}
}
