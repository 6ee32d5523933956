/*
 * Holds an openid, an openkey, access and refresh tokens and a lifetime kept as a decimal string,
 * and saves them to a private SharedPreferences file named by SP_NAME. keep writes each field and
 * read restores them under the same keys. A non-empty lifetime passed to setExpires_in derives
 * expires_time from the current clock, and isSessionValid compares that value with now.
 */
package com.cybelix.model.sns;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixreria.application.MyApp;

import java.io.Serializable;

public class TWeiboAccessToken implements Serializable{
	private static final long serialVersionUID = -6155843154570144739L;
	private String openid;
	private String openkey;
	private String access_token;//访问令牌
	private String expires_in;//有效期秒数
	private String refresh_token;//刷新令牌
	private long expires_time;//真正过期时间，提前5分钟（300000毫秒）
	public static final String SP_NAME="TWeiboAccessToken";
	public static void keep(TWeiboAccessToken at){
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("openid", at.getOpenid());
		editor.putString("openkey", at.getOpenkey());
		editor.putString("access_token", at.getAccess_token());
		editor.putString("expires_in", at.getExpires_in());
		editor.putString("refresh_token", at.getRefresh_token());
		editor.putLong("expires_time",at.getExpires_time());
		editor.commit();
	}
	/**
	 * The saved expiry has to be applied after setExpires_in, because that call recomputes
	 * expires_time from now whenever the stored lifetime is non-empty. With nothing saved, the
	 * lifetime is "", no recompute happens, and expires_time stays 0.
	 */
	public static TWeiboAccessToken read(){
		TWeiboAccessToken sat = new TWeiboAccessToken();
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sat.setOpenid( sp.getString("openid", ""));
		sat.setOpenkey( sp.getString("openkey", ""));
		sat.setAccess_token( sp.getString("access_token", ""));
		sat.setExpires_in( sp.getString("expires_in", ""));
		sat.setRefresh_token( sp.getString("refresh_token", ""));
		sat.setExpires_time(sp.getLong("expires_time",0));
		return sat;
	}
	
	public boolean isSessionValid(){//过期返回false
		long time = System.currentTimeMillis();
		// The check is strictly greater, so an expiry equal to the current time is treated as
		// expired.
		if(expires_time>time){
			return true;
		}else{
			return false;
		}
	}
	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getOpenkey() {
		return openkey;
	}
	public void setOpenkey(String openkey) {
		this.openkey = openkey;
	}
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public String getExpires_in() {
		return expires_in;
	}
	/**
	 * Empty or null input returns early and keeps the previous expires_time. Non-numeric text
	 * makes Long.parseLong throw NumberFormatException. "7200" gives now + 7,200,000 - 300,000 =
	 * now + 6,900,000 ms.
	 */
	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
		if(expires_in == null || expires_in.length() == 0){//未保存过令牌时为空
			return;
		}
		this.expires_time = Long.parseLong(expires_in)*1000+System.currentTimeMillis()-1000*60*5;//提前5分钟过期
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
}
