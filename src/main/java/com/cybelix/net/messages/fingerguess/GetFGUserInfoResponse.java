/*
 * Parses the player's own record returned for "44,1": win, draw and loss counts, level, three
 * experience values and a title. Reading runs in one pass with a shared OffSet, so each field's
 * position depends on every field before it. writeBody returns null, so it is only received.
 */
package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetFGUserInfoResponse extends BaseMessage {
	/**
	 *  CMD:0x44,0x01查询自己的成绩返回
		|--4 int 赢局
		|--4 int 和局
		|--4 int 输局
		|--1 int 级别
		|--4 int 当前经验值
		|--4 int 当前级别经验值
		|--4 int 总经验值
		|--1 int 称号长度
		|--n String 称号
	 */
	private static final long serialVersionUID = -7617084981042888278L;
	
	private int wins;
	
	private int peaces;
	
	private int loses;
	
	private int level;
	
	private int curExp;
	
	private int curLevelExp;
	
	/**
	 * Holds the third experience int, which the layout comment calls the total; getLevelExp
	 * returns it.
	 */
	private int levelExp;
	
	private String title;

	public GetFGUserInfoResponse() {
		super(ID);
	}
	/**
	 * Declared after the constructor yet usable in it, since a static final String constant is set
	 * before any instance exists.
	 */
	public static final String ID = "44,1";

	@Override
	public void readBody(byte[] bytes) throws IOException {
		// Fixed part per the layout: 4+4+4+1+4+4+4 = 25 bytes, so the title length prefix sits at
		// offset 25 and the title starts at 26.
		OffSet offSet = new OffSet(0);
		wins = NetBits.getInt(bytes,offSet);
		
		peaces = NetBits.getInt(bytes,offSet);
		
		loses = NetBits.getInt(bytes,offSet);
		
		level = NetBits.getInt1(bytes,offSet);
		
		curExp = NetBits.getInt(bytes,offSet);
		
		curLevelExp = NetBits.getInt(bytes,offSet);
		
		levelExp = NetBits.getInt(bytes,offSet);
		
		int len = NetBits.getInt1(bytes,offSet);
		title = NetBits.getString(bytes,offSet,len);
		
	}

	@Override
	public byte[] writeBody() {
		return null;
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


	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getCurExp() {
		return curExp;
	}

	public void setCurExp(int curExp) {
		this.curExp = curExp;
	}

	public int getLevelExp() {
		return levelExp;
	}

	public void setLevelExp(int levelExp) {
		this.levelExp = levelExp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public int getCurLevelExp() {
		return curLevelExp;
	}


	public void setCurLevelExp(int curLevelExp) {
		this.curLevelExp = curLevelExp;
	}
	
	
	
	
}
