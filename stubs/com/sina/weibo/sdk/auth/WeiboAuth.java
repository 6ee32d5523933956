// Stand-in for the Sina Weibo SDK (not served): what an authorisation is asked for.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	private final String appKey;
	private final String redirectUrl;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		// The scope is dropped here, where the Weibo SDK sends it with the authorisation.
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}
}
