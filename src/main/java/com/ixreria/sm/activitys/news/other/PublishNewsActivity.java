/*
 * Composes a news post of either typed text (newsType 1) or a recorded voice clip (newsType 2),
 * plus one to nine pictures, and publishes it through ConnectionService. The post can then be
 * shared to one selected social target before the activity returns the resulting NewsVO to its
 * caller. Publishing starts in onClick, which calls sendNews. sendNews validates on the UI thread,
 * then sends the post and each picture from a worker thread, builds an SVO share description and
 * posts a type 24 message to myHandler. The type 24 executer either starts the chosen share, whose
 * callbacks later call sendResult, or calls sendResult directly. Recording is driven by a touch
 * listener and AudioService, with progress coming back as handler types 18 and 7 and playback
 * ending as type 17; content holds the recording path or the text, and picList and list hold the
 * chosen pictures.
 */
package com.ixreria.sm.activitys.news.other;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.DateTimeUtil;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.Picture_ShareActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.adapter.GridImageAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.PictureVO;
import com.cybelix.model.SVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.model.sns.ShareVO;
import com.cybelix.net.messages.news.n.NUPublishNewsRequest;
import com.cybelix.net.messages.news.n.NUPublishNewsResponse;
import com.cybelix.net.messages.news.n.UPublishNewsPicRequest;
import com.cybelix.net.messages.news.n.UPublishNewsPicResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.PictureService;
import com.cybelix.task.TaskService;
import com.cybelix.xml.FaceXml;
import com.renn.rennsdk.RennResponse;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.tauth.UiError;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;
import com.ixreria.util.widget.facepanel.FaceGridView;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * picList, maxPic, currentPic, myHandler and mAccessToken are not declared here and are inherited
 * from the superclass chain, as are the share helpers such as wxSendWebpage, share2QQ and
 * authSinaWeibo.
 */
public class PublishNewsActivity extends Picture_ShareActivity implements View.OnClickListener {
	private static final int MAX_LINE = 3;
	private static final String TAG = "=====PublishNewsActivity=====";

	private InputMethodManager imm;
	private Context context;
	private EditText et_content;
	private ImageButton btn_chat_footer_smiley;
	private ImageButton ib_chatting;
	private ImageButton btn_pic;

	/**
	 * True while the face panel rl_bottom is showing; set by newsTypeLayout and cleared when the
	 * edit box is tapped.
	 */
	private boolean viewPagerIsShow = false;
	private Button btn_publish;
	private View btn_key_board;
	private RelativeLayout rl_voice;
	private ImageView ib_rl_voice;
	private LinearLayout rl_voice_pop;
	/**
	 * Caret offset used to insert faces and to delete backwards; kept current by
	 * MyTextChangedListener and by taps on the edit box.
	 */
	private int selection;
	private RelativeLayout rl_bottom;
	private LinearLayout page_select;
	private RelativeLayout rl_et;
	private FaceGridView faceGridView;
	private LinearLayout ll_face_chatting;
	private GridView gv_share;
	private GridView gv_image;
	private ImageView iv_voice_del;
	private FrameLayout fl_voice;
	/**
	 * Published post handed back to the caller; sendResult does nothing until the type 24 executer
	 * has set it.
	 */
	private NewsVO news_result;
	private LinearLayout ll_around_poi;
	private TextView tv_phone;
	/**
	 * REQUEST_CODE is not used anywhere in this class.
	 */
	public static final int REQUEST_CODE = 301;
	public static final String RESULT_EXTRA_NEWS = "com.ixreria.news";
	public static final String RESULT_EXTRA_NEWS_ID = "com.ixreria.newsId";
	/**
	 * These two codes shadow Activity.RESULT_OK inside this class, so setResult(RESULT_OK) here
	 * passes 101, not the platform value.
	 */
	public static final int RESULT_OK = 101;
	public static final int RESULT_NONE = 102;
	private TranslateAnimation showAnimation;
	private TranslateAnimation hiddenAnimation;
	private ImageView ivCancel;
	private ImageView ivMic;
	private TextView tv_voice_seconds;
	private TextView tv_record_tiem;
	private LinearLayout ll_audioCancel;
	private LinearLayout ll_audioOk;
	/**
	 * The picture grid is built from list, and the btn_pic branch reads gv_image.getCount() as the
	 * number of pictures already chosen.
	 */
	private GridImageAdapter gvAdapter;
	/**
	 * Holds the indices 0..n-1 in step with picList; dealPicList and onActivityResult keep the two
	 * lists the same length.
	 */
	private List<Integer> list;
	private ShareAdapter adapter;
	private Animation scaleAnimationEnter;
	private Animation scaleAnimationOut;
	private LinearLayout ll_mic;
	private ImageView ivVoicePause;
	private ImageView ivVoicePlay;
	private TextView tv_place;
	/**
	 * Built on the worker thread after a successful publish when a share target is selected; stays
	 * or becomes null when no target is chosen or the share picture cannot be downloaded.
	 */
	private SVO share = null;

	/**
	 * 1 means text mode and 2 means voice mode; it picks the layout, the validation rules in
	 * sendNews and the bytes that are sent.
	 */
	private int newsType = 1;
	/**
	 * In voice mode this is the recording file path; in text mode it is overwritten with the typed
	 * text just before sending; null or empty means nothing is recorded.
	 */
	private String content;
	private boolean isPlaying = false;
	/**
	 * Stays empty until a place is picked in AroundPOIActivity; it is sent with the post and
	 * copied into the NewsVO.
	 */
	private String pAddress = "";
	private String phoneModel = "";
	/**
	 * Tracks whether phoneModel is attached; getPhoneModel flips it on each tap of tv_phone.
	 */
	private boolean isGetModel = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before init, because init looks up every view with findViewById.
		setContentView(R.layout.news_publish);
		context = this;
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// picList is created here so that dealPicList, onActivityResult and sendNews have a list
		// to work on; onDestroy clears it.
		picList = new ArrayList<String>();
		init();
		// Publish result, delivered on the UI thread. The publish button is re-enabled in every
		// case; status 1 carries the NewsVO and status 2 carries a notice string.
		myHandler.addExecuter(24,
				new BaseHandler.Executer() {

					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType == 24) {
							cancelProgressDialog();
							btn_publish.setTextColor(getResources().getColor(R.color.white));
							btn_publish.setClickable(true);
							switch (msgStatus) {
							case 1:
								if (msgObj == null) {
									finish();
								}
								news_result = (NewsVO) msgObj;
								// Each case calls a superclass share helper. Types 5 and 6
								// authorize first, and the actual share then runs from
								// onSinaAuthComplete or onQQAuthComplete.
								if (share != null) {
									switch (selectedShareType) {
									case 1:
										wxSendWebpage(share.getUrl(), share.getTitle(), share.getDesc(),
												share.genPicPath(), 0);
										break;
									case 2:
										wxSendWebpage(share.getUrl(), share.getDesc(), share.getDesc(),
												share.genPicPath(), 1);
										break;
									case 3:
										share2QQ(share.getUrl(), share.getTitle(), share.getDesc(),
												share.getPicUrl(), 0);
										break;
									case 4:
										share2QQ(share.getUrl(), share.getTitle(), share.getDesc(),
												share.getPicUrl(), 1);
										break;
									case 5:
										authSinaWeibo();
										break;
									case 6:
										authQQ();
										break;
									}
								} else {
									// With no share to do, the result goes straight back to the
									// caller.
									sendResult();
								}
								// For types 2 and 4 the result is sent right after starting the
								// share, so the activity finishes without waiting for a share
								// callback.
								if (selectedShareType==4||selectedShareType==2) {
									sendResult();
								}

								break;
							case 2:
								// Shows the failure notice set by the worker thread, such as a
								// null response or a ret of 2.
								CustomToast.makeText(context, (String) msgObj, Toast.LENGTH_SHORT)
										.show();
								break;
							}
						}
					}
				});
		// Recording power level in msgObj, mapped to one of seven mic images in steps of 100; for
		// example 250 selects volum_3, and 700 or more selects volum_7.
		myHandler.addExecuter(18,
				new BaseHandler.Executer() {

					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType == 18) {
							switch (msgStatus) {
							case 1:
								int power = (Integer) msgObj;
								if (power < 100) {
									ivMic.setImageResource(R.drawable.ptt_sound_volum_1);
								} else if (power < 200) {
									ivMic.setImageResource(R.drawable.ptt_sound_volum_2);
								} else if (power < 300) {
									ivMic.setImageResource(R.drawable.ptt_sound_volum_3);
								} else if (power < 400) {
									ivMic.setImageResource(R.drawable.ptt_sound_volum_4);
								} else if (power < 500) {
									ivMic.setImageResource(R.drawable.ptt_sound_volum_5);
								} else if (power < 600) {
									ivMic.setImageResource(R.drawable.ptt_sound_volum_6);
								} else if (power < 700) {
									ivMic.setImageResource(R.drawable.ptt_sound_volum_7);
								} else {
									ivMic.setImageResource(R.drawable.ptt_sound_volum_7);
								}
								break;
							}
						}
					}
				});
		// Recording finished. If the finger slid away (willSend false), the file is deleted and
		// content is cleared whatever the status; otherwise status 1 checks the duration and
		// status 2 reports a recorder failure.
		myHandler.addExecuter(7,
				new BaseHandler.Executer() {

					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType == 7) {
							ll_mic.setVisibility(View.GONE);
							if (!willSend) {
								if (content != null && !content.equals("")) {
									new File(content).delete();
									content = "";
								}
							}else {
								switch (msgStatus) {
								case 1:
									AudioService.getInstance().stopRecord();
									// Recordings under 1000 ms between touch down and touch up
									// show a toast, and the file is deleted and content cleared.
									// The playback frame stays hidden.
									if (endRecordTime - startRecordTime < 1000) {
										CustomToast.makeText(context, "时间太短！",
												Toast.LENGTH_SHORT).show();
										new File(content).delete();
										content = "";
									} else {
										fl_voice.setVisibility(View.VISIBLE);
										ivVoicePlay.setVisibility(View.VISIBLE);
										ivVoicePause.setVisibility(View.GONE);
									}
									break;
								case 2:
									// Status 2 opens a dialog telling the user to check whether
									// the recording device has been blocked by a security app.
									CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
									aBuilder.setTitle("语音录制失败");
									aBuilder.setMessage("语音录制失败，请检查您是否装有手机安全助手类软件，并检查其中是否禁用了录音设备。详见[设置-帮助]");
									aBuilder.setNegativeButton("确定", null);
									aBuilder.create().show();
									break;
								default:
									Log.d(TAG, "wrong msgStatus=" + msgStatus);
									break;
								}
							}
						
						}
					}
				});
		// Playback finished; status 1 is a normal end and status 2 a damaged file. Both restore
		// the play icon so the clip can be played again.
		myHandler.addExecuter(17, new BaseHandler.Executer() {

			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == 17) {
					switch (msgStatus) {
					case 1:
						ivVoicePlay.setVisibility(View.VISIBLE);
						ivVoicePause.setVisibility(View.GONE);
						break;
					case 2:
						CustomToast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT).show();
						ivVoicePlay.setVisibility(View.VISIBLE);
						ivVoicePause.setVisibility(View.GONE);
						break;
					default:
						Log.d("=====PublishNewsActivity=====", "wrong msgStatus="+msgStatus);
						break;
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The animations are rebuilt on every resume, so they exist before any click or touch can
		// use them.
		initAnimation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the inherited picture list when the activity is destroyed.
		picList.clear();
	}

	/** 弹出打开输入法 */
	public void InputTimer() {

		// Focuses the edit box, then asks for the keyboard 500 ms later on a Timer thread, so the
		// view has time to attach to its window first.
		et_content.setFocusable(true);
		et_content.setFocusableInTouchMode(true);
		et_content.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				imm.showSoftInput(et_content, 0);
			}
		}, 500);
	}

	/**
	 * Looks up views and wires listeners and adapters; called once from onCreate after
	 * setContentView.
	 */
	public void init() {
		faceGridView = (FaceGridView) findViewById(R.id.faceGridView);
		faceGridView.setAdapter();
		faceGridView.setOnFaceGridViewItemClick(new FaceGridView.OnFaceGridViewItemClick() {
			public void onItemClick(Bitmap bitmap, String picName) {
				// FaceXml.emijMap is loaded on first use by FaceXml.getInstance.
				if (FaceXml.emijMap == null) {
					FaceXml.getInstance(context);
				}
				String expressionDesc = FaceXml.emijMap.get(picName);
				// The face's description text is inserted at selection with an ImageSpan over its
				// whole length, so it displays as the bitmap but stays as plain text in getText().
				if (expressionDesc != null && !expressionDesc.equals("") && bitmap != null) {
					ImageSpan imageSpan = new ImageSpan(context, bitmap);
					SpannableString spannableString = new SpannableString(expressionDesc);
					spannableString.setSpan(imageSpan, 0, expressionDesc.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					et_content.getText().insert(selection, spannableString);
				}
			}
		});
		faceGridView.setOnFaceGridViewDeleteButtonOnClick(new FaceGridView.OnDeleteButtonOnClick() {
			public void onDeleteItemClick() {
				String input = et_content.getText().toString();
				// Deletes the whole bracketed face token if one ends at the caret. For example,
				// with "hi[ab]" and the caret at 6, ']' is at 5 and '[' is at 2, so delete(2, 6)
				// leaves "hi"; otherwise one character before the caret is removed.
				if (selection > 0) {
					String seleStr = input.substring(0, selection);
					// 判断最后一个字符是否为']'
					if (seleStr.lastIndexOf("]") == selection - 1 && seleStr.length() >= 4
							&& seleStr.lastIndexOf("[") >= 0) {
						// 由于表情显示长度为4，除去小于4的情况
						int end = seleStr.lastIndexOf("]");
						int start = seleStr.lastIndexOf("[");
						et_content.getText().delete(start, end + 1);
					} else {
						et_content.getText().delete(selection - 1, selection);
					}
				}
			}
		});
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_place = (TextView) findViewById(R.id.tv_place);
		tv_record_tiem = (TextView) findViewById(R.id.tv_record_tiem);
		ll_audioOk = (LinearLayout) findViewById(R.id.ll_ok);
		ll_audioCancel = (LinearLayout) findViewById(R.id.ll_cancel);
		ll_mic = (LinearLayout) findViewById(R.id.ll_mic);
		ivCancel = (ImageView) findViewById(R.id.iv_cancel);
		tv_voice_seconds = (TextView) findViewById(R.id.tv_voice_seconds);
		et_content = (EditText) findViewById(R.id.et_content);
		rl_voice_pop = (LinearLayout) findViewById(R.id.rl_voice_pop);
		rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
		ib_rl_voice = (ImageView) findViewById(R.id.ib_rl_voice);
		// Touching this image starts and stops recording through voiceTouchListener.
		ib_rl_voice.setOnTouchListener(voiceTouchListener);
		btn_key_board = findViewById(R.id.btn_key_board);
		ib_chatting = (ImageButton) findViewById(R.id.ib_chatting);
		btn_pic = (ImageButton) findViewById(R.id.btn_pic);
		btn_chat_footer_smiley = (ImageButton) findViewById(R.id.btn_chat_footer_smiley);
		selection = 0;
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		page_select = (LinearLayout) findViewById(R.id.page_select);
		rl_et = (RelativeLayout) findViewById(R.id.rl_et);
		gv_image = (GridView) findViewById(R.id.gv_image);
		iv_voice_del = (ImageView) findViewById(R.id.iv_voice_del);
		iv_voice_del.setVisibility(View.GONE);
		fl_voice = (FrameLayout) findViewById(R.id.fl_voice);
		ivVoicePlay = (ImageView) findViewById(R.id.iv_voice_play);
		ivVoicePause = (ImageView) findViewById(R.id.iv_voice_pause);
		ll_around_poi = (LinearLayout) findViewById(R.id.ll_around_poi);
		list = new ArrayList<Integer>();
		gvAdapter = new GridImageAdapter(PublishNewsActivity.this, list);
		gv_image.setAdapter(gvAdapter);
		gv_image.setOnItemClickListener(itemClickListener);
		et_content.setOnClickListener(this);
		iv_voice_del.setOnClickListener(this);
		ib_chatting.setOnClickListener(this);
		btn_key_board.setOnClickListener(this);
		btn_pic.setOnClickListener(this);
		et_content.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_publish = (Button) findViewById(R.id.btn_publish);
		btn_publish.setOnClickListener(this);
		ivVoicePause.setOnClickListener(this);
		ivVoicePlay.setOnClickListener(this);
		btn_chat_footer_smiley.setOnClickListener(this);
		ll_around_poi.setOnClickListener(this);
		et_content.addTextChangedListener(new MyTextChangedListener());
		ivMic = (ImageView) findViewById(R.id.iv_mic);
		// Opens the keyboard when the screen appears, because the post starts in text mode.
		InputTimer();
		gv_share = (GridView) findViewById(R.id.gv_share);
		adapter = new ShareAdapter();
		gv_share.setAdapter(adapter);
		// Single choice. Tapping the selected target sets -12, which is not above 0, so sendNews
		// builds no share; tapping another target selects it instead.
		gv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position,
					long id) {
				if (selectedShareType == shareType[position]) {
					selectedShareType = -12;
				} else {
					selectedShareType = shareType[position];
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * showAnimation slides rl_voice_pop up from one own height below its place, and
	 * hiddenAnimation slides it back down; both take 500 ms.
	 */
	private void initAnimation(){
		showAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
//		从底部到中间的动画设置
		showAnimation.setDuration(500);
		hiddenAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		hiddenAnimation.setDuration(500);
		scaleAnimationEnter = AnimationUtils.loadAnimation(context, R.anim.scale_enter);
		scaleAnimationOut = AnimationUtils.loadAnimation(context, R.anim.scale_out);
	}
	//多图预览
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
			Intent intent = new Intent(context,
					PicShowActivity.class);
			// Opens the preview in edit mode at the tapped picture. The edited list comes back
			// through PicShowActivity.REQUEST_PIC_LIST.
			intent.putExtra("com.pp.picList",(Serializable) picList);
			// Preview extras: the list, the tapped index, and an edit flag that lets the preview
			// change the list.
			intent.putExtra("com.pp.picIndex",position);
			intent.putExtra("com.pp.isEdit",true);
			startActivityForResult(intent,PicShowActivity.REQUEST_PIC_LIST);
		}
	};

	/**
	 * Handles returns from the picture preview and the place picker, then passes every request on
	 * to super.onActivityResult.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//预览图片返回
		if (requestCode==PicShowActivity.REQUEST_PIC_LIST) {
			// The preview returns the edited list. list is rebuilt as 0..n-1 so the grid
			// count matches picList again.
			if (resultCode==PicShowActivity.RESULT_OK) {
				picList = (List<String>) data.getSerializableExtra("com.pp.picList");
				list.clear();
				for (int i = 0; i < picList.size(); i++) {
					list.add(i);
				}
				gvAdapter.notifyDataSetChanged();
			}
		}else if (requestCode==AroundPOIActivity.REQUEST_CODE) {
			// A chosen address is shown. No choice clears it and restores the placeholder text.
			if (resultCode==AroundPOIActivity.RESULT_OK) {
				// The place picker sends its choice back under user_select_news.
				String address = data.getStringExtra("user_select_news").toString();
				this.pAddress=address;
				tv_place.setText(address);
			}else if (resultCode==AroundPOIActivity.RESULT_NONE) {
				this.pAddress="";
				tv_place.setText("地点");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Type 1 shows the edit box, hides the recorder popup and shows or hides the face panel
	 * according to isShowFace. Type 2 hides the editor, face panel and keyboard, slides the
	 * recorder in and hides the playback frame until a new clip is accepted.
	 */
	private void newsTypeLayout(final int type, boolean isShowFace) {
		switch (type) {
		case 1:
			if (et_content.getVisibility() == View.INVISIBLE) {
				et_content.setVisibility(View.VISIBLE);
				rl_voice.setVisibility(View.INVISIBLE);
				ib_chatting.setImageResource(R.drawable.compose_voice_button);
			}
			if (rl_voice_pop.getVisibility()==View.VISIBLE) {
				rl_voice_pop.startAnimation(hiddenAnimation);
				rl_voice_pop.setVisibility(View.GONE);
				tv_record_tiem.setText("");
			}
			if (isShowFace) {
				if (rl_bottom.getVisibility() == View.GONE) {
					HiddenSoftInput();
					// The panel is shown 100 ms after the keyboard hide request, and
					// viewPagerIsShow only turns true when that runnable runs.
					rl_bottom.postDelayed(new Runnable() {
						@Override
						public void run() {
							rl_bottom.setVisibility(View.VISIBLE);
							viewPagerIsShow = true;
						}
					}, 100);
				}
			} else {
				if (rl_bottom.getVisibility() == View.VISIBLE) {
					rl_bottom.setVisibility(View.GONE);
					viewPagerIsShow = false;
				}
			}

			break;
		case 2:
			et_content.setVisibility(View.INVISIBLE);
			rl_bottom.setVisibility(View.GONE);
			viewPagerIsShow = false;
			HiddenSoftInput();
			rl_voice_pop.startAnimation(showAnimation);
			rl_voice_pop.setVisibility(View.VISIBLE);
			rl_voice.setVisibility(View.VISIBLE);
			fl_voice.setVisibility(View.GONE);
			
			ib_chatting.setImageResource(R.drawable.chat_footer_keyboard_icon);
			break;

		default:
			break;
		}
	}

	/**
	 * When turned on, it shows and stores Build.BRAND plus a space plus Build.MODEL; when turned
	 * off, it restores the label and sends an empty phoneModel.
	 */
	private void getPhoneModel() {
		if (isGetModel) {
			tv_phone.setText("显示手机标识");
			phoneModel = "";
			tv_phone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.news_publish_phone, 0, 0, 0);
			isGetModel = false;
		} else {
			tv_phone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.news_publish_phone_r, 0, 0, 0);
			tv_phone.setText(Build.BRAND + " " + Build.MODEL);
			isGetModel = true;
			phoneModel = tv_phone.getText().toString();
		}
	}

	/**
	 * Dispatches on the clicked view's id; every listener registered in init uses this method.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			// Reports 102 to the caller, meaning nothing was published.
			setResult(RESULT_NONE);
			HiddenSoftInput();
			this.finish();
		} else if (id == R.id.btn_publish) {
			sendNews();
		} else if (id == R.id.ib_chatting) {
			// Switching to voice clears the text, so non-blank text asks for confirmation first;
			// blank or whitespace-only text switches at once.
			if (et_content.getVisibility() == View.VISIBLE) {
				if (!et_content.getText().toString().trim().equals("")) {
					CustomAlertDialog.Builder aBuilder = ((BaseActivity) context).getMyAlertDialog();

					aBuilder.setTitle("提示");
					aBuilder.setMessage("录制语音，文字内容会丢失");
					aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							et_content.setText("");
							newsType = 2;
							newsTypeLayout(newsType,false);
						}
					});
					aBuilder.setNegativeButton("取消", null);
					aBuilder.create().show();
				} else {
					newsType = 2;
					newsTypeLayout(newsType,false);
				}
			} else {
				// Switching back to text asks for confirmation whenever content is non-null;
				// confirming drops the recording by setting content to null.
				if (this.content != null) {
					CustomAlertDialog.Builder aBuilder = ((BaseActivity) context).getMyAlertDialog();

					aBuilder.setTitle("提示");
					aBuilder.setMessage("输入文字，录制的语音会丢失");
					aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							content = null;
							newsType = 1;
							newsTypeLayout(newsType,false);
						}
					});
					aBuilder.setNegativeButton("取消", null);
					aBuilder.create().show();
				} else {
					newsType = 1;
					newsTypeLayout(newsType,false);
				}
			}
		} else if (id == R.id.btn_key_board) {
			rl_voice_pop.startAnimation(hiddenAnimation);
			rl_voice_pop.setVisibility(View.GONE);
			//隐藏说话时间；
			tv_record_tiem.setText("");
		} else if (id == R.id.et_content) {
			// Records the caret before later face inserts and closes the face panel, so the
			// keyboard and the panel do not both stay open.
			selection = et_content.getSelectionStart();
			if (viewPagerIsShow) {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
		} else if (id == R.id.iv_voice_del) {
			// Removes the recorded file and hides its playback frame.
			new File(content).delete();
			fl_voice.setVisibility(View.GONE);
		} else if (id == R.id.iv_voice_play) {
			ivVoicePlay.setVisibility(View.GONE);
			ivVoicePause.setVisibility(View.VISIBLE);
			// Swaps to the pause icon; AudioService reports the end of playback through myHandler
			// as message type 17.
			AudioService.getInstance().startPlay(content, myHandler);
		} else if (id == R.id.iv_voice_pause) {
			AudioService.getInstance().stopPlay();
			ivVoicePlay.setVisibility(View.VISIBLE);
			ivVoicePause.setVisibility(View.GONE);
		} else if (id == R.id.btn_chat_footer_smiley) {
			// With a recording present, this asks to drop it before opening faces. Otherwise the
			// face panel is toggled: shown when hidden and hidden when shown.
			if (this.content != null) {
				CustomAlertDialog.Builder aBuilder = ((BaseActivity) context).getMyAlertDialog();

				aBuilder.setTitle("提示");
				aBuilder.setMessage("输入文字，录制的语音会丢失");
				aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						content = null;
						newsType = 1;
						newsTypeLayout(newsType, true);
						et_content.requestFocus();
					}
				});
				aBuilder.setNegativeButton("取消", null);
				aBuilder.create().show();
			}else {
				newsType = 1;
				if (!viewPagerIsShow) {
					newsTypeLayout(newsType, true);
				}else {
					newsTypeLayout(newsType, false);
				}
			
				String str = et_content.getText().toString();
				if (str == null || str.equals("")) {
					et_content.requestFocus();
				}
			}
		} else if (id == R.id.ib_backspace) {
			// Uses the same bracket-token deletion rule as the face panel's delete button, but
			// without checking that a '[' exists.
			String input = et_content.getText().toString();
			if (selection > 0) {
				String seleStr = input.substring(0, selection);
				// 判断最后一个字符是否为']'
				if (seleStr.lastIndexOf("]") == selection - 1 && seleStr.length() >= 4) {
					// 由于表情显示长度为4，除去小于4的情况
					int end = seleStr.lastIndexOf("]");
					int start = seleStr.lastIndexOf("[");
					et_content.getText().delete(start, end + 1);
				} else {
					et_content.getText().delete(selection - 1, selection);
				}
			}
		} else if (id == R.id.tv_phone) {
			getPhoneModel();
		} else if (id == R.id.btn_pic) {
			// Allows nine pictures in all; with 4 already chosen, maxPic becomes 5 for the picker.
			int picCount = gv_image.getCount();
			if (picCount < 9) {
				maxPic = 9 - picCount;
				HiddenSoftInput();
				selectPicture("选择图片");
			} else {
				CustomToast.makeText(context, "最多上传九张照片", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (id == R.id.ll_around_poi) {
			// The chosen place comes back through onActivityResult under
			// AroundPOIActivity.REQUEST_CODE.
			Intent intent = new Intent(context,AroundPOIActivity.class);
			startActivityForResult(intent, AroundPOIActivity.REQUEST_CODE);
		}
	}

	/**
	 * Validation runs in this order: some text or a recording, at least one picture, then text for
	 * text mode or a recording for voice mode. Each failure shows a centred toast and sends
	 * nothing.
	 */
	private void sendNews() {
		String textcontent = et_content.getText().toString();
		Toast toast;
		if ((this.content == null || this.content.equals("")) && (textcontent.trim().equals(""))) {
			toast = CustomToast.makeText(context, "请输入/录制发送内容", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (picList.size() == 0) {
			toast = CustomToast.makeText(context, "动态必须为“文字/语音+图片格式", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (newsType == 1
				&& (textcontent.equals(""))) {
			toast = CustomToast.makeText(context, "动态必须为“文字/语音+图片”格式", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (newsType == 2
				&& (this.content == null || this.content.equals(""))) {
			toast = CustomToast.makeText(context, "动态必须为“文字/语音+图片”格式", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// The button stays grey and unclickable until the type 24 executer re-enables it.
			setProgressDialog("发布新动态", "发送中...", true);
			btn_publish.setTextColor(getResources().getColor(R.color.gray));
			btn_publish.setClickable(false);
			// The network sends run on this worker thread; results reach the UI only through
			// myHandler.
			new Thread() {
				public void run() {
					byte[] contentBytes = null;
					switch (newsType) {
					case 1:
						// In text mode, content is replaced by the typed text, so any old
						// recording path is dropped.
						content = et_content.getText().toString();
						if ((content == null || content.equals("")) && picList.size() == 0) {
							cancelProgressDialog();
							return;
						} else {
							// Fallback text built from the user's nick and the picture count, used
							// when the text is empty.
							if (content == null || content.equals("")) {
								content = ConnectionService.myInfo().getUserInfo()
										.getNick() + "分享了" + picList.size() + "张图片";
							}
							// Text is encoded with the Constant.STRING_MSG_FORMAT charset; in
							// voice mode the file bytes are read by AudioService.audioUri2bytes
							// instead.
							contentBytes = content.getBytes(Charset
									.forName(Constant.STRING_MSG_FORMAT));
						}
						break;
					case 2:
						if ((content == null || content.equals("")) && picList.size() == 0) {
							cancelProgressDialog();
							return;
						} else {
							contentBytes = AudioService.audioUri2bytes(content);
						}
						break;
					}
					// Local copy returned to the caller. Its time is the current time, formatted
					// with "/" as the separator.
					NewsVO news = new NewsVO();
					news.setName(ConnectionService.myInfo().getName());
					news.setNewsContent(content);
					news.setNewsType(newsType);
					news.setPhoneModel(phoneModel);
					news.setAddress(pAddress);
					news.setNewsTime(DateTimeUtil.toDateTimeStringFromNowWithSep("/"));
					NUPublishNewsRequest pnReq = new NUPublishNewsRequest();
					NUPublishNewsResponse pnResp;
					pnReq.setType(newsType);
					pnReq.setData(contentBytes);
					pnReq.setPicSize(picList.size());
					pnReq.setAddress(pAddress);
					pnReq.setPhoneModel(phoneModel);
					// The post itself carries the type, content bytes, picture count, address and
					// phone model; pictures follow in separate requests that need the returned
					// newsId.
					pnResp = (NUPublishNewsResponse) ConnectionService.sendNoLogicMessage(pnReq);
					boolean isSuc = true;
					String notice = null;
					// A null response or a ret of 2 counts as failure; any other ret is treated as
					// success.
					if (pnResp == null) {
						isSuc = false;
						notice="发布失败，请稍候再试！";
					} else if (pnResp.getRet() == 2) {
						isSuc = false;
						notice="发布太过频繁，请稍后再试！";
					}
					HandlerMessage hMsg = new HandlerMessage(24);
					Message toHandler = myHandler.obtainMessage();
					if (isSuc) {
						String newsId = pnResp.getNewsId();
						news.setNewsId(newsId);
						news.setU_type(pnResp.getU_type());
						news.setU_type_lev(pnResp.getU_type_lev());
						news.setU_tag_id(pnResp.getTagId());
						List<PictureVO> pics = new ArrayList<PictureVO>();
						// Each picture is uploaded on its own under newsId. Uploads with a null
						// response are left out of pics, so the NewsVO can list fewer pictures
						// than picList.
						for (String picUri : picList) {
							UPublishNewsPicRequest pnpReq = new UPublishNewsPicRequest();
							pnpReq.setNewsId(newsId);
							pnpReq.setPicData(PictureService.picUri2bytes(picUri));
							Log.d("=====PublishNewsActivity=====", "picData.len = %d", pnpReq.getPicData().length);
							UPublishNewsPicResponse pnpResp = (UPublishNewsPicResponse) ConnectionService.sendNoLogicMessage(pnpReq);
							if (pnpResp != null) {
								PictureVO pic = new PictureVO();
								pic.setPicUrl(pnpResp.getPicUrl());
								pics.add(pic);
							}
						}
						news.setPicUriList(pics);

						// A share is prepared only for a positive target type; -12 means no target
						// is selected.
						if (selectedShareType > 0) {
							String shareUrl = "http://www.share.example/share?type=dynamic&uid=%uid%&dynamic_id=%dynamic_id%&v=new";
							String imgUrl = "http://corp.share.example/public/share/logo.jpg";
							share = new SVO();
							share.setId(news.getNewsId());
							share.setTitle("分享了一个链接");
							// The share image is the first uploaded picture's URL, or a fixed logo
							// URL when none was uploaded.
							if (news.getPicUriList().size() != 0) {
								share.setPicUrl(news.getPicUriList().get(0).getPicUrl());
							} else {
								share.setPicUrl(imgUrl);
							
							}
							// Voice posts get a fixed description; text posts use their text.
							if (news!=null&&news.getNewsType()==2) {
								share.setDesc("语音动态");
							}else {
								share.setDesc(news.getNewsContent());
							}
							// Fills the %uid% and %dynamic_id% placeholders with the poster's name
							// and the new newsId.
							shareUrl = shareUrl.replace("%uid%", news.getName() + "")
									.replace("%dynamic_id%", news.getNewsId());
							share.setUrl(shareUrl);
							Log.e("msg", "link=" + share.getUrl());

							// The share picture is downloaded to genPicPath unless that file
							// already exists. A non-zero result from downLoadFile drops the share,
							// and executer 24 then returns the result without sharing.
							if (!new File(share.genPicPath()).exists()) {
								if (0 != HttpDownloader.downLoadFile(share.getPicUrl(),
										share.genPicPath())) {
									share = null;
								}
							}
						}

						// share is assigned before the message is queued, so the executer sees the
						// finished SVO.
						hMsg.setMessageStatus(1);
						hMsg.setObj(news);
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
						// Reports task 11 to TaskService after the success message has been
						// queued.
						TaskService.getInstance(context).doTask(11, PublishNewsActivity.this);
					} else {
						hMsg.setMessageStatus(2);
						hMsg.setObj(notice);
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
					}
				}
			}.start();
		}
	}
	
	
//	麦克风音量触控监听
	private float downY = 0.0F;
	/**
	 * Cleared when the finger moves more than 50 px from where it went down; executer 7 reads it
	 * to decide whether to keep the clip.
	 */
	private boolean willSend = true;
	private long startRecordTime;
	private long endRecordTime;
	/**
	 * Press and hold to record. Down starts a new file and the seconds counter, up stops
	 * recording, and moving more than 50 px vertically switches to the cancel view. Returning true
	 * keeps the rest of the gesture coming to this listener.
	 */
	private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				content = null;
				downY = event.getY();
				ll_mic.setVisibility(View.VISIBLE);
				setAudioOkView();
				ib_rl_voice.startAnimation(scaleAnimationEnter);
				// Each press records to a fresh path; AudioFileProcess is given myHandler before
				// recording starts.
				content = ConnectionService.genAudioPath();
				Log.d(TAG, "record file="+ content);
				AudioFileProcess.setHandler(myHandler);
				startRecordTime = System.currentTimeMillis();
				AudioService.getInstance().startRecord(content);
				// A new UI-thread Handler is created on each press; myRunnable reposts itself
				// every second while run is true.
				recordVoiceTimeHandler =new Handler();
				run=true;
				recordVoiceTimeHandler.post(myRunnable);
				break;
			case MotionEvent.ACTION_UP:
				AudioService.getInstance().stopRecord();
				endRecordTime = System.currentTimeMillis();
				ll_mic.setVisibility(View.GONE);
				run = false;
				ib_rl_voice.startAnimation(scaleAnimationOut);
				break;
			case MotionEvent.ACTION_MOVE:
				float nowY = event.getY();
				// For example, down at y=200 and a move to 260 gives 60 > 50, so the clip will be
				// discarded; moving back to 230 restores the send state.
				if (Math.abs(nowY - downY) > 50.0F) {
					setAudioCancelView();
					willSend = false;
					run=false;
					ib_rl_voice.startAnimation(scaleAnimationOut);
					tv_record_tiem.setText("");
				}else {
					setAudioOkView();
					willSend = true;
					run=true;
				}
				break;

			}
			return true;
		}
	};
	/**
	 * Seconds elapsed since startRecordTime, shown followed by an apostrophe.
	 */
	private  int time;
	private  boolean run = false;
	private Handler recordVoiceTimeHandler;
	private  Runnable myRunnable = new Runnable() {
		public void run() {
			// Reschedules only while run is true, so lifting or sliding away stops the counter.
			// Integer division turns 2500 ms into 2.
			if (run) {
				tv_record_tiem.setText(time + "'");
				recordVoiceTimeHandler.postDelayed(this, 1000);
				time = ((int) (System.currentTimeMillis() - startRecordTime)) / 1000;
			}
		}
	};	
	
	/**
	 * Shows the normal recording state: the send hint and the mic level image.
	 */
	private void setAudioOkView() {
		ll_audioOk.setVisibility(View.VISIBLE);
		ll_audioCancel.setVisibility(View.GONE);
		ivMic.setVisibility(View.VISIBLE);
		ivCancel.setVisibility(View.GONE);
	}

	/**
	 * Shows the slide-to-cancel state in place of the mic level image.
	 */
	private void setAudioCancelView() {
		ll_audioOk.setVisibility(View.GONE);
		ll_audioCancel.setVisibility(View.VISIBLE);
		ivMic.setVisibility(View.GONE);
		ivCancel.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPhotograph() {
		// The photo path is taken from the inherited currentPic; the value returned by genPicPath
		// is not used.
		ConnectionService.genPicPath();
		onPhotoFilter(currentPic.getPath());
	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		String path;
		if (uri.getScheme().equals("file")) {
			path = uri.getPath();
		} else {
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			if (cursor == null) {
				return;
			}
			try {
				int index = cursor.getColumnIndex("_data");
				if (!cursor.moveToFirst() || index < 0) {
					return;
				}
				path = cursor.getString(index);
			} finally {
				cursor.close();
			}
		}
		onPhotoFilter(path);
	}

	@Override
	protected void onPhotoFilter(String savePath) {
		dealPicList(savePath);
	}

	@Override
	protected void onPhotoResoult(Bitmap bitmap) {

	}
	
	/**
	 * Keeps selection in step with edits so faces and deletions act at the caret.
	 */
	private class MyTextChangedListener implements TextWatcher {

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps selection at the end of every edit. Inserting a 4-character face description
			// at caret 3 moves selection from 3 to 7, and clearing the box sets it to 0.
			selection = start + count;
		}

		public void afterTextChanged(Editable s) {

		}
	}
	
	/**
	 * The new index is added before picList grows, so with 2 pictures list gains 2 and picList
	 * then has 3 entries.
	 */
	private void dealPicList(String picUri) {
		list.add(picList.size());
		picList.add(picUri);
		gvAdapter.notifyDataSetChanged();
	}
	
	public void HiddenSoftInput() {
		// Hides the keyboard through the edit box's window token.
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
	}
	
	/**
	 * Returns the published NewsVO under RESULT_EXTRA_NEWS with code 101 and finishes. It does
	 * nothing if the publish has not completed.
	 */
	private void sendResult() {
		if (news_result != null) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable(RESULT_EXTRA_NEWS, news_result);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
			HiddenSoftInput();
			this.finish();
		}
	}

	@Override
	public void onWXReqForActivity(BaseReq req) {
		//微信会向分享发起者请求信息
		Log.e("msg", " onWXReqForActivity ");
	}

	@Override
	public void onWXRespForActivity(BaseResp resp) {
		Log.e("msg", " onWXRespForActivity ");
		HiddenSoftInput();
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// 显示响应消息
		String notice = null;
		switch (resp.errCode) {
		case -5:
			notice = "您的微信版本不支持分享 " + resp.errStr;
			break;
		case -4:
			notice = "分享被微信拒绝 " + resp.errStr;
			break;
		case -3:
			notice = "分享失败 " + resp.errStr;
			break;
		case -2:
			notice = "您取消了分享!";
			break;
		case -1:
			notice = "分享失败 " + resp.errStr;
			break;
		case 0:// 发送成功
			notice = "分享成功";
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
	public void onQQShareComplete(JSONObject resp) {
		sendResult();
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		int ret = resp.optInt("ret");
		if (ret == 0) {
			CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		} else {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onQQShareError(UiError e) {
		// Shows the error code, message and detail in one bracketed string.
		String desc = String.format("[%d %s %s]", e.errorCode, e.errorMessage,
				e.errorDetail);
		CustomToast.makeText(context, String.format("分享失败,%s", desc),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSinaRespForActivity(BaseResponse resp) {
		// Finishes first, then maps errCode: 0 is success, 1 is a cancel and 2 is a failure with
		// errMsg.
		sendResult();
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// 显示响应消息
		String notice = null;
		switch (resp.errCode) {
		case 0:
			notice = "分享成功";
			break;
		case 1:
			notice = "您取消了分享!";
			break;
		case 2:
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
	public void onSinaAuthComplete(Bundle values) {
		// With a valid session, shares the link using the locally downloaded picture path; an
		// invalid session stops here with no toast.
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		if (mAccessToken.isSessionValid()) {
			share2SinaWeibo(share.getUrl(), share.getTitle(), share.getDesc(),
					share.genPicPath());
		}
	}

	@Override
	public void onSinaAuthCancel() {
		// A cancelled or failed authorization still returns the published post to the caller.
		sendResult();
		CustomToast.makeText(context, "您取消了授权", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSinaAuthException(WeiboException e) {
		sendResult();
		CustomToast.makeText(context,
				String.format("授权失败 [%s]", e.getMessage()), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onRenrenAuthSucForActivity() {
		// After login, shares with the picture URL rather than the local file.
		share2Renren(share.getUrl(), share.getTitle(), share.getDesc(),
				share.getPicUrl());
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
		CustomToast.makeText(
				context,
				String.format("分享失败 [errCode=%s, errorMsg=%s]", errorCode,
						errorMessage), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onQQAuthError(UiError error) {
		CustomToast.makeText(
				context,
				String.format(
						"鉴权失败[errorCode=%d, errorMessage=%s, errorDetail=%s]",
						error.errorCode, error.errorMessage, error.errorDetail),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onQQAuthComplete(Object resp) {
		JSONObject json = null;
		if (resp instanceof JSONObject) {
			json = (JSONObject) resp;
		}
		if (json == null) {
			CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
			return;
		}
		int ret = json.optInt("ret");
		if (ret != 0) {
			CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
		} else {
			share2TWeibo(share.getUrl(), share.getTitle(), share.getDesc(),
					share.genPicPath());
		}
	}

	@Override
	public void onQQAuthCancel() {

	}

	@Override
	public void onTWeiboComplete(JSONObject json) {
		// Finishes first, then reports success only when ret is 0.
		sendResult();
		if (json == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		int ret = json.optInt("ret");
		if (ret != 0) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTWeiboException(Exception e) {
		// Logs the exception, returns the post to the caller and shows a failure toast.
		e.printStackTrace();
		sendResult();
		Log.e("=====Exception=====", e.toString());
		CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBAuthSuc(DBAccessToken at) {
		// After authorization, shares with the picture URL.
		share2DB(share.getUrl(), share.getTitle(), share.getDesc(),
				share.getPicUrl());
	}

	@Override
	public void onDBAuthFail() {
		// Both the authorization failure and the share outcome still return the post to the
		// caller.
		sendResult();
		CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBShareSuc(JSONObject json) {
		sendResult();
		CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBShareFail(String errorCode, String errorMessage) {
		sendResult();
		CustomToast.makeText(
				context,
				String.format("分享失败[errorCode=%s, errorMessage=%s]",
						errorCode, errorMessage), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The four targets shown in gv_share, in grid order; selectedShareType starts at 2, so the
	 * first target is preselected.
	 */
	private int[] shareType = { 2, 4, 5, 6 };
	private int selectedShareType = 2;

	/**
	 * Inflates a fresh item for each position, showing the gray icon unless that position's type
	 * equals selectedShareType; notifyDataSetChanged redraws the selection.
	 */
	private class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shareType.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.sign_share_item, null);
			ShareVO shareVO = new ShareVO(shareType[position]);
			RecyclingImageView iv = (RecyclingImageView) view
					.findViewById(R.id.iv_photo);
			iv.setImageResource(shareVO.getBSDrawableSourceGray());
			if (shareVO.getShare_type() == selectedShareType) {
				iv.setImageResource(shareVO.getBSDrawableSource());
			}
			return view;
		}

	}

}
