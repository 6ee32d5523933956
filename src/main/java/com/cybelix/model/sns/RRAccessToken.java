/*
 * Holds an access token with its refresh token, lifetime and token type, stored in a private
 * SharedPreferences file named by SP_NAME. keep and read share one set of keys. setExpires_in
 * derives expires_time from the current clock, and isSessionValid checks that derived expiry
 * against now.
 */
package com.cybelix.model.sns;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixreria.application.MyApp;

import java.io.Serializable;

public class RRAccessToken implements Serializable{
	private static final long serialVersionUID = -8098647401742221728L;
	private String access_token;//访问令牌
	private long expires_in;//有效期秒数
	private String refresh_token;//刷新令牌
	private long expires_time;//真正过期时间，提前5分钟（300000毫秒）
	private String token_type;
	public static final String SP_NAME="RRAccessToken";
	public static void keep(RRAccessToken at){
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("access_token", at.getAccess_token());
		editor.putLong("expires_in", at.getExpires_in());
		editor.putString("refresh_token", at.getRefresh_token());
		editor.putLong("expires_time",at.getExpires_time());
		editor.putString("token_type", at.getToken_type());
		editor.commit();
	}
	/**
	 * setExpires_time must come after setExpires_in. Otherwise the saved expiry would be replaced
	 * by one recomputed from now. An empty store ends with expires_time 0, which reads as expired.
	 */
	public static RRAccessToken read(){
		RRAccessToken at = new RRAccessToken();
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		at.setAccess_token( sp.getString("access_token", ""));
		at.setExpires_in( sp.getLong("expires_in", 0));
		at.setRefresh_token( sp.getString("refresh_token", ""));
		at.setExpires_time(sp.getLong("expires_time",0));
		at.setToken_type(sp.getString("token_type", ""));
		return at;
	}
	
	public boolean isSessionValid(){//过期返回false
		long time = System.currentTimeMillis();
		// Because the test is strictly greater, an expiry equal to now already counts as invalid.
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
		// With expires_in 3600: now + 3,600,000 - 300,000 = now + 3,300,000 ms.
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
	public String getToken_type() {
		return token_type;
	}
	public void setToken_type(String token_type) {
		this.token_type = token_type;
	}
}
