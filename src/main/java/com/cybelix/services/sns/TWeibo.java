/*
 * Builds the Tencent Weibo authorization link, exchanges the code from the callback for a token
 * and posts a text weibo. The urls are fixed at class load from a string resource and the app's
 * main http url, so MyApp needs an instance by then. Unlike the JSON-based helpers, the token
 * reply is a key=value form read into a map. The caller passes in a TWeiboAccessToken built from
 * the callback, which getTWeiboAccessToken completes, saves and returns. sendText needs both the
 * access string and the openid from that token.
 */
package com.cybelix.services.sns;

import android.os.AsyncTask;

import com.pengim.R;
import com.cybelix.constant.Constant;
import com.cybelix.constant.SNSConstant;
import com.cybelix.model.sns.TWeiboAccessToken;
import com.cybelix.services.HttpService;
import com.ixreria.application.MyApp;
import com.ixreria.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers for the Tencent Weibo OAuth 2.0 login and for posting a weibo. Network work runs
 * in AsyncTasks, whose listeners are called on the UI thread.
 */
public class TWeibo {
    private static final String TAG = "=====" + TWeibo.class.getSimpleName() + "=====";

    /**
     * Form field names for the token request and the post, plus the ret key read from a post
     * reply.
     */
    public static final String T_CLIENT_ID      = "client_id";
    public static final String T_CLIENT_SECRET  = "client_secret";
    public static final String T_GRANT_TYPE     = "grant_type";
    public static final String T_CODE           = "code";
    public static final String T_REDIRECT_URI   = "redirect_uri";
    public static final String T_ACCESS_TOKEN   = "access_token";
    public static final String T_EXPIRES_IN     = "expires_in";
    public static final String T_REFRESH_TOKEN  = "refresh_token";
    public static final String T_OPEN_ID        = "openid";
    public static final String T_COMSUMER_KEY   = "oauth_consumer_key";
    public static final String T_RET            = "ret";

    /** 接口地址(R.string.sns_tweibo_api)，下列地址都以它开头 */
    private static final String api = String.format(MyApp.getInstance().getString(R.string.sns_tweibo_api),
            MyApp.getHttpMainUrl());

    /** 用户认证URL,OAuth2.0 */
    private static final String auth_url = api + "/cgi-bin/oauth2/authorize?client_id=%s&response_type=code&redirect_uri=%s&scope=%s";

    /** 用code换取access token，返回 key=value&... 形式 */
    private static final String access_token_url = api + "/cgi-bin/oauth2/access_token";

    /** 发表一条微博 */
    private static final String add_url = api + "/api/t/add";

    /**
     * 生成腾讯微博授权链接
     */
    public static String getAuthUrl() {
        // Fills the app key, the URL-encoded callback and the scope into the slots of auth_url, in
        // that order.
        return String.format(auth_url, Constant.TWEIBO_APP_KEY, URLEncoder.encode(Constant.TWEIBO_AUTH_CALL_BACK_URL), SNSConstant.TWEIBO_SCOPE);
    }

    /**
     * 用code取得access token，成功后保存
     *
     * @param at 已带有回调地址中openid、openkey的令牌，成功时补全后返回
     */
    public static void getTWeiboAccessToken(final AuthListener listener, final String code, final TWeiboAccessToken at) {
        new AsyncTask<Void, Void, TWeiboAccessToken>() {
            @Override
            protected TWeiboAccessToken doInBackground(Void... arg0) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(T_CLIENT_ID, Constant.TWEIBO_APP_KEY);
                params.put(T_CLIENT_SECRET, Constant.TWEIBO_APP_SECRET);
                params.put(T_GRANT_TYPE, "authorization_code");
                params.put(T_CODE, code);
                params.put(T_REDIRECT_URI, Constant.TWEIBO_AUTH_CALL_BACK_URL);

                // getDataNoJson gives the form reply as a map; a missing key gives null from get,
                // hence the null check before equals.
                Map<String, String> rm = HttpService.getDataNoJson(access_token_url, params);
                if (rm == null || rm.get(T_ACCESS_TOKEN) == null || rm.get(T_ACCESS_TOKEN).equals("")) {
                    return null;
                }
                // The passed-in token is changed in place; if expires_in then fails, the caller's
                // object keeps these values but is neither saved nor returned.
                at.setAccess_token(rm.get(T_ACCESS_TOKEN));
                at.setRefresh_token(rm.get(T_REFRESH_TOKEN));
                // setExpires_in also derives expires_time, so a non-numeric value fails the login.
                try {
                    at.setExpires_in(rm.get(T_EXPIRES_IN));
                } catch (NumberFormatException e) {
                    Log.d(TAG, "EXPIRES_IN[%s]", rm.get(T_EXPIRES_IN));
                    return null;
                }
                // The reply repeats the openid; it is taken when the callback had none.
                if ((at.getOpenid() == null || at.getOpenid().equals("")) && rm.get(T_OPEN_ID) != null) {
                    at.setOpenid(rm.get(T_OPEN_ID));
                }
                // Saved on the worker thread, so it is stored before authComplete runs on the UI
                // thread.
                TWeiboAccessToken.keep(at);
                return at;
            }

            @Override
            protected void onPostExecute(TWeiboAccessToken result) {
                // result is null on every failure path above.
                listener.authComplete(result);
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
         * @param at 授权结果，失败时为null
         */
        public void authComplete(TWeiboAccessToken at);
    }

    /**
     * 发表一条文字微博
     *
     * @param content 微博内容
     */
    public static void sendText(final String content, final String token, final String openid, final ResponseListener listener) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... arg0) {
                Map<String, String> params = new HashMap<String, String>();
                // The post carries the app key, token and openid together with oauth_version,
                // scope, format and the text; format is json so the reply can be read by
                // getDataPost.
                params.put(T_COMSUMER_KEY, Constant.TWEIBO_APP_KEY);
                params.put(T_ACCESS_TOKEN, token);
                params.put(T_OPEN_ID, openid);
                params.put("oauth_version", "2.a");
                params.put("scope", SNSConstant.TWEIBO_SCOPE);
                params.put("format", "json");
                params.put("content", content);
                return HttpService.getDataPost(add_url, params);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if (result == null) {
                    // "-1" marks a missing reply, since no ret exists then.
                    listener.onError("-1", "腾讯微博没有返回数据");
                    return;
                }
                // ret 0 means the weibo was posted.
                if (result.optInt(T_RET) == 0) {
                    listener.onSuccess(result);
                } else {
                    // The error code is the ret value as text, with msg as the message.
                    listener.onError(result.optString(T_RET), result.optString("msg"));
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
