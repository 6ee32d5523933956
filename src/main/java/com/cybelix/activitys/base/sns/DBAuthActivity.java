/*
 * Runs a DB OAuth login inside a WebView, starting at DouBan.getAuthUrl(). Every other URL loads
 * in the same view with a spinner. The configured callback URL is intercepted to pull its code
 * query parameter. A present code goes to DouBan.getDBAccessToken with this activity, which
 * implements DouBan.AuthListener. A missing code goes straight to authComplete(null). authComplete
 * notifies the static authListener, sets the result and finishes. onDestroy clears the listener,
 * so a caller must set it again before each launch.
 */
package com.cybelix.activitys.base.sns;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.ShareActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.services.sns.DouBan;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

public class DBAuthActivity extends BaseActivity implements DouBan.AuthListener {
	private static final String TAG = "=====DBAuthActivity=====";

	public static final int RequestCode = 255;
	
	/**
	 * Set in authComplete: 1 carries EXTRA_TOKEN in the data Intent; 2 has no data.
	 */
	public static final int ResultCode_suc = 1;
	public static final int ResultCode_fail= 2;
	
	public static final String EXTRA_TOKEN = "com.ixreria.dbauth.token";
	
	private WebView mWebView;
	private ProgressBar pb_refresh;

	/**
	 * Static so a caller can register it before starting this activity; reset to null in
	 * onDestroy.
	 */
	public static ShareActivity.DBAuthListener authListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sns_sina_auth);
		
		mWebView = (WebView) findViewById(R.id.wv_auth);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {finish();}
		});
		
		pb_refresh = (ProgressBar) findViewById(R.id.pb_refresh);

		WebSettings ws = mWebView.getSettings();
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		ws.setJavaScriptEnabled(true);
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// the callback URL carries the authorization code
						if (url.indexOf(Constant.DOUBAN_AUTH_CALL_BACK_URL) >= 0) {
							Uri uri = Uri.parse(url);
							String code = uri.getQueryParameter("code");
							// A missing or empty code is reported as failure, which also finishes
							// the activity.
							if (code == null || code.equals("")) {
								authComplete(null);
							}
							else {
								Log.d(TAG, "auth code received");
								DouBan.getDBAccessToken(DBAuthActivity.this, code);
							}
						} else {
							// Non-callback URLs load in this WebView. Returning true stops default
							// handling. The spinner stays until onPageFinished hides it.
							view.loadUrl(url);
							pb_refresh.setVisibility(View.VISIBLE);
						}
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						pb_refresh.setVisibility(View.GONE);
					}
				});
		
		mWebView.loadUrl(DouBan.getAuthUrl());
		pb_refresh.setVisibility(View.VISIBLE);
	}

	@Override
	public void authComplete(DBAccessToken accessToken) {
		// In both branches the listener is notified before setResult and finish.
		if (accessToken == null) {
			CustomToast.makeText(this, "授权失败",Toast.LENGTH_SHORT).show();
			if (authListener != null) {
				authListener.onFail();
			}
			
			this.setResult(ResultCode_fail, null);
			finish();
		} else {
			Intent data = new Intent();
			// putExtra needs DBAccessToken to be Serializable or Parcelable for this call to
			// compile.
			data.putExtra(EXTRA_TOKEN, accessToken);

			if (authListener != null) {
				authListener.onSuc(accessToken);
			}
			
			this.setResult(ResultCode_suc, data);
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cleared after super.onDestroy so a later launch with no new listener gets no stale
		// callback.
		authListener = null;
	}
}
