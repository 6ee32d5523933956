/*
 * Decides which profile fragment to show from the current user's type and places it in
 * main_content. It also registers a static handler through which other code asks this activity to
 * open a share popup. The rest of the class answers the social-platform callbacks inherited from
 * ShareActivity. When sign-in to Douban, Renren or QQ succeeds, the share itself is started on the
 * BusinessFragment, and this happens only when that fragment is the one loaded. Share results are
 * shown as toasts. The static isActivity flag reports whether the activity is between onResume and
 * onStop.
 */
package com.cybelix.activitys.setting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.ShareActivity;
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.services.ConnectionService;
import com.renn.rennsdk.RennResponse;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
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
 * 分享
 */

public class PersonalInfoActivity extends ShareActivity {
    private static final String TAG="=====PersonalInfoActivity=====";
    /**
     * Set once in onCreate and left null when the user type matches no case. The auth callbacks
     * test it with instanceof, so a UserFragment never receives share2DB, share2RenRen or
     * share2TWeibo calls.
     */
    private Fragment frag=null;
    /**
     * Application context, used for every toast in this class.
     */
    private Context context;
    /**
     * This activity itself, kept as a Context; the share popup is built from it rather than from
     * the application context.
     */
    private Context activity;
    /**
     * Static, so code without a reference to the activity can read it; onResume sets it and onStop
     * clears it.
     */
    public static boolean isActivity =false;//判断Activity是否运行
    /**
     * Static and replaced by each onCreate that loads a fragment; code elsewhere posts type 41
     * messages to it to open the share popup.
     */
    public static BaseHandler activityHandler;
    /**
     * Created lazily on the first share request and then reused; onSinaAuthComplete shares through
     * it only if it already exists.
     */
    private CustomSharePopupWindow sharePop;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ub_detail);
		context=getApplicationContext();
		activity=this;
		// Type 2 loads BusinessFragment, types 1, 3 and 4 load UserFragment, and any other value
		// leaves frag null.
		int userTypeInt=ConnectionService.myInfo().getType();
		// Puts the current user's name into this activity's own intent before the fragment is
		// attached, so it can be read through getIntent() from then on.
		getIntent().putExtra("com.pengim.name",ConnectionService.myInfo().getName());
		switch(userTypeInt){
			case 2:
				frag=new BusinessFragment();
				break;
			case 1:
			case 3:
			case 4:
				frag=new UserFragment();
				break;
		}
		// An unknown user type shows a toast and finishes the activity, and no handler is
		// registered.
		if(frag==null){
			CustomToast.makeText(getApplicationContext(), "用户类型数据错误，不能加载", Toast.LENGTH_SHORT).show();
			this.finish();
		}else{
			FragmentManager fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        
			// replace rather than add, so whatever fragment already sits in main_content is
			// swapped out.
			ft.replace(R.id.main_content, frag);
			ft.commit();	
			
			activityHandler = new BaseHandler();
			activityHandler.addExecuter(41, new BaseHandler.Executer() {
				
				@Override
				public void execute(int type, int msg, Object obj) {
					// Only message 1 is acted on; other message codes for type 41 are ignored.
					if(type == 41){
						try {
							// obj must be a HashMap holding "shareType" and, optionally,
							// "shareObject". shareType is parsed from its toString, so an Integer
							// 3 becomes "3" and then 3. A wrong type, a missing key or non-numeric
							// text throws, and the catch below only prints it, so no popup
							// appears.
							HashMap<String, Object> tmp = (HashMap<String, Object>) obj;
							switch(msg){
							case 1:
								if(sharePop==null)
									sharePop=new CustomSharePopupWindow(activity);
								sharePop.setShareType(Integer.parseInt(tmp.get("shareType").toString()));
								Object o;
								// The object is set only when present, so a reused popup keeps the
								// object from an earlier request otherwise.
								if ((o = tmp.get("shareObject")) != null)
									sharePop.setObject(o);
								// Anchored to the fragment container at the bottom of the window
								// with no offset.
								sharePop.showAtLocation((android.view.View) findViewById(R.id.main_content), Gravity.BOTTOM, 0, 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			});
		}
	}
    /**
     * 沉浸式状态栏
     *      API19以上才可以用
     */
    private void setTranslucentStatus() {
        // These window flags need API 19 or later, so older devices skip the whole block.
        if(Build.VERSION.SDK_INT >=19){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // Clears FULLSCREEN so the status bar stays visible while it is translucent.
            showStatusBar();
        }
    }

    private void showStatusBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Bitwise AND with the complement removes only FULLSCREEN and keeps every other flag.
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }

	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void onDestroy(){
		super.onDestroy();
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	isActivity=true;
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Cleared in onStop rather than onPause, so the flag stays true while the activity is
        // paused but still visible.
        isActivity=false;
    }

    //=====================================================分享界面实现============
	@Override
	public void onDBAuthSuc(DBAccessToken at) {
		// Douban auth success starts the share only for a business user.
		if(frag instanceof BusinessFragment)
			((BusinessFragment)frag).share2DB();
	}

	@Override
	public void onDBAuthFail() {
		CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBShareSuc(JSONObject jo) {
		CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBShareFail(String errCode, String errMsg) {
		// For example, errCode "21" and errMsg "bad token" give a message ending "[errorCode=21,
		// errorMessage=bad token]".
		CustomToast.makeText(context, String.format("分享失败[errorCode=%s, errorMessage=%s]", errCode,errMsg), Toast.LENGTH_SHORT).show(); 	
	}

	@Override
	public void onRenrenAuthSucForActivity() {
		// Renren auth success starts the share only when BusinessFragment is loaded.
		if(frag instanceof BusinessFragment)
			((BusinessFragment)frag).share2RenRen();
	}

	@Override
	public void onRenrenCancelLoginForActivity() {
		
	}

	@Override
	public void onRenrenSucForActivity(RennResponse response) {
		CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show(); 	
	}

	@Override
	public void onRenrenFaultForActivity(String errCode, String errMsg) {
		CustomToast.makeText(context, String.format("分享失败 [errCode=%s, errorMsg=%s]", errCode,errMsg), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSinaRespForActivity(BaseResponse baseResp) {
        if (baseResp == null) {
            CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            return;
        }

        String errorMsg = null;
        // 0 reports success, 1 a cancel and 2 a failure with the SDK's errMsg; any other code
        // gives the generic message. Every branch assigns errorMsg, so a toast is always shown.
        switch (baseResp.errCode) {
        case 0:
            errorMsg="分享成功";
            break;
        case 2:
        	errorMsg="分享失败 " + baseResp.errMsg;
            break;
        case 1:
        	errorMsg="您取消了分享!";
            break;
        default:
        	errorMsg="未知错误，分享失败";
        }
        if(errorMsg!=null)
        	CustomToast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSinaAuthComplete(Bundle values) {
		// Stores the parsed token in the field inherited from ShareActivity. The share continues
		// through the popup only when the session is valid and a popup has been created.
		mAccessToken=Oauth2AccessToken.parseAccessToken(values);

        if (mAccessToken.isSessionValid() && sharePop!=null) {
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
	public void onWXRespForActivity(BaseResp baseResp) {
        if (baseResp == null) {
            CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            return;
        }

        String errorMsg = null;
        // 0 is success and -2 a user cancel. -4 is a rejection by WeChat, -5 an unsupported WeChat
        // version, and -1 and -3 are failures; these four append errStr. Anything else gets the
        // generic message.
        switch (baseResp.errCode) {
        case 0:
        	errorMsg = "分享成功";
            break;
        case -4:
        	errorMsg = "分享被微信拒绝 "+baseResp.errStr;
        	break;
        case -2:
        	errorMsg = "您取消了分享!";
            break;
        case -3:
        	errorMsg = "分享失败 "+baseResp.errStr;
        	break;
        case -5:
        	errorMsg = "您的微信版本不支持分享 "+baseResp.errStr;
            break;
        case -1:
        	errorMsg = "分享失败 "+baseResp.errStr;
            break;
        default:
        	errorMsg = "未知错误，分享失败";
        }
        if(errorMsg!=null)
        	   CustomToast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onQQAuthError(UiError error) {
		   String errorMessage;
		       // errorCode is formatted with %d, so it must be an integer field.
		       errorMessage=String.format("鉴权失败[errorCode=%d, errorMessage=%s, errorDetail=%s]", error.errorCode, error.errorMessage, error.errorDetail);
		       CustomToast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onQQAuthComplete(Object response) {
		   JSONObject jSon=null;
		   // Any response that is not a JSONObject, including null, counts as an auth failure.
		   if(response instanceof JSONObject)
			   jSon=(JSONObject)response;
		   if(jSon==null){
			   CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
			   return;
		   }
		   // optInt returns 0 when "ret" is missing, so a response without "ret" counts as
		   // success.
		   int ret=jSon.optInt("ret");
		   if(ret!=0){
			   CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
			   return;
		   }
		   if(frag instanceof BusinessFragment){
			   ((BusinessFragment)frag).share2TWeibo();
		   }
	}

	@Override
	public void onQQAuthCancel() {
	}

	@Override
	public void onTWeiboComplete(JSONObject jo) {
		 if(jo==null){
			 CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			 return;
		   }
		 // As in onQQAuthComplete, a missing "ret" reads as 0 and counts as success.
		 int ret=jo.optInt("ret");
		   if(ret!=0){
			   CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			   return;
		   }else{
			   CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		   }
	}

	@Override
	public void onTWeiboException(Exception e) {
		e.printStackTrace();
		Log.e("=====Exception=====", e.toString());
		CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onQQShareComplete(JSONObject response) {
		if(response==null){
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }else{
        	// Missing "ret" defaults to 0, so only an explicit non-zero value is reported as a
        	// failure.
        	int ret=response.optInt("ret");
        	if(ret==0)
        		CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
        	else
        		CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }
	}

	@Override
	public void onQQShareError(UiError e) {
		String errorMessage;
        // For example, errorCode -6 gives "[-6 " followed by the error message and detail, then
        // "]".
        errorMessage=String.format("[%d %s %s]", e.errorCode, e.errorMessage, e.errorDetail);
        CustomToast.makeText(context, String.format("分享失败,%s",errorMessage), Toast.LENGTH_SHORT).show();
	}

}
