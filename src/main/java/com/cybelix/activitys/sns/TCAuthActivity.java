/*
 * Runs Tencent Connect authorization in a WebView, bound to a random state value. onCreate loads
 * TencentConnect.getAuthUrl(state), and the WebViewClient keeps all navigation inside the view. On
 * a URL containing Constant.TENCENT_CONNECT_CALL_BACK_URL, it checks ret and state before passing
 * the code to TencentConnect.getAuth with this activity as the AuthListener. authComplete then
 * forwards the token to TCShareActivity or shows a failure toast, finishing either way.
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
import com.cybelix.model.sns.TCAccessToken;
import com.cybelix.services.sns.TencentConnect;
import com.ixreria.util.widget.CustomToast;

import java.util.UUID;

public class TCAuthActivity extends BaseActivity implements TencentConnect.AuthListener {

    private final static String TAG ="=====TCAuthActivity=====";
    private WebView mWebView;
    private ImageButton btn_back;
    private ProgressBar pb_refresh;
    /** sent with this screen's authorization request; only a callback bringing it back is taken */
    private final String state = UUID.randomUUID().toString();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Shares the auth layout with the other auth screens, so wv_auth, btn_back and pb_refresh
        // must exist.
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

        // Each visit reloads the authorization page rather than a cached copy.
        mWebView.clearCache(true);
        mWebView.clearHistory();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.indexOf(Constant.TENCENT_CONNECT_CALL_BACK_URL) >= 0) {
                    // Every '#' is deleted so parameters written after it are read as query
                    // parameters. The URL must still carry a '?' before them:
                    // ".../cb?#ret=0&code=c" becomes ".../cb?ret=0&code=c".
                    Uri uri = Uri.parse(url.replace("#", ""));
                    String ret = uri.getQueryParameter("ret");// 获取参数ret
                    // Only ret "0" with this request's state counts as success. Any other value, or
                    // none at all, goes to the toast and closes the screen.
                    if (ret != null && ret.equals("0") && state.equals(uri.getQueryParameter("state"))) {
                        String code = uri.getQueryParameter("code");// 获取参数code
                        // The code is passed as read; getAuth answers through authComplete.
                        TencentConnect.getAuth(code, TCAuthActivity.this);
                    } else {
                        // When ret is missing, string concatenation shows it as "null" in the
                        // toast.
                        CustomToast.makeText(TCAuthActivity.this, "信息获取失败，请重试！错误码[" + ret + "]", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    // Other URLs load in the same view, with the spinner shown until
                    // onPageFinished.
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
        // A recreated activity gets a new state and reloads the page here with it, so the sent
        // value and the checked value always match.
        mWebView.loadUrl(TencentConnect.getAuthUrl(state)); // 加载授权页面
        pb_refresh.setVisibility(View.VISIBLE); // 网页加载出来之前一直显示
    }

    @Override
    public void authComplete(TCAccessToken at) {
        if (at == null) {
            CustomToast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Intent intent = new Intent(this, TCShareActivity.class);
            // This literal matches the EXTRA_TOKEN strings of the share screens, so
            // TCShareActivity must read the same key.
            intent.putExtra("com.cybelix.extra.token", at);
            startActivity(intent);
            finish();
        }
    }

}
