// Stand-in for the Sina Weibo SDK (not served): single sign-on through the Weibo client. It answers
// with a token made for the request (or with cancel, once a test has called cancelNextAuthorize()).
// The answer goes straight to the listener, on the main thread; no network.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class SsoHandler {
	/** Lifetime of a token made here, in seconds (30 days). */
	private static final long TOKEN_SECONDS = 30L * 24 * 60 * 60;
	private static boolean cancelNext;

	private final WeiboAuth auth;

	/**
	 * The activity is not kept. The Weibo SDK starts the Weibo client from it and gets the answer
	 * back through authorizeCallBack.
	 */
	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.auth = auth;
	}

	/** Makes the next authorisation answer onCancel, as if the user backed out of it. */
	public static synchronized void cancelNextAuthorize() {
		cancelNext = true;
	}

	private static synchronized boolean takeCancel() {
		boolean cancel = cancelNext;
		cancelNext = false;
		return cancel;
	}

	public void authorize(final WeiboAuthListener listener) {
		Handler main = new Handler(Looper.getMainLooper());
		if (takeCancel()) {
			main.post(new Runnable() {
				public void run() {
					listener.onCancel();
				}
			});
			return;
		}
		String appKey = auth == null ? null : auth.getAppKey();
		String redirectUrl = auth == null ? null : auth.getRedirectUrl();
		if (appKey == null || appKey.length() == 0 || redirectUrl == null || redirectUrl.length() == 0) {
			final WeiboException e = new WeiboException("app key and redirect url are required");
			main.post(new Runnable() {
				public void run() {
					listener.onWeiboException(e);
				}
			});
			return;
		}
		final Bundle values = new Bundle();
		values.putString("access_token", newToken());
		values.putString("expires_in", String.valueOf(TOKEN_SECONDS));
		main.post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Answers go straight to the listener, so no activity result ever belongs to this handler:
	 * nothing to do.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	/** A new random token of 32 hex digits. */
	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
