/*
 * Decodes a notice that carries a user name and a coin amount, taken either from raw bytes or from
 * a stored string that DbManager.dbString2bytes converts, and builds display text from it using
 * that user's nickname.
 */
package com.cybelix.model;

import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.db.DbManager;

public class MrRightNotify {
	
	private String name;
	private int money;
	
	public MrRightNotify(byte[] content) {
		//依次读取：名字长度、名字、金币数
		OffSet offset = new OffSet(0);
		// All three reads share one OffSet that starts at 0, so they must stay in this order.
		int len = NetBits.getInt1(content, offset);
		name = NetBits.getString(content, offset, len);
		money = NetBits.getInt(content, offset);
	}
	
	public MrRightNotify(String userName) {
		byte[] content = DbManager.dbString2bytes(userName);
		//依次读取：名字长度、名字、金币数
		OffSet offset = new OffSet(0);
		int len = NetBits.getInt1(content, offset);
		name = NetBits.getString(content, offset, len);
		money = NetBits.getInt(content, offset);
	}
	/**
	 * 显示在界面的提示
	 * @return
	 */
	public String getNotice() {
		UserVO user = UserVO.getUserByName(name);
		// Returns an empty string when no user is stored under this name.
		return user == null ? "" : String.format("%s与您感应成功，奖励%d金币", user.getUserInfo().getNick(), money);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}
}
