/*
 * Shows one account's profile page and reports share-SDK callbacks as short toasts. It picks a
 * personal or a merchant fragment from the account's stored type. init reads the name and
 * store-mode extras from the current intent, looks the account up, and either swaps the chosen
 * fragment into the main content area or closes the page; onNewIntent reruns it so a reused
 * instance shows the new account. Other components ask for the share sheet by sending message type
 * 41 with status 1 to the static handler. The handler lazily builds one popup, which later auth
 * callbacks use to continue a share.
 */
package com.cybelix.activitys.users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.ShareActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.sns.DBAccessToken;
import com.renn.rennsdk.RennResponse;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.tauth.UiError;
import com.ixreria.sm.activitys.user.BusinessFragment;
import com.ixreria.sm.activitys.user.UserFragment;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.popup.CustomSharePopupWindow;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户详情页面，至少支持两种profile:
 * 1. 用户 profile
 * 2. 商家 profile
 */
public class UserDetailActivity extends ShareActivity{

    /**
     * 用于存放当前显示用户的名称
     * 值类型 String
     */
    public final static String EXTRA_NAME = "com.pengim.name";

    /**
     * 商家是否按照商家模式显示，true即按照商家模式显示
     * 值类型 boolean
     */
    public final static String EXTRA_SHOPKEEPER_TO_STORE = "shopkeeper_is_to_store";

    public final static String EXTRA_IS_GET_FORM_NET = "com.pengim.isGetFromNet";
    /**
     * Static, so it reflects whichever instance last resumed or stopped: true from onResume until
     * onStop.
     */
    public static boolean isActivity = false;
    /**
     * Replaced in each onCreate, so a sender reaches whichever instance was created last.
     */
    public static BaseHandler activityHandler;
    /**
     * Created on the first share request and then reused; the Sina and QQ auth callbacks continue
     * sharing through it only once it exists.
     */
    private CustomSharePopupWindow sharePop;
    /**
     * Copied from EXTRA_SHOPKEEPER_TO_STORE by init; it only affects the fragment choice for
     * account type 4.
     */
    private boolean isToStore = false;

    /**
     * Application context, used only for the toasts in this class.
     */
    private Context context;
    /**
     * The activity itself, handed to the share popup, which is shown over this activity's views.
     */
    private Context activity;
    /**
     * The fragment now shown; the Douban and Renren auth-success callbacks share through it only
     * when it is a BusinessFragment.
     */
    private Fragment frag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ub_detail);
        context = this.getApplication();
        activity = this;
        // init runs before the handler exists, so a page closed by init still creates and
        // publishes its handler.
        init();
        activityHandler = new BaseHandler();
        // Only status 1 of message 41 is handled; msgObj must be a HashMap whose "shareType"
        // parses as an int, with an optional "shareObject".
        activityHandler.addExecuter(41, new BaseHandler.Executer() {

            @Override
            public void execute(int msgType, int msgStatus, Object msgObj) {
                if (msgType == 41) {
                    try {
                        HashMap<String, Object> param = (HashMap<String, Object>) msgObj;
                        switch (msgStatus) {
                            case 1: {
                                // 弹出分享窗口
                                if (sharePop == null) {
                                    sharePop = new CustomSharePopupWindow(activity);
                                }
                                // A missing or non-numeric shareType throws here; the catch below
                                // logs it and the popup is not shown.
                                sharePop.setShareType(Integer.parseInt(param.get("shareType").toString()));
                                Object obj = param.get("shareObject");
                                // When no object is supplied, the reused popup keeps whatever
                                // object an earlier request set.
                                if (obj != null) {
                                    sharePop.setObject(obj);
                                }
                                // Anchored at the bottom edge of the fragment container, with no
                                // offset.
                                sharePop.showAtLocation((android.view.View) findViewById(R.id.main_content),
                                        Gravity.BOTTOM, 0, 0);
                            }
                            break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivity = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivity = false;
    }

    @Override
    public void onNewIntent(Intent newIntent){
        super.onNewIntent(newIntent);
        // Storing the new intent makes init read the new extras instead of the launch ones.
        setIntent(newIntent);
        init();
    }

    /**
     * add fragment to activity
     */
    private void init() {
        // A null name and an empty name both take the error branch and close the page.
        String name = getIntent().getStringExtra(EXTRA_NAME);
        isToStore = getIntent().getBooleanExtra(EXTRA_SHOPKEEPER_TO_STORE, false);
        frag = null;

        if(name != null && !name.equals("")){
            // If no account is found, type stays -1 and a network fetch for the name starts; -1
            // matches no case below, so the page still closes.
            UserVO user = UserVO.getUserByName(name);
            int type = -1;
            if (user == null) {
                UserVO.getUserFromNet(name,true);
            }else{
                type = user.getType();
            }
            // Types 1 and 3 show UserFragment and type 2 shows BusinessFragment. Type 4 follows
            // isToStore: with the store extra true it gets BusinessFragment, otherwise
            // UserFragment.
            switch(type){
                case 1:
                case 3:
                    frag = new UserFragment();
                    break;
                case 2:
                    frag = new BusinessFragment();
                    break;
                case 4:
                    if(isToStore)
                        frag = new BusinessFragment();
                    else
                        frag = new UserFragment();
                    break;
            }

            // frag is cleared at the start of init, so on a repeated call with an unmatched type
            // it is null and the page closes.
            if(frag == null){
                CustomToast.makeText(context, "用户类型数据错误，不能加载", Toast.LENGTH_SHORT).show();
                finish();
            }else{

                // replace removes any fragment an earlier init added, so a new intent swaps the
                // content instead of stacking it.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_content, frag)
                        .commit();
            }

        }else{
            CustomToast.makeText(context, "用户数据错误，不能加载", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * The token is not read here; only a BusinessFragment carries on with the share, and any other
     * fragment ignores the callback.
     */
    public void onDBAuthSuc(DBAccessToken at){
        if(frag instanceof BusinessFragment){
            ((BusinessFragment)frag).share2DB();
        }
    }

    public void onDBAuthFail(){
        CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
    }

    public void onDBShareSuc(JSONObject json){
        CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
    }

    public void onDBShareFail(String errorCode, String errorMessage) {
        // Both codes are placed in the toast text as given, so null values show up as "null".
        CustomToast.makeText(context, String.format("分享失败[errorCode=%s, errorMessage=%s]",
                errorCode, errorMessage), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRenrenAuthSucForActivity() {
        if(frag instanceof BusinessFragment){
            ((BusinessFragment)frag).share2RenRen();
        }
    }

    @Override
    public void onRenrenCancelLoginForActivity() {
    }

    @Override
    public void onRenrenSucForActivity(RennResponse response) {
        CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRenrenFaultForActivity(String errorCode,
                                            String errorMessage) {
        CustomToast.makeText(context, String.format("分享失败 [errCode=%s, errorMsg=%s]", errorCode, errorMessage), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSinaRespForActivity(BaseResponse mSinaResp) {
        if (mSinaResp == null) {
            CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        } else {
            String msg = null;
            // Every branch assigns a non-null message, including the appended errMsg case, so the
            // check below always shows a toast.
            switch (mSinaResp.errCode) {
                case WBConstants.ErrorCode.ERR_OK://0
                    msg = "分享成功";
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL://1
                    msg = "您取消了分享!";
                    break;
                case WBConstants.ErrorCode.ERR_FAIL://2
                    msg = "分享失败 " + mSinaResp.errMsg;
                    break;
                default:
                    msg = "未知错误，分享失败";
                    break;
            }
            if (msg != null) {
                CustomToast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSinaAuthComplete(final Bundle values) {
        // The parsed token goes into the field inherited from ShareActivity; the share resumes
        // only if the session is valid and a popup was opened earlier.
        mAccessToken = Oauth2AccessToken.parseAccessToken(values);
        if (mAccessToken.isSessionValid() && sharePop != null) {
            sharePop.share2SinaWeibo();
        }
    }

    @Override
    public void onSinaAuthCancel() {
        CustomToast.makeText(context, "您取消了授权", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSinaAuthException(WeiboException e) {
        CustomToast.makeText(context, String.format("授权失败 [%s]", e.getMessage()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWXReqForActivity(BaseReq req) {

    }

    @Override
    public void onWXRespForActivity(BaseResp resp) {
        if (resp == null) {
            CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        } else {
            String msg = null;
            // ERR_COMM, ERR_AUTH_DENIED, ERR_SENT_FAILED and ERR_UNSUPPORT append the SDK's
            // errStr; success and user cancel use fixed texts.
            switch (resp.errCode) {//不同的错误信息分别处理
                case BaseResp.ErrCode.ERR_OK:
                    msg = "分享成功";
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    msg = "分享失败 " + resp.errStr;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    msg = "您取消了分享!";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    msg = "分享被微信拒绝 " + resp.errStr;
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    msg = "分享失败 " + resp.errStr;
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    msg = "您的微信版本不支持分享 " + resp.errStr;
                    break;
                default:
                    msg = "未知错误，分享失败";
                    break;
            }
            if (msg != null) {
                CustomToast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onQQAuthError(UiError uiError) {

        // All three UiError fields go into the toast; errorCode is formatted as an integer.
        String msg = String.format("鉴权失败[errorCode=%d, errorMessage=%s, errorDetail=%s]", uiError.errorCode, uiError.errorMessage, uiError.errorDetail);
        CustomToast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onQQAuthComplete(Object o) {
        // Anything that is not a JSONObject, null included, counts as an auth failure.
        JSONObject resp = null;
        if (o instanceof JSONObject) {
            resp = (JSONObject) o;
        }
        if (resp == null) {
            CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
        } else {
            // optInt gives 0 when "ret" is absent, so a response without that key counts as
            // success and moves on to the Tencent Weibo share.
            int ret = resp.optInt("ret");
            if (ret != 0) {
                CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
            } else if (sharePop != null) {
                sharePop.share2TWeibo();
            }
        }
    }

    @Override
    public void onQQAuthCancel() {
    }

    @Override
    public void onTWeiboComplete(JSONObject resp) {
        if (resp == null) {
            CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        } else {
            // A missing "ret" reads as 0 here too and shows the success toast.
            int ret = resp.optInt("ret");
            if (ret != 0) {
                CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            } else {
                CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onTWeiboException(Exception exc) {
        // The exception is printed, logged under a fixed tag, and then reported to the user with a
        // generic failure message.
        exc.printStackTrace();
        Log.e("=====Exception=====", exc.toString());
        CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onQQShareComplete(JSONObject o) {
        JSONObject resp = null;
        // The parameter is already typed JSONObject, so this check only filters out null.
        if (o instanceof JSONObject) {
            resp = o;
        }
        if (resp == null) {
            CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        } else {
            int ret = resp.optInt("ret");
            if(ret == 0){
                CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }else{
                CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onQQShareError(UiError uiError) {
        String error = String.format("[%d %s %s]", uiError.errorCode, uiError.errorMessage, uiError.errorDetail);
        CustomToast.makeText(context, String.format("分享失败,%s", error), Toast.LENGTH_SHORT).show();
    }
}
