/*
 * Base activity that lets subclasses share content to WeChat, Sina Weibo, Tencent Weibo, QQ/Qzone,
 * Renren and Douban, and that reports authorization and share results through abstract callbacks
 * the subclass implements. onCreate builds the WeChat, Tencent and Renren clients. The Sina
 * clients are created only when authSinaWeibo and share2SinaWeibo run. Each platform expects
 * authorization before sharing, and the share entry points record their target in shareType.
 * Results return through SDK listeners, an AsyncTask, onActivityResult, or registries keyed by a
 * transaction string of a prefix plus the current time, and are forwarded to the matching on...
 * method.
 */
package com.cybelix.activitys.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.sns.DBAuthActivity;
import com.cybelix.activitys.sns.SinaWeiboResponseActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.services.HttpService;
import com.cybelix.services.PictureService;
import com.cybelix.services.sns.DouBan;
import com.cybelix.services.sns.WXUtil;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.PutFeedParam;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.utils.HttpUtils_2;
import com.ixreria.application.MyApp;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享功能Activity基类
 */
public abstract class ShareActivity extends BaseActivity implements ShareListener {

	/**
	 * Sentinel for shareType before any share entry point has run; it lies outside the 1..8 range
	 * of the platform codes below.
	 */
	public static final int SHARE_TYPE_DEFAULT = -888;

	/**
	 * Platform codes written into shareType by the share methods so a subclass can tell where the
	 * last share went; codes 1 and 2 split WeChat into timeline versus chat scene.
	 */
	public static final int SHARE_TYPE_WX_TIMELINE = 1;
	public static final int SHARE_TYPE_WX_SCENE = 2;
	public static final int SHARE_TYPE_SINA_WEIBO = 3;
	public static final int SHARE_TYPE_T_WEIBO = 4;
	public static final int SHARE_TYPE_QZONE = 5;
	public static final int SHARE_TYPE_QQ = 6;
	public static final int SHARE_TYPE_RENREN = 7;
	public static final int SHARE_TYPE_DOUBAN = 8;

	/** IWXAPI 是第三方app和微信通信的openApi接口 */
	public IWXAPI WXApi;
	/** Sina 授权后接口 */
	public Oauth2AccessToken mAccessToken;
	/** Sina SSO 接口 */
	public SsoHandler mSsoHandler;

	/**
	 * Target of the most recent share call. It is overwritten by each share entry point and stays
	 * set even when that call then fails or is refused, for example an unsupported WeChat timeline
	 * share.
	 */
	public int shareType = SHARE_TYPE_DEFAULT;

	//sina
	/** Sina 授权 */
	public WeiboAuth mWeiboAuth;
	/**
	 * Douban token stored by DBAuthListener.onSuc; share2DB reads it for the Bearer header, so it
	 * must be non-null before sharing to Douban.
	 */
	public DBAccessToken dbToken;

	//renren
	public RennClient renren;

	//qzone
	public Tencent mTencent;
	/**
	 * Single listener instance passed to every shareToQQ call; its callbacks forward to
	 * onQQShareError and onQQShareComplete.
	 */
	public BaseUiListener uil = new BaseUiListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.sm_main_menu_frame);
		//微信
		String wx_app_id = (MyApp.isTestApp()) ? getString(R.string.wx_app_id_test) : getString(R.string.wx_app_id);//test / prod
		// The id chosen above by MyApp.isTestApp() is used both to create the API and to register
		// it, so test and production builds use matching ids with WeChat.
		WXApi = WXAPIFactory.createWXAPI(this, wx_app_id, true);
		WXApi.registerApp(wx_app_id);//将应用注册到微信

		//qzone
		mTencent = Tencent.createInstance(getString(R.string.TencentConnectAppId), this);

		//renren
		renren = RennClient.getInstance(this);
		// The Renren client is a shared instance configured here with the app id, API key and
		// secret from resources; setScope takes one space-separated string listing the permissions
		// requested at login.
		renren.init(getString(R.string.RenrenAppId), getString(R.string.RenrenApiKey), getString(R.string.RenrenSecretKey));
		renren.setScope("read_user_blog read_user_photo read_user_status " +
				"read_user_album read_user_comment read_user_share publish_blog " +
				"publish_share send_notification photo_upload status_update " +
				"create_album publish_comment publish_feed");
		renren.setTokenType("bearer");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent() calls return the newly delivered
		// intent instead of the one that first created the activity.
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("msg", "shareActivity Ondestory");
	}

	/************************** Douban **********************/
	
	public void authDouban(){
		// The listener reaches DBAuthActivity through its static field rather than through the
		// intent, and lets that activity call back into this instance; this must complete before
		// share2DB can build its Authorization header.
		DBAuthActivity.authListener = new DBAuthListener();
		Intent intent = new Intent(this, DBAuthActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Callback object for DBAuthActivity. onSuc stores the token in dbToken before notifying the
	 * subclass, so share2DB may be called right from onDBAuthSuc; onFail only notifies.
	 */
	public class DBAuthListener implements Serializable {
		private static final long serialVersionUID = -8987440585882202610L;
		public void onSuc(DBAccessToken token){
			dbToken = token;
			onDBAuthSuc(dbToken);
		}
		public void onFail(){
			onDBAuthFail();
		}
	}
	
	/**
	 * 子类实现授权成功后操作
	 * @param token
	 */
	public abstract void onDBAuthSuc(DBAccessToken token);
	
	/**
	 * 子类实现授权失败后操作
	 */
	public abstract void onDBAuthFail();
	
	/**
	 * 授权后调用(POST方式)，在后台线程中发送豆瓣分享
	 * @param webpageUrl
	 * @param title
	 * @param desc
	 * @param picUrl
	 */
	public void share2DB(final String webpageUrl, final String title, final String desc, final String picUrl) {
		shareType = SHARE_TYPE_DOUBAN;
		// The progress dialog is shown on the calling thread before the task starts, and
		// onPostExecute closes it whatever the outcome.
		setProgressDialog("豆瓣分享", "发送中...", true);

		AsyncTask<Void, Void, JSONObject> pk = new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				// Form fields for the Douban status request; rec_image is added only when picUrl
				// is neither null nor empty, so at most five entries are stored.
				Map<String,String> data = new HashMap<String, String>(5);
				data.put("source", Constant.DOUBAN_API_KEY);
				data.put("text", desc);
				data.put("rec_title", title);
				data.put("rec_url", webpageUrl);
				if (picUrl != null && !picUrl.equals("")) {
					data.put("rec_image", picUrl);
				}
				// The token is read on the background thread, so dbToken must already be set when
				// share2DB is called.
				BasicHeader[] bhs = new BasicHeader[]{
						new BasicHeader("Authorization", "Bearer " + dbToken.getAccess_token()),
						new BasicHeader("User-Agent", "chrome")
				};
				JSONObject jo = HttpService.getDataPostWithHeader(DouBan.STATUSES_URL, data, bhs);
				return jo;
			}
			@Override
			protected void onPostExecute(JSONObject result) {
				cancelProgressDialog();
				// A null reply is reported as code "-1" with a fixed message.
				if (result == null) {
					onDBShareFail("-1", "豆瓣没有返回数据");
				} else {
					// Failure is detected only by the presence of a code key. For example, a reply
					// {"code":42,"msg":"m"} becomes onDBShareFail("42", "m"), while any body
					// without code counts as success.
					boolean isFailed = result.has("code");
					if (isFailed) {
						onDBShareFail(result.optInt("code")+"", result.optString("msg"));
					}else {
						onDBShareSuc(result);
					}
				}
			}
		};
		pk.execute();
	}

	/**
	 * 分享成功后响应函数
	 * @param result
	 */
	public abstract void onDBShareSuc(JSONObject result);

	/**
	 * 分享失败后响应函数
	 */
	public abstract void onDBShareFail(String code, String msg);

	/************************** renren **********************/

	/**
	 * 自动判断是否授权
	 * 需要异步回调
	 */
	public void authRenren(){
		// The listener is installed before the validity check so that a login started below
		// reports back through it.
		renren.setLoginListener(new RennClient.LoginListener() {
			@Override
			public void onLoginSuccess() {
				onRenrenAuthSucForActivity();
			}
			@Override
			public void onLoginCanceled() {
				onRenrenCancelLoginForActivity();
			}
		});
		// With a still-valid stored authorization the success callback runs immediately, within
		// this call. Otherwise login(this) opens the Renren login and the result arrives later
		// through the listener set above.
		boolean isAuthSuc = renren.isAuthorizeValid();
		if (isAuthSuc) {
			onRenrenAuthSucForActivity();
		} else {
			renren.login(this);
		}
	}
	
	/**
	 * 授权失败
	 */
	public abstract void onRenrenCancelLoginForActivity();
	
	/**
	 * 授权成功
	 */
	public abstract void onRenrenAuthSucForActivity();
	
	/**
	 * step1：获取授权后调用
	 * @param webpageUrl
	 * @param title
	 * @param desc
	 * @param picUri uri
	 */
	public void share2Renren(String webpageUrl, String title, String desc, String picUri){
		shareType = SHARE_TYPE_RENREN;
		PutFeedParam param = new PutFeedParam();
		// The title fills both the title and message fields, and desc goes to the description.
		param.setTitle(title);//与message相同字段的内容
		param.setMessage(title);//动态内容
		param.setDescription(desc);//appname下的描述
		//点击动态时跳转的页面
		param.setTargetUrl(webpageUrl);
		//图片，可以输入uri
		if (picUri != null && !picUri.equals("")) {
			param.setImageUrl(picUri);
		}
		try {
			// The request is asynchronous: success and failure arrive in the callback, while a
			// RennException thrown when issuing it is reported at once as code "500".
			renren.getRennService().sendAsynRequest(param, new RennExecutor.CallBack() {
				@Override
				public void onSuccess(RennResponse response) {
					onRenrenSucForActivity(response);
				}
				@Override
				public void onFailed(String errorCode, String errorMessage) {
					onRenrenFaultForActivity(errorCode, errorMessage);
				}
			});
		} catch (RennException e) {
			onRenrenFaultForActivity("500", "人人服务器异常");
		}
	}
	
	/**
	 * step2：分享成功后相应函数
	 * @param response
	 */
	public abstract void onRenrenSucForActivity(RennResponse response);

	/**
	 * step2：分享失败后相应函数
	 * @param errorCode
	 * @param errorMessage
	 */
	public abstract void onRenrenFaultForActivity(String errorCode, String errorMessage);

	/************************** Sina Weibo **********************/

	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			onSinaAuthComplete(values);
		}
		@Override
		public void onCancel() {
			onSinaAuthCancel();
		}
		@Override
		public void onWeiboException(WeiboException e) {
			onSinaAuthException(e);
		}
	}

	/**
	 * Weibo share handle, created anew on each share2SinaWeibo call; the single- and multi-message
	 * helpers use it and need it to be non-null, so they depend on share2SinaWeibo having run.
	 */
	public IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * step1：按需授权(授权结果由onActivityResult()中的mSsoHandler.authorizeCallBack(requestCode, resultCode, data)回调)
	 */
	public void authSinaWeibo() {
		//授权、token等初始化
		mWeiboAuth = new WeiboAuth(this, getString(R.string.SinaAppKey), getString(R.string.SINA_AUTH_CALL_BACK_URL), null);
		//sso 鉴权类
		mSsoHandler = new SsoHandler(this, mWeiboAuth);
		// The outcome reaches AuthListener only after onActivityResult passes the result to
		// mSsoHandler.authorizeCallBack, so a subclass that overrides onActivityResult must call
		// super.
		mSsoHandler.authorize(new AuthListener());
	}
	/**
	 * 子类实现授权成功后操作
	 * @param values
	 */
	public abstract void onSinaAuthComplete(Bundle values);
	
	/**
	 * 子类实现授权失败后操作
	 */
	public abstract void onSinaAuthCancel();

	/**
	 * 授权异常
	 * @param e
	 */
	public abstract void onSinaAuthException(WeiboException e);

	/**
	 * step2：分享到新浪微博
	 * 分享结果由SinaWeiboResponseActivity通过ShareListener接口返回
	 * @param webpageUrl
	 * @param title
	 * @param desc
	 * @param picPath 图片地址
	 */
	public void share2SinaWeibo(String webpageUrl, String title, String desc, String picPath) {
		shareType = SHARE_TYPE_SINA_WEIBO;

		//创建微博分享接口实例 (参数：Context, AppKey)
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(ShareActivity.this, getString(R.string.SinaAppKey));

		// 注册到新浪微博
		mWeiboShareAPI.registerApp();

		//根据客户端支持的API版本选择分享类型
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			// Clients reporting an API level of at least 10351 get the multi-message request, and
			// lower supported levels get the single webpage message. A missing or unsupported
			// client gets only a toast, so no request is sent and nothing is registered with
			// SinaWeiboResponseActivity.
			if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351) {//分享多条消息
				share2SinaWeiboMultiMessage(webpageUrl, title, desc, picPath);
			} else {//分享单条消息
				share2SinaWeiboSingleMessage(webpageUrl, title, desc, picPath);
			}
		} else {//客户端不可用，直接提示
			CustomToast.makeText(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分享单条消息(网页，带缩略图)
	 * @param webpageUrl
	 * @param title
	 * @param desc
	 * @param picPath 图片地址
	 */
	public void share2SinaWeiboSingleMessage(String webpageUrl, String title, String desc, String picPath) {
		WebpageObject webpage = new WebpageObject();
		// A fresh GUID identifies the webpage object in each request.
		webpage.identify = Utility.generateGUID();
		webpage.title = title;
		webpage.description = desc;
		// Without a picture path the bundled logo is used instead, so both branches attach a
		// thumbnail resized to 100x100.
		if (picPath != null && !picPath.equals("")) {
			Bitmap bitmap = PictureService.getPicByUri(picPath);
			webpage.setThumbImage(PictureService.resizePic(bitmap, 100, 100));//缩略图缩小后再设置
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo220);
			webpage.setThumbImage(PictureService.resizePic(bitmap, 100, 100));
		}
		webpage.actionUrl = webpageUrl;
		webpage.defaultText = title;

		//2. 初始化从第三方到微博的消息请求
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = webpage;
		//用transaction唯一标识一个请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// The transaction is "sina-webpage" plus the current milliseconds. Registering it with
		// SinaWeiboResponseActivity before sendRequest lets that activity route the reply to
		// onSinaWeiboResp on this instance.
		request.transaction = buildTransaction("sina-webpage");
		request.message = weiboMessage;
		//登记本activity, 用以分享完成后通过接口通知
		SinaWeiboResponseActivity.putMsg(request.transaction, this);
		//3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * 分享多条消息(网页 + 文字)
	 * @param webpageUrl
	 * @param title
	 * @param desc
	 * @param picPath 图片地址
	 */
	public void share2SinaWeiboMultiMessage(String webpageUrl, String title, String desc, String picPath) {
		// Builds the same webpage object as the single-message path, adds a text object holding
		// the title, and prepares a 300x300 image from the same picture or from the logo.
		WebpageObject webpage = new WebpageObject();
		//用于唯一标示一个微博
		webpage.identify = Utility.generateGUID();
		webpage.title = title;
		webpage.description = desc;//描述
		if (picPath != null && !picPath.equals("")) {
			Bitmap bitmap = PictureService.getPicByUri(picPath);
			webpage.setThumbImage(PictureService.resizePic(bitmap, 100, 100));//缩略图
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo220);
			webpage.setThumbImage(PictureService.resizePic(bitmap, 100, 100));//缩略图
		}

		webpage.actionUrl = webpageUrl;//原始url
		webpage.defaultText = title;

		//image显示
		ImageObject image = new ImageObject();
		if (picPath != null && !picPath.equals("")) {
			Bitmap bitmap = PictureService.getPicByUri(picPath);
			image.setImageObject(PictureService.resizePic(bitmap, 300, 300));
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo220);
			image.setImageObject(PictureService.resizePic(bitmap, 300, 300));
		}
		//文字显示
		TextObject textObject = new TextObject();
		textObject.text = title;

		//2. 初始化从第三方到微博的消息请求
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.mediaObject = webpage;
		weiboMessage.textObject = textObject;

		//用transaction唯一标识一个请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// Registered before sending, as in the single-message path, so the reply for this
		// transaction can be matched to this activity.
		request.transaction = buildTransaction("sina-webpage");
		request.multiMessage = weiboMessage;
		//登记本activity, 用以分享完成后通过接口通知
		SinaWeiboResponseActivity.putMsg(request.transaction, this);

		//3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}
	
	public abstract void onSinaRespForActivity(BaseResponse resp);

	/**
	 * 分享完成/取消分享时的响应函数
	 * @param resp
	 */
	@Override
	public void onSinaWeiboResp(BaseResponse resp) {
		// errMsg is replaced by an empty string for logging when null, and the response is then
		// passed unchanged to the subclass.
		Log.d("=====ShareActivity-Sina on resp=====", "sina onResp[errCode=%d, errStr=%s, transanction=%s]", resp.errCode, resp.errMsg==null?"":resp.errMsg, resp.transaction);
		onSinaRespForActivity(resp);
	}

	/************************** WeChat **********************/

	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	/**
	 * 检查是否支持朋友圈功能
	 *
	 * @return true : 支持 | false : 不支持
	 */
	public boolean isSupportWXTimeLine() {
		// Timeline sharing is allowed when the installed WeChat API level is at or above
		// TIMELINE_SUPPORTED_VERSION.
		return WXApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
	}

	/**
	 * 生成分享请求标识
	 * @param type
	 * @return
	 */
	private String buildTransaction(final String type) {
		// Prefix followed by the current milliseconds. For example, type "wx-text" at
		// 1234567890123 ms gives "wx-text1234567890123", and a null type yields only the digits.
		// Two calls with the same prefix in the same millisecond produce equal ids.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Text消息
	 *
	 * @param text_content
	 * @param scene
	 */
	public String wxSendText(String text_content, int scene) {
		// Returns a user-facing message when a timeline share is refused for an old client and
		// null once the request has been sent. Any other scene is treated as chat and gets no
		// version check.
		if (scene == SendMessageToWX.Req.WXSceneTimeline) {
			shareType = SHARE_TYPE_WX_TIMELINE;
			if (!isSupportWXTimeLine()) { //判断客户端版本是否支持API调用
				return "您的微信版本过低，不支持分享到朋友圈";
			}
		}else {
			shareType = SHARE_TYPE_WX_SCENE;
		}
		//初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text_content;
		//构造一个WXMediaMessage对象(包裹在req中发送出去)
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text_content;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("wx-text");
		req.message = msg;
		req.scene = scene;
		// The request is sent before its transaction is registered below.
		WXApi.sendReq(req);
		//通过反射将req.transaction登记到WXEntryActivity, 用以分享完成后通知
		String myAppPackage = getPackageName();
		try {
			// WXEntryActivity is looked up by name under the app's runtime package, and
			// putMsg(String, ShareListener) is invoked with the class object as receiver so that
			// WeChat's reply for this transaction reaches onWXResp here. If the lookup or the call
			// throws, the error is only printed and the method still returns null, because the
			// request has already been sent.
			Class<?> cls = Class.forName(myAppPackage + ".wxapi.WXEntryActivity");
			Method method = cls.getMethod("putMsg", String.class, ShareListener.class);
			method.invoke(cls, req.transaction, this);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Img消息，无图片时改发Text消息
	 *
	 * @param img_tit
	 * @param img_des
	 * @param bmp_path
	 * @param scene
	 */
	public String wxSendImg(String img_tit, String img_des, String bmp_path, int scene) {
		// A null or empty image path turns the call into a text share of img_des, which sets
		// shareType and does its own timeline check.
		if (bmp_path == null || bmp_path.equals("")) {
			return wxSendText(img_des, scene);
		}
		if (scene == SendMessageToWX.Req.WXSceneTimeline) {
			shareType = SHARE_TYPE_WX_TIMELINE;
			if (!isSupportWXTimeLine()) { //判断客户端版本是否支持API调用
				return "您的微信版本过低，不支持分享到朋友圈";
			}
		}else {
			shareType = SHARE_TYPE_WX_SCENE;
		}
		WXImageObject imgObj = new WXImageObject();
		// The image is passed by file path; title and description are set only when non-empty.
		imgObj.setImagePath(bmp_path);
		WXMediaMessage img_msg = new WXMediaMessage();
		img_msg.mediaObject = imgObj;
		//设置消息标题
		if (img_tit != null && !img_tit.equals("")) {
			img_msg.title = img_tit;
		}
		//设置消息描述
		if (img_des != null && !img_des.equals("")) {
			img_msg.description = img_des;
		}
		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("wx-img");
		req.message = img_msg;
		req.scene = scene;
		WXApi.sendReq(req);

		//通过反射将req.transaction登记到WXEntryActivity, 用以分享完成后通知
		String myAppPackage = getPackageName();
		try {
			Class<?> cls = Class.forName(myAppPackage + ".wxapi.WXEntryActivity");
			Method method = cls.getMethod("putMsg", String.class, ShareListener.class);
			// Same reflective registration as in wxSendText, keyed by the "wx-img" transaction.
			method.invoke(cls, req.transaction, this);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * webpage消息
	 *
	 * @param webpageUrl
	 * @param title
	 * @param desc
	 * @param picPath 图片地址
	 * @param scene
	 */
	public String wxSendWebpage(String webpageUrl, String title, String desc, String picPath, int scene) {
		//判断是否支持朋友圈(只针对朋友圈)
		if (scene == SendMessageToWX.Req.WXSceneTimeline) {
			shareType = SHARE_TYPE_WX_TIMELINE;
			if (!isSupportWXTimeLine()) { //判断客户端版本是否支持API调用
				return "您的微信版本过低，不支持分享到朋友圈";
			}
		}else {
			shareType = SHARE_TYPE_WX_SCENE;
		}
		//初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		//构造一个WXMediaMessage对象(包裹在req中发送出去)
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		// The thumbnail is the picture, or the bundled logo when no path is given, resized to
		// 100x100 and converted to bytes by WXUtil.bmpToByteArray.
		if (picPath != null && !picPath.equals("")) {
			Bitmap bitmap = PictureService.getPicByUri(picPath);
			msg.thumbData = WXUtil.bmpToByteArray(PictureService.resizePic(bitmap, 100, 100), true);
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo220);
			msg.thumbData = WXUtil.bmpToByteArray(PictureService.resizePic(bitmap, 100, 100), true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("wx-webpage");
		req.message = msg;
		req.scene = scene;
		WXApi.sendReq(req);
		//通过反射将req.transaction登记到WXEntryActivity, 用以分享完成后通知
		String myAppPackage = getPackageName();
		try {
			Class<?> cls = Class.forName(myAppPackage + ".wxapi.WXEntryActivity");
			Method method = cls.getMethod("putMsg", String.class, ShareListener.class);
			// Same reflective registration as in wxSendText, keyed by the "wx-webpage"
			// transaction.
			method.invoke(cls, req.transaction, this);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public abstract void onWXReqForActivity(BaseReq req);

	public abstract void onWXRespForActivity(BaseResp resp);

	@Override
	public void onWXReq(BaseReq req) {
		// Requests and responses from WeChat are passed to the subclass unchanged.
		onWXReqForActivity(req);
	}
	@Override
	public void onWXResp(BaseResp resp) {
		onWXRespForActivity(resp);
	}

	/************************** T Weibo **********************/

	public abstract void onTWeiboComplete(JSONObject resultJo);

	public abstract void onTWeiboException(Exception e);
	
	public void share2TWeibo(final String webpageUrl, final String title, final String desc, final String picPath) {
		shareType = SHARE_TYPE_T_WEIBO;

		Bundle params = new Bundle();
		params.putString("format", "json");
		// For example, title "News" with webpageUrl "u" gives the content "News u".
		params.putString("content", title + " " + webpageUrl);//腾讯微博没有单独的title,desc,link,所以拼装在一起
		if (picPath != null && !picPath.equals("")) {
			// Picture bytes are read from the URI and attached only when a path is given.
			params.putByteArray("pic", PictureService.picUri2bytes(picPath));
		}

		// The access token and openid come from mTencent, so authQQ must have completed before
		// this share for them to be available.
		params.putString("access_token", mTencent.getAccessToken());
		params.putString("oauth_consumer_key", getString(R.string.TencentConnectAppId));
		params.putString("openid", mTencent.getOpenId());

		setProgressDialog("腾讯微博分享", "发送中...", true);
		// Each callback posts its work through runOnUiThread, closes the progress dialog, then
		// calls onTWeiboComplete on success or onTWeiboException for any of the eight exception
		// types. The last argument is a transaction string with the "t-weibo" prefix.
		mTencent.requestAsync("https://openmobile.qq.com/t/add_pic_t", params, "POST", new IRequestListener() {
			@Override
			public void onComplete(final JSONObject jo) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
						onTWeiboComplete(jo);
					}
				});
			}
			@Override
			public void onIOException(final IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
						onTWeiboException(e);
					}
				});
			}
			@Override
			public void onMalformedURLException(final MalformedURLException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
						onTWeiboException(e);
					}
				});
			}
			@Override
			public void onSocketTimeoutException(final SocketTimeoutException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
						onTWeiboException(e);
					}
				});
			}
			@Override
			public void onJSONException(final JSONException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
						onTWeiboException(e);
					}
				});
			}
			@Override
			public void onHttpStatusException(final HttpUtils_2.HttpStatusException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
						onTWeiboException(e);
					}
				});
			}
			@Override
			public void onNetworkUnavailableException(final HttpUtils_2.NetworkUnavailableException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
						onTWeiboException(e);
					}
				});
			}
			@Override
			public void onUnknowException(final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
						onTWeiboException(e);
					}
				});
			}
			@Override
			public void onConnectTimeoutException(final ConnectTimeoutException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
						onTWeiboException(e);
					}
				});
			}
		}, buildTransaction("t-weibo"));
	}

	/************************** qzone & QQ **********************/

	public abstract void onQQAuthComplete(Object response);
	
	public abstract void onQQAuthError(UiError e);
	
	public abstract void onQQAuthCancel();

	public abstract void onQQShareComplete(JSONObject response);
	
	public abstract void onQQShareError(UiError e);
	
	/**
	 * QQ邀请
	 */
	public void QQInvite() {
		Bundle params = new Bundle();
		params.putString("picurl", "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
		params.putString("desc", "AndroidSdk_2_0: voice description!");
		params.putString("act", "进入应用");
		// The parameters are fixed values, and no listener is passed, so no on... callback in this
		// class fires for invites.
		mTencent.invite(this, params, null);
	}

	/**
	 * QQ/QZone授权，结果通过onQQAuthComplete/onQQAuthError/onQQAuthCancel返回
	 */
	public void authQQ(){
		// The login outcome goes straight to the three abstract QQ auth callbacks; it completes
		// through onActivityResult, which forwards to mTencent.
		mTencent.login(this, getString(R.string.TencentConnectAppId), new IUiListener() {
			@Override
			public void onError(UiError e) {
				onQQAuthError(e);
			}
			@Override
			public void onComplete(Object response) {
				onQQAuthComplete(response);
			}
			@Override
			public void onCancel() {
				onQQAuthCancel();
			}
		});
	}

	/**
	 * 将QQ和新浪SSO授权结果交给对应SDK处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each SDK is given the result only if it has been created; mSsoHandler stays null until
		// authSinaWeibo runs, and super is called last.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * QQ/Qzone分享(网络图片)
	 * @param target 分享后打开的页面地址
	 * @param title
	 * @param desc
	 * @param photoUrl 图片地址
	 * @param shareType cflag：1--Qzone | 其它--QQ
	 */
	public void share2QQ(String target, String title, String desc, String photoUrl, int shareType) {
		// Convenience overload that treats photoUrl as a web image.
		share2QQ(target, title, desc, photoUrl, true, shareType);
	}
	/**
	 * QQ/Qzone分享
	 * @param target 分享后打开的页面地址
	 * @param title
	 * @param desc
	 * @param photoUri 图片地址
	 * @param bPhotoFromWebUrl true--网络图片 | false--本地图片
	 * @param shareType cflag：1--Qzone | 其它--QQ
	 */
	public void share2QQ(String target, String title, String desc, String photoUri, boolean bPhotoFromWebUrl, int shareType) {
		// The parameter shadows the field, hence this.shareType. cflag 1 maps to SHARE_TYPE_QZONE,
		// any other value to SHARE_TYPE_QQ, and the raw value is also sent as cflag.
		if (shareType == 1) {
			this.shareType = SHARE_TYPE_QZONE;
		}else {
			this.shareType = SHARE_TYPE_QQ;
		}

		//qzone&qq通用
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("targetUrl", target);
		params.putString("summary", desc);
		// The flag selects which key carries photoUri: imageUrl for a web picture, imageLocalUrl
		// for a local one.
		if (bPhotoFromWebUrl) {
			params.putString("imageUrl", photoUri);//网络图片
		}else {
			params.putString("imageLocalUrl", photoUri);//本地图片
		}
		params.putString("appName", Constant.PROJECT_C_NAME);
		params.putInt("req_type", 1);
		params.putInt("cflag", shareType);
		mTencent.shareToQQ(this, params, uil);
	}
	
	/**
	 * qq listener.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onError(UiError e) {
			// The error code, message and detail are logged before the subclass is notified.
			Log.d("=====QQ connect share=====", String.format("errorCode=[%d] msg=[%s] detail=[%s]", e.errorCode, e.errorMessage, e.errorDetail));
			onQQShareError(e);
		}
		/**
		 * A cancelled QQ share produces no subclass callback.
		 */
		@Override
		public void onCancel() {
		}
		@Override
		public void onComplete(Object response) {
			JSONObject jo = null;
			// Only a JSONObject response reaches onQQShareComplete; a null or non-JSON response is
			// dropped without a callback.
			if (response instanceof JSONObject) {
				jo = (JSONObject)response;
			}
			if (jo != null) {
				Log.d("=====QQ connect share=====", "resp=[%s]", jo.toString());
				onQQShareComplete(jo);
			}
		}
	}

}
