/*
 * One page of red packet records returned by the server, with totals and a hasMore flag that tells
 * whether another page follows.
 */
package com.cybelix.model.redbag;

import java.util.List;

/**
 * 服务器返回的分页数据
 */
public class RedbagRecord {
	
	private boolean hasMore;
	private int allCount;
	private int gAllMoney;
	private int sAllGold;
	/**
	 * Stays null until setRedbags is called.
	 */
	private List<Redbag> redbags;
	
	public int getAllCount() {
		return allCount;
	}
	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}
	public int getgAllMoney() {
		return gAllMoney;
	}
	public void setgAllMoney(int gAllMoney) {
		this.gAllMoney = gAllMoney;
	}
	public int getsAllGold() {
		return sAllGold;
	}
	public void setsAllGold(int sAllGold) {
		this.sAllGold = sAllGold;
	}
	public List<Redbag> getRedbags() {
		return redbags;
	}
	public void setRedbags(List<Redbag> redbags) {
		this.redbags = redbags;
	}
	public boolean isHasMore() {
		return hasMore;
	}
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
	
}
