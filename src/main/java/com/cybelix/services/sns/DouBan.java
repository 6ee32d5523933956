/*
 * Builds the Douban authorization link, trades the code from the callback for an access token, and
 * posts a text broadcast. All endpoint urls are fixed when the class loads, by formatting a string
 * resource with the app's main http url, so MyApp must already have an instance by then.
 * getAuthUrl comes first; the code read from the callback goes to getDBAccessToken, which stores
 * the token before the listener sees it. sendText then needs that token's access string.
 */
package com.cybelix.services.sns;

import android.os.AsyncTask;

import com.pengim.R;
import com.cybelix.constant.Constant;
import com.cybelix.constant.SNSConstant;
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.services.HttpService;
import com.ixreria.application.MyApp;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Static helpers for the Douban OAuth 2.0 login and for posting a broadcast. Network work runs in
 * AsyncTasks, whose listeners are called on the UI thread.
 */
public class DouBan {

    /**
     * Form field names for the token request and keys read from its JSON reply; D_USER_ID is only
     * read from the reply.
     */
    public static final String D_CLIENT_ID      = "client_id";
    public static final String D_CLIENT_SECRET  = "client_secret";
    public static final String D_GRANT_TYPE     = "grant_type";
    public static final String D_CODE           = "code";
    public static final String D_REDIRECT_URI   = "redirect_uri";
    public static final String D_ACCESS_TOKEN   = "access_token";
    public static final String D_EXPIRES_IN     = "expires_in";
    public static final String D_REFRESH_TOKEN  = "refresh_token";
    public static final String D_USER_ID        = "douban_user_id";

    /** 接口地址(R.string.sns_douban_api)，下列地址都以它开头 */
    private static final String api = String.format(MyApp.getInstance().getString(R.string.sns_douban_api),
            MyApp.getHttpMainUrl());

    /** 用户认证URL,OAuth2.0 */
    private static final String auth_url = api + "/service/auth2/auth?client_id=%s&redirect_uri=%s&response_type=code&scope=%s";

    /** 用code换取access token */
    private static final String access_token_url = api + "/service/auth2/token";

    /** 发布一条广播 */
    public static final String STATUSES_URL = api + "/shuo/v2/statuses/";

    /**
     * 生成豆瓣授权链接
     */
    public static String getAuthUrl() {
        // Fills the client id, the URL-encoded callback and the scope into the three %s slots of
        // auth_url, in that order.
        return String.format(auth_url, Constant.DOUBAN_API_KEY, URLEncoder.encode(Constant.DOUBAN_AUTH_CALL_BACK_URL), SNSConstant.DOUBAN_SCOPE);
    }

    /**
     * 用code取得access token，成功后保存
     */
    public static void getDBAccessToken(final AuthListener listener, final String code) {
        new AsyncTask<Void, Void, DBAccessToken>() {
            @Override
            protected DBAccessToken doInBackground(Void... arg0) {
                // The token request repeats the callback url given in getAuthUrl, here as a plain
                // map value.
                Map<String, String> params = new HashMap<String, String>();
                params.put(D_CLIENT_ID, Constant.DOUBAN_API_KEY);
                params.put(D_CLIENT_SECRET, Constant.DOUBAN_SECRET_KEY);
                params.put(D_GRANT_TYPE, "authorization_code");
                params.put(D_CODE, code);
                params.put(D_REDIRECT_URI, Constant.DOUBAN_AUTH_CALL_BACK_URL);

                JSONObject jo = HttpService.getDataPost(access_token_url, params);
                // optString yields "" for a missing token, so both no reply and a reply without
                // access_token end in null.
                if (jo == null || jo.optString(D_ACCESS_TOKEN).equals("")) {
                    return null;
                }
                DBAccessToken at = new DBAccessToken();
                at.setAccess_token(jo.optString(D_ACCESS_TOKEN));
                at.setExpires_in(jo.optLong(D_EXPIRES_IN));
                at.setRefresh_token(jo.optString(D_REFRESH_TOKEN));
                at.setDouban_user_id(jo.optString(D_USER_ID));
                // The token is saved while still on the worker thread, so it is stored before
                // authComplete runs on the UI thread.
                DBAccessToken.keep(at);
                return at;
            }

            @Override
            protected void onPostExecute(DBAccessToken at) {
                // Called with null on any failure, so listeners must check for it.
                listener.authComplete(at);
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
        public void authComplete(DBAccessToken at);
    }

    /**
     * 发布一条文字广播
     *
     * @param content 广播内容
     */
    public static void sendText(final String content, final String token, final ResponseListener listener) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... arg0) {
                // source carries the app key; the user is identified only by the bearer token in
                // the Authorization header.
                Map<String, String> data = new HashMap<String, String>();
                data.put("source", Constant.DOUBAN_API_KEY);
                data.put("text", content);
                BasicHeader[] bhs = new BasicHeader[]{
                        new BasicHeader("Authorization", "Bearer " + token)
                };
                return HttpService.getDataPostWithHeader(STATUSES_URL, data, bhs);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if (result == null) {
                    // "-1" marks a missing reply, since no server code exists then.
                    listener.onError("-1", "豆瓣没有返回数据");
                    return;
                }
                // As in ShareActivity.share2DB, a reply with "code" is a failure.
                if (result.has("code")) {
                    // The numeric code is turned into a string so both failure kinds share the
                    // onError signature.
                    listener.onError(result.optInt("code") + "", result.optString("msg"));
                } else {
                    listener.onSuccess(result);
                }
            }
        }.execute();
    }

    /**
     * 发送广播回应
     */
    public static interface ResponseListener {
        public void onSuccess(JSONObject response);
        public void onError(String errorCode, String error);
    }
}
