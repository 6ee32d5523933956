/*
 * Runs Sina Weibo authorization inside a WebView. onCreate loads SinaWeibo.getAuthUrl(), and the
 * WebViewClient keeps every navigation inside the view. On a URL containing
 * Constant.SINA_AUTH_CALL_BACK_URL, a non-empty code parameter is passed to
 * SinaWeibo.getSinaAccessToken with this activity as the AuthListener. authComplete then opens
 * SinaShareActivity with the token or shows a failure toast, finishing either way.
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
import com.cybelix.model.sns.SinaAccessToken;
import com.cybelix.services.sns.SinaWeibo;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

public class SinaAuthActivity extends BaseActivity implements SinaWeibo.AuthListener {

    private final static String TAG ="=====SinaAuthActivity=====";
    private ImageButton btn_back;
    private WebView mWebView;
    private ProgressBar pb_refresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, or requesting the window feature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses the same layout as the other auth screens: wv_auth, btn_back and pb_refresh must be
        // present.
        setContentView(R.layout.sns_sina_auth);

        mWebView = (WebView) findViewById(R.id.wv_auth);
        pb_refresh  = (ProgressBar)findViewById(R.id.pb_refresh);

        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings ws = mWebView.getSettings();
        mWebView.setVerticalScrollBarEnabled(true); // 设置垂直滚动条
        mWebView.requestFocus();// 获取焦点，响应触屏事件
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        ws.setJavaScriptEnabled(true);// 设置支持javascript脚本

        // Each visit fetches the authorization page again rather than showing a cached copy.
        mWebView.clearCache(true);
        mWebView.clearHistory();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a substring match on the callback address. When the callback has no code
                // or an empty one, nothing is called: no toast and no finish, and the last page
                // stays on screen.
                if (url.indexOf(Constant.SINA_AUTH_CALL_BACK_URL) >= 0) {
                    // url包含授权回调页地址，此时url携带了授权参数
                    Uri uri = Uri.parse(url);
                    String code = uri.getQueryParameter("code");// 获取参数code
                    if (code != null && !code.equals("")) {
                        Log.d(TAG, "code received");
                        SinaWeibo.getSinaAccessToken(SinaAuthActivity.this, code);// 获取Access Token
                    }
                } else {
                    view.loadUrl(url);
                    pb_refresh.setVisibility(View.VISIBLE); // 网页加载出来之前一直显示
                }
                // Both branches return true, so the WebView never navigates on its own and the
                // callback page is never loaded.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pb_refresh.setVisibility(View.GONE);
            }
        });
        // The spinner is set by hand because a loadUrl from code does not pass through
        // shouldOverrideUrlLoading.
        mWebView.loadUrl(SinaWeibo.getAuthUrl()); // 加载授权页面
        pb_refresh.setVisibility(View.VISIBLE); // 网页加载出来之前一直显示
    }

    @Override
    public void authComplete(SinaAccessToken values) {
        if (values == null) {
            CustomToast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Intent intent = new Intent(this, SinaShareActivity.class);
            intent.putExtra(SinaShareActivity.EXTRA_TOKEN, values);
            startActivity(intent);
            finish();
        }
    }

}
