/*
 * Wraps each red-packet server action in a static method that posts form fields through
 * HttpService to mUrl plus a query naming the action, parses the JSON reply and returns a new
 * RedBagManager holding the outcome. A null or empty reply makes the method return null, so
 * callers must null-check before reading status. Otherwise status and info are copied from the
 * reply, and in most methods the data object is parsed only when status is 1. A JSONException is
 * caught and logged, and the manager is still returned with whatever had been set before the
 * failure. dRedbag is the shared parser that turns one packet JSON object into a Redbag.
 */
package com.cybelix.services.own.http.redbag;

import android.util.Log;

import com.cybelix.model.redbag.Redbag;
import com.cybelix.model.redbag.RedbagRecord;
import com.cybelix.model.redbag.RedbagTradeRecord;
import com.cybelix.model.redbag.TradeEntity;
import com.cybelix.services.HttpService;
import com.cybelix.services.own.http.message.BaseHttpMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedBagManager extends BaseHttpMessage{
	/**
	 * Each instance is built by one static call, and only the fields that call fills are set; the
	 * rest stay null or 0. This list is filled only by redbagDetail.
	 */
	private List<GrabRedbagInfo> grabRedbagInfoList;
	private RedbagRecord redbagRecordEntity ;
	private ErlangEntity erlangEntity ;
	private RedbagTradeRecord tradeRecord ;
	private Redbag redbagEntity ;
	private String info ;
	/**
	 * Set only by redbagConvert, from data.gold read as a long.
	 */
	private long moneyBanlance ;
	private int status ;
	/**
	 * Set by redbagBalance from data.balance and by redbagConvert from data.money, both as raw
	 * ints with no division.
	 */
	private int redbagBalance ;
	//发普通红包方法
	public static  RedBagManager sendRedbag(int uid,int rType,int rNum ,int tUId,int goldNum , String intro,int square_id){
		String postUrl = mUrl+"?red_bag_send" ;
		Map<String,String> params = new HashMap<String,String>();
		params.put("send_uid", uid+"") ;
		params.put("type", rType+"") ;
		params.put("total", rNum+"") ;
		params.put("grab_uid", tUId+"") ;
		params.put("square_id", square_id+"") ;
		params.put("send_gold", goldNum+"") ;
		params.put("intro", intro) ;
		// seq is always sent as "0"; no caller value reaches it.
		params.put("seq", "0") ;
		RedBagManager redbagManager = null ;
		String ret = HttpService.getDataPostWithString(postUrl, params) ;
		// Both null and "" mean no usable reply, and the method then returns null instead of a
		// manager.
		if (ret!= null && !ret.equals("")) {
			redbagManager = new RedBagManager();
			try {
				JSONObject oJson = new JSONObject(ret) ;
				int status = oJson.getInt("status") ;
				String info = oJson.getString("info") ;
				redbagManager.setStatus(status);
				redbagManager.setInfo(info);
				// Any status other than 1 leaves the entity fields null, so callers should check
				// getStatus before using them.
				if (status == 1) {
					JSONObject dJson = oJson.getJSONObject("data") ;
					// The packet is read under the key "reg_bag_info" in this reply.
					JSONObject rJson = dJson.getJSONObject("reg_bag_info") ;
					Redbag redbag = dRedbag(rJson) ;
					redbagManager.setRedbagEntity(redbag);
					JSONObject eJson = dJson.getJSONObject("erlang_message_info") ;
					// ErlangEntity is a non-static inner class, so it must be created through an
					// outer instance; redbagManager serves as that instance.
					redbagManager.setErlangEntity(redbagManager.new ErlangEntity(
							eJson.getInt("id"),eJson.getString("send_times")));
				}
			} catch (JSONException e) {
				// The exception is only printed, so a reply that parses partly still returns a
				// manager with status and info set.
				e.printStackTrace();
			}
		}
		return redbagManager ;
	}
	//获取红包详情
	public static RedBagManager redbagDetail(int uid,String rid ){
		String postUrl = mUrl +"?red_bag_detail" ;
		Map<String,String> params = new HashMap<String,String>() ;
		params.put("uid", uid+"") ;
		params.put("red_bag_id", rid) ;
		RedBagManager redbagManager = null ;
		String ret= HttpService.getDataPostWithString(postUrl, params) ;
		if (ret!= null && !ret.equals("")) {
			redbagManager = new RedBagManager() ;
			try {
				JSONObject oJson = new JSONObject(ret) ;
				int status = oJson.getInt("status");
				String info = oJson.getString("info") ;
				redbagManager.setStatus(status);
				redbagManager.setInfo(info);
				if (status == 1) {
					JSONObject dJson = oJson.getJSONObject("data") ;
					JSONObject rJson = dJson.getJSONObject("red_bag_info");
					Redbag redbag = dRedbag(rJson) ;
					JSONArray recordsJson = dJson.getJSONArray("red_bag_record") ;
					List<GrabRedbagInfo> grabRedbagInfos = new ArrayList<GrabRedbagInfo>() ;
					for (int i = 0; i < recordsJson.length(); i++) {
						JSONObject grabJson = recordsJson.getJSONObject(i) ;
						// GrabRedbagInfo is an inner class bound to this manager instance.
						GrabRedbagInfo rRecord = redbagManager.new GrabRedbagInfo();
						rRecord.setUid(grabJson.getString("uid"));
						rRecord.setNickname(grabJson.getString("nickname"));
						rRecord.setuHead(grabJson.getString("uhead"));
						Log.e("msg", " ======================"+grabJson.getInt("grab_money"));
						// grab_money comes as an integer in hundredths, so 250 becomes 2.5f.
						rRecord.setgMoney(grabJson.getInt("grab_money")/100f);
						rRecord.setgTime(grabJson.getString("grab_date"));
						grabRedbagInfos.add(rRecord);
					}
					// Both values are stored only after the whole loop finishes. A bad record
					// throws before this point, leaving the entity and the list null even though
					// status is 1.
					redbagManager.setRedbagEntity(redbag);
					redbagManager.setGrabRedbagInfoList(grabRedbagInfos);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return redbagManager ;
	}
	//抢红包
	public static RedBagManager grabRedbag(int sUid,int gUid,String rId){
		String postUrl = mUrl+"?red_bag_grab" ;
		RedBagManager redbagManager = null ;
		Map<String,String> params = new HashMap<String,String>() ;
		params.put("send_uid", sUid+"") ;
		params.put("grab_uid",gUid+"") ;
		params.put("red_bag_id",rId) ;
		String ret= HttpService.getDataPostWithString(postUrl, params) ;
		if (ret!= null && !ret.equals("")) {
			redbagManager = new RedBagManager() ;
			try {
				JSONObject oJson = new JSONObject(ret) ;
				int status =oJson.getInt("status");
				String info = oJson.getString("info") ;
				redbagManager.setStatus(status);
				redbagManager.setInfo(info);
				if (status == 1) {
					JSONObject dJson = oJson.getJSONObject("data") ;
					int gStatus = dJson.getInt("is_grab") ;
					JSONObject rJson = dJson.getJSONObject("red_bag_info");
					Redbag redbag = dRedbag(rJson) ;
					// The grab status comes from data.is_grab, not from the packet object, so it
					// is set after dRedbag.
					redbag.setgStatus(gStatus);
					redbagManager.setRedbagEntity(redbag);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return redbagManager ;
	}
	//获取抢红包状态
	public static RedBagManager  grabRedbagStatus(int uid, int send_uid,String red_bag_id){
		String postUrl = mUrl+"?red_bag_status" ;
		RedBagManager redbagManager = null ;
		Map<String,String> params = new HashMap<String,String> () ;
		params.put("uid", uid+"") ;
		params.put("send_uid",send_uid+"") ;
		params.put("red_bag_id",red_bag_id) ;
		String ret= HttpService.getDataPostWithString(postUrl, params) ;
		if (ret!= null && !ret.equals("")) {
			redbagManager = new RedBagManager() ;
			try {
				JSONObject oJson = new JSONObject(ret) ;
				int status = oJson.getInt("status");
				String info = oJson.getString("info") ;
				redbagManager.setStatus(status);
				redbagManager.setInfo(info);
				if (status == 1) {
					JSONObject dJson = oJson.getJSONObject("data") ;
					int gStatus = dJson.getInt("red_bag_status") ;
					Redbag redbag = new Redbag() ;
					redbag.setgStatus(gStatus);
					redbagManager.setRedbagEntity(redbag);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return redbagManager ;
	}
	//我收到的红包
	public static RedBagManager myReciveRecord(int uId,int page,int page_num){
		String postUrl = mUrl+"?red_bag_recive_record" ;
		RedBagManager redbagManager = null ;
		Map<String,String> params = new HashMap<String,String>() ;
		params.put("uid", uId+"") ;
		params.put("page[page]", page+"") ;
		params.put("page[page_num]", page_num+"") ;
		String ret= HttpService.getDataPostWithString(postUrl, params) ;
		if (ret!= null && !ret.equals("")) {
			redbagManager = new RedBagManager() ;
			try {
				JSONObject oJson = new JSONObject(ret) ;
				int status = oJson.getInt("status");
				String info = oJson.getString("info") ;
				redbagManager.setStatus(status);
				redbagManager.setInfo(info);
				if (status == 1) {
					JSONObject dJson = oJson.getJSONObject("data") ;
					RedbagRecord rRecord = new RedbagRecord() ;
					int allCount = dJson.getInt("red_bag_num") ;
					// The total is stored as the raw integer, without the division by 100 that
					// dRedbag applies to each packet's grab_money.
					int allMoney = dJson.getInt("grab_money") ;
					// Only the value 1 means more pages; 0 or any other number gives false.
					boolean hasMore = (dJson.getInt("has_more") == 1)?true:false ;
					List<Redbag> listRedbag = new ArrayList<Redbag>() ;
					rRecord.setAllCount(allCount);
					rRecord.setgAllMoney(allMoney);
					rRecord.setHasMore(hasMore);
					rRecord.setRedbags(listRedbag);
					// The record and its empty list are attached before the loop runs. If an item
					// fails to parse, the caller gets the items read so far, and the error is only
					// logged.
					redbagManager.setRedbagRecordEntity(rRecord);
					JSONArray arrayJson = dJson.getJSONArray("red_bag_list") ;
					for (int i = 0; i < arrayJson.length(); i++) {
						JSONObject rJson = arrayJson.getJSONObject(i);
						Redbag redbag = dRedbag(rJson) ;
						listRedbag.add(redbag);
					}
				}
			} catch (JSONException e) {
				Log.w("msg", " "+e.getMessage());
			}
		}
		return redbagManager ;
	}
	//我发的红包
	public static RedBagManager mySendRecord(int uId,int page,int page_num){
		String postUrl = mUrl + "?red_bag_send_record" ;
		RedBagManager redbagManager = null ;
		Map<String,String> params = new HashMap<String,String>() ;
		params.put("uid", uId+"") ;
		params.put("page[page]",page+"") ;
		params.put("page[page_num]", page_num+"") ;
		String ret= HttpService.getDataPostWithString(postUrl, params) ;
		if (ret!= null && !ret.equals("")) {
			redbagManager = new RedBagManager() ;
			try {
				JSONObject oJson = new JSONObject(ret) ;
				int status = oJson.getInt("status");
				String info = oJson.getString("info") ;
				redbagManager.setStatus(status);
				redbagManager.setInfo(info);
				if (status == 1) {
					JSONObject dJson = oJson.getJSONObject("data") ;
					RedbagRecord rRecord = new RedbagRecord() ;
					int allCount = dJson.getInt("red_bag_num") ;
					int allGold = dJson.getInt("send_gold") ;
					boolean hasMore = (dJson.getInt("has_more") == 1)?true:false ;
					List<Redbag> listRedbag = new ArrayList<Redbag>() ;
					rRecord.setAllCount(allCount);
					rRecord.setsAllGold(allGold);
					rRecord.setHasMore(hasMore);
					rRecord.setRedbags(listRedbag);
					redbagManager.setRedbagRecordEntity(rRecord);
					JSONArray arrayJson = dJson.getJSONArray("red_bag_list") ;
					for (int i = 0; i < arrayJson.length(); i++) {
						JSONObject rJson = arrayJson.getJSONObject(i);
						Redbag redbag = dRedbag(rJson) ;
						listRedbag.add(redbag);
					}
				}
			} catch (JSONException e) {
				Log.e("msg", " "+e.getMessage());
			}
		}
		return redbagManager ;
	}
	//获取红包账户余额
	public static RedBagManager redbagBalance(int uId){
		String postUrl = mUrl+"?user_balance";
		RedBagManager redbagManager = null ;
		Map<String,String> params = new HashMap<String,String>() ;
		params.put("uid", uId+"") ;
		String ret= HttpService.getDataPostWithString(postUrl, params) ;
		if (ret!= null && !ret.equals("")) {
			redbagManager = new RedBagManager() ;
			try {
				JSONObject oJson = new JSONObject(ret) ;
				int status = oJson.getInt("status");
				String info = oJson.getString("info") ;
				redbagManager.setStatus(status);
				redbagManager.setInfo(info);
				if (status == 1) {
					JSONObject dJson = oJson.getJSONObject("data") ;
					int balance = dJson.getInt("balance");
					redbagManager.setRedbagBalance(balance);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return redbagManager ;
	}
	//红包提现
	public static RedBagManager redbagWithdraw(int uId,int money,String user_pay_id){
		String postUrl = mUrl+"?withdraw" ;
		RedBagManager redbagManager = null ;
		Map<String,String> params = new HashMap<String,String>() ;
		params.put("uid", uId+"") ;
		params.put("money", money+"") ;
		params.put("user_pay_id", user_pay_id+"") ;
		String ret= HttpService.getDataPostWithString(postUrl, params) ;
		if (ret!= null && !ret.equals("")) {
			redbagManager = new RedBagManager() ;
			try {
				JSONObject oJson = new JSONObject(ret) ;
				int status = oJson.getInt("status");
				String info = oJson.getString("info") ;
				redbagManager.setStatus(status);
				redbagManager.setInfo(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return redbagManager ;
	}
	//兑换金币
	public static RedBagManager redbagConvert(int uId,int money,int gold){
		String postUrl = mUrl+"?convert_gold" ;
		RedBagManager redbagManager = null ;
		Map<String,String> params = new HashMap<String,String>() ;
		params.put("uid", uId+"") ;
		params.put("money", money+"") ;
		params.put("gold", gold+"") ;
		String ret= HttpService.getDataPostWithString(postUrl, params) ;
		if (ret!= null && !ret.equals("")) {
			redbagManager = new RedBagManager() ;
			try {
				JSONObject oJson = new JSONObject(ret) ;
				int status = oJson.getInt("status");
				String info = oJson.getString("info") ;
				// data is read before status and info are stored. A reply without a data object
				// throws here, so the manager comes back with status 0 and info null.
				JSONObject dData = oJson.getJSONObject("data") ;
				redbagManager.setStatus(status);
				redbagManager.setInfo(info);
				Log.e("msg", "=============="+dData.getInt("gold"));
				// gold goes into moneyBanlance as a long and money into redbagBalance as an int.
				redbagManager.setMoneyBanlance(dData.getLong("gold"));
				Log.e("msg", "=============="+dData.getLong("gold"));
				redbagManager.setRedbagBalance(dData.getInt("money"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return redbagManager ;
	}
	//获取交易记录
	public static RedBagManager myTradeRecord(int uid,int type, int page,int pageNum){
		String postUrl = mUrl+"?trade_record" ;
		RedBagManager redbagManager = null ;
		Map<String,String> params = new HashMap<String,String>() ;
		params.put("uid", uid+"") ;
		params.put("type", type+"") ;
		params.put("page[page]" , page+"") ;
		params.put("page[page_num]",pageNum+"") ;
		String ret= HttpService.getDataPostWithString(postUrl, params) ;
		if (ret!= null && !ret.equals("")) {
			redbagManager = new RedBagManager() ;
			try {
				JSONObject oJson = new JSONObject(ret) ;
				int status = oJson.getInt("status");
				String info = oJson.getString("info") ;
				redbagManager.setStatus(status);
				redbagManager.setInfo(info);
				if (status == 1) {
					JSONObject dJson = oJson.getJSONObject("data") ;
					RedbagTradeRecord tradeRecordEntity = new RedbagTradeRecord() ;
					tradeRecordEntity.setTotalMoney(dJson.getInt("total_money"));
					tradeRecordEntity.setHasMore((dJson.getInt("has_more") == 1)?true:false);
					List<TradeEntity> listTrades = new ArrayList<TradeEntity>() ;
					tradeRecordEntity.setTrades(listTrades);
					redbagManager.setTradeRecord(tradeRecordEntity);
					JSONArray arrayJson = null ;
					// If trade_record is missing or not an array, the manager returns early with
					// the summary and an empty trade list, not a parse error.
					try {
						arrayJson = dJson.getJSONArray("trade_record") ;
					} catch (Exception e) {
						return redbagManager ;
					}
					for (int i = 0; i < arrayJson.length(); i++) {
						JSONObject tJson = arrayJson.getJSONObject(i);
						TradeEntity trade = new TradeEntity() ;
						trade.setId(tJson.getInt("id"));
						trade.setType(tJson.getInt("type"));
						trade.setMoney(tJson.getString("money"));
						// add_gold is read only when the requested type parameter is 55. The
						// per-trade type field has no effect on this.
						if (type ==55) {
							trade.setAddGold(tJson.getString("add_gold"));
						}
						trade.setWithdrawStatus(tJson.getInt("withdraw_status"));
						
						trade.setApplyTime(tJson.getString("apply_time"));
						// When withdraw_status is 10, operate_time is read as an int and turned
						// into a string. Otherwise it is read as a string directly.
						if(trade.getWithdrawStatus() == 10){
							trade.setOperateTime(tJson.getInt("operate_time")+"");
						}else{
							trade.setOperateTime(tJson.getString("operate_time"));
						}
						trade.setRemark(tJson.getString("remark"));
						trade.setPayId(tJson.getInt("user_pay_id"));
						trade.setPayUserName(tJson.getString("pay_user_name"));
						listTrades.add(trade);
					}
				}
			} catch (JSONException e) {
				Log.e("msg", " "+e.getMessage());
			}
		}
		return redbagManager ;
	}
	///重复方法封装
		private static Redbag dRedbag(JSONObject rJson) throws JSONException{
			Redbag redbag = new Redbag() ;
			redbag.setrId(rJson.getInt("id"));
			redbag.setsUid(rJson.getInt("send_uid"));
			redbag.setRintro(rJson.getString("intro"));
			redbag.setrType(rJson.getInt("type"));
			redbag.setsTotalCount(rJson.getInt("total"));
			redbag.setgTotalCount(rJson.getInt("grab_total"));
			redbag.setsGold(rJson.getInt("send_gold"));
			redbag.setgUid(rJson.getInt("grab_uid"));
			redbag.setgMoney(rJson.getInt("grab_money")/100f);
			redbag.setsTime(rJson.getString("send_time"));
			return redbag ;
		}
	//get and set
		public long getMoneyBanlance() {
			return moneyBanlance;
		}
		public void setMoneyBanlance(long moneyBanlance) {
			this.moneyBanlance = moneyBanlance;
		}
		public Redbag getRedbagEntity() {
			return redbagEntity;
		}
		public void setRedbagEntity(Redbag redbagEntity) {
			this.redbagEntity = redbagEntity;
		}
		public List<GrabRedbagInfo> getGrabRedbagInfoList() {
			return grabRedbagInfoList;
		}
		public void setGrabRedbagInfoList(List<GrabRedbagInfo> grabRedbagInfoList) {
			this.grabRedbagInfoList = grabRedbagInfoList;
		}
		public RedbagRecord getRedbagRecordEntity() {
			return redbagRecordEntity;
		}
		public void setRedbagRecordEntity(RedbagRecord redbagRecordEntity) {
			this.redbagRecordEntity = redbagRecordEntity;
		}
		public ErlangEntity getErlangEntity() {
			return erlangEntity;
		}
		public void setErlangEntity(ErlangEntity erlangEntity) {
			this.erlangEntity = erlangEntity;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public String getInfo() {
			return info;
		}
		public void setInfo(String info) {
			this.info = info;
		}

		public int getRedbagBalance() {
			return redbagBalance;
		}

		public void setRedbagBalance(int redbagBalance) {
			this.redbagBalance = redbagBalance;
		}

		public RedbagTradeRecord getTradeRecord() {
			return tradeRecord;
		}

		public void setTradeRecord(RedbagTradeRecord tradeRecord) {
			this.tradeRecord = tradeRecord;
		}
		
	/**
	 * 定义单个抢红包视图实体类
	 */
	public class GrabRedbagInfo{
		
		
		/**
		 * One grab record from redbagDetail. It is a non-static inner class, so each instance
		 * needs an enclosing RedBagManager.
		 */
		private String uid ;
		private String nickname ;
		private String uHead ;
		/**
		 * redbagDetail fills this as the received integer divided by 100.
		 */
		private float gMoney ;//抢得红包的金额
		private String gTime ;//抢得时间
		
		public GrabRedbagInfo(){}
		
		/**
		 * This constructor takes gMoney as an int and widens it to float unchanged. It does not
		 * apply the division by 100 used when redbagDetail parses records.
		 */
		public GrabRedbagInfo(String uid, String nickname, String uHead,
				int gMoney, String gTime) {
			super();
			this.uid = uid;
			this.nickname = nickname;
			this.uHead = uHead;
			this.gMoney = gMoney;
			this.gTime = gTime;
		}	
		public String getUid() {
			return uid;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
		public String getNickname() {
			return nickname;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public String getuHead() {
			return uHead;
		}
		public void setuHead(String uHead) {
			this.uHead = uHead;
		}
		public float getgMoney() {
			return gMoney;
		}
		public void setgMoney(float gMoney) {
			this.gMoney = gMoney;
		}
		public String getgTime() {
			return gTime;
		}
		public void setgTime(String gTime) {
			this.gTime = gTime;
		}
	
		
	}
	/**
	 * Holds the id and send_times from the erlang_message_info object in a successful sendRedbag
	 * reply. Like GrabRedbagInfo, it needs an enclosing manager instance.
	 */
	public class ErlangEntity{
		private int id;
		/**
		 * Stores send_times as it arrives, as a string with no parsing.
		 */
		private String sTime ;
		
		
		public ErlangEntity(int id, String sTime) {
			super();
			this.id = id;
			this.sTime = sTime;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getsTime() {
			return sTime;
		}
		public void setsTime(String sTime) {
			this.sTime = sTime;
		}
		
	}
}
