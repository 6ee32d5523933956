/*
 * Submits one order for goods from a single business: every item uses gvo's business id and is
 * sent as an indexed order_list field, along with the user, remark and address. The reply's status
 * and info are copied into the result.
 */
package com.cybelix.services.own.http.message.shopping;

import com.cybelix.model.shopping.OrderBusiVO;
import com.cybelix.model.shopping.OrderProductVO;
import com.cybelix.services.HttpService;
import com.cybelix.services.own.http.message.BaseHttpMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderComitMessage extends BaseHttpMessage{

	private int status ;
	
	private String info ;
	
	public static OrderComitMessage comit(int user_id,String remark,String address_id,OrderBusiVO gvo,List<OrderProductVO> clist){
		String postUrl = mainUrl+"/order" ;
		Map<String, String> ps = new HashMap<String, String>() ;
		ps.put("user_id", user_id+"") ;
		// A null remark is sent as an empty string.
		ps.put("remark", (remark==null?"":remark)) ;
		ps.put("address_id", address_id) ;
		for(int i=0;i<clist.size();i++){
			OrderProductVO cvo = clist.get(i) ;
			// For example, business 7 with product 12 and count 3 at index 0 gives order_list[0] =
			// 7.12.3.
			String key = String.format("order_list[%d]", i) ;
			String value = gvo.getB_id()+"."+cvo.getP_id()+"."+cvo.getP_count() ;
			ps.put(key, value) ;
		}
		String ret = HttpService.getDataWithString(postUrl, ps) ;
		if(ret==null){
			return null ;
		}
		OrderComitMessage msg ;
		// The instance exists before parsing, so a malformed reply still returns a message with
		// status 0 and info null; only a missing reply gives null.
		msg = new OrderComitMessage() ;
		try {
			JSONObject json = new JSONObject(ret) ;
			int status = json.optInt("status") ;
			String info = json.optString("info") ;
			msg.setStatus(status) ;
			msg.setInfo(info) ;
		} catch (Exception e) {
		}
		return msg ;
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
}
