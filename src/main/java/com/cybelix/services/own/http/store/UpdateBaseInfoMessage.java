/*
 * Posts a merchant's editable profile fields to the server and wraps the reply's status and info
 * in a new object; on a null, empty or unparseable reply the caller gets null.
 */
package com.cybelix.services.own.http.store;

import com.cybelix.services.HttpService;
import com.cybelix.services.own.http.message.BaseHttpMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBaseInfoMessage extends BaseHttpMessage {

	private String info;
	private int status;
	
	
	/**
	 * uid is sent as text; the other arguments are put into the map as given. Each call returns
	 * its own new object, so there is no shared state between calls.
	 */
	public static UpdateBaseInfoMessage update(int uid, String nickname,String phone,String address,String main_product,String message){
		UpdateBaseInfoMessage msg = null;
		String posturl = mUrl+"?modify_sh_info";
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("uid", uid+"");
		
		ps.put("nickname", nickname);
		ps.put("phone", phone);
		ps.put("address", address);
		ps.put("main_product", main_product);
		ps.put("message", message);
		
		String result = HttpService.getDataPostWithString(posturl, ps);
		if(result != null&&!result.equals("")){
			try {
				msg = new UpdateBaseInfoMessage();
				JSONObject json = new JSONObject(result);
				int status = json.optInt("status");
				String info = json.optString("info");
				msg.setStatus(status);
				msg.setInfo(info);
				
			} catch (JSONException e) {
				e.printStackTrace();
				// Discards the object created before the parse failure, so a malformed reply gives
				// null, the same as no reply.
				msg = null;
			}
		}
		
		return msg;
	}
	
	
	
	
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	
}
