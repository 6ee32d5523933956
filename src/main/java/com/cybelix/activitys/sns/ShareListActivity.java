/*
 * Shows the list of share targets. Back closes the screen, the Sina entry opens SinaAuthActivity,
 * and the QQ Zone entry shares directly through the Tencent SDK instance created in onCreate.
 * share fills a Bundle with title, target URL, summary and app name from Constant and hands it to
 * mTencent.shareToQQ with the single BaseUiListener, which turns the SDK result into a success or
 * failure toast. onActivityResult forwards results to mTencent so those callbacks can arrive.
 * login builds a new instance and, when no session is valid, logs in and then shares.
 */
package com.cybelix.activitys.sns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import org.json.JSONObject;

public class ShareListActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "=====ShareListActivity=====";

    private Context context;
    /**
     * Created once per activity and reused for every share started here.
     */
    private BaseUiListener uil = new BaseUiListener();
    private Tencent mTencent;
    private ImageButton btn_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_share_list);
        context = getApplicationContext();

        // mTencent must exist before the QQ Zone click, since share calls it without a check.
        mTencent = Tencent.createInstance(Constant.TENCENT_CONNECT_APP_ID, context);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.ll_share_sina).setOnClickListener(this);
        findViewById(R.id.ll_share_qq_zone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for every branch that does not navigate; only the Sina entry sets it.
        Intent intent = null;
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.ll_share_sina:
            intent = new Intent(this, SinaAuthActivity.class);
            break;
        // Shares right away without a login step; the outcome comes back through uil.
        case R.id.ll_share_qq_zone:
            share();
            intent = null;
            break;

        default:
            break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Replaces mTencent with a fresh instance. If the session is already valid, nothing else
     * happens: no login and no share. On login, a JSONObject response is logged and followed by
     * share, any other response type is ignored, an error gives a failure toast, and a cancel is
     * silent.
     */
    private void login() {
        mTencent = Tencent.createInstance(Constant.TENCENT_CONNECT_APP_ID, getApplicationContext());
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    JSONObject jo = null;
                    if (response instanceof JSONObject) {
                        jo = (JSONObject) response;
                    }
                    if (jo != null) {
                        Log.d(TAG, "resp=[%s]", jo.toString());
                        share();
                    }
                }

                @Override
                public void onError(UiError e) {
                    Log.d(TAG, String.format("errorCode=[%d] msg=[%s] detail=[%s]", e.errorCode, e.errorMessage, e.errorDetail));
                    String desc = String.format("[%d %s %s]", e.errorCode, e.errorMessage, e.errorDetail);
                    CustomToast.makeText(context, String.format("发送失败,%s", desc), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    private void share() {
        Bundle bundle = new Bundle();
        // 标题
        bundle.putString("title", Constant.PROJECT_C_NAME);
        // 原文地址
        bundle.putString("targetUrl", Constant.SHARE_URL);
        // 摘要
        bundle.putString("summary", Constant.SHARE_CONTENT);
        // 应用名称
        bundle.putString("appName", Constant.PROJECT_C_NAME);
        //分享类型
        bundle.putInt("req_type", 1);
        // The SDK reports the outcome through onActivityResult below, which passes it on to uil.
        mTencent.shareToQQ(this, bundle, uil);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded before super so the SDK sees every result; the null check skips forwarding
        // when no instance exists.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onComplete acts only on JSONObject responses and drops any other type silently. doComplete
     * is a protected hook, which here shows the success toast.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            JSONObject jo = null;
            if (response instanceof JSONObject) {
                jo = (JSONObject) response;
            }
            if (jo != null) {
                Log.d(TAG, "resp=[%s]", jo.toString());
                doComplete(jo);
            }
        }

        protected void doComplete(JSONObject values) {
            CustomToast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            Log.d(TAG, String.format("errorCode=[%d] msg=[%s] detail=[%s]", e.errorCode, e.errorMessage, e.errorDetail));
            // For example, code 100, message m and detail d give "[100 m d]" after the failure
            // prefix.
            String desc = String.format("[%d %s %s]", e.errorCode, e.errorMessage, e.errorDetail);
            CustomToast.makeText(context, String.format("发送失败,%s", desc), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {

        }
    }
}
