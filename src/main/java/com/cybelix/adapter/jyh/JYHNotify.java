package com.cybelix.adapter.jyh;

import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.model.UserVO;

/**
 * Notification holding a message, a business name and an order id. It can be built from an
 * '&'-joined string or from a byte buffer.
 */
public class JYHNotify{


	private String buessniessName;				//商家名字
	private String order_id;				//订单id，可用来获取优惠券
	private String msg;			//礼物描述
	
	public JYHNotify() {

	}
	
	/**
	 * 格式为：
	 * you msg&buessniessName&order_id
	 * @param giftContentStr
	 */
	public JYHNotify(String giftContentStr) {
		// There must be exactly three parts, or all fields stay null. An '&' inside msg adds a
		// part. Trailing empty parts are dropped by split, so "a&b&" gives two parts.
		String[] strs = giftContentStr.split("&");
		if(strs.length == 3){
			msg = strs[0];
			buessniessName = strs[1];
			order_id = strs[2];
		}
	}
	
	public JYHNotify(byte[] bytes) {
		OffSet offset = new OffSet(0);
		// The fields are read in order msg, business name, order id, each with a length prefix.
		// msg's prefix is read with getInt and the others with getInt1, so the writer must match.
		msg = NetBits.getString(bytes, offset, NetBits.getInt(bytes, offset));
		buessniessName = NetBits.getString(bytes, offset, NetBits.getInt1(bytes, offset));
		order_id = NetBits.getString(bytes, offset, NetBits.getInt1(bytes, offset));
	}
	
	public String getJYHContentStr(){
		// This is the same format the String constructor parses.
		return msg+ "&"+buessniessName+"&"+order_id;
	}

	public String getNoticeContent(){
		return getMsg();
	}
	
	
	/**
	 * @return the buessniessNickName
	 */
	public String getBuessinessNickName() {
		// This builds a new UserVO on every call.
		UserVO bussinessVO = new UserVO(true, buessniessName);
		return bussinessVO.getUserInfo().getNick();
	}
	
	/**
	 * @return the order_id
	 */
	public String getOrder_id() {
		return order_id;
	}
	/**
	 * @param order_id the order_id to set
	 */
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	/**
	 * @return the buessniesser
	 */
	public String getBuessniessName() {
		return buessniessName;
	}
	/**
	 * @param buessniesser the buessniesser to set
	 */
	public void setBuessniessName(String buessniesser) {
		this.buessniessName = buessniesser;
	}
	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}
	/**
	 * @param msg the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}
	

}
