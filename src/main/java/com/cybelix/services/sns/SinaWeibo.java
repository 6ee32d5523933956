/*
 * Builds the Sina Weibo authorization link, exchanges the code from the callback for a token and
 * posts a text weibo. The urls are fixed at class load from a string resource and the app's main
 * http url, so MyApp needs an instance by then. getSinaAccessToken hands the whole JSON reply to
 * SinaAccessToken, logs its uid and saves it before the listener gets it. sendText then uses that
 * token's access string.
 */
package com.cybelix.services.sns;

import android.os.AsyncTask;

import com.pengim.R;
import com.cybelix.constant.Constant;
import com.cybelix.constant.SNSConstant;
import com.cybelix.model.sns.SinaAccessToken;
import com.cybelix.services.HttpService;
import com.ixreria.application.MyApp;
import com.ixreria.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers for the Sina Weibo OAuth 2.0 login and for posting a status. Network work runs in
 * AsyncTasks, whose listeners are called on the UI thread.
 */
public class SinaWeibo {
    private static final String TAG = "=====" + SinaWeibo.class.getSimpleName() + "=====";

    /**
     * Names of the form fields sent to the token and update urls, and of the error fields read
     * from a failed reply.
     */
    public static final String S_CLIENT_ID      = "client_id";
    public static final String S_CLIENT_SECRET  = "client_secret";
    public static final String S_GRANT_TYPE     = "grant_type";
    public static final String S_CODE           = "code";
    public static final String S_REDIRECT_URI   = "redirect_uri";
    public static final String S_ACCESS_TOKEN   = "access_token";
    public static final String S_STATUS         = "status";
    public static final String S_ERROR_CODE     = "error_code";
    public static final String S_ERROR          = "error";

    /** 接口地址(R.string.sns_sina_api)，下列地址都以它开头 */
    private static final String api = String.format(MyApp.getInstance().getString(R.string.sns_sina_api),
            MyApp.getHttpMainUrl());

    /** 用户认证URL,OAuth2.0 */
    private static final String auth_url = api + "/oauth2/authorize?client_id=%s&response_type=code&redirect_uri=%s&scope=%s&display=mobile";

    /** 用code换取access token */
    private static final String access_token_url = api + "/oauth2/access_token";

    /** 发布一条微博 */
    private static final String update_url = api + "/2/statuses/update.json";

    /**
     * 生成新浪微博授权链接
     */
    public static String getAuthUrl() {
        // auth_url puts response_type before redirect_uri, but the %s order is still app key,
        // URL-encoded callback, scope.
        return String.format(auth_url, Constant.SINA_APP_KEY, URLEncoder.encode(Constant.SINA_AUTH_CALL_BACK_URL), SNSConstant.SINA_SCOPE);
    }

    /**
     * 用code取得access token，成功后保存
     */
    public static void getSinaAccessToken(final AuthListener listener, final String code) {
        new AsyncTask<Void, Void, SinaAccessToken>() {
            @Override
            protected SinaAccessToken doInBackground(Void... arg0) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(S_CLIENT_ID, Constant.SINA_APP_KEY);
                params.put(S_CLIENT_SECRET, Constant.SINA_APP_SECRET);
                params.put(S_GRANT_TYPE, "authorization_code");
                params.put(S_CODE, code);
                // The redirect_uri matches the callback used in getAuthUrl, here as a plain map
                // value.
                params.put(S_REDIRECT_URI, Constant.SINA_AUTH_CALL_BACK_URL);

                JSONObject jo = HttpService.getDataPost(access_token_url, params);
                // No reply, an error reply or a reply without a token all fail the login.
                if (jo == null || jo.optString(S_ACCESS_TOKEN).equals("")) {
                    return null;
                }
                // The constructor reads its fields from the full reply, whereas the Douban and
                // Renren helpers copy fields one by one.
                SinaAccessToken sat = new SinaAccessToken(jo);
                Log.d(TAG, "uid[%s]", sat.getUid());
                // Saved on the worker thread, so it is stored before authComplete runs on the UI
                // thread.
                SinaAccessToken.keep(sat);
                return sat;
            }

            @Override
            protected void onPostExecute(SinaAccessToken sat) {
                // sat is null when the exchange failed.
                listener.authComplete(sat);
            }
        }.execute();
    }

    /**
     * 用户认证入口
     */
    public static interface AuthListener {
        /**
         * 认证后回调方法
         *
         * @param sat 授权结果，失败时为null
         */
        public void authComplete(SinaAccessToken sat);
    }

    /**
     * 发布一条文字微博
     *
     * @param content 微博内容
     */
    public static void sendText(final String content, final String token, final ResponseListener listener) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... arg0) {
                Map<String, String> params = new HashMap<String, String>();
                // Token and text go as form fields; S_STATUS carries the weibo text.
                params.put(S_ACCESS_TOKEN, token);
                params.put(S_STATUS, content);
                return HttpService.getDataPost(update_url, params);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if (result == null) {
                    // "-1" marks a missing reply, since no server code exists then.
                    listener.onError("-1", "新浪微博没有返回数据");
                    return;
                }
                // An error reply carries error_code; a posted status carries its id.
                if (result.has(S_ERROR_CODE)) {
                    // A reply with error_code but no error text passes "" as the message.
                    listener.onError(result.optString(S_ERROR_CODE), result.optString(S_ERROR));
                } else {
                    listener.onSuccess(result);
                }
            }
        }.execute();
    }

    /**
     * 发送微博回应
     */
    public static interface ResponseListener {
        public void onSuccess(JSONObject response);
        public void onError(String errorCode, String error);
    }
}
