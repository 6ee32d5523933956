/*
 * Decodes an auction-end notice and turns it into display text. Both constructors read the same
 * layout: goodId as an int, then goodName and serviceName each after a getInt1 length, then a
 * getInt1 status. The winner name follows only when status is STATUS_SUC. The String constructor
 * first turns stored text into bytes with DbManager.dbString2bytes, and getNotice then picks the
 * message by status.
 */
package com.cybelix.model.db;

import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.db.DbManager;
import com.cybelix.model.UserVO;
import com.cybelix.services.ConnectionService;

public class OverNotify {
	public static final int STATUS_SUC = 1;
	public static final int STATUS_FAIL = 2;
	
	private int goodId;
	private String goodName;
	private String serviceName;
	private int status;//（1 成交；2 流拍）
	private String winer;
	
	public OverNotify(byte[] body){
		OffSet off = new OffSet(0);
		goodId = NetBits.getInt(body,off);
		goodName = NetBits.getString(body, off, NetBits.getInt1(body,off));
		serviceName = NetBits.getString(body, off, NetBits.getInt1(body,off));
		status = NetBits.getInt1(body, off);
		// winer stays null for any other status, because it is read only on success.
		if(status==STATUS_SUC)
			winer = NetBits.getString(body, off, NetBits.getInt1(body,off));
	}
	
	public OverNotify(String content){
		byte body [] = DbManager.dbString2bytes(content);
		OffSet off = new OffSet(0);
		goodId = NetBits.getInt(body,off);
		goodName = NetBits.getString(body, off, NetBits.getInt1(body,off));
		serviceName = NetBits.getString(body, off, NetBits.getInt1(body,off));
		status = NetBits.getInt1(body, off);
		if(status==STATUS_SUC)
			winer = NetBits.getString(body, off, NetBits.getInt1(body,off));
	}
	
	public String getNotice(){
		String ret = null;
		switch(status){
		case STATUS_SUC:{
			// The winner gets a congratulation, while anyone else sees the winner's nickname,
			// looked up by name through UserVO.
			if(winer.equals(ConnectionService.myInfo().getName())){
				ret = String.format("夺宝奇兵（%s）竞拍结束，恭喜您中拍，请联系客服进行领取", goodName);
			}else{
				ret = String.format("夺宝奇兵（%s）竞拍结束，中奖用户：%s", goodName, (UserVO.getUserByName(winer).getUserInfo().getNick()));
			}
			break;
		}
		case STATUS_FAIL:{
			ret = String.format("夺宝奇兵（%s）流拍，您的竞拍金币已退回您的账户", goodName);
			break;
		}
		}
		
		// An unknown status yields an empty string rather than null.
		return ret==null?"":ret;
	}
	
	public int getGoodId() {
		return goodId;
	}
	public void setGoodId(int goodId) {
		this.goodId = goodId;
	}
	public String getGoodName() {
		return goodName;
	}
	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public String getWiner() {
		return winer;
	}

	public void setWiner(String winer) {
		this.winer = winer;
	}
}
