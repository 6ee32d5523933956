/*
 * Parses the reply to a user lookup under "44,9" into profile fields. An empty body means no such
 * user: only isSuc changes, to false, and the other fields keep any earlier values, so callers
 * should check isSuc first. writeBody returns null, so this message is only received.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class FindUserResponse extends BaseMessage {
	
	/**
	 * cmd:0x44,0x09	查询指定ppnum的用户信息
		|--1 int 用户名长度
		|--|--n String 用户名
		|--1 int 性别 1 男 2女
		|--1 int   年龄
		|--4 int	赢局
		|--4 int 和局
		|--4 int 输局
		|--1 int 级别
		|--1 int 昵称长度
		|--|--n String 昵称
		|--1 int 称号长度
		|--|--n String 称号
		|--1 int 头像url长度
		|--|--n String 头像url
	 */
	public static final String ID = "44,9";
	/**
	 * Expected sex values; readBody stores the received byte as is.
	 */
	public static final int SEX_MALE = 1;
	public static final int SEX_FEMALE = 2;
	private static final long serialVersionUID = 8109975871389430086L;

	private String name;
	
	private int sex;
	
	private int age;
	
	private int wins;
	
	private int peaces;
	
	private int loses;
	
	private int level;
	
	private String nick;
	
	private String title;
	
	private String headUrl;
	
	private boolean isSuc = false;

	public FindUserResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {
		if(bytes.length == 0)
			//没用此用户
			isSuc = false;
		else 
		{
			isSuc = true;
			// One OffSet carries the position through every read, so the order below must match
			// the server layout exactly. With the layout's sizes the fixed fields take 15 bytes
			// and the four length prefixes 4 more; if strings of 2, 3, 0 and 10 bytes follow, the
			// body is 34 bytes.
			OffSet offSet = new OffSet(0);
			int len = NetBits.getInt1(bytes,offSet);
			name = NetBits.getString(bytes,offSet,len);
			
			sex = NetBits.getInt1(bytes,offSet);
			
			age = NetBits.getInt1(bytes,offSet);
			
			wins = NetBits.getInt(bytes,offSet);
			
			peaces = NetBits.getInt(bytes,offSet);
			
			loses = NetBits.getInt(bytes,offSet);
			
			level = NetBits.getInt1(bytes,offSet);
			
			 len = NetBits.getInt1(bytes,offSet);
			nick = NetBits.getString(bytes,offSet,len);
			
			 len = NetBits.getInt1(bytes,offSet);
			title = NetBits.getString(bytes,offSet,len);
			
			 len = NetBits.getInt1(bytes,offSet);
			headUrl = NetBits.getString(bytes,offSet,len);
		}
	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	/**
	 * Overrides the base getName, so on this message it returns the parsed user name, which is
	 * null until a non-empty body is read.
	 */
	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getWins() {
		return wins;
	}

	public void setWins(int wins) {
		this.wins = wins;
	}

	public int getPeaces() {
		return peaces;
	}

	public void setPeaces(int peaces) {
		this.peaces = peaces;
	}

	public int getLoses() {
		return loses;
	}

	public void setLoses(int loses) {
		this.loses = loses;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public boolean isSuc() {
		return isSuc;
	}

	public void setSuc(boolean isSuc) {
		this.isSuc = isSuc;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	
}
