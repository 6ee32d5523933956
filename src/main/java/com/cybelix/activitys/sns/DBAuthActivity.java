/*
 * Runs the Douban OAuth sign-in inside a WebView. It loads the authorize page and checks each
 * navigation for the callback address. When it finds that address, it takes the "code" query
 * parameter and passes it to DouBan.getDBAccessToken. The outcome comes back through authComplete,
 * the AuthListener method. With a token it opens DBShareActivity; with null it shows a failure
 * toast; in both cases this activity finishes.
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
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.services.sns.DouBan;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

public class DBAuthActivity extends BaseActivity implements DouBan.AuthListener{
	private ImageButton btn_back;
	private WebView mWebView;
	private ProgressBar pb_refresh;
	
	private static final String TAG = "=====DBAuthActivity=====";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sns_sina_auth);
		mWebView = (WebView)this.findViewById(R.id.wv_auth);
		btn_back = (ImageButton)this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DBAuthActivity.this.finish();
			}
		});
		pb_refresh = (ProgressBar)this.findViewById(R.id.pb_refresh);
		WebSettings ws = mWebView.getSettings();
		mWebView.setVerticalScrollBarEnabled(true);
		/*
		 * 设置当前对象能被点击获得焦点
		 * 键盘可以操作WEBVIEW中的超链接
		 */
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		ws.setJavaScriptEnabled(true);
		// Clearing the cache and history before the first load makes the authorize page load fresh
		// instead of from a stored copy.
		mWebView.clearCache(true);  
		mWebView.clearHistory(); 
		mWebView.setWebViewClient(new WebViewClient(){
//			shouldOverrideUrlLoading	覆写该方法后，url地址均在当前webview中打开
			//该方法在url发生变化时调用，针对本应用，则只有授权跳转有效
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A URL that contains the callback address is never loaded; it is only parsed for
				// the authorization code, which ends the flow here.
				if (url.indexOf(Constant.DOUBAN_AUTH_CALL_BACK_URL) >=0){
					Uri uri = Uri.parse(url);
					String code = uri.getQueryParameter("code");
					// A missing or empty code is treated as a failed authorization and goes
					// straight to authComplete(null).
					if (code == null || code.equals("")){
						DBAuthActivity.this.authComplete(null);
					}else {
						Log.d(TAG, String.format("code=[%s]", code));
						// This activity is passed in as the AuthListener, so authComplete is where
						// the token exchange reports back.
						DouBan.getDBAccessToken(DBAuthActivity.this,code);
					}
				} else {
					// Every other URL stays in this same WebView, and the spinner shows until
					// onPageFinished hides it.
					view.loadUrl(url);
					pb_refresh.setVisibility(View.VISIBLE);
				}
				return true; 
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				//当页面加载完成后，去掉刷新进度圈
				pb_refresh.setVisibility(View.GONE);
				
			}
			
		});
		mWebView.loadUrl(DouBan.getAuthUrl());
		pb_refresh.setVisibility(View.VISIBLE);
	}
	@Override
	public void authComplete(DBAccessToken sat) {
		if (sat == null){
			CustomToast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
			this.finish();
		}else {
			Intent intent = new Intent(this,DBShareActivity.class);
			// The token travels as a Serializable extra under EXTRA_TOKEN, which DBShareActivity
			// reads back with getSerializableExtra.
			intent.putExtra(DBShareActivity.EXTRA_TOKEN, sat);
			startActivity(intent);
			this.finish();
		}
	}
}
