/*
 * Holds an access token together with its refresh token, lifetime and user id, and persists them
 * in a private SharedPreferences file named by SP_NAME. keep writes each field and read rebuilds
 * an instance from the same keys. Setting expires_in also derives expires_time from the clock, and
 * isSessionValid compares that expiry with the current time.
 */
package com.cybelix.model.sns;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixreria.application.MyApp;

import java.io.Serializable;

public class DBAccessToken implements Serializable{
	private static final long serialVersionUID = 2889756801976526131L;
	private String access_token;//访问令牌
	private long expires_in;//有效期秒数
	private String refresh_token;//刷新令牌
	private long expires_time;//真正过期时间，提前5分钟（300000毫秒）
	private String douban_user_id;//豆瓣用户ID
	public static final String SP_NAME="DBAccessToken";
	public static void keep(DBAccessToken at){
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("access_token", at.getAccess_token());
		editor.putLong("expires_in", at.getExpires_in());
		editor.putString("refresh_token", at.getRefresh_token());
		editor.putLong("expires_time",at.getExpires_time());
		editor.putString("douban_user_id", at.getDouban_user_id());
		editor.commit();
	}
	/**
	 * Order matters here. setExpires_in recomputes expires_time from now, so setExpires_time must
	 * run after it to put back the saved expiry. When nothing is saved, the strings come back as
	 * "" and expires_time ends at 0, so isSessionValid returns false.
	 */
	public static DBAccessToken read(){
		DBAccessToken at = new DBAccessToken();
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		at.setAccess_token( sp.getString("access_token", ""));
		at.setExpires_in( sp.getLong("expires_in", 0));
		at.setRefresh_token( sp.getString("refresh_token", ""));
		at.setExpires_time(sp.getLong("expires_time",0));
		at.setDouban_user_id(sp.getString("douban_user_id", ""));
		return at;
	}
	
	public boolean isSessionValid(){//过期返回false
		long time = System.currentTimeMillis();
		// The comparison is strict, so an expiry equal to the current millisecond counts as
		// expired.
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
	public long getExpires_in() {
		return expires_in;
	}
	public void setExpires_in(long expires_in) {
		this.expires_in = expires_in;
		// For expires_in 7200: now + 7,200,000 - 300,000 = now + 6,900,000 ms. A lifetime of 0
		// gives a time that is already 5 minutes past.
		this.expires_time = expires_in*1000+System.currentTimeMillis()-1000*60*5;//提前5分钟过期
	}
	public String getRefresh_token() {
		return refresh_token;
	}
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
	public long getExpires_time() {
		return expires_time;
	}
	public void setExpires_time(long expires_time) {
		this.expires_time = expires_time;
	}
	public String getDouban_user_id() {
		return douban_user_id;
	}
	public void setDouban_user_id(String douban_user_id) {
		this.douban_user_id = douban_user_id;
	}


}
