/*
 * Decodes three kinds of finger-guessing messages from raw byte bodies into serializable value
 * objects, and gives each one a line of notice text. A single lazily created FingerGuessingVO acts
 * as the factory. ToPlayer, ToChallenger and ToChallengerTimeout are inner classes, not static
 * ones, so creating one needs an outer instance, and the read methods supply it. Serializing an
 * inner object also writes its enclosing FingerGuessingVO, which is Serializable and has no
 * instance fields. Each constructor walks the body once with its own OffSet, so the field order in
 * each constructor is the wire layout.
 */
package com.cybelix.model.fg;

import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.Serializable;

public class FingerGuessingVO implements Serializable {
	/* sex */
	public static final int SEX_MALE=1, SEX_FEMALE=2;
	
	/* game results */
	public static final int RET_WIN=1, RET_PEACE=2, RET_LOSE=3;
	
	/* one instance */
	private static  FingerGuessingVO instance;
	
	private FingerGuessingVO() {}
	
	/**
	 * The object is created on the first call and the same one is returned afterwards; it holds no
	 * instance state.
	 */
	public static FingerGuessingVO getInstance() {
		if (instance==null) {
			instance=new FingerGuessingVO();
		}
		return instance;
	}
	
	/**
	 * msgId is not part of the body; it is passed in and stored next to the decoded fields.
	 */
	public ToPlayer readToPlayer(byte[] body,String msgId) {
		return new ToPlayer(body, msgId);
	}
	
	public ToChallenger readToChallenger(byte[] body,String msgId) {
		return new ToChallenger(body, msgId);
	}
	
	public ToChallengerTimeout readToChallengerTimeout(byte[] body,String msgId) {
		return new ToChallengerTimeout(body, msgId);
	}

	/* To player value object */
	public class ToPlayer implements Serializable {

		/**
		 * A fixed serialVersionUID keeps serialized forms readable after class changes that keep
		 * the fields compatible.
		 */
		private static final long serialVersionUID = 1752788813789231956L;
		
		private String msgId;
		
		/* Game ID */
		private String gameId;
		
		/* Stakes */
		private int stakes;
		
		/* Challenger's name */
		private String name;
		
		/* Challenger's nick */
		private String nick;
		
		/* Challenger's head url */
		private String headUrl;
		
		/* Challenger's sex */
		private int sex;
		
		/**
		 * The challenger's nick is formatted into the challenge text; a null nick prints as
		 * "null".
		 */
		public String getNotice() {
			return String.format("%s向您发起猜拳挑战", nick);
		}
		
		public ToPlayer(byte[] body,String msgId) {
			this.msgId=msgId;
			// The order is game id, int stakes, then name, nick and head url, each preceded by its
			// length, then sex from getInt1. Each length comes from getInt1 just before its
			// string, because Java evaluates the inner call before getString runs.
			OffSet off = new OffSet(0);
			this.gameId=NetBits.getString(body, off, 
					NetBits.getInt1(body, off));
			this.stakes=NetBits.getInt(body, off);
			this.name=NetBits.getString(body, off, 
					NetBits.getInt1(body, off));
			this.nick=NetBits.getString(body, off, 
					NetBits.getInt1(body, off));
			this.headUrl=NetBits.getString(body, off, 
					NetBits.getInt1(body, off));
			this.sex=NetBits.getInt1(body, off);
		}
		
		public String getMsgId() {
			return msgId;
		}
		public void setMsgId(String msgId) {
			this.msgId = msgId;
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
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getNick() {
			return nick;
		}
		public void setNick(String nick) {
			this.nick = nick;
		}
		public String getHeadUrl() {
			return headUrl;
		}
		public void setHeadUrl(String headUrl) {
			this.headUrl = headUrl;
		}
		public int getSex() {
			return sex;
		}
		public void setSex(int sex) {
			this.sex = sex;
		}
	}
	
	/**
	 * To Challenger value object
	 * when player had replied
	 *
	 */
	public class ToChallenger implements Serializable {
		
		private static final long serialVersionUID = -1550694725629312634L;
		
		private String msgId;
		
		private String gameId;
		
		private int status;
		
		private String name;
		
		private String nick;
		
		private String headUrl;
		
		private int sex;
		
		private int myOp1, myOp2, myOp3;
		
		private int toOp1, toOp2, toOp3;
		
		private int stakes;
		
		/* give you experience */
		private int getExp;
		/* give you stakes */
		private int getStakes;

		/**
		 * status is compared against RET_WIN, RET_PEACE and RET_LOSE. Any other value, for example
		 * 0, returns the empty string.
		 */
		public String getNotice() {
			String notice="";
			switch (status) {
			case RET_WIN:
				notice=String.format("%s响应了您的猜拳，您的结果：胜", nick);
				break;
			case RET_PEACE:
				notice=String.format("%s响应了您的猜拳，您的结果：平", nick);
				break;
			case RET_LOSE:
				notice=String.format("%s响应了您的猜拳，您的结果：败", nick);
				break;
			}
			return notice;
		}
		public ToChallenger(byte[] body,String msgId) {
			this.msgId=msgId;
			OffSet off = new OffSet(0);
			this.gameId=NetBits.getString(body, off, 
					NetBits.getInt1(body, off));
			// Here status comes right after the game id as a single getInt1 read, before the
			// player details.
			this.status=NetBits.getInt1(body, off);
			this.name=NetBits.getString(body, off, 
					NetBits.getInt1(body, off));
			this.nick=NetBits.getString(body, off, 
					NetBits.getInt1(body, off));
			this.headUrl=NetBits.getString(body, off, 
					NetBits.getInt1(body, off));
			this.sex=NetBits.getInt1(body, off);
			// Six getInt1 reads follow sex: the three myOp values, then the three toOp values.
			// After them, three getInt reads give stakes, getExp and getStakes in that order.
			this.myOp1=NetBits.getInt1(body, off);
			this.myOp2=NetBits.getInt1(body, off);
			this.myOp3=NetBits.getInt1(body, off);
			this.toOp1=NetBits.getInt1(body, off);
			this.toOp2=NetBits.getInt1(body, off);
			this.toOp3=NetBits.getInt1(body, off);
			this.stakes=NetBits.getInt(body, off);
			this.getExp=NetBits.getInt(body, off);
			this.getStakes=NetBits.getInt(body, off);
		}
		public String getMsgId() {
			return msgId;
		}
		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}
		public String getGameId() {
			return gameId;
		}
		public void setGameId(String gameId) {
			this.gameId = gameId;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getNick() {
			return nick;
		}
		public void setNick(String nick) {
			this.nick = nick;
		}
		public String getHeadUrl() {
			return headUrl;
		}
		public void setHeadUrl(String headUrl) {
			this.headUrl = headUrl;
		}
		public int getSex() {
			return sex;
		}
		public void setSex(int sex) {
			this.sex = sex;
		}
		public int getMyOp1() {
			return myOp1;
		}
		public void setMyOp1(int myOp1) {
			this.myOp1 = myOp1;
		}
		public int getMyOp2() {
			return myOp2;
		}
		public void setMyOp2(int myOp2) {
			this.myOp2 = myOp2;
		}
		public int getMyOp3() {
			return myOp3;
		}
		public void setMyOp3(int myOp3) {
			this.myOp3 = myOp3;
		}
		public int getToOp1() {
			return toOp1;
		}
		public void setToOp1(int toOp1) {
			this.toOp1 = toOp1;
		}
		public int getToOp2() {
			return toOp2;
		}
		public void setToOp2(int toOp2) {
			this.toOp2 = toOp2;
		}
		public int getToOp3() {
			return toOp3;
		}
		public void setToOp3(int toOp3) {
			this.toOp3 = toOp3;
		}
		public int getGetExp() {
			return getExp;
		}
		public void setGetExp(int getExp) {
			this.getExp = getExp;
		}
		/**
		 * The getStakes field is reached through getGetStakes. The getStakes() method below
		 * returns the stakes field instead.
		 */
		public int getGetStakes() {
			return getStakes;
		}
		public void setGetStakes(int getStakes) {
			this.getStakes = getStakes;
		}
		public int getStakes() {
			return stakes;
		}
		public void setStakes(int stakes) {
			this.stakes = stakes;
		}
	}
	
	/**
	 * To challenger timeout
	 * 
	 * value object
	 *
	 */
	public class ToChallengerTimeout implements Serializable {
		
		private static final long serialVersionUID = 4723678185492177112L;

		private String msgId;
		
		/* Game ID */
		private String gameId;
		
		/* Stakes */
		private int stakes;
		
		/* Player's name */
		private String name;
		
		/* Player's nick */
		private String nick;

		/**
		 * The player's nick is formatted into the no-response text.
		 */
		public String getNotice() {
			return String.format("%s在指定时间内未响应您的猜拳", nick);
		}
		
		public ToChallengerTimeout(byte[] body,String msgId) {
			this.msgId=msgId;
			// The timeout body is shorter than the ToPlayer body: game id, stakes, name and nick,
			// with no head url or sex.
			OffSet off = new OffSet(0);
			this.gameId=NetBits.getString(body, off, 
					NetBits.getInt1(body, off));
			this.stakes=NetBits.getInt(body, off); 
			this.name=NetBits.getString(body, off, 
					NetBits.getInt1(body, off));
			this.nick=NetBits.getString(body, off, 
					NetBits.getInt1(body, off));
		}
		public String getMsgId() {
			return msgId;
		}
		public void setMsgId(String msgId) {
			this.msgId = msgId;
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
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getNick() {
			return nick;
		}
		public void setNick(String nick) {
			this.nick = nick;
		}
	}
}
