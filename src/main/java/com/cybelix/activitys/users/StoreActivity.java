/*
 * Shows the store web page in an embedded WebView with JavaScript on and the cache and history
 * cleared at start. Links stay inside the WebView: order-page links on the store's own host open
 * with a POST carrying the signed-in user's number and password, and all others load plainly. A
 * progress bar shows from each load until the page finishes, and back steps through web history
 * before asking to leave.
 */
package com.cybelix.activitys.users;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;
import com.ixreria.application.MyApp;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import org.apache.http.util.EncodingUtils;

public class StoreActivity extends BaseActivity {

	private ProgressBar pb_refresh;
	private WebView mWebView;
	/**
	 * Read once when the class loads, through the MyApp singleton, so that instance must exist
	 * before StoreActivity is first used.
	 */
	private final static String urlDef = MyApp.getInstance().getResources()
			.getString(R.string.store_url);
	/**
	 * Filled with the user's number (%d) and password (%s) for order-page POSTs.
	 */
	private static final String postData = "USER=%d&PWD=%s";
	private final static String TAG = "=====StoreActivity=====";
	public static final String EXTRA_URL = "com.mb.tb.webUrl";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store);

		pb_refresh = (ProgressBar) findViewById(R.id.pb_refresh);
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertExit();
					}
				});

		mWebView = (WebView) findViewById(R.id.wv_store);
		WebSettings ws = mWebView.getSettings();
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.requestFocus();
		// 设置滚动条样式
		mWebView.setScrollBarStyle(0);
		ws.setJavaScriptEnabled(true);
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			// 设置不用系统浏览器打开,直接显示在当前Webview
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// indexOf > 0 requires the order path to appear after the start of the URL. The
				// host check limits the credential POST to URLs whose host equals the store URL's
				// host, ignoring case.
				if (url.indexOf("/mobile/orderdis") > 0 && isStoreHost(url))
					view.postUrl(url,
							EncodingUtils.getBytes(String.format(postData,
									ConnectionService.myInfo().getPengNum(),
									ConnectionService.myInfo().getPassword()), "BASE64"));
				else
					view.loadUrl(url);

				// Returning true tells the WebView this load was handled here; the spinner is
				// hidden again in onPageFinished.
				pb_refresh.setVisibility(View.VISIBLE);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pb_refresh.setVisibility(View.GONE);
			}
		});
		mWebView.loadUrl(urlDef);
		pb_refresh.setVisibility(View.VISIBLE);
	}

	private static boolean isStoreHost(String url) {
		// getHost is null for URLs without an authority, which makes the check return false.
		String host = Uri.parse(url).getHost();
		String storeHost = Uri.parse(urlDef).getHost();
		return host != null && host.equalsIgnoreCase(storeHost);
	}

	private void alertExit() {
		CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
		aBuilder.setTitle("商城");
		aBuilder.setMessage("您确定离开商城界面吗？");
		aBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();

					}
				});
		aBuilder.setNegativeButton("取消", null);
		CustomAlertDialog dia = aBuilder.create();
		dia.show();
	}

	@Override
	// 设置回退,覆盖默认的后退
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through web history first and asks for confirmation only when there is none;
		// the key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack())
				mWebView.goBack();
			else
				alertExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
		mWebView.destroy();
		super.onDestroy();
	}

}
