/*
 * Serializes a profile update (nick, age, password, small and large photo) into one body under ID
 * "13,41", which UpdateResponse shares. Only writeBody does work; readBody is empty.
 */
package com.cybelix.net.messages.visitor;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.constant.Constant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 用户资料更新请求
 * 
 * 
 * 
 */
public class UpdateRequest extends BaseMessage {
	public static final String ID = "13,41";

	public UpdateRequest() {
		super(ID);
	}

	private String nick;// 昵称
	private int age;// 年龄
	private byte[] photo;// 头像
	private byte[] bigPhoto;// 大图
	private String pwd;

	@Override
	public void readBody(byte[] body) throws IOException {
	}

	@Override
	public byte[] writeBody() {
		// nick, photo and bigPhoto must be set before this call, because their lengths size the
		// buffer.
		byte[] nickByte = null;
		try {
			nickByte = nick.getBytes(Constant.STRING_MSG_FORMAT);
		} catch (UnsupportedEncodingException e) {
		}
		// The layout is a 1-byte nick length, the nick bytes, a 1-byte age, 32 bytes reserved
		// where pwd is written, a 4-byte photo length, the photo, a 4-byte bigPhoto length, then
		// bigPhoto. For example, a 6-byte nick with 1000- and 5000-byte photos gives
		// 1+6+1+32+4+1000+4+5000 = 6048 bytes.
		byte[] body = new byte[1 + nickByte.length + 1 + 32 + 4 + photo.length
				+ 4 + bigPhoto.length];
		OffSet off = new OffSet(0);
		NetBits.putInt1(body, off, nickByte.length);
		NetBits.putBytes(body, off, nickByte);
		NetBits.putInt1(body, off, age);
		NetBits.putString(body, off, pwd);
		NetBits.putInt(body, off, photo.length);
		NetBits.putBytes(body, off, photo);
		NetBits.putInt(body, off, bigPhoto.length);
		NetBits.putBytes(body, off, bigPhoto);
		return body;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public byte[] getBigPhoto() {
		return bigPhoto;
	}

	public void setBigPhoto(byte[] bigPhoto) {
		this.bigPhoto = bigPhoto;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
