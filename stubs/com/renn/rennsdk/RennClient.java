// Stand-in for the Renren SDK (not served): the app's Renren client. A login answers, on the main
// thread, with a token made for the request, or with cancel when the client was not set up; no
// network.
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class RennClient {

	public interface LoginListener {
		void onLoginSuccess();

		void onLoginCanceled();
	}

	/** Lifetime of a token made by login, in seconds (30 days). */
	private static final long TOKEN_SECONDS = 30L * 24 * 60 * 60;
	private static RennClient instance;

	private String appId;
	private String apiKey;
	private String secretKey;
	private String scope;
	private String tokenType;
	private LoginListener loginListener;
	private String accessToken;
	/** End of the token's life, in milliseconds since the epoch. */
	private long expiresAt;
	private final RennExecutor executor = new RennExecutor(this);

	private RennClient() {
	}

	public static synchronized RennClient getInstance(Context context) {
		if (instance == null) {
			instance = new RennClient();
		}
		return instance;
	}

	public void init(String appId, String apiKey, String secretKey) {
		this.appId = appId;
		this.apiKey = apiKey;
		this.secretKey = secretKey;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public void setLoginListener(LoginListener listener) {
		this.loginListener = listener;
	}

	public boolean isAuthorizeValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	/**
	 * The activity goes unused here. The Renren SDK starts its login screen from it and answers
	 * the listener once the user is done there.
	 */
	public void login(Activity activity) {
		final LoginListener listener = loginListener;
		final boolean success = !isEmpty(appId) && !isEmpty(apiKey) && !isEmpty(secretKey) && !isEmpty(scope)
				&& !isEmpty(tokenType);
		if (success) {
			accessToken = UUID.randomUUID().toString().replace("-", "");
			expiresAt = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
		}
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (success) {
					listener.onLoginSuccess();
				} else {
					listener.onLoginCanceled();
				}
			}
		});
	}

	public RennExecutor getRennService() {
		return executor;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
