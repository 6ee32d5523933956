/*
 * Decodes the binary body of a referral-reward push, read straight from the network or from its
 * stored database string, into the registered user's name and the coin amount. The reads follow a
 * fixed order: a length read with getInt1, then the name of that length, then the int amount. The
 * shared OffSet moves the read position forward between the calls. getNotice builds the
 * notification text from the user's nickname.
 */
package com.cybelix.model.recommender;

import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.db.DbManager;
import com.cybelix.model.UserVO;

//推荐人奖励的推送content
public class RecommenderNotify {
	private String regUser; //注册用户名
	private int money; //奖励金币数
	public RecommenderNotify(byte[] body){
		OffSet off = new OffSet(0);
		int regUser_len = NetBits.getInt1(body, off);
		this.regUser = NetBits.getString(body, off, regUser_len);
		this.money = NetBits.getInt(body, off);
	}
	//从db中读取
	public RecommenderNotify(String bodyStr){
		byte[] body = DbManager.dbString2bytes(bodyStr);
		OffSet off = new OffSet(0);
		int regUser_len = NetBits.getInt1(body, off);
		this.regUser = NetBits.getString(body, off, regUser_len);
		this.money = NetBits.getInt(body, off);
	}
	//通知栏显示的消息内容
	public String getNotice(){
		UserVO user = UserVO.getUserByName(this.regUser);
		String show = String.format("您推荐的用户（%s）注册成功，奖励您%d金币", user.getUserInfo().getNick(),this.money);
		if(show==null){
			show="";
		}
		return show;
	}
	public String getRegUser() {
		return regUser;
	}
	public void setRegUser(String regUser) {
		this.regUser = regUser;
	}
	public int getMoney() {
		return money;
	}
	public void setMoney(int money) {
		this.money = money;
	}
}
