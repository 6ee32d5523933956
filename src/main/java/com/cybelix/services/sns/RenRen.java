/*
 * Builds the Renren authorization link for the mobile display, exchanges the code from the
 * callback for an access token and posts a text status. The urls are built once at class load from
 * a string resource and the app's main http url, so MyApp must already have an instance.
 * getRRAccessToken saves the token through RRAccessToken.keep before handing it to the listener.
 * sendText needs that token's access string, which it sends as a form field rather than a header.
 */
package com.cybelix.services.sns;

import android.os.AsyncTask;

import com.pengim.R;
import com.cybelix.constant.Constant;
import com.cybelix.constant.SNSConstant;
import com.cybelix.model.sns.RRAccessToken;
import com.cybelix.services.HttpService;
import com.ixreria.application.MyApp;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static helpers for the Renren OAuth 2.0 login and for posting a status. Network work runs in
 * AsyncTasks, whose listeners are called on the UI thread.
 */
public class RenRen {

    /**
     * Form field names for the token request and keys read from the token reply; R_ACCESS_TOKEN
     * also names the token field when posting a status.
     */
    public static final String R_CLIENT_ID      = "client_id";
    public static final String R_CLIENT_SECRET  = "client_secret";
    public static final String R_GRANT_TYPE     = "grant_type";
    public static final String R_CODE           = "code";
    public static final String R_REDIRECT_URI   = "redirect_uri";
    public static final String R_ACCESS_TOKEN   = "access_token";
    public static final String R_EXPIRES_IN     = "expires_in";
    public static final String R_REFRESH_TOKEN  = "refresh_token";
    public static final String R_TOKEN_TYPE     = "token_type";

    /** 接口地址(R.string.sns_renren_api)，下列地址都以它开头 */
    private static final String api = String.format(MyApp.getInstance().getString(R.string.sns_renren_api),
            MyApp.getHttpMainUrl());

    /** 用户认证URL,OAuth2.0 */
    private static final String auth_url = api + "/oauth/authorize?client_id=%s&redirect_uri=%s&response_type=code&scope=%s&display=mobile";

    /** 用code换取access token */
    private static final String access_token_url = api + "/oauth/token";

    /** 发布一条状态 */
    private static final String status_url = api + "/v2/status/put";

    /**
     * 生成人人网授权链接
     */
    public static String getAuthUrl() {
        // Fills the client id, the URL-encoded callback and the scope into auth_url, in that
        // order.
        return String.format(auth_url, Constant.RENREN_API_KEY, URLEncoder.encode(Constant.RENREN_CALL_BACK_URL), SNSConstant.RENREN_SCOPE);
    }

    /**
     * 用code取得access token，成功后保存
     */
    public static void getRRAccessToken(final AuthListener listener, final String code) {
        new AsyncTask<Void, Void, RRAccessToken>() {
            @Override
            protected RRAccessToken doInBackground(Void... arg0) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(R_CLIENT_ID, Constant.RENREN_API_KEY);
                params.put(R_CLIENT_SECRET, Constant.RENREN_SECRET_KEY);
                params.put(R_GRANT_TYPE, "authorization_code");
                params.put(R_CODE, code);
                params.put(R_REDIRECT_URI, Constant.RENREN_CALL_BACK_URL);

                JSONObject jo = HttpService.getDataPost(access_token_url, params);
                // No reply, or a reply without access_token, gives null; optString returns "" for
                // a missing key.
                if (jo == null || jo.optString(R_ACCESS_TOKEN).equals("")) {
                    return null;
                }
                RRAccessToken at = new RRAccessToken();
                at.setAccess_token(jo.optString(R_ACCESS_TOKEN));
                at.setExpires_in(jo.optLong(R_EXPIRES_IN));
                at.setRefresh_token(jo.optString(R_REFRESH_TOKEN));
                // token_type is stored as given; sendText does not use it.
                at.setToken_type(jo.optString(R_TOKEN_TYPE));
                // Saved on the worker thread, so it is stored before authComplete runs on the UI
                // thread.
                RRAccessToken.keep(at);
                return at;
            }

            @Override
            protected void onPostExecute(RRAccessToken at) {
                // Receives null on any failure.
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
        public void authComplete(RRAccessToken at);
    }

    /**
     * 发布一条文字状态
     *
     * @param content 状态内容
     */
    public static void sendText(final String content, final String token, final ResponseListener listener) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... arg0) {
                Map<String, String> params = new HashMap<String, String>();
                // The token travels as the access_token form field beside the content.
                params.put(R_ACCESS_TOKEN, token);
                params.put("content", content);
                return HttpService.getDataPost(status_url, params);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if (result == null) {
                    // "-1" marks a missing reply, since there is no server code then.
                    listener.onError("-1", "人人网没有返回数据");
                    return;
                }
                // A posted status comes back under "response"; anything else is a failure.
                if (result.has("response")) {
                    listener.onSuccess(result);
                } else {
                    // Both failure fields are read as strings; optString gives "" if the reply
                    // lacks code or message.
                    listener.onError(result.optString("code"), result.optString("message"));
                }
            }
        }.execute();
    }

    /**
     * 发送状态回应
     */
    public static interface ResponseListener {
        public void onSuccess(JSONObject response);
        public void onError(String errorCode, String error);
    }
}
