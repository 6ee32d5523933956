/*
 * Hosts a single fragment, chosen by the "fragId" intent extra, inside main_content, and replaces
 * it again whenever a new intent arrives. A static handler is rebuilt in onCreate; a type-41
 * message with status 1 opens a share popup that is reused afterwards. Share and auth results from
 * the WX, Sina, QQ and TWeibo callbacks become short toasts, and a successful Sina or QQ auth
 * carries on sharing through that popup. Back presses go first to the fragment set through
 * setSelectedFragment.
 */
package com.ixreria.sm.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.ShareActivity;
import com.cybelix.activitys.square.SquareFragment;
import com.cybelix.model.sns.DBAccessToken;
import com.renn.rennsdk.RennResponse;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.tauth.UiError;
import com.ixreria.sm.activitys.web.WebAppFragment;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.popup.CustomSharePopupWindow;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityToFragment extends ShareActivity {

	/**
	 * Static and therefore shared by every instance: it turns true in onResume and false in
	 * onStop, so it stays true while the activity is paused but not yet stopped.
	 */
	public static boolean isActivity = false;
	/**
	 * Static and replaced on each onCreate, so messages reach the handler of the most recently
	 * created instance.
	 */
	public static BaseHandler activityHandler;

	/**
	 * Key of the nested bundle that FRAGMENT_WEB_APP passes to WebAppFragment as its arguments.
	 */
	public static final String EXTRA_DATA = "data"; // 对应页面的extra

	private Context context;
	/**
	 * Read from the "fragId" extra, with a default of 0; 0 or any value without a constant falls
	 * into the default case, which places no fragment.
	 */
	private int fragId;

	/**
	 * Created lazily on the first type-41 message and then reused; the Sina and QQ auth callbacks
	 * share only if it already exists.
	 */
	private CustomSharePopupWindow sharePop;

	/**
	 * Values of the "fragId" extra that toFragment maps to a fragment class.
	 */
	public static final int FRAGMENT_DT = 1;
	public static final int FRAGMENT_SETTING = 2;
	public static final int FRAGMENT_NEWS = 3;
	public static final int FRAGMENT_BOARD = 4;
	public static final int FRAGMENT_SQUARE = 5;
	public static final int FRAGMENT_NEAR = 6;
	public static final int FRAGMENT_CHAT = 7;
	public static final int FRAGMENT_WEB_APP = 8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// toFragment replaces into R.id.main_content and the popup anchors on R.id.fl_container,
		// so this layout has to provide both ids.
		setContentView(R.layout.blank);
		fragId = getIntent().getIntExtra("fragId", 0);
		context = this;
		toFragment();

		// Registered after the first fragment is placed; each new instance overwrites the static
		// handler.
		activityHandler = new BaseHandler();
		// message type 41: show the share popup
		activityHandler.addExecuter(41, new BaseHandler.Executer() {
			@SuppressWarnings("unchecked")
			@Override
			public void execute(int type, int msgStatus, Object msgObj) {
				// Only status 1 acts; other statuses are ignored.
				if (type == 41) {
					try {
						// msgObj must be a HashMap whose "shareType" value prints as an integer
						// (for example "3" gives setShareType(3)). Otherwise the cast, a null or
						// the parse throws and is only printed.
						HashMap<String, Object> param = (HashMap<String, Object>) msgObj;
						switch (msgStatus) {
						case 1: {
							if (sharePop == null) {
								sharePop = new CustomSharePopupWindow(context);
							}
							sharePop.setShareType(Integer.parseInt(param.get(
									"shareType").toString()));
							// "shareObject" is optional; without it, the reused popup keeps the
							// object from its earlier use.
							Object obj = param.get("shareObject");
							if (obj != null) {
								sharePop.setObject(obj);
							}
							sharePop.showAtLocation((android.view.View) findViewById(R.id.fl_container), Gravity.BOTTOM, 0, 0);
						}
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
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
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent is what lets toFragment's getIntent() calls read these extras
		// instead of the first intent's.
		setIntent(intent);
		// If the new intent lacks "fragId", the value is 0 and the current fragment stays in
		// place.
		fragId = getIntent().getIntExtra("fragId", 0);
		toFragment();
	}

	/**
	 * Each matching case builds a fresh fragment and replaces whatever is in main_content;
	 * commit() schedules the change instead of running it at once. DT and NEWS get all intent
	 * extras, including "fragId", WEB_APP gets only the nested EXTRA_DATA bundle, and the rest get
	 * no arguments.
	 */
	private void toFragment() {
		FragmentTransaction trans;
		switch (fragId) {
		case FRAGMENT_BOARD: {
			BoardFragment fragBoard = new BoardFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_content, fragBoard).commit();
		}
			break;
		case FRAGMENT_CHAT: {
			ChatListFragment fragChat = new ChatListFragment();
			// 没有传参数进来
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_content, fragChat).commit();
		}
			break;
		case FRAGMENT_DT: {
			StoreFragment fragStore = new StoreFragment();
			Bundle argsStore = getIntent().getExtras();
			if (argsStore != null) {
				fragStore.setArguments(argsStore);
			}
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_content, fragStore).commit();
		}
			break;
		case FRAGMENT_NEAR: {
			NearbyPeopleAndStoreFragment fragNear = new NearbyPeopleAndStoreFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_content, fragNear).commit();
		}
			break;
		case FRAGMENT_NEWS: {
			NewsFragment fragNews = new NewsFragment();
			Bundle argsNews = getIntent().getExtras();
			if (argsNews != null) {
				fragNews.setArguments(argsNews);// 如果有传递参数，必须由此方式传递
			}
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_content, fragNews).commit();
		}
			break;
		case FRAGMENT_SETTING: {
			SettingFragment fragSetF = new SettingFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_content, fragSetF).commit();
		}
			break;
		case FRAGMENT_SQUARE: {
			SquareFragment fragSquare = new SquareFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_content, fragSquare).commit();
		}
			break;
		case FRAGMENT_WEB_APP: {
			WebAppFragment fragWeb = new WebAppFragment();
			// getBundleExtra returns null when the key is absent, which leaves the fragment with
			// no arguments.
			fragWeb.setArguments(getIntent().getBundleExtra(EXTRA_DATA));
			trans = getSupportFragmentManager().beginTransaction();
			trans.replace(R.id.main_content, fragWeb);
			trans.commit();
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActivity = false;
	}

	/*
	 * 微信
	 */
	@Override
	public void onWXReqForActivity(BaseReq req) {

	}

	@Override
	public void onWXRespForActivity(BaseResp resp) {
		// A null response counts as a failed share.
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		String notice;
		// Each error code maps to a message; AUTH_DENIED, SENT_FAILED, UNSUPPORT and COMM also
		// append the SDK's errStr.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			notice = "分享成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			notice = "您取消了分享!";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			notice = "分享被微信拒绝 " + resp.errStr;
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			notice = "分享失败 " + resp.errStr;
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			notice = "您的微信版本不支持分享 " + resp.errStr;
			break;
		case BaseResp.ErrCode.ERR_COMM: // unknown error
			notice = "分享失败 " + resp.errStr;
			break;
		default:
			notice = "未知错误，分享失败";
			break;
		}
		if (notice != null) {
			CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 新浪
	 */
	@Override
	public void onSinaRespForActivity(BaseResponse resp) {
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		String notice = null;
		// Only ERR_FAIL appends the SDK's errMsg; any unlisted code gets the generic unknown-error
		// text.
		switch (resp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			notice = "分享成功";
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			notice = "您取消了分享!";
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			notice = "分享失败 " + resp.errMsg;
			break;
		default:
			notice = "未知错误，分享失败";
			break;
		}
		if (notice != null) {
			CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSinaAuthCancel() {
		CustomToast.makeText(context, "您取消了授权", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSinaAuthException(WeiboException e) {
		CustomToast.makeText(context,
				String.format("授权失败 [%s]", e.getMessage()), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onSinaAuthComplete(Bundle values) {
		// Sharing resumes only when the parsed token reports a valid session and a popup has
		// already been created.
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		if (mAccessToken.isSessionValid()) {
			if (sharePop != null)
				sharePop.share2SinaWeibo();
		}
	}

	/*
	 * QQ
	 */
	@Override
	public void onQQAuthCancel() {

	}

	@Override
	public void onQQAuthError(UiError error) {
		CustomToast.makeText(context,
				String.format("鉴权失败[errorCode=%d, errorMessage=%s, errorDetail=%s]",
						error.errorCode, error.errorMessage, error.errorDetail),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onQQAuthComplete(Object resp) {
		JSONObject json = null;
		// Any response that is not a JSONObject is treated as an auth failure.
		if (resp instanceof JSONObject) {
			json = (JSONObject) resp;
		}
		if (json == null) {
			CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// optInt returns 0 when "ret" is missing, so a JSON reply without "ret" counts as success
		// and sharing continues.
		int ret = json.optInt("ret");
		if (ret != 0) {
			CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
			return;
		}
		if (sharePop != null) {
			sharePop.share2TWeibo();
		}
	}

	@Override
	public void onQQShareComplete(JSONObject resp) {
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// A missing "ret" also reads as 0 here, which shows the success toast.
		int ret = resp.optInt("ret");
		if (ret == 0) {
			CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		} else {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onQQShareError(UiError error) {
		String desc = String.format("[%d %s %s]", error.errorCode,
				error.errorMessage, error.errorDetail);
		CustomToast.makeText(context, String.format("分享失败,%s", desc),
				Toast.LENGTH_SHORT).show();

	}

	/*
	 * 腾讯微博
	 */
	@Override
	public void onTWeiboComplete(JSONObject json) {
		if (json == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Same rule: ret 0 or absent means success, and any other value shows the failure toast.
		int ret = json.optInt("ret");
		if (ret != 0) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTWeiboException(Exception e) {
		// Prints the stack trace, logs at error level, then shows the generic failure toast.
		e.printStackTrace();
		Log.e("=====Exception=====", e.toString());
		CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBAuthSuc(DBAccessToken token) {

	}

	@Override
	public void onDBShareSuc(JSONObject response) {

	}

	@Override
	public void onDBAuthFail() {

	}

	@Override
	public void onDBShareFail(String errorCode, String errorMessage) {

	}

	@Override
	public void onRenrenAuthSucForActivity() {

	}

	@Override
	public void onRenrenCancelLoginForActivity() {

	}

	@Override
	public void onRenrenSucForActivity(RennResponse response) {

	}

	@Override
	public void onRenrenFaultForActivity(String moudle, String message) {

	}

	/**
	 * Remains null until setSelectedFragment is called, and the null case falls back to the
	 * default back behaviour.
	 */
	private WebAppFragment selectedFragment; // 选定显示的Fragment

	public void setSelectedFragment(WebAppFragment backHandledFragment) {
		this.selectedFragment = backHandledFragment;
	}

	@Override
	public void onBackPressed() {
		// The fragment gets the back press first; if it returns true it has handled it, and
		// otherwise the default activity behaviour runs.
		if (selectedFragment == null || !selectedFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
