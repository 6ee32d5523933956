/*
 * Parses one square posting from a String that carries a binary body, and formats its offer line.
 * The constructor is private, so getFGSquareVO is the only way to build one.
 */
package com.cybelix.model.fg;

import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.nio.charset.Charset;

public class FGSquareVO {
	
	public static final String LOGO_FIGHT_PLACE = "[[/logoPlace]]";
	
	private String gameId;
	private int stakes;
	private String nick;
	private String head;
	private int sex;
	
	private FGSquareVO() {}
	
	public static FGSquareVO getFGSquareVO(String content) {
		// ISO-8859-1 maps each char from 0 to 255 onto the same single byte, so a body packed into
		// a String comes back byte for byte.
		byte[] body = content.getBytes(Charset.forName("ISO-8859-1"));
		OffSet off = new OffSet(0);
		FGSquareVO vo = new FGSquareVO();
		// Fields are read in wire order through one shared OffSet: game id with its length, int
		// stakes, nick, head, then sex.
		vo.setGameId(NetBits.getString(body, off,
				NetBits.getInt1(body, off)));
		vo.setStakes(NetBits.getInt(body, off));
		vo.setNick(NetBits.getString(body, off, 
				NetBits.getInt1(body, off)));
		vo.setHead(NetBits.getString(body, off, 
				NetBits.getInt1(body, off)));
		vo.setSex(NetBits.getInt1(body, off));
		return vo;
	}
	
	/*
	 * get FG Square contents description 
	 */
	public String getContentDesc() {
		// The stakes amount is filled in and the LOGO_FIGHT_PLACE marker text is embedded in the
		// line.
		return String.format("放出%d金币求虐猜拳 %s,点击挑战",
				stakes, FGSquareVO.LOGO_FIGHT_PLACE);
	}
	
	public String getGameId() {
		return gameId;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public int getStakes() {
		return stakes;
	}
	public void setStakes(int stakes) {
		this.stakes = stakes;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
}
