package com.cybelix.net.messages.fingerguess;

import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;

import java.io.IOException;

public class GetCareerByPOSResponse extends BaseMessage {
	
	public static final String ID = "44,7";
	public static final int STATUS_WIN = 1;
	public static final int STATUS_PEACE = 2;
	public static final int STATUS_LOSE = 3;
	public static final int STATUS_NO_PLAY = 4;
	public static final int STATUS_NO_FIGHT = 5;
	/**
	 * -1 is set only locally, when the body is empty, so it stays apart from the server codes 1 to
	 * 5.
	 */
	public static final int STATUS_NO_DATA = -1;
	
	/**
	 * 16.cmd:0x44, 0x07	返回某条战绩记录
		|--8 long 时间戳
		|--1 int id长度
		|--n String id
		|--1	int 状态 1 赢 2 和 3 输 4未执行玩  5没发起战斗
		|--4	int 赌注 数据中的币值（以服务器数据为准？）
		|--4	int 获得的经验 
		|--4	int 获得的银币
		|--1	int 发起人id长度
		|--n	String 发起人id
		|--1	int 接收方昵称长度
		|--n	String 接收方昵称
		|--1	int 头像url长度
		|--n	String 头像url
		|
		|--1 int 发起人猜拳1    5 拳　０ 布 ２ 剪刀
		|--1 int 发起人猜拳2
		|--1 int 发起人猜拳3
		|
		|--1 int 接收方猜拳1
		|--1 int 接收方猜拳2
		|--1 int 接收方猜拳3
	 */
	private static final long serialVersionUID = -2889156400690759250L;

	private long timestamp;
	
	private String gameId;
	
	private int status;
	
	//发生战斗的人ID
	private String toWho;
	
	//发起人猜拳1
	private int myOp1;
	//发起人猜拳2
	private int myOp2;
	//发起人猜拳3
	private int myOp3;
	//接收方猜拳1
	private int toOp1;
	//接收方猜拳2
	private int toOp2;
	//接收方猜拳3
	private int toOp3;
	//接收方昵称
	private String toNick;
	//接收方头像
	private String toHeadUrl;
	//赌注 还是币值？(status为4时,此值为转帐的金额)
	private int stakes;
	//获得的经验
	private int getExp;
	//得到的银币数
	private int getMoney;

	public GetCareerByPOSResponse() {
		super(ID);
	}

	@Override
	public void readBody(byte[] bytes) throws IOException {
		// An empty body means there is no record at that index. Only status is set; the other
		// fields keep their previous values.
		if(bytes.length == 0)
			status = STATUS_NO_DATA;
		else{
			// Every read advances the shared offset, so the order below must match the layout
			// exactly. The fixed part is 8+1+1+4+4+4+1+1+1+6 = 31 bytes, plus the four string
			// bodies.
			OffSet off = new OffSet(0);
			timestamp = NetBits.getLong(bytes, off);
			int len = NetBits.getInt1(bytes, off);
			gameId = NetBits.getString(bytes, off, len);
			// The status is one byte; see the STATUS_ constants for its values.
			status = NetBits.getInt1(bytes, off);
			//赌注
			stakes = NetBits.getInt(bytes, off);
			//获得的经验
			getExp = NetBits.getInt(bytes, off);
			//获得的银币
			getMoney = NetBits.getInt(bytes, off);
			//发起人  gameId
			len = NetBits.getInt1(bytes, off);
			// toWho is read from the slot the layout calls the initiator id.
			toWho = NetBits.getString(bytes, off, len);
			//接收方 昵称
			len = NetBits.getInt1(bytes, off);
			toNick = NetBits.getString(bytes, off, len);
			//接收方 头像 url
			len = NetBits.getInt1(bytes, off);
			toHeadUrl = NetBits.getString(bytes, off, len);
			//发起人  猜拳1
			myOp1 = NetBits.getInt1(bytes, off);
			//发起人  猜拳2
			myOp2 = NetBits.getInt1(bytes, off);
			//发起人  猜拳3
			myOp3 = NetBits.getInt1(bytes, off);
			//接收方  猜拳1
			toOp1 = NetBits.getInt1(bytes, off);
			//接收方  猜拳2
			toOp2 = NetBits.getInt1(bytes, off);
			//接收方  猜拳3
			toOp3 = NetBits.getInt1(bytes, off);
		}

	}

	@Override
	public byte[] writeBody() {
		return null;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String id) {
		this.gameId = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getToWho() {
		return toWho;
	}

	public void setToWho(String toWho) {
		this.toWho = toWho;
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


	public String getToNick() {
		return toNick;
	}


	public void setToNick(String toNick) {
		this.toNick = toNick;
	}


	public String getToHeadUrl() {
		return toHeadUrl;
	}


	public void setToHeadUrl(String toHeadUrl) {
		this.toHeadUrl = toHeadUrl;
	}


	public int getStakes() {
		return stakes;
	}


	public void setStakes(int stakes) {
		this.stakes = stakes;
	}


	public int getGetExp() {
		return getExp;
	}


	public void setGetExp(int getExp) {
		this.getExp = getExp;
	}


	public int getGetMoney() {
		return getMoney;
	}


	public void setGetMoney(int getMoney) {
		this.getMoney = getMoney;
	}
	
	

}
