// Stand-in for the Sina Weibo SDK (not served): the token an authorisation gave.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String token;
	/** End of the token's life, in milliseconds since the epoch. */
	private long expiresTime;

	/** Reads the values an authorisation handed to WeiboAuthListener.onComplete; null for none. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		if (values == null) {
			return null;
		}
		Oauth2AccessToken t = new Oauth2AccessToken();
		// Only the token and its expiry are read here. The Weibo SDK's token also keeps the uid
		// and refresh_token from these values.
		t.token = values.getString("access_token", "");
		long seconds = 0;
		try {
			seconds = Long.parseLong(values.getString("expires_in", "0"));
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		t.expiresTime = System.currentTimeMillis() + seconds * 1000;
		return t;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
