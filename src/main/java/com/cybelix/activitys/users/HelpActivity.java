/*
 * Displays the help page whose address comes from the help_url string resource in a WebView with
 * JavaScript enabled, after clearing its cache and history. A progress bar is shown while the page
 * loads and hidden once onPageFinished fires; the back button closes the screen.
 */
package com.cybelix.activitys.users;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.ixreria.application.MyApp;

/**
 * 
 * @ ClassName HelpActivity
 * 
 * @ Description 帮助视图
 * 
 */
public class HelpActivity extends BaseActivity {

    private static final String TAG = "=====HelpActivity=====";

    /**
     * Read when the class is first initialised, through MyApp's instance, so the application
     * object must already exist.
     */
    private static final String urlDef = MyApp.getInstance().getResources().getString(R.string.help_url);

    private WebView mWebView;

    private ProgressBar pb_refresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        mWebView = (WebView) findViewById(R.id.wv_help);
        pb_refresh = (ProgressBar) findViewById(R.id.pb_refresh);

        findViewById(R.id.btn_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        WebSettings ws = mWebView.getSettings();
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.requestFocus();
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        ws.setJavaScriptEnabled(true);
        mWebView.clearCache(true);
        mWebView.clearHistory();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pb_refresh.setVisibility(View.GONE);
            }
        });

        mWebView.loadUrl(urlDef);
        // loadUrl returns before loading ends, so showing the bar after the call still comes
        // before the hiding in onPageFinished.
        pb_refresh.setVisibility(View.VISIBLE);
    }
}
