/*
 * Shows a full-width sheet pinned to the bottom of the screen with a grid of share targets, and
 * shares the item from the launching intent to the target the user taps. The intent's type and
 * object are read into fields. A tap starts a ShareMsgTask, which builds an SVO off the main
 * thread and stores it in the activity's share field. Back on the main thread the task calls the
 * matching send or auth method. Targets that authorize first read that same share field later,
 * from their auth callbacks, so they rely on the task having finished; the result callbacks turn
 * each platform's answer into a toast and mostly close the activity.
 */
package com.cybelix.activitys.base;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.model.SVO;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.model.business.StoreVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.model.sns.ShareVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.own.http.message.GetNewShareMessage;
import com.renn.rennsdk.RennResponse;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.tauth.UiError;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

import java.io.File;

import org.json.JSONObject;

public class PopupShareActivity extends ShareActivity implements  View.OnClickListener {
	/** 分享的类型：文字网页等类型 */
	public static final String SHARE_TYPE="share.type";
	/** 分享的对象：可能是字符串 ，也可能是其它任意类型对象 */
	public static final String SHARE_OBJECT="share.object";
	private Context context;
	
	/** 分享的种类 */
	private  int[] shareKinds={1, 2, 4, 3, 5};
	private int count=0;
	private LinearLayout ll_container;
	private TranslateAnimation showAnimation;
	private TranslateAnimation hiddenAnimation;
	private int shareType ;
	private Object object ;
	private ShareMsgTask shareTask;
	/**
	 * Last content built by a ShareMsgTask, read afterwards by share2SinaWeibo and share2TWeibo
	 * once authorization succeeds; null until a task has run.
	 */
	private SVO share=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("msg", "================onCreate===================");
		// Widens the window to full width and anchors it to the bottom so the layout sits like a
		// sheet over the caller.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		// Must run before init, because the adapter's item count comes from shareKinds, which
		// getExtras may replace.
		getExtras();
		getWindow().setAttributes(lp);
		setContentView(R.layout.share_dialog);
		context = this;
		init();
		// Posted so the slide-in starts only after the container has been laid out; the animation
		// offsets are relative to the view's own height, which is unknown before layout.
		ll_container.post(new Runnable() {
			@Override
			public void run() {
				if(ll_container!=null) {
					if(showAnimation==null)
						initAnimation();
					ll_container.startAnimation(showAnimation);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		Log.e("msg", "================onResume================");
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("msg", "=================onDestroy==============");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("msg", " ==========onNewIntent======================");
		// Replaces the stored intent so getExtras reads the new extras; later taps then use the
		// new type and object.
		setIntent(intent);
		getExtras();
		
	}
	
	private void getExtras() {
		// A missing type yields 0, which the grid click handler rejects with a toast instead of
		// starting a task.
		shareType=getIntent().getIntExtra(SHARE_TYPE, 0);
		object=getIntent().getSerializableExtra(SHARE_OBJECT);
		// A web share gets code 9 prepended, so the grid shows one extra cell at position 0;
		// onPostExecute sends that code to Share2DynamicShareActivity.
		if(shareType==ShareMsgTask.SHARE_WEB) {
			// 网页分享额外提供分享到动态
			shareKinds=new int[]{9, 1, 2, 4, 3, 5};
		}
	}
	
	private void init() {
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		GridView gvShare = (GridView) findViewById(R.id.gv_share);
		ShareAdapter shareAdapter = new ShareAdapter();
		gvShare.setAdapter(shareAdapter);
		gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(shareType==0) {
					CustomToast.makeText(context, "参数类型有误",Toast.LENGTH_SHORT).show();
				} else {
					// Only one task is kept; a still-running earlier tap is cancelled before a new
					// task overwrites the reference.
					if(shareTask!=null&&shareTask.getStatus()==AsyncTask.Status.RUNNING)
						shareTask.cancel(true);
					// The grid position indexes shareKinds directly, so position 0 in a web share
					// gives code 9.
					shareTask = new ShareMsgTask(shareKinds[position],shareType);
					if(Util.isCanUseCustomExecutor()) {
						shareTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool(), new Void[0]);
					} else {
						shareTask.execute(new Void[0]);
					}
				}
			}
		});
		// Tapping the blank area above the sheet closes it, the same as the cancel button.
		findViewById(R.id.v_blank).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("msg", " ================================点击");
				finish();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Passing 0 for both animations turns off the window transition, so only the sheet's own
		// slide is seen.
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void initAnimation() {
		// Moves from one full own height below its resting place (y from 1 to 0) over 200 ms, so
		// the sheet slides up into view.
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		showAnimation.setDuration(200);
		// The reverse move, 0 to 1 of own height; when it ends the container is hidden and the
		// activity finishes.
		hiddenAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		hiddenAnimation.setDuration(200);
		hiddenAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }
			@Override public void onAnimationEnd(Animation animation) {
				ll_container.setVisibility(View.GONE);
				finish();
			}
		});
	}
	
	private class ShareAdapter extends BaseAdapter {
		@Override public int getCount() { return shareKinds.length;}
		@Override public Object getItem(int position) { return shareKinds[position];}
		@Override public long getItemId(int position) { return position;}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.share_item, null);
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				holder.tv_p_name = (TextView) convertView.findViewById(R.id.tv_p_name);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// Each cell builds a ShareVO from its target code, and that object supplies both the
			// icon and the label.
			ShareVO vo = new ShareVO(shareKinds[position]);
			holder.iv_photo.setImageResource(vo.getDrawableSourceForSharePopup());	
			holder.tv_p_name.setText(vo.getShare_name());
			return convertView;
		}
	}

	/** 
	 * 分享
	 */
	public class ShareMsgTask extends AsyncTask<Void, Void, SVO> {
		public static final int SHARE_NEWS=1;
		public static final int SHARE_STORE=2;
		public static final int SHARE_GOODS=3;
		public static final int SHARE_WEB=4;
		public static final int SHARE_SHANGHU=5;
		public static final String SHARE_TYPE_KEY="shareType";
		public static final String SHARE_DIRECT_TYPE_KEY="directType";
		public static final String SHARE_OBJEC_KEY="shareObject";
		private int shareType = 0;
		private int directShareType;
		private ShareMsgTask(int directShareType,int shareType) {
			this.directShareType= directShareType;
			this.shareType=shareType;
		}
		
		/**
		 * Builds the SVO for the current type and also writes it to the outer share field. A type
		 * that matches no case, or a server answer whose status is not 1, leaves the field
		 * untouched, so whatever an earlier task stored is returned (null on the first run). A
		 * failed picture download sets the result to null.
		 */
		protected SVO doInBackground(Void... params) {
			
			switch (shareType) {
			case SHARE_NEWS: {
				// The object is cast to the type the share type implies; an object of another
				// class makes this cast throw inside the background thread.
				NewsVO news = (NewsVO)object;
				if(news==null) return null;
				GetNewShareMessage newMsg=GetNewShareMessage.getMessage(ConnectionService.myInfo().getPengNum()+"", "dynamic");
				if(newMsg!=null&&newMsg.getStatus()==1){
					// The link is the server base plus a template. For example, with name 7 and
					// news id 42, the replacements below give base +
					// "/share?type=dynamic&uid=7&dynamic_id=42&v=new".
					String shareUrl=newMsg.getLinks()+"/share?type=dynamic&uid=%uid%&dynamic_id=%dynamic_id%&v=new";
					String imgUrl="http://share.example/public/share/logo.jpg";
					share = new SVO();
					share.setId(news.getNewsId());
					share.setTitle("来自淘友汇的动态");
					// Uses the first attached picture when there is one, otherwise the fixed
					// default logo URL.
					if(news.getPicUriList().size()!=0) {
						share.setPicUrl(news.getPicUriList().get(0).getPicUrl());
					} else { share.setPicUrl(imgUrl); }
					// News of type 2 gets a fixed description instead of its content text.
					if(	news!=null&&news.getNewsType()==2){
						share.setDesc("语音动态");
					} else { share.setDesc(news.getNewsContent());	}
					
					share.setUrl(shareUrl.replace("%uid%",news.getName()+"").replace("%dynamic_id%",news.getNewsId()));
					// The picture is fetched only if it is not already cached at genPicPath; any
					// nonzero return from downLoadFile counts as failure and drops the whole
					// share.
					if(!new File(share.genPicPath()).exists()) {
						if(HttpDownloader.downLoadFile(share.getPicUrl(), share.genPicPath()) != 0)
							share = null;
					}
				}
			}
				break;
			case SHARE_STORE:{
				StoreVO store = (StoreVO)object;
				if(store==null) return null;
				GetNewShareMessage msg=GetNewShareMessage.getMessage(ConnectionService.myInfo().getPengNum()+"", "merchant");
				if(msg!=null&&msg.getStatus()==1){
					share = new SVO();
					share.setId(msg.getId());
					share.setTitle(store.getNickname());
					share.setPicUrl(store.getLogo0_0());
					share.setDesc(store.getSignature());
					// The server link's %uid% is replaced by the current user's number and the
					// store id is appended. For example, links "…?u=%uid%" with user 5 and store 9
					// become "…?u=5&id=9".
					share.setUrl(msg.getLinks().replace("%uid%", ConnectionService.myInfo().getPengNum()+"")+"&id="+store.getUid());
					if(!new File(share.genPicPath()).exists()) {
						if(HttpDownloader.downLoadFile(share.getPicUrl(), share.genPicPath()) != 0)
							share = null;
					}
				}
				break;
			}
			case SHARE_GOODS:{
				GoodsVO goods = (GoodsVO)object;
				if(goods==null) return null;
				GetNewShareMessage goodMsg=GetNewShareMessage.getMessage(ConnectionService.myInfo().getPengNum()+"", "shop");
				if(goodMsg!=null&&goodMsg.getStatus()==1){
					share = new SVO();
					share.setId(goodMsg.getId());
					share.setTitle(goods.getTitle());
					share.setPicUrl(goods.getMainPic());
					share.setDesc(goods.getDesc());
					// Same link scheme as stores: the user number goes into %uid% and the goods id
					// is appended as &id=.
					share.setUrl(goodMsg.getLinks().replace("%uid%", ConnectionService.myInfo().getPengNum()+"")+"&id="+goods.getId());
					if(!new File(share.genPicPath()).exists()) {
						if(HttpDownloader.downLoadFile(share.getPicUrl(), share.genPicPath()) != 0)
							share = null;
					}
				}
				break;
			}
			case SHARE_WEB:{
				// Web and the code-5 type pass a ready SVO in the intent, so only the picture
				// still has to be cached.
				SVO svo=(SVO)object;
				if(svo==null) return null;
				share = svo;
				if(!new File(share.genPicPath()).exists()) {
					if(HttpDownloader.downLoadFile(share.getPicUrl(), share.genPicPath()) != 0)
						share = null;
				}
				break;
			}
			case SHARE_SHANGHU:{
				share = (SVO)object;
				if(share==null) return null;
				if(!new File(share.genPicPath()).exists()) {
					if(HttpDownloader.downLoadFile(share.getPicUrl(), share.genPicPath()) != 0)
						share = null;
				}
				break;
			}
			
			}
			return share;
		}
		
		
		@Override
		protected void onPostExecute(SVO share) {
			// Also reached when the intent's object was null, since each case returns null early
			// in that case.
			if(share == null) { // 分享数据获取失败
				CustomToast.makeText(context, "分享数据获取失败，不能进行分享！", Toast.LENGTH_SHORT).show();
			} else {
				String notice = null;
				switch (directShareType) {
				case 1: 
					// Codes 1 and 2 both call wxSendWebpage with the cached local picture path and
					// differ only in the last argument, 0 or 1.
					wxSendWebpage(share.getUrl(), share.getTitle(), share.getDesc(), share.genPicPath(), 0);
					break;
				case 2:
					// For news shares, code 2 passes the description as the title too, because the
					// news title is a fixed text.
					if(shareType==SHARE_NEWS){
						wxSendWebpage(share.getUrl(), share.getDesc(), share.getDesc(), share.genPicPath(), 1);
						break;
					}
					wxSendWebpage(share.getUrl(), share.getTitle(), share.getDesc(), share.genPicPath(), 1);
					break;
				case 3: 
					// Codes 3 and 4 pass the remote picture URL rather than the cached file, and
					// differ only in the last argument.
					share2QQ(share.getUrl(),share.getTitle(),share.getDesc(),share.getPicUrl(),0);
					break;
				case 4: 
					share2QQ(share.getUrl(),share.getTitle(),share.getDesc(),share.getPicUrl(),1);
					break;
				case 5: 
					// Codes 5 and 6 only start authorization; the actual send happens later in
					// onSinaAuthComplete or onQQAuthComplete, which read the share field.
					authSinaWeibo();
					break;
				case 6: 
					authQQ();
					break;
				case 9:
					Intent intent=new Intent(PopupShareActivity.this,Share2DynamicShareActivity.class);
					Bundle data=new Bundle();
					// The dynamic link replaces the normal URL on the SVO before it is passed on
					// as a serializable extra.
					share.setUrl(share.getDynamic_url());
					data.putSerializable("com.cybelix.activitys.base.share_vo", share);
					intent.putExtras(data);
					startActivity(intent);
					finish();
					break;
				default:
					// Any other code, including codes that are not in shareKinds, only shows a
					// toast.
					notice = "此功能暂未开放，后续版本将提供此功能";
					break;
				}
				if(notice != null)
					CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}

		
		
	}
	
	static class ViewHolder {
		ImageView iv_photo;
		TextView tv_p_name;
	}



	public Object getObject() {
		return object;
	}
	
	public void setObject(Object object) {
		this.object = object;
	}
	
	public int getShareType() {
		return shareType;
	}
	
	public void setShareType(int shareType) {
		this.shareType = shareType;
	}
	
	/**
	 * Reads the share field, so a ShareMsgTask must have completed with a non-null result first.
	 * News uses the description as the title, as in the code-2 case.
	 */
	public void share2SinaWeibo() {
		if(shareType==ShareMsgTask.SHARE_NEWS){
			share2SinaWeibo(share.getUrl(), share.getDesc(),share.getDesc(), share.genPicPath());
		} else {
			share2SinaWeibo(share.getUrl(), share.getTitle(),share.getDesc(), share.genPicPath());
		}
	}
	
	public void share2TWeibo() {
		share2TWeibo(share.getUrl(), share.getTitle(), share.getDesc(), share.genPicPath());
	}
	
	@Override
	public void onClick(View v) {}
	
	
	/**-------------------------------微博回调函数----------------------------------------**/
	/** 微博分享的结果通知 */
	@Override
	public void onSinaRespForActivity(BaseResponse baseResp) {
		// Every path through this method finishes the activity, whatever the result code.
		if(baseResp == null){
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			String notice = null;
			// Result codes 0, 1 and 2 get their own messages (success, cancel, failure with the
			// SDK message); any other value gives a generic failure.
			switch (baseResp.errCode) {
			case 0:
				notice = "分享成功";
				break;
			case 1:
				notice = "您取消了分享!";
				break;
			case 2:
				notice = "分享失败 " + baseResp.errMsg;
				break;
			default:
				notice = "未知错误，分享失败";
				break;
			}
			if(notice != null)
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	public void onSinaAuthComplete(Bundle values) {
		// The send runs only if the parsed token holds a valid session; otherwise nothing is shown
		// and the sheet stays open.
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		if (mAccessToken.isSessionValid()) {
			share2SinaWeibo();
		}
	}
	
	@Override
	public void onSinaAuthCancel() {
		CustomToast.makeText(context, "您取消了授权", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onSinaAuthException(WeiboException exception) {
		CustomToast.makeText(context, String.format("授权失败 [%s]", exception.getMessage()), Toast.LENGTH_SHORT).show();
	}

	/** -----------------------------------微信回调函数------------------------------------*/
	
	/** 微信消息请求的结果通知。 目前微信暂不需要请求，无需关注该方法 */
	@Override
	public void onWXReqForActivity(BaseReq req) { }

	/**  发送到微信的消息在微信处理完成后通过该方法来进行通知处理 */
	@Override
	public void onWXRespForActivity(BaseResp baseResp) {
		// A null response shows a toast but leaves the sheet open; every non-null response
		// finishes after its toast.
		if(baseResp == null){
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			String notice = null;
			switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				notice = "分享成功";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				notice = "分享被微信拒绝 " + baseResp.errStr;
				break;
			case BaseResp.ErrCode.ERR_COMM:
				notice = "分享失败 " + baseResp.errStr;
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				notice = "分享失败 " + baseResp.errStr;
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				notice = "您的微信版本不支持分享 " + baseResp.errStr;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				notice = "您取消了分享!";
				break;
			default:
				notice = "未知错误，分享失败";
				break;
			}
			if(notice != null)
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	
	/** ---------------------------------QQ回调函数----------------------------------------*/
	
	@Override
	public void onQQAuthError(UiError error) {
		CustomToast.makeText(context, String.format("鉴权失败[errorCode=%d, errorMessage=%s, errorDetail=%s]", error.errorCode, error.errorMessage, error.errorDetail), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onQQAuthComplete(Object response) {
		// 此处的 response 为请求的返回信息 
		JSONObject json = null;
		// A response that is not a JSONObject is treated the same as a failure.
		if (response instanceof JSONObject)
			json = (JSONObject)response;
		if(json == null) {// 失败了
			CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
		} else { // ([返回]ret[0]:成功，非0为失败msg[] [说明]api调用结果提示语)
			// optInt returns 0 when "ret" is absent, so a JSON object without that key counts as
			// success and the send goes ahead.
			int retErrCode = json.optInt("ret");
			if(retErrCode != 0) {// 失败了
				CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
			} else {
				share2TWeibo();
			}
		}
	}
	
	@Override
	public void onQQAuthCancel() {}

	
	/** ---------------------------------腾讯微博回调函数----------------------------------------*/
	
	@Override
	public void onTWeiboComplete(JSONObject json) {
		// json 返回参数：([返回]ret[0]:成功，非0为失败msg[] [说明]api调用结果提示语)
		if(json == null) {// 失败了
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			// Only success closes the sheet; on failure it stays open so the user can pick again.
			int retErrCode = json.optInt("ret");
			if(retErrCode != 0) {// 失败了
				CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			} else {
				CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	@Override
	public void onTWeiboException(Exception e) {
		// Logs the failure and shows a toast, but does not close the sheet.
		e.printStackTrace();
		Log.e("=====Exception=====", e.toString());
		CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
	}
	
	
	
	/** -----------------------------------QQ分享结果返回--------------------------------------*/
	
	/** 分享回调函数*/
	@Override
	public void onQQShareComplete(JSONObject response) {
		Log.e("msg", " =======================onQQShareComplete ");
		if(response == null ) {// 失败了
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// As in the auth callback, a missing "ret" reads as 0 and is reported as success; the
			// sheet closes in both branches.
			int retErrCode = response.optInt("ret");
			if(retErrCode==0) {
				CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show(); // 分享成功
			} else {
				CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	}
	
	/** 分享失败回调函数*/
	@Override
	public void onQQShareError(UiError e) {
		// The error code, message and detail go into the toast text, for example "[-1 msg
		// detail]"; the sheet stays open.
		String desc = String.format("[%d %s %s]", e.errorCode, e.errorMessage, e.errorDetail);
		CustomToast.makeText(context, String.format("分享失败,%s", desc), Toast.LENGTH_SHORT).show();
	}
	
	/** ------------------------其他平台回调------------------------------------*/
	
	@Override
	public void onDBAuthSuc(DBAccessToken at) {}
	@Override
	public void onDBAuthFail() {}
	
	/** 分享功能返回 */
	@Override
	public void onDBShareSuc(JSONObject json) {}
	
	/** 分享功能返回 */
	@Override
	public void onDBShareFail(String errorCode, String errorMessage) {}
	
	@Override
	public void onRenrenAuthSucForActivity() {}
	
	/** 取消登录 */
	@Override
	public void onRenrenCancelLoginForActivity() {}
	
	/** 成功分享到人人网主页时第三方应用得到回调 */
	@Override
	public void onRenrenSucForActivity(RennResponse response) {}
	
	/** 分享出错时第三方应用得到回调 */
	@Override
	public void onRenrenFaultForActivity(String errorCode, String message) {}
}
