// Stand-in for the Tencent QQ Connect SDK (not served): a login answers with a session token made
// for that request; QQ/Qzone shares, invites and Tencent Weibo posts are kept (posted()), and shares
// and posts are answered as succeeded when well formed. Nothing goes over the network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.utils.HttpUtils_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	/** The one open API the stand-in serves: a Tencent Weibo post with an optional picture. */
	private static final String API_ADD_PIC_T = "https://openmobile.qq.com/t/add_pic_t";
	/** Lifetime of a session made by login, in seconds (90 days). */
	private static final long SESSION_SECONDS = 90L * 24 * 60 * 60;

	private static final List<Bundle> posted = Collections.synchronizedList(new ArrayList<Bundle>());

	private final String appId;
	private String accessToken;
	private String openId;
	/** Session end, in milliseconds since the epoch; 0 without a session. */
	private long expiresAt;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Everything shared or posted so far, oldest first (each with "standin.api" naming the call). */
	public static List<Bundle> posted() {
		return posted;
	}

	/**
	 * This stub opens nothing and answers at once on the main thread with fresh random tokens,
	 * unlike the QQ Connect SDK, which opens QQ or a web page for the user to authorize.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		if (isEmpty(appId)) {
			final UiError error = new UiError(-1, "appid is empty", "login needs the app id");
			onMain(new Runnable() {
				public void run() {
					listener.onError(error);
				}
			});
			return;
		}
		accessToken = newToken();
		openId = newToken().toUpperCase();
		expiresAt = System.currentTimeMillis() + SESSION_SECONDS * 1000;
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openId);
			response.put("access_token", accessToken);
			response.put("expires_in", String.valueOf(SESSION_SECONDS));
			response.put("pay_token", newToken());
			response.put("msg", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		onMain(new Runnable() {
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	/**
	 * Answers go straight to the listeners, so no activity result ever belongs to this SDK.
	 *
	 * @return false: the result was not one of its own
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// In the QQ Connect SDK, the results of QQ's login and share screens arrive here and are
		// passed on to their listener.
		return false;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	/** @return the seconds the session still has, 0 without one */
	public long getExpiresIn() {
		long left = (expiresAt - System.currentTimeMillis()) / 1000;
		return left > 0 ? left : 0;
	}

	/** Takes a session obtained elsewhere; expiresIn is its lifetime in seconds. */
	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		expiresAt = System.currentTimeMillis() + seconds * 1000;
	}

	/** A QQ or Qzone share (cflag 1): needs a title and a target url. */
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		keep("shareToQQ", null, params);
		if (isEmpty(params.getString("title")) || isEmpty(params.getString("targetUrl"))) {
			final UiError error = new UiError(-1, "share params error", "title and targetUrl are required");
			onMain(new Runnable() {
				public void run() {
					listener.onError(error);
				}
			});
			return;
		}
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("msg", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		onMain(new Runnable() {
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	/** An invitation to the app, kept; the app's one invitation asks for no answer (no listener). */
	public void invite(Activity activity, Bundle params, IUiListener listener) {
		// This stub never calls the listener, unlike the QQ Connect SDK, which reports the outcome
		// of the invitation to it.
		keep("invite", null, params);
	}

	/**
	 * An open API call, answered on a thread of its own. A post to the Tencent Weibo API needs
	 * access_token, openid, oauth_consumer_key and content; any other url answers HTTP 404.
	 */
	public void requestAsync(final String url, final Bundle params, final String method,
			final IRequestListener listener, Object state) {
		new Thread(new Runnable() {
			public void run() {
				keep("requestAsync", url, params);
				if (!API_ADD_PIC_T.equals(url)) {
					listener.onHttpStatusException(new HttpUtils_2.HttpStatusException("http status code error:404"));
					return;
				}
				String missing = null;
				String[] required = { "access_token", "openid", "oauth_consumer_key", "content" };
				for (String key : required) {
					Object value = params.get(key);
					if (value == null || value.toString().length() == 0) {
						missing = key;
						break;
					}
				}
				JSONObject response = new JSONObject();
				try {
					if (missing != null || !"POST".equalsIgnoreCase(method)) {
						response.put("ret", 1);
						response.put("msg", missing != null ? "missing " + missing : "POST required");
					} else {
						response.put("ret", 0);
						response.put("msg", "ok");
						JSONObject data = new JSONObject();
						data.put("id", newToken());
						data.put("time", System.currentTimeMillis() / 1000);
						response.put("data", data);
					}
				} catch (JSONException e) {
					listener.onJSONException(e);
					return;
				}
				listener.onComplete(response);
			}
		}, "tencent-stand-in-request").start();
	}

	private void keep(String api, String url, Bundle params) {
		Bundle post = params == null ? new Bundle() : new Bundle(params);
		post.putString("standin.api", api);
		post.putString("standin.appId", appId);
		if (url != null) {
			post.putString("standin.url", url);
		}
		posted.add(post);
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** A new random token of 32 hex digits. */
	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
