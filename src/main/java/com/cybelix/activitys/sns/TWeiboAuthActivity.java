/*
 * Runs an in-app web authorization and turns its redirect into an access token. onCreate sets up a
 * WebView client that watches every navigation. A URL containing the callback address yields code,
 * openid and openkey, which go to TWeibo.getTWeiboAccessToken. Any other URL loads inside the same
 * view, with a progress bar shown until the page finishes. The token request reports back through
 * authComplete, which shows a failure toast or starts TWeiboShareActivity with the token; both
 * paths close this screen.
 */
package com.cybelix.activitys.sns;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.sns.TWeiboAccessToken;
import com.cybelix.services.sns.TWeibo;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

public class TWeiboAuthActivity extends BaseActivity implements TWeibo.AuthListener {
	private final static String TAG = "=====TWeiboAuthActivity=====";

	private WebView mWebView;
	private ImageButton btn_back;
	private ProgressBar pb_refresh;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.sns_sina_auth);
		mWebView = (WebView) findViewById(R.id.wv_auth);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        TWeiboAuthActivity.this.finish();
			}
		});
		
		pb_refresh = (ProgressBar) findViewById(R.id.pb_refresh);

		WebSettings ws = mWebView.getSettings();
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		ws.setJavaScriptEnabled(true);
		// Clearing the cache and history before the first load keeps cached pages and back
		// navigation from earlier sessions out of this one.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		/**
		 * 在本WebView中加载页面，并拦截授权回调地址
		 */
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				/**
				 * 回调地址中带有code时，用code换取accesstoken
				 */
				if (url.indexOf(Constant.TWEIBO_AUTH_CALL_BACK_URL) >= 0) {
					Uri uri = Uri.parse(url);
					String code = uri.getQueryParameter("code");
					if (code != null && !code.equals("")) {
						// openid and openkey are null when absent from the query. They are stored
						// on the token object, which is then passed to the code exchange.
						String openid = uri.getQueryParameter("openid");
						String openkey = uri.getQueryParameter("openkey");
						TWeiboAccessToken at = new TWeiboAccessToken();
						at.setOpenid(openid);
						at.setOpenkey(openkey);
						Log.d(TAG, "code received");
						TWeibo.getTWeiboAccessToken(TWeiboAuthActivity.this, code, at);
					}
				} else {
					view.loadUrl(url);// 在你自己的webView中打开
					pb_refresh.setVisibility(View.VISIBLE);
				}
				// Returning true for every URL keeps all navigation under this client, so the
				// callback page itself is never loaded.
				return true;
			}

			// 页面加载完
			public void onPageFinished(WebView view, String url) {
				pb_refresh.setVisibility(View.GONE);
			}
		});
		// 加载授权页面
		mWebView.loadUrl(TWeibo.getAuthUrl());
		pb_refresh.setVisibility(View.VISIBLE);
	}

	@Override
	public void authComplete(TWeiboAccessToken at) {
		// A null token means the code exchange did not produce a result.
		if (at == null) {//授权失败，返回结果错误
			CustomToast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			//授权成功，跳到分享页面
			Intent intent = new Intent(this, TWeiboShareActivity.class);
			// The token goes out under TWeiboShareActivity.EXTRA_TOKEN, which that activity reads
			// in its onCreate.
			intent.putExtra(TWeiboShareActivity.EXTRA_TOKEN, at);
			startActivity(intent);
			finish();
		}
	}
}
