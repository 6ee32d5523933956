/*
 * Runs RenRen authorization inside a WebView. onCreate loads RenRen.getAuthUrl(), and the
 * WebViewClient keeps every navigation inside the view. When a URL containing
 * Constant.RENREN_CALL_BACK_URL appears, the client reads its code parameter and passes it to
 * RenRen.getRRAccessToken with this activity as the AuthListener. The token exchange then reports
 * back through authComplete, which opens RRShareActivity with the token or shows a failure toast;
 * it finishes this screen either way.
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
import com.cybelix.model.sns.RRAccessToken;
import com.cybelix.services.sns.RenRen;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

public class RRAuthActivity extends BaseActivity implements RenRen.AuthListener {

    private final static String TAG ="=====RRAuthActivity=====";
    private ImageButton btn_back;
    private WebView mWebView;
    private ProgressBar pb_refresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the title
        // feature is requested after the content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the sns_sina_auth layout shared with the other auth screens, so it must contain
        // wv_auth, btn_back and pb_refresh.
        setContentView(R.layout.sns_sina_auth);

        mWebView = (WebView) findViewById(R.id.wv_auth);

        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pb_refresh  = (ProgressBar)findViewById(R.id.pb_refresh);

        WebSettings ws = mWebView.getSettings();
        mWebView.setVerticalScrollBarEnabled(true); // 设置垂直滚动条
        mWebView.requestFocus();// 获取焦点，响应触屏事件
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        ws.setJavaScriptEnabled(true);// 设置支持javascript脚本

        // Clearing the cache and history makes each visit fetch the authorization page again
        // instead of showing a stored copy.
        mWebView.clearCache(true);
        mWebView.clearHistory();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The match is a substring test, so the callback address may appear anywhere in
                // the URL. For example, a callback ending in "?code=abc" yields code "abc". A
                // missing or empty code goes straight to authComplete(null), which means a toast
                // and finish.
                if (url.indexOf(Constant.RENREN_CALL_BACK_URL) >= 0) {
                    // url包含授权回调页地址，此时url携带了授权参数
                    Uri uri = Uri.parse(url);
                    String code = uri.getQueryParameter("code");// 获取参数code
                    if (code != null && !code.equals("")) {
                        Log.d(TAG, "code received");
                        RenRen.getRRAccessToken(RRAuthActivity.this, code);// 获取Access Token
                    } else {
                        authComplete(null);
                    }
                    // Returning true keeps the WebView from loading the callback page itself.
                    return true;
                } else {
                    // Every other URL is loaded into the same view by hand, with the spinner shown
                    // until onPageFinished hides it.
                    view.loadUrl(url);
                    pb_refresh.setVisibility(View.VISIBLE); // 网页加载出来之前一直显示
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb_refresh.setVisibility(View.GONE);
            }

        });
        // The spinner is set here because a loadUrl made from code does not pass through
        // shouldOverrideUrlLoading.
        mWebView.loadUrl(RenRen.getAuthUrl()); // 加载授权页面
        pb_refresh.setVisibility(View.VISIBLE); // 网页加载出来之前一直显示
    }

    @Override
    public void authComplete(RRAccessToken sat) {
        if (sat == null) {
            CustomToast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Intent intent = new Intent(this, RRShareActivity.class);
            intent.putExtra(RRShareActivity.EXTRA_TOKEN, sat);
            startActivity(intent);
            finish();
        }
    }

}
