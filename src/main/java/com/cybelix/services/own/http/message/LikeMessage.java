/*
 * Sends a like or an unlike for an item and keeps the server's status and info. Both methods post
 * their parameters, parse the reply and return a new message. Neither method reads the status, so
 * callers must check it. An empty reply or malformed JSON gives null.
 */
package com.cybelix.services.own.http.message;

import com.cybelix.services.HttpService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeMessage extends BaseHttpMessage {
	private int status;
	private String info;

	/**
	 * Posts accid, id and uid; the reply's status and info are stored whatever their values.
	 */
	public static LikeMessage like(String accid, String id, String uid){
		String postUrl = mUrl + "?mb_like";
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("accid", accid);
		ps.put("id", id);
		ps.put("uid", uid);
		
        String ret = HttpService.getDataPostWithString(postUrl, ps);
		
		if (ret == null || ret.equals("")){
			return null;
		}
		
		LikeMessage msg = new LikeMessage();
		try {
			JSONObject json = new JSONObject(ret);
			int status = json.optInt("status");
			String info = json.optString("info");
			msg.setStatus(status);
			msg.setInfo(info);
		} catch (JSONException e) {
			msg = null;
			e.printStackTrace();
		}
		
		return msg;
	}
	
	/**
	 * Unlike sends only id and uid, without accid.
	 */
	public static LikeMessage unLike(String id, String uid){
		String postUrl = mUrl + "?del_like";
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("id", id);
		ps.put("uid", uid);
		
        String ret = HttpService.getDataPostWithString(postUrl, ps);
		
		if (ret == null || ret.equals("")){
			return null;
		}
		
		LikeMessage msg = new LikeMessage();
		try {
			JSONObject json = new JSONObject(ret);
			int status = json.optInt("status");
			String info = json.optString("info");
			msg.setStatus(status);
			msg.setInfo(info);
		} catch (JSONException e) {
			msg = null;
			e.printStackTrace();
		}
		
		return msg;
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
