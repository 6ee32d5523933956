/*
 * Holds an openid, an access token, a refresh token and a lifetime kept as a decimal string,
 * persisted in a private SharedPreferences file named by SP_NAME. keep and read use the same keys.
 * Setting the lifetime derives expires_time from the clock, and read then overwrites that with the
 * saved value.
 */
package com.cybelix.model.sns;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixreria.application.MyApp;

import java.io.Serializable;

public class TCAccessToken implements Serializable{
	private static final long serialVersionUID = -2455730168697205947L;
	private String openid;
	private String access_token;//访问令牌
	private String expires_in;//有效期秒数
	private String refresh_token;//刷新令牌
	private long expires_time;//真正过期时间，提前5分钟（300000毫秒）
	public static final String SP_NAME="TCAccessToken";
	public static void keep(TCAccessToken at){
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("openid", at.getOpenid());
		editor.putString("access_token", at.getAccess_token());
		editor.putString("expires_in", at.getExpires_in());
		editor.putString("refresh_token", at.getRefresh_token());
		editor.putLong("expires_time",at.getExpires_time());
		editor.commit();
	}
	/**
	 * setExpires_time runs last so that the saved expiry is kept, not one recomputed from now. An
	 * empty store leaves expires_time 0 and the session invalid.
	 */
	public static TCAccessToken read(){
		TCAccessToken at = new TCAccessToken();
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		at.setOpenid( sp.getString("openid", ""));
		at.setAccess_token( sp.getString("access_token", ""));
		at.setExpires_in( sp.getString("expires_in", ""));
		at.setRefresh_token( sp.getString("refresh_token", ""));
		at.setExpires_time(sp.getLong("expires_time",0));
		return at;
	}
	
	public boolean isSessionValid(){//过期返回false
		long time = System.currentTimeMillis();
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
	 * A null or "" value skips the recompute and leaves expires_time untouched, which is what
	 * happens when read finds nothing saved. Any other text must parse as a long, or
	 * Long.parseLong throws NumberFormatException. For "3600": now + 3,600,000 - 300,000 = now +
	 * 3,300,000 ms.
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
