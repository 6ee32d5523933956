/*
 * One page of trade records from the server: the trades on the page, whether another page follows,
 * and the total amount.
 */
package com.cybelix.model.redbag;

import java.util.List;

/**
 * 服务器返回的一页交易记录
 */
public class RedbagTradeRecord {

	private int totalMoney;
	/**
	 * true means another page can be requested.
	 */
	private boolean hasMore;
	private List<TradeEntity> trades;

	public void setTotalMoney(int totalMoney) {
		this.totalMoney = totalMoney;
	}
	public boolean isHasMore() {
		return hasMore;
	}
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
	public List<TradeEntity> getTrades() {
		return trades;
	}
	public void setTrades(List<TradeEntity> trades) {
		this.trades = trades;
	}
}
