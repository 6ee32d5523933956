/*
 * Runs the QQ OAuth authorization in a WebView and hands the result to QQCallbackActivity.
 * onCreate builds the authorize URL from the app id, the URL-encoded callback URL and a random
 * state, then loads it. The WebViewClient loads every other URL in the same view, with a progress
 * bar that stays visible until the page finishes. A URL containing the callback URL starts
 * QQCallbackActivity with the bind flag, adds the callback Uri only if its state matches, and then
 * finishes this screen. The Back key steps through WebView history first and asks for confirmation
 * once there is none left.
 */
package com.cybelix.activitys.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.ixreria.util.Log;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.net.URLEncoder;
import java.util.UUID;

public class QQLoginActivity extends BaseActivity {
	private static final String TAG = "=====QQLoginActivity=====";
    /**
     * Read in onCreate and forwarded unchanged to QQCallbackActivity under the same key.
     */
    public static final String EXTRA_IS_BIND = "com.tytz.qq.isBind";
    
	private WebView mWebView;
	private ProgressBar pb_refresh;
	
	private static final String urlDef = "https://openmobile.qq.com/oauth2.0/m_authorize?%s";
    /**
     * The client id is joined in when the class loads; the first %s takes the encoded redirect URI
     * and the second takes the state.
     */
    private static final String paramsDef = "response_type=code&client_id=" + Constant.TENCENT_CONNECT_APP_ID + "&scope=all&redirect_uri=%s" + "&state=%s";
    private static final String SCOPE = "all";
    
    /**
     * Matched as a substring of each URL the WebView navigates to, so it marks the callback.
     */
    public static final String rUrl = Constant.TENCENT_CONNECT_CALL_BACK_URL;
    
    private boolean isBind;
    /** sent with this screen's authorization request; only a callback bringing it back passes its code on */
    private final String state = UUID.randomUUID().toString();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_qq_auth);
        
        // Defaults to false, which means login rather than bind when the extra is absent.
        isBind = getIntent().getBooleanExtra(EXTRA_IS_BIND, false);
        
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        if (isBind) {
        	tvTitle.setText(getResources().getString(R.string.qq_bind));
        } else {
        	tvTitle.setText(getResources().getString(R.string.qq_login));
        }
		pb_refresh = (ProgressBar) findViewById(R.id.pb_refresh);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertExit();
			}
		});
		
		// The callback URL is encoded because it sits as a value inside the authorize URL's query
		// string.
		String eUrl = URLEncoder.encode(rUrl);
        Log.d(TAG, "eUrl=%s", eUrl);
        
        // paramsDef is filled first and then placed after the "?" of urlDef, giving
        // ...m_authorize?response_type=code&client_id=<id>&scope=all&redirect_uri=<encoded>&state=<uuid>.
        String urlStr = String.format(urlDef, String.format(paramsDef, eUrl, state));

		mWebView = (WebView) findViewById(R.id.wv_pay);
		WebSettings ws = mWebView.getSettings();
		mWebView.setVerticalScrollBarEnabled(true);

		mWebView.requestFocus();
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		ws.setJavaScriptEnabled(true);

	
		// Cleared before the first load, so the authorize page is the bottom of the history that
		// onKeyDown walks back through.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		//设置webview客户端
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// indexOf matches the callback URL anywhere in the URL, so the callback address
				// followed by ?code=...&state=... is caught.
				if (url.indexOf(rUrl) >= 0) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(QQLoginActivity.this, QQCallbackActivity.class);
					intent.putExtra(EXTRA_IS_BIND, isBind);
                    // Without this request's state the callback goes on without its code, so the login fails.
                    if (state.equals(uri.getQueryParameter("state"))) {
                        intent.putExtra("com.cybelix.qq.authUri", uri);
                    }
                    startActivity(intent);
                    // Loading stops and the screen finishes, so the callback page never shows here
                    // and Back does not return to it.
                    mWebView.stopLoading();
                    finish();
				} else {
					// Other URLs are loaded here rather than handed to an outside browser, and the
					// bar is hidden again in onPageFinished.
					view.loadUrl(url);
					pb_refresh.setVisibility(View.VISIBLE);
				}
				// Returning true marks both branches as handled by this client.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pb_refresh.setVisibility(View.GONE);
			}
		});
	
		mWebView.loadUrl(urlStr);
        pb_refresh.setVisibility(View.VISIBLE);
    }

		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
			// The Back key is consumed in both branches; any other key goes to the superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					alertExit();
				}
				return true;
			}

		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Only the confirm button closes the screen; the cancel button has no listener, so the WebView
     * stays.
     */
    private void alertExit() {
		CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
		aBuilder.setTitle("QQ登录");
		aBuilder.setMessage("您确定离开QQ登录界面吗？");
		aBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	finish();
                    }
                });
		aBuilder.setNegativeButton("取消", null);
		aBuilder.create().show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed before the superclass teardown.
		mWebView.destroy();
		super.onDestroy();
	}
}
