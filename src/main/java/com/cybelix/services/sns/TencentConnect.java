/*
 * Builds QQ Connect OAuth 2.0 request addresses and runs the login and share calls against that
 * API. The login path is: getAuthUrl gives the page the user authorizes on, the callback yields a
 * code, and getAuth turns that code into a token (getTToken) and then an open id (getTOpenId) on a
 * background thread. It then builds a TCAccessToken, hands it to TCAccessToken.keep, and passes it
 * to an AuthListener on the main thread. getTToken, refreshTToken, getTUserInfo and getTOpenId
 * call HttpService directly and return its result in the calling thread. sendText posts a share in
 * its own AsyncTask and reports to a ResponseListener.
 */
package com.cybelix.services.sns;

import android.os.AsyncTask;

import com.pengim.R;
import com.cybelix.constant.Constant;
import com.cybelix.model.sns.TCAccessToken;
import com.cybelix.model.tencent.UserInfo;
import com.cybelix.services.HttpService;
import com.ixreria.application.MyApp;
import com.ixreria.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentConnect {
    private static final String TAG = "=====" + TencentConnect.class.getSimpleName() + "=====";

    /**
     * Parameter and field names used in the OAuth requests and read back from their responses.
     */
    public static final String T_ERROR_DESC     = "error_description";
    public static final String T_GRANT_TYPE     = "grant_type";
    public static final String T_ACCESS_TOKEN   = "access_token";
    public static final String T_PAY_TOKEN      = "pay_token";
    public static final String T_EXPIRES_IN     = "expires_in";
    public static final String T_REFRESH_TOKEN  = "refresh_token";
    public static final String T_OPEN_ID        = "openid";
    /** QQ Connect's web API (R.string.sns_qq_api): the addresses below start with it */
    private static final String api = String.format(MyApp.getInstance().getString(R.string.sns_qq_api),
            MyApp.getHttpMainUrl());
    public static final String T_OPEN_ID_URL    = api + "/oauth2.0/me";
    public static final String T_OAUTH_TOKEN    = api + "/oauth2.0/token";
    public static final String T_RET            = "ret";
    public static final String T_ERROR          = "error";
    public static final String T_CODE           = "code";
    public static final String T_CLIENT_ID      = "client_id";
    public static final String T_CLIENT_SECRET  = "client_secret";
    public static final String T_REDIRECT_URI   = "redirect_uri";
    public static final String T_FORMAT         = "format";
    /**
     * Carries the app id as the consumer key in the user-info and share requests.
     */
    public static final String T_COMSUMER_ID    = "oauth_consumer_key";

    /** 用户认证URL,OAuth2.0 method = m_authorize */
    private static final String auth_url = api + "/oauth2.0/m_authorize?response_type=code&client_id=%s&scope=%s&state=%s&redirect_uri=%s";

    /** URL get_user_info */
    public static final String T_GET_USER_INFO_URL    = api + "/user/get_user_info";

    /**
     * Used only by sendText, which sends its parameters as a POST.
     */
    private static final String add_share_url = api + "/share/add_share";

    /**
     * 生成tencent connect授权链接
     *
     * @param state 本次请求的随机值，回调时原样带回
     */
    public static String getAuthUrl (String state) {
        // The callback URL sits inside the query string, so it is percent-encoded. The app id, the
        // scope "all" and the state are inserted as they are.
        String url = String.format(auth_url, Constant.TENCENT_CONNECT_APP_ID, "all", state, URLEncoder.encode(Constant.TENCENT_CONNECT_CALL_BACK_URL));
        return url;
    }

    /**
     * 用code取得授权
     */
    public static void getAuth(final String code, final AuthListener listener) {
        // With no code, the listener gets null at once, on the caller's thread, and no request is
        // made.
        if ((code == null) || code.equals("")) {
            listener.authComplete(null);
            return;
        }
        // doInBackground makes both network calls off the main thread; onPostExecute then hands
        // the result to the listener on the main thread.
        new AsyncTask<Void, Void, TCAccessToken>() {
            @Override
            protected TCAccessToken doInBackground(Void... arg0) {
                TCAccessToken at = null;

                // 1.
                // 获取access token
                Map<String, String> tokenMap = getTToken(code);
                if (tokenMap == null) {
                    return at;
                }

                // A token reply that carries a "code" key is taken as an error: its code and "msg"
                // are logged and null is returned, as on every failure in this task.
                if (tokenMap.containsKey(T_CODE)) {
                    Log.d(TAG, String.format("getToken error code=[%s] msg=[%s]", tokenMap.get(T_CODE), tokenMap.get("msg")));
                    return at;
                }

                // These values are null when absent from the reply; only the open id is checked
                // before the token is built.
                String access_token = tokenMap.get(T_ACCESS_TOKEN);
                String expires_in   = tokenMap.get(T_EXPIRES_IN);
                String refresh_token= tokenMap.get(T_REFRESH_TOKEN);
                Log.d(TAG, "EXPIRES_IN[%s]", expires_in);

                // 2.
                // 获取open id
                String openId = getTOpenId(access_token);
                // getTOpenId gives null when the request failed or the reply lacked an openid
                // field.
                if ((openId == null) || openId.equals("")) {
                    return at;
                }
                Log.d(TAG, "openId[%s]", openId);

                at = new TCAccessToken();
                at.setAccess_token(access_token);
                at.setExpires_in(expires_in);
                at.setRefresh_token(refresh_token);
                at.setOpenid(openId);

                TCAccessToken.keep(at);

                return at;
            }

            @Override
            protected void onPostExecute(TCAccessToken at) {
                // at is null whenever any step above failed.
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
         * @param tc 授权结果，失败时为null
         */
        public void authComplete(TCAccessToken tc);
    }

    /**
     * 取得access token
     *
     * @param code 用户在授权后会得到一个code
     * @return 返回的参数，无数据时为null
     */
    public static Map<String, String> getTToken(String code) {

        // Exchanges the code for a token; under the OAuth 2.0 standard, redirect_uri has to match
        // the one in the authorization request built by getAuthUrl.
        Map<String, String> params = new HashMap<String, String>();
        params.put(T_CODE, code);
        params.put(T_GRANT_TYPE, "authorization_code");
        params.put(T_CLIENT_ID, Constant.TENCENT_CONNECT_APP_ID);
        params.put(T_CLIENT_SECRET, Constant.TENCENT_CONNECT_APP_KEY);
        params.put(T_REDIRECT_URI, Constant.TENCENT_CONNECT_CALL_BACK_URL);

        Map<String, String> rm = HttpService.getDataNoJson(T_OAUTH_TOKEN, params);
        // An empty reply is treated like no reply, so callers only need to check for null.
        if ((rm == null) || (rm.size() == 0)) {
            return null;
        }
        return rm;
    }
    /**
     * 刷新AccessToken
     *
     * @return 返回的参数，无数据时为null
     */
    public static Map<String, String> refreshTToken(String refresh_token) {

        // A refresh needs no code or redirect URI, only the stored refresh token with the app id
        // and key.
        Map<String, String> params = new HashMap<String, String>();
        params.put(T_GRANT_TYPE, "refresh_token");
        params.put(T_CLIENT_ID, Constant.TENCENT_CONNECT_APP_ID);
        params.put(T_CLIENT_SECRET, Constant.TENCENT_CONNECT_APP_KEY);
        params.put(T_REFRESH_TOKEN, refresh_token);

        Map<String, String> rm = HttpService.getDataNoJson(T_OAUTH_TOKEN, params);

        // As in getTToken, an empty map becomes null.
        if ((rm == null) || (rm.size() == 0)) {
            return null;
        }
        return rm;
    }

    /**
     * 取得用户基本信息
     */
    public static UserInfo getTUserInfo(String tToken, String tOpenId) {
        // These literal keys are the same strings as T_ACCESS_TOKEN and T_OPEN_ID.
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", tToken);
        params.put("openid", tOpenId);
        params.put(T_COMSUMER_ID, Constant.TENCENT_CONNECT_APP_ID);
        params.put(T_FORMAT, "json");

        JSONObject data = HttpService.getData(T_GET_USER_INFO_URL, params);
        // Any non-null reply is wrapped in a UserInfo, whatever its "ret" value.
        if (data == null) {
            return null;
        }
        return new UserInfo(data);
    }

    /**
     * 获取用户OpendId
     */
    public static String getTOpenId(String tAccessToken) {
        String openID = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put(T_ACCESS_TOKEN, tAccessToken);
        // getString throws when the reply has no openid field; the catch below then leaves openID
        // null.
        JSONObject jo = HttpService.getData(T_OPEN_ID_URL, params);
        if (jo != null) {
            try {
                openID = jo.getString(T_OPEN_ID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "tencent openId=[%s]", openID);
        }
        return openID;
    }

    /**
     * 分享文本，标题和站点为项目名，链接为分享页面
     *
     * @param content 分享摘要
     */
    public static void sendText(final String content, final String token, final String openid,  final ResponseListener listener) {
        // The share is posted in doInBackground; the reply is judged in onPostExecute on the main
        // thread.
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected org.json.JSONObject doInBackground(Void... arg0) {

                Map<String, String> params = new HashMap<String, String>();
                params.put(T_COMSUMER_ID, Constant.TENCENT_CONNECT_APP_ID);
                params.put(T_ACCESS_TOKEN, token);
                params.put(T_OPEN_ID, openid);
                params.put("format", "json");
                // Title and site are both the project name, url and fromurl are both the share
                // page, and only the summary comes from the caller.
                params.put("title", Constant.PROJECT_C_NAME);
                params.put("url", Constant.SHARE_URL);
                params.put("site", Constant.PROJECT_C_NAME);
                params.put("fromurl", Constant.SHARE_URL);
                params.put("summary", content);

                JSONObject sResp = HttpService.getDataPost(add_share_url, params);

                return sResp;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // No reply at all is reported with the error code "-1".
                if (result == null) {
                    listener.onError("-1", "腾讯微博没有返回数据");
                    return;
                }
                // optInt gives 0 when "ret" is missing or not a number, so a reply without "ret"
                // counts as success: {"msg":"x"} reaches onSuccess.
                int ret = result.optInt("ret");
                if (ret == 0) {
                    listener.onSuccess(result);
                    return;
                } else {
                    // The failing "ret" is read again as text to serve as the error code.
                    String errorCode = result.optString(T_RET);
                    String error = result.optString("msg");
                    listener.onError(errorCode, error);
                }
            }
        }.execute();
    }

    /**
     * 发送微博回应
     */
    public static interface ResponseListener {
        /**
         * Called on the main thread with the whole JSON reply when its "ret" is 0.
         */
        public void onSuccess(JSONObject response);
        /**
         * Called on the main thread with "-1" when there was no reply, otherwise with the reply's
         * "ret" and "msg".
         */
        public void onError(String errorCode, String error);
    }
}
