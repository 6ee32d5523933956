/*
 * Reads a share title, description, URL, picture URI and type from the launching Intent, and
 * closes at once unless the type is 1 to 6. It then acts as the callback sink for the share flows
 * inherited from ShareActivity: the WX, QQ, Sina, Renren, TWeibo and DB callbacks. Auth-success
 * callbacks start the matching share2 method with the four stored fields, so those fields must be
 * read in onCreate before any auth completes. Share-result callbacks only show a toast.
 */
package com.cybelix.activitys.base;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.cybelix.model.sns.DBAccessToken;
import com.renn.rennsdk.RennResponse;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.tauth.UiError;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import org.json.JSONObject;

public class ShareDelegateActivity extends ShareActivity {
	public static final String EXTRA_SHARE_TITLE = "com.share.title";
	public static final String EXTRA_SHARE_DESC = "com.share.desc";
	public static final String EXTRA_SHARE_URL = "com.share.url";
	public static final String EXTRA_SHARE_PIC_URI = "com.share.pic_uri";
	public static final String EXTRA_SHARE_TYPE = "com.share.type";

	/**
	 * Application context captured in onCreate; every toast in this class uses it instead of the
	 * activity.
	 */
	private Context context;
	/**
	 * Share payload from the Intent. Each auth-success callback passes these four, in url, title,
	 * desc, picUri order, to its share2 method. Absent extras stay null and are passed on as null.
	 */
	private String title;
	private String desc;
	private String url;
	private String picUri;
	/**
	 * -999 means no type was given; it matches the getIntExtra default below, so a missing extra
	 * lands in the default branch.
	 */
	private int cShareType = -999;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();

		title = getIntent().getStringExtra(EXTRA_SHARE_TITLE);
		desc = getIntent().getStringExtra(EXTRA_SHARE_DESC);
		url = getIntent().getStringExtra(EXTRA_SHARE_URL);
		picUri = getIntent().getStringExtra(EXTRA_SHARE_PIC_URI);
		cShareType = getIntent().getIntExtra(EXTRA_SHARE_TYPE, -999);

		// only share types 1..6 are handled here
		switch (cShareType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			break;

		// Any other value, including the -999 default, finishes the activity. Types 1 to 6 fall
		// through and keep it open for the share flow.
		default:
			finish();
			break;
		}
	}

	/**
	 * Incoming WX requests are ignored; only responses produce a notice.
	 */
	@Override
	public void onWXReqForActivity(BaseReq req) {}

	/**
	 * A null response shows the generic failure text. Each known errCode gets its own text, and
	 * the failure cases append errStr. Any code outside the listed constants gets the
	 * unknown-error text.
	 */
	@Override
	public void onWXRespForActivity(BaseResp resp) {
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			String notice = null;
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				notice = "分享成功";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				notice = "您取消了分享!";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				notice = "分享被微信拒绝 "+resp.errStr;
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				notice = "分享失败 "+resp.errStr;
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				notice = "您的微信版本不支持分享 "+resp.errStr;
				break;
			case BaseResp.ErrCode.ERR_COMM:
				notice = "分享失败 "+resp.errStr;
				break;
			default:
				notice = "未知错误，分享失败";
			}

			if (notice != null) {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Success only when ret is 0. optInt returns 0 when ret is absent, so a JSON without ret also
	 * counts as success.
	 */
	@Override
	public void onQQShareComplete(JSONObject resp) {
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			int ret = resp.optInt("ret");
			if (ret == 0) {
				CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			} else {
				CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onQQShareError(UiError e) {
		// The local desc shadows the description field. For example, errorCode 100 yields "[100
		// message detail]" after the failure text.
		String desc = String.format("[%d %s %s]", e.errorCode, e.errorMessage, e.errorDetail);
		CustomToast.makeText(context, String.format("分享失败,%s", desc), Toast.LENGTH_SHORT).show();
	}

	/**
	 * A null response shows generic failure. Of the codes, only 2 appends errMsg; anything other
	 * than 0, 1 or 2 is reported as unknown.
	 */
	@Override
	public void onSinaRespForActivity(BaseResponse resp) {
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			String notice = null;
			// Sina Weibo codes: 0 ok, 1 cancelled, 2 failed
			switch (resp.errCode) {
			case 0:
				notice = "分享成功";
				break;
			case 1:
				notice = "您取消了分享!";
				break;
			case 2:
				notice = "分享失败 "+resp.errMsg;
				break;
			default:
				notice = "未知错误，分享失败";
			}

			if (notice != null) {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onSinaAuthComplete(Bundle values) {
		// Builds the inherited mAccessToken from the auth bundle. Sharing starts only when the
		// session is valid; otherwise nothing is shown.
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		if (mAccessToken.isSessionValid()) {
			share2SinaWeibo(url, title, desc, picUri);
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

    /**
     * Renren auth success starts the share right away with the stored payload; the cancel callback
     * below does nothing.
     */
    @Override
    public void onRenrenAuthSucForActivity() {
        share2Renren(url, title, desc, picUri);
    }

    @Override
    public void onRenrenCancelLoginForActivity() {

    }

    @Override
    public void onRenrenSucForActivity(RennResponse response) {
    	CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRenrenFaultForActivity(String errorCode, String errorMessage) {
    	CustomToast.makeText(context, String.format("分享失败 [errCode=%s, errorMsg=%s]", errorCode, errorMessage), Toast.LENGTH_SHORT).show();
    }

	@Override
	public void onQQAuthError(UiError error) {
		CustomToast.makeText(context, String.format("鉴权失败[errorCode=%d, errorMessage=%s, errorDetail=%s]", 
				error.errorCode, error.errorMessage, error.errorDetail), Toast.LENGTH_SHORT).show();
	}

	/**
	 * A result that is not a JSONObject gives the auth-failure toast. A ret of 0, or an absent ret
	 * since optInt defaults to 0, goes on to share2TWeibo.
	 */
	@Override
	public void onQQAuthComplete(Object resp) {
		JSONObject json = null;
		if (resp instanceof JSONObject) {
			json = (JSONObject) resp;
		}

		if (json == null) {
			CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
		} else {
			int ret = json.optInt("ret");
			if (ret != 0) {
				CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
			} else {
				share2TWeibo(url, title, desc, picUri);
			}
		}
	}

	@Override
	public void onQQAuthCancel() {

	}

	/**
	 * Same rule as QQ share: a missing ret reads as 0 and shows success.
	 */
	@Override
	public void onTWeiboComplete(JSONObject json) {
		if (json == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			int ret = json.optInt("ret");
			if (ret != 0) {
				CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			} else {
				CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Prints the stack trace and logs the exception text before the failure toast.
	 */
	@Override
	public void onTWeiboException(Exception e) {
		e.printStackTrace();
		Log.e("=====Exception=====", e.toString());
		CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The token argument is not used; share2DB runs with the stored payload.
	 */
	@Override
	public void onDBAuthSuc(DBAccessToken accessToken) {
		this.share2DB(url,title,desc,picUri);
	}

	@Override
	public void onDBAuthFail() {
		CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBShareSuc(JSONObject json) {
		CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();		
	}

	@Override
	public void onDBShareFail(String errorCode, String errorMessage) {
		CustomToast.makeText(context, String.format("分享失败[errorCode=%s, errorMessage=%s]", errorCode, errorMessage), Toast.LENGTH_SHORT).show();		
	}
}
