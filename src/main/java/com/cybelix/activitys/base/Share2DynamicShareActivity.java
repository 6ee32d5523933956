/*
 * Publishes a shared item as a news post. The item comes from the intent as an SVO carrying a
 * title, a URL and a picture path; the user adds comment text, emoji, an optional place and an
 * optional phone model. onCreate reads the SVO, init wires the views and emoji panel, and
 * addHandler registers the result callback. Publishing sends two requests on a background thread:
 * first the text payload, then the picture. The outcome is posted back through myHandler as a
 * type-24 message. selection, pAddress, phoneModel and viewPagerIsShow are shared between the
 * click handlers, the text watcher and sendNews.
 */
package com.cybelix.activitys.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.DateTimeUtil;
import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.constant.Constant;
import com.cybelix.model.PictureVO;
import com.cybelix.model.SVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.net.messages.news.n.NUPublishNewsRequest;
import com.cybelix.net.messages.news.n.NUPublishNewsResponse;
import com.cybelix.net.messages.news.n.UPublishNewsPicRequest;
import com.cybelix.net.messages.news.n.UPublishNewsPicResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.task.TaskService;
import com.cybelix.xml.FaceXml;
import com.ixreria.sm.activitys.news.other.AroundPOIActivity;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.facepanel.FaceGridView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 分享的动态的发布
 */
public class Share2DynamicShareActivity extends BaseActivity implements View.OnClickListener{
	public static final int REQUEST_CODE = 301;
    /**
     * Tracks whether rl_bottom, the emoji panel, is showing. newsTypeLayout and the et_content
     * click keep this flag in step with the panel's visibility.
     */
    private boolean viewPagerIsShow = false; //是否显示表情viewpager界面。
    private Context context;
    private InputMethodManager imm; // 软键盘
    public static final int RESULT_OK = 101 ;
    public static final int RESULT_NONE = 102 ;
    public static final String RESULT_EXTRA_NEWS = "com.ixreria.news" ;
    public static final String RESULT_EXTRA_NEWS_ID = "com.ixreria.newsId" ;
    
    public static final String SHARE_VO = "com.cybelix.activitys.base.share_vo";
    
    private FaceGridView faceGridView;
    private LinearLayout ll_phone,ll_face_btn;
    private RelativeLayout rl_bottom;
    private ImageButton btn_chat_footer_smiley;
    private LinearLayout ll_dynamic_pic,ll_around_poi;
    
    private TextView tv_phone,tv_place,tv_dynamic_pic;
    private ImageView iv_phone,iv_dynamic_pic;
    private SVO shareInfo;
    private NewsVO news_result;
    private EditText et_content;
    /**
     * Caret index where emoji are inserted and where the delete button works. It is set on a click
     * in et_content and after every text change by MyTextChangedListener.
     */
    private int selection;
    private Button btn_publish;
    /**
     * Fixed type value sent both in the publish request and in the local NewsVO.
     */
    private final int newsType = 3;
    /**
     * Empty unless a place was picked in AroundPOIActivity. It is sent as-is with the publish
     * request.
     */
    private String pAddress = "";
    /**
     * Holds "BRAND MODEL" only while isGetModel is true; otherwise it is empty, so no model is
     * sent.
     */
    private String phoneModel = "";
    private boolean isGetModel = false;
    private TranslateAnimation showAnimation, hiddenAnimation;
    private Animation scaleAnimationEnter, scaleAnimationOut;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dynamic_publish);
		context = this;
		
		shareInfo = (SVO) getIntent().getSerializableExtra(SHARE_VO);
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
        
        init();
        
        addHandler();
	}
	
	private void addHandler() {
		// Status 1 means both requests succeeded and the activity closes. Status 2 carries a
		// String error to show. Either way the publish button is re-enabled, undoing what sendNews
		// did before starting its thread.
		myHandler.addExecuter(24, new BaseHandler.Executer() {
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if(msgType == 24){
					cancelProgressDialog();
					btn_publish.setTextColor(getResources().getColor(R.color.white));
					btn_publish.setClickable(true);
					switch (msgStatus) {
					case 1:
						CustomToast.makeText(context, "分享成功!", Toast.LENGTH_SHORT).show();
						finish();

						break;
					case 2:
						String err = (String) msgObj;
						CustomToast.makeText(context, err, Toast.LENGTH_SHORT).show();

						break;
					}
				}
				
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		initAnimation();
	}
    public void InputTimer() {
		et_content.setFocusable(true);
		et_content.setFocusableInTouchMode(true);
		et_content.requestFocus();
		Timer timer = new Timer();
		// The Timer runs its task on its own thread 500 ms later, so the keyboard request happens
		// after onCreate has returned rather than during setup.
		timer.schedule(new TimerTask() {
			public void run() {
				imm.showSoftInput(et_content, 0);
			}
		}, 500);
    }
    public void init() {
        //表情 start
        faceGridView = (FaceGridView) findViewById(R.id.faceGridView) ;
        faceGridView.setAdapter();
        faceGridView.setOnFaceGridViewItemClick(new FaceGridView.OnFaceGridViewItemClick() {
			
			@Override
			public void onItemClick(Bitmap bp, String picName) {
			      // FaceXml.getInstance is called only for its side effect of filling the static
			      // emijMap before the lookup.
			      if (FaceXml.emijMap == null) {
			    	  FaceXml.getInstance(context);
			      }
			      String emijRes = FaceXml.emijMap.get(picName);
			      // The face's text code is inserted with an ImageSpan over its whole length, so
			      // the field shows the bitmap while getText().toString() still yields the code
			      // text that sendNews publishes.
			      if (emijRes != null && !emijRes.equals("") && bp != null) {
			       ImageSpan span = new ImageSpan(context, bp);
			       SpannableString ss = new SpannableString(emijRes);
			       ss.setSpan(span, 0, emijRes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			       et_content.getText().insert(selection, ss);
			      }
			}
		});
        faceGridView.setOnFaceGridViewDeleteButtonOnClick(new FaceGridView.OnDeleteButtonOnClick() {
			
			@Override
			public void onDeleteItemClick() {
			      String editstr = et_content.getText().toString();
			      // Removes a whole bracketed code when the caret sits right after "]". For
			      // example, with text "ab[x]" and selection 5, "]" is at index 4 = selection-1
			      // and "[" is at 2, so delete(2, 5) removes "[x]". In any other case only the
			      // single character before the caret is removed. Nothing happens at selection 0.
			      if (selection > 0) {
			       String tmp = editstr.substring(0, selection);
			       int phor = tmp.lastIndexOf("]");
			       if (phor == selection - 1 && tmp.length() >= 4 && tmp.lastIndexOf("[") >= 0) {
			        int edc = tmp.lastIndexOf("]");
			        int bdc = tmp.lastIndexOf("[");
			        et_content.getText().delete(bdc, edc + 1);
			       } else {
			        et_content.getText().delete(selection - 1, selection);
			       }
			    }
			}
		});
        //表情 end

        tv_phone = (TextView)findViewById(R.id.tv_phone);
    	iv_phone = (ImageView)findViewById(R.id.iv_phone);
    	ll_phone = (LinearLayout)findViewById(R.id.ll_phone);
        tv_place = (TextView) findViewById(R.id.tv_place);
        et_content = (EditText) findViewById(R.id.et_content) ;
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom) ;
        ll_around_poi = (LinearLayout) findViewById(R.id.ll_around_poi);
        btn_chat_footer_smiley = (ImageButton) findViewById(R.id.btn_chat_footer_smiley);
        ll_face_btn = (LinearLayout) findViewById(R.id.ll_face_btn);
        
        ll_dynamic_pic = (LinearLayout)findViewById(R.id.ll_dynamic_pic);
        tv_dynamic_pic = (TextView) findViewById(R.id.tv_dynamic_pic);
        iv_dynamic_pic = (ImageView) findViewById(R.id.iv_dynamic_pic);
        
        btn_publish = (Button) findViewById(R.id.btn_publish);
        
        et_content.setOnClickListener(this);
        ll_dynamic_pic.setOnClickListener(this);
        ll_around_poi.setOnClickListener(this);
        et_content.addTextChangedListener(new MyTextChangedListener());
        ll_phone.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        btn_publish.setOnClickListener(this);
        btn_chat_footer_smiley.setOnClickListener(this);
        
        selection = 0 ;
        tv_dynamic_pic.setText(shareInfo.getTitle());
        
        // The keyboard is raised at start, so the field begins in typing mode with the emoji panel
        // hidden.
        InputTimer();
        
        Bitmap bitmap = PictureService.getPicByUri(shareInfo.genPicPath(), iv_dynamic_pic.getWidth(), null);
        iv_dynamic_pic.setImageBitmap(bitmap);
    }
    // 初始化动画
  	private void initAnimation() {
  		// Slides in from one full own height below to its resting place over 500 ms. The hide
  		// animation is the reverse. Both are rebuilt on every onResume.
  		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
  				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
  				Animation.RELATIVE_TO_SELF, 0.0f);
  		showAnimation.setDuration(500);
  		hiddenAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
  				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
  				Animation.RELATIVE_TO_SELF, 1.0f);
  		hiddenAnimation.setDuration(500);
  
  		scaleAnimationEnter = AnimationUtils.loadAnimation(context,
  				R.anim.scale_enter);
  		scaleAnimationOut = AnimationUtils.loadAnimation(context, R.anim.scale_out);
  	}
  	  
  	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 3034 is the request code used when AroundPOIActivity is started from onClick. Result
		// 1011 stores the chosen address for publishing. Result 1021 clears it and restores the
		// placeholder label.
		if(requestCode == 3034){
			if(resultCode == 1011){
				String address = data.getStringExtra("user_select_news").toString();
				pAddress = address;
				tv_place.setText(address);
			}else if(resultCode == 1021){
				pAddress = "";
				tv_place.setText("所在位置");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
  	//发布按键显示框/隐藏框面板
    private void newsTypeLayout(boolean isShowFace) {
		if(isShowFace){
			// Showing the panel hides the soft keyboard first, then makes the panel visible 100 ms
			// later. viewPagerIsShow only becomes true inside that delayed runnable.
			if(rl_bottom.getVisibility() == View.GONE){
				HiddenSoftInput();
    			rl_bottom.postDelayed(new Runnable() {
					public void run() {
						rl_bottom.setVisibility(View.VISIBLE);
						viewPagerIsShow = true;
					}
				}, 100);
			}
		}else{
			if(rl_bottom.getVisibility() == View.VISIBLE){
				rl_bottom.setVisibility(View.GONE);
				
				viewPagerIsShow = false;
			}
		}
    }
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			setResult(RESULT_NONE);
			HiddenSoftInput();
			finish();
		} else if (id == R.id.btn_publish) {
        	sendNews();
		} else if (id == R.id.et_content) {
			// Records the caret before any emoji is picked, so insertion lands where the user
			// tapped. Tapping the text also closes the emoji panel.
			selection = et_content.getSelectionStart();
			if(viewPagerIsShow){
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
			ll_face_btn.setVisibility(View.VISIBLE);
		} else if (id == R.id.ll_phone) {
			getPhoneModel();
		} else if (id == R.id.ll_around_poi) {
			Intent intent = new Intent(context, AroundPOIActivity.class);
			startActivityForResult(intent, 3034);
		} else if (id == R.id.btn_chat_footer_smiley) {
			// The smiley button toggles the panel based on viewPagerIsShow. An empty field also
			// gets focus so typing can resume.
			if(!viewPagerIsShow){
				newsTypeLayout(true);
			}else{
				newsTypeLayout(false);
			}
			String content = et_content.getText().toString();
			if(content == null || content.equals("")){
				et_content.requestFocus();
			}
		}
	}

	private void getPhoneModel() {
		// Toggles the phone model on and off. The text is read back from tv_phone, so phoneModel
		// matches exactly what is displayed.
		if(isGetModel){
			tv_phone.setText("显示手机标识");
			phoneModel = "";
			iv_phone.setImageDrawable(getResources().getDrawable(R.drawable.news_publish_phone));
			isGetModel = false;
		}else{
			iv_phone.setImageDrawable(getResources().getDrawable(R.drawable.news_publish_phone_r));
			tv_phone.setText(Build.BRAND + " " + Build.MODEL);
			isGetModel = true;
			phoneModel = tv_phone.getText().toString();
		}
	}
	
	/** 文本框内容监听事件 start */
	private class MyTextChangedListener implements TextWatcher {
        // 字符串变化之前
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        // 字符串正在变化
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps selection in step with edits by moving it to the end of the changed range, e.g.
            // typing one char at 0 sets it to 1; clearing the text sets it to 0.
            selection = start + count ;
        }
        // 字符串变化之后
        public void afterTextChanged(Editable s) {
        }
    }
    /** 文本框内容监听事件 end */
	
	private void sendNews() {
		final String textcontent = et_content.getText().toString(); //内容
		// Only an exactly empty string is rejected; text made only of spaces is still published.
		// The button is greyed out and made unclickable until the handler's reply.
		if(textcontent.equals("")){
			CustomToast.makeText(context, "动态不能为空!", Toast.LENGTH_SHORT).show();
		}else{
			//显示进度条
			setProgressDialog("发布新动态", "发布中...", true);
			btn_publish.setTextColor(getResources().getColor(R.color.gray));
			btn_publish.setClickable(false);
		  	new Thread() {
				public void run() {
					byte[] txt = textcontent
					.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
					
					byte[] title = shareInfo.getTitle()
					.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
					byte[] url = shareInfo.getUrl()
					.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
					
					// The payload is three length-prefixed fields in order: text, title, URL, each
					// preceded by a 4-byte length. For example, a 5-byte text, a 10-byte title and
					// a 20-byte URL give 5+4+4+10+4+20 = 47 bytes.
					int size = txt.length + 4 + 4 + 
					title.length + 4 + url.length;
					
					byte[] bytes = new byte[size];
					
					OffSet o = new OffSet(0);
					NetBits.putInt(bytes, o, txt.length);
					NetBits.putBytes(bytes, o, txt);
					NetBits.putInt(bytes, o, title.length);
					NetBits.putBytes(bytes, o, title);
					NetBits.putInt(bytes, o, url.length);
					NetBits.putBytes(bytes, o, url);

					
					// Built locally from the same values as the request, and later completed with
					// the id, user fields and picture URL from the replies.
					NewsVO newsVO = new NewsVO();
					newsVO.setName(ConnectionService.myInfo().getName());
					newsVO.setNewsContent(textcontent);
					newsVO.setNewsType(newsType);
					newsVO.setPhoneModel(phoneModel);
					newsVO.setAddress(pAddress);
					newsVO.setNewsTime(DateTimeUtil.toDateTimeStringFromNowWithSep("/"));
					
					boolean isSuc = true;
	                String notice = null;
	                NUPublishNewsRequest pnReq = new NUPublishNewsRequest();
	                pnReq.setType(newsType);
	                pnReq.setData(bytes);
	                pnReq.setPicSize(1);
	                pnReq.setAddress(pAddress);
	                pnReq.setPhoneModel(phoneModel);
	                NUPublishNewsResponse pnResp = (NUPublishNewsResponse) ConnectionService.sendNoLogicMessage(pnReq);
					// A null reply counts as failure, and a ret of 2 means posting too often. Any
					// other ret value is treated as success.
					if (pnResp == null) {
						isSuc = false;
						notice = "发布失败，请稍候再试！";
					} else if (pnResp.getRet() == 2) {
						isSuc = false;
						notice = "发布太过频繁，请稍后再试！";
					}
					
					HandlerMessage hMsg = new HandlerMessage(24);
					// toHandler and hMsg are created once, and exactly one of the branches below
					// sends them, so only one type-24 message is posted per publish.
					Message toHandler = myHandler.obtainMessage();
					
					if(!isSuc){
						hMsg.setMessageStatus(2);
						hMsg.setObj(notice);
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
					}else{
						// 上传新鲜事图片
						
					    String newsId = pnResp.getNewsId();
					    newsVO.setNewsId(newsId);
					    newsVO.setU_type(pnResp.getU_type());
					    newsVO.setU_type_lev(pnResp.getU_type_lev());
					    newsVO.setU_tag_id(pnResp.getTagId());
					    
					    List<PictureVO> picUrls = new ArrayList<PictureVO>();
					
					    // The picture upload uses the newsId returned by the first request, so it
					    // can only run after that request succeeds. If this second reply is null,
					    // the user still sees a failure, even though the first request already
					    // returned a newsId.
					    UPublishNewsPicRequest pnpReq = new UPublishNewsPicRequest();
					    pnpReq.setNewsId(newsId);
					    pnpReq.setPicData(PictureService.picUri2bytes(shareInfo.genPicPath()));
					    UPublishNewsPicResponse pnpResp = (UPublishNewsPicResponse) ConnectionService.sendNoLogicMessage(pnpReq);
					
					    if (pnpResp == null) {
					         hMsg.setMessageStatus(2);
					         hMsg.setObj("发布失败，请稍后再试！");
					         toHandler.obj = hMsg;
						     myHandler.sendMessage(toHandler);
					    }else{
						  PictureVO pic = new PictureVO();
					      pic.setPicUrl(pnpResp.getPicUrl());
					      picUrls.add(pic);
					      newsVO.setPicUriList(picUrls);
					      hMsg.setMessageStatus(1);
					      hMsg.setObj(newsVO);
					      toHandler.obj = hMsg;
					      myHandler.sendMessage(toHandler);
					      // Runs only on full success, after the success message has been queued
					      // to the handler.
					      TaskService.getInstance(context)
							.doTask(11, Share2DynamicShareActivity.this);
					    }
					}
				}
			}.start();
		}
	}
	
	/** 隐藏软键盘 */
	public void HiddenSoftInput(){
    	imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
    }
	private void sendResult() {
        // Does nothing while news_result is null. Otherwise it returns the news under
        // RESULT_EXTRA_NEWS with RESULT_OK, then hides the keyboard and closes.
        if( news_result != null ){
        	Intent data = new Intent() ;
            Bundle bundle = new Bundle();
            bundle.putSerializable(RESULT_EXTRA_NEWS, news_result);
            data.putExtras(bundle);
            setResult( RESULT_OK, data ) ;
            HiddenSoftInput() ;
            finish() ;
        }
    }
}
