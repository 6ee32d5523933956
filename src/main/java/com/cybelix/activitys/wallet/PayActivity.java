/*
 * Opens a payment web page for the top-up amount passed in the intent. The amount and the user's
 * name are posted as form data to a URL built from resources, with the test or the live base
 * chosen by MyApp.isTestApp(). Links open inside the same WebView under a progress bar. Back moves
 * through the web history first and then asks before leaving. Pause and resume are forwarded to
 * the WebView by reflection, and onDestroy destroys it.
 */
package com.cybelix.activitys.wallet;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;
import com.ixreria.application.MyApp;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.lang.reflect.Method;

import org.apache.http.util.EncodingUtils;

public class PayActivity extends BaseActivity
{
    /**
     * Carries the amount as a long; when it is absent, getLongExtra returns -1 and the activity
     * closes.
     */
    public static final String EXTRA_MONEY = "com.mb.tb.pay_money";
    private static final String TAG = "=====PayActivity=====";

    public long money;
    private WebView mWebView;
    private ProgressBar pb_refresh;

    /**
     * Set only after the WebView's onPause call succeeded, so onResume resumes the WebView only
     * after a matching pause.
     */
    private boolean isOnPause = false;
    
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pay);
        money = getIntent().getLongExtra(EXTRA_MONEY,-1);
        // On -1 none of the setup runs and mWebView stays null, which onPause, onResume and
        // onDestroy check for.
        if(money==-1){
        	CustomToast.makeText(this, "充值金额出现异常", Toast.LENGTH_SHORT).show();
        	finish();
        }else{
	        pb_refresh = (ProgressBar) findViewById(R.id.pb_refresh);
	        findViewById(R.id.btn_back).setOnClickListener(new android.view.View.OnClickListener(){
				public void onClick(View v) {
					alertExit();
				}});
	        mWebView = (WebView) findViewById(R.id.wv_pay);
	        /* 获取设置 */
	        WebSettings webSettings = mWebView.getSettings();
	        /* 设置显示垂直滚动条 */
	        mWebView.setVerticalScrollBarEnabled(true);
	        /* 获取焦点 */
	        mWebView.requestFocus();
	        /* 滚动条风格，为0就是不给滚动留出空间，滚动条贴近网页的内容 */
	        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	        /* 设置JavaScript可用 */
	        webSettings.setJavaScriptEnabled(true);
	        mWebView.clearCache(true);
	        // With history cleared, the posted page is the first history entry, so back on it
	        // leads to the exit prompt.
	        mWebView.clearHistory();
	        /* 重写当点击Url时调用的方法，覆盖webview默认通过第三方或者是系统浏览器打开网页的行为，让网页让webview自己打开 */
	        mWebView.setWebViewClient(new WebViewClient(){
				// Loading the URL here and returning true keeps navigation in this WebView; the
				// bar stays visible until onPageFinished hides it.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					/* 如果有网页就打开 */
					view.loadUrl(url);
					/* 实现进度条 */
					pb_refresh.setVisibility(View.VISIBLE);
					return true;
				}
				public void onPageFinished(WebView view, String url) {
					pb_refresh.setVisibility(View.GONE);
				}});
	        /* 开始发送请求 */
	        String postData = String.format("pamount=%d&uname=%s", 
	        		money,Uri.encode(ConnectionService.myInfo().getName()));
	        String wallet_url;
	        if (MyApp.isTestApp()) {
	        	wallet_url =MyApp.getInstance().getString(R.string.wallet_url_test);
			} else {
				wallet_url =MyApp.getInstance().getString(R.string.wallet_url);
			}
	        // The wallet_pay_url resource is a template whose placeholder takes the chosen base
	        // URL.
	        String urlDef = String.format(
	        		MyApp.getInstance().getResources().getString(R.string.wallet_pay_url),
	        		wallet_url);
	        // postUrl sends the bytes as the POST body, and the bar is shown until the first page
	        // finishes.
	        mWebView.postUrl(urlDef,EncodingUtils.getBytes(postData, "base64"));
	        pb_refresh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        /* 如果按下返回键，能后退就后退网页，否则询问是否离开 */
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            if (mWebView.canGoBack())
            {
                mWebView.goBack();
            }
            else
            {
                alertExit();
            }
            // Back is always consumed here, so it never closes the screen directly; only the
            // dialog's confirm button calls finish().
            return true;
        }
        /* 如果不是返回键就不理 */
        return super.onKeyDown(keyCode, event);
    }
    
	private void alertExit(){
		CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
		aBuilder.setTitle("充值");
		aBuilder.setMessage("您确定离开充值界面吗？");
		aBuilder.setPositiveButton("确定", new OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}});
		// A null listener means cancel just dismisses the dialog.
		aBuilder.setNegativeButton("取消", null);
		aBuilder.create().show();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        try {
            if (isOnPause) {
                if (mWebView != null) {
                    // WebView's onResume and onPause are looked up by name at runtime; any
                    // exception is printed and ignored, and a failed pause leaves isOnPause false.
                    Method method = mWebView.getClass().getMethod("onResume");
                    method.invoke(mWebView, (Object[]) null); 
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	@Override
    public void onPause() {
        super.onPause();
        try {
            if (mWebView != null) {
                Method method = mWebView.getClass().getMethod("onPause");
                method.invoke(mWebView, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after super.onDestroy(), and the field is cleared so later null
		// checks see no view.
		if (mWebView != null) {
			mWebView.destroy();
		}
		mWebView = null;
	}
}
