/*
 * Builds an access token from a JSON object and sets a local expiry five minutes earlier than the
 * stated lifetime. Every field can be persisted to and restored from a private SharedPreferences
 * file named by SP_NAME. Here setExpires_in only stores the number, so expires_time changes only
 * through the JSON constructor or setExpires_time.
 */
package com.cybelix.model.sns;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixreria.application.MyApp;

import java.io.Serializable;

import org.json.JSONObject;

public class SinaAccessToken implements Serializable{
	private static final long serialVersionUID = -7166494665775738296L;
	private String access_token;//访问令牌
	private String remind_in;
	private long expires_in;//有效期秒数
	private String uid;//授权用户的uid
	private String scope;//授权范围
	private long expires_time;//真正过期时间，提前5分钟（300000毫秒）
	public static final String SP_NAME="SinaAccessToken";
	/**
	 * Private, so an empty instance can be made only inside this class; read uses it before
	 * filling the fields from storage.
	 */
	private SinaAccessToken(){
		
	}
	/**
	 * optString and optLong give "" and 0 for missing keys. A response without expires_in
	 * therefore yields expires_time = now - 300,000 ms, and isSessionValid is false at once. With
	 * expires_in 86400: now + 86,400,000 - 300,000 = now + 86,100,000 ms.
	 */
	public SinaAccessToken(JSONObject json) {
		access_token = json.optString("access_token");
		remind_in = json.optString("remind_in");
		expires_in = json.optLong("expires_in");
		uid = json.optString("uid");
		scope = json.optString("scope");
		expires_time = expires_in*1000+System.currentTimeMillis()-1000*60*5;//提前5分钟过期
	}
	public static void keep(SinaAccessToken sat){
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("access_token", sat.getAccess_token());
		editor.putString("remind_in", sat.getRemind_in());
		editor.putLong("expires_in", sat.getExpires_in());
		editor.putString("uid", sat.getUid());
		editor.putString("scope", sat.getScope());
		editor.putLong("expires_time",sat.getExpires_time());
		editor.commit();
	}
	/**
	 * setExpires_in does not recompute the expiry, so the order of these setters does not matter.
	 * An empty store gives "" strings, a lifetime of 0 and expires_time 0, which reads as expired.
	 */
	public static SinaAccessToken read(){
		SinaAccessToken sat = new SinaAccessToken();
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sat.setAccess_token( sp.getString("access_token", ""));
		sat.setRemind_in( sp.getString("remind_in", ""));
		sat.setExpires_in( sp.getLong("expires_in", 0));
		sat.setUid( sp.getString("uid", ""));
		sat.setScope( sp.getString("scope", ""));
		sat.setExpires_time(sp.getLong("expires_time",0));
		return sat;
	}
	public boolean isSessionValid(){//过期返回false
		long time = System.currentTimeMillis();
		if(expires_time>time){
			return true;
		}else{
			return false;
		}
	}
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public String getRemind_in() {
		return remind_in;
	}
	public void setRemind_in(String remind_in) {
		this.remind_in = remind_in;
	}
	public long getExpires_in() {
		return expires_in;
	}
	public void setExpires_in(long expires_in) {
		this.expires_in = expires_in;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getScope() {
		return scope;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}
	public long getExpires_time() {
		return expires_time;
	}
	public void setExpires_time(long expires_time) {
		this.expires_time = expires_time;
	}
	
	
}
