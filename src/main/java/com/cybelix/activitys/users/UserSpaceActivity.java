/*
 * Shows one account's feed page, with a header and publish button chosen by whose feed it is and a
 * MyNewsFragment loaded with the account name. init builds the account from the EXTRA_SPACE_NAME
 * extra, posts the fragment swap onto the title view's queue and sets the header; onNewIntent
 * reruns it for a reused instance. The publish button opens PublishNewsActivity with request 301,
 * and a result of 101 hands the new item to the fragment. Share requests arrive as message type 41
 * with status 1 on the static handler. Share-SDK callbacks report results as toasts; the Douban
 * and Renren ones do nothing.
 */
package com.cybelix.activitys.users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.ShareActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.services.ConnectionService;
import com.renn.rennsdk.RennResponse;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.tauth.UiError;
import com.ixreria.sm.activitys.news.MyNewsFragment;
import com.ixreria.sm.activitys.news.other.PublishNewsActivity;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.popup.CustomSharePopupWindow;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户空间页面，广播展示
 */
public class UserSpaceActivity extends ShareActivity implements View.OnClickListener {

    /**
     * 用于存放当前显示用户的名称
     * 值类型 String
     */
    public final static String EXTRA_SPACE_NAME = "com.userspace.name";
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
     * Rebuilt from the intent extra on every init; its name, type and gender choose the header.
     */
    private UserVO spaceUser;
    private TextView tvUserName;
    /**
     * Created on the first share request and reused; the Sina and QQ auth callbacks continue a
     * share only once it exists.
     */
    private CustomSharePopupWindow sharePop;

    /**
     * The activity itself, used both for toasts and to build the share popup.
     */
    private Context context;
    /**
     * Set only when the runnable posted by init runs; until then onActivityResult skips the
     * reload.
     */
    private MyNewsFragment frag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_space_activity);
        context = this;
        // init runs before the handler is created and registered.
        init();
        activityHandler = new BaseHandler();
        activityHandler.addExecuter(41, new BaseHandler.Executer() {

            @Override
            public void execute(int msgType, int msgStatus, Object msgObj) {
                if (msgType == 41) {
                    try {
                        // msgObj must be a HashMap whose "shareType" parses as an int; a missing
                        // or bad value throws, the catch logs it, and no popup appears.
                        HashMap<String, Object> param = (HashMap<String, Object>) msgObj;
                        switch (msgStatus) {
                            case 1: {
                                // 弹出分享窗口
                                if (sharePop == null) {
                                    sharePop = new CustomSharePopupWindow(context);
                                }
                                sharePop.setShareType(Integer.parseInt(param.get("shareType").toString()));
                                Object obj = param.get("shareObject");
                                // With no new object, the reused popup keeps the one an earlier
                                // request set.
                                if (obj != null) {
                                    sharePop.setObject(obj);
                                }
                                // Anchored at the bottom edge of the root layout, with no offset.
                                sharePop.showAtLocation((View) findViewById(R.id.ll_root),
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
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Storing the new intent makes init and its posted runnable read the new name.
        setIntent(intent);
        init();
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

    private void init() {
        // A fresh account object is built on each call, so a new intent changes both the header
        // and the publish button.
        spaceUser = new UserVO(true, getIntent().getStringExtra(EXTRA_SPACE_NAME));
        tvUserName = (TextView) findViewById(R.id.tv_username);
        // Posting defers the fragment transaction until the view's queue runs it, after the
        // current lifecycle call returns. commitAllowingStateLoss lets it commit even if state was
        // saved in between, but that transaction is then not restored.
        tvUserName.post(new Runnable() {
            @Override
            public void run() {
                Bundle args = new Bundle();
                // The name is read from getIntent() when the runnable runs, not when it is posted.
                args.putString(EXTRA_SPACE_NAME, getIntent().getStringExtra(EXTRA_SPACE_NAME));
                frag= new MyNewsFragment();
                frag.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frag, frag)
                        .commitAllowingStateLoss();
            }
        });

        // Both buttons go to onClick, which tells them apart by view id.
        findViewById(R.id.btn_back).setOnClickListener(this);
        Button btn_publish = (Button)findViewById(R.id.btn_publish);
        // Comparing names with the logged-in account from ConnectionService marks the owner's own
        // feed, which alone gets the publish button and a fixed title.
        if (spaceUser.getName().equals(ConnectionService.myInfo().getName())) {
            btn_publish.setVisibility(View.VISIBLE);
            tvUserName.setText("我的动态");
        }else{
            // Type 2 accounts get the merchant title whatever their gender. Otherwise sex 1 or 2
            // picks the pronoun title, and any other value leaves the title as the layout or an
            // earlier init set it.
            if (spaceUser.getType() == 2) {
                tvUserName.setText("商家动态");
            } else {
                switch (spaceUser.getUserInfo().getSex()) {
                    case 1:
                        tvUserName.setText("他的动态");
                        break;
                    case 2:
                        tvUserName.setText("她的动态");
                        break;
                    default:
                }
            }
            btn_publish.setVisibility(View.GONE);
        }
        btn_publish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_publish) {
            Intent intent = new Intent(this, PublishNewsActivity.class);
            // 301 is the request code matched in onActivityResult.
            startActivityForResult(intent, 301);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 301) {
            if (requestCode == 301) {
                // Only result code 101 delivers a published item under "com.ixreria.news". data is
                // dereferenced without a null check for that code.
                if (resultCode == 101) {
                    // Result 101 carries the published item as a Serializable extra under
                    // "com.ixreria.news".
                    NewsVO newsVo = (NewsVO) data.getSerializableExtra("com.ixreria.news");
                    // Skipped if the posted fragment transaction has not run yet.
                    if (frag != null)
                        frag.sendLoad(newsVo, 1);
                }
            }
        }
    }

    @Override
    public void onSinaRespForActivity(BaseResponse mSinaResp) {
        if (mSinaResp == null) {
            CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        } else {
            String msg = null;
            // Every branch assigns a non-null message, so the check below always shows a toast.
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
        // only if the session is valid and a popup exists.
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
            // optInt gives 0 when "ret" is absent, so such a response counts as success and moves
            // on to the Tencent Weibo share.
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
        // The exception is printed and logged under a fixed tag, and then a generic failure toast
        // is shown.
        exc.printStackTrace();
        Log.e("=====Exception=====", exc.toString());
        CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onQQShareComplete(JSONObject resp) {
        // Only null is treated as a missing response; otherwise "ret" decides, with an absent key
        // reading as 0 and success.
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

    /**
     * The Douban callbacks do nothing here, so no result for that service appears on this page.
     */
    @Override
    public void onDBAuthSuc(DBAccessToken at) {
    }

    @Override
    public void onDBAuthFail() {
    }

    @Override
    public void onDBShareSuc(JSONObject json) {

    }

    @Override
    public void onDBShareFail(String errorCode, String errorMessage) {
    	
    }

    /**
     * 人人网鉴权成功
     */
    public void onRenrenAuthSucForActivity() {
    	
    }

    /**
     * 取消人人网登录授权
     */
    public void onRenrenCancelLoginForActivity() {
    }

    /**
     * 人人网分享动态成功
     */
    public void onRenrenSucForActivity(RennResponse response) {
    	
    }

    /**
     * 人人网分享失败
     */
    public void onRenrenFaultForActivity(String errorCode, String errorMessage) {
    	
    }
}
