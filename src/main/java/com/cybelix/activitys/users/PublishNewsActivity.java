/*
 * Composes and publishes a news post made of text with emoji spans or a recorded voice clip, plus
 * up to nine pictures, and can then share it to one chosen target. sendNews checks for content,
 * then a worker thread sends a UPublishNewsRequest and one UPublishNewsPicRequest per picture, and
 * posts message type 24 to myHandler. The type-24 executer, on the UI thread, either starts the
 * share picked through cST or returns the NewsVO to the caller through sendResult. content holds
 * either the typed text or the recorded audio path, depending on newsType. picList holds picture
 * paths, and list mirrors it for the image grid with a trailing add-button entry. Voice recording
 * runs from voiceTouchListener and is finished by the type-7 executer.
 */
package com.cybelix.activitys.users;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.Picture_ShareActivity;
import com.cybelix.adapter.GridImageAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.PictureVO;
import com.cybelix.model.SVO;
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.model.sns.ShareVO;
import com.cybelix.net.messages.news.n.UPublishNewsPicRequest;
import com.cybelix.net.messages.news.n.UPublishNewsPicResponse;
import com.cybelix.net.messages.news.old.UPublishNewsRequest;
import com.cybelix.net.messages.news.old.UPublishNewsResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.GetNewShareMessage;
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
import com.ixreria.util.widget.dialog.CustomAlertDialog;
import com.ixreria.util.widget.facepanel.FaceGridView;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 朋友圈--发布消息
 * 
 */
public class PublishNewsActivity extends Picture_ShareActivity implements
        View.OnClickListener {
	public static final int REQUEST_CODE = 301;
	/**
	 * Inside this class RESULT_OK is 101 and hides the platform's Activity.RESULT_OK, so callers
	 * must compare against PublishNewsActivity.RESULT_OK. RESULT_NONE is set when the user leaves
	 * with the back button.
	 */
	public static final int RESULT_OK = 101;
	public static final int RESULT_NONE = 102;

	/**
	 * Bundle key under which sendResult stores the published NewsVO for the caller.
	 */
	public static final String RESULT_EXTRA_NEWS = "com.ixreria.news";
	public static final String RESULT_EXTRA_NEWS_ID = "com.ixreria.newsId";

	/**
	 * Line cap enforced by afterTextChanged: once the editor lays out more than 3 lines,
	 * characters are removed until it fits.
	 */
	private static final int MAX_LINE = 3;
	private static final String TAG = "=====PublishNewsActivity=====";

	private EditText et_content;
	private ImageView iv_voice_del;
	private ImageButton ib_chatting, btn_chat_footer_smiley, btn_key_board;
	private RelativeLayout rl_bottom, rl_voice, rl_et;
	private LinearLayout page_select, ll_face_chatting, ll_mic, ll_audioOk,
			ll_audioCancel;
	private ImageView ib_rl_voice, ivMic;
	private TextView tv_voice_seconds;
	private Context context;
	/**
	 * Set on ACTION_DOWN and in the type-7 executer; their difference decides whether a clip is
	 * kept or rejected as too short.
	 */
	private long startRecordTime, endRecordTime;
	/**
	 * True while the face panel rl_bottom is open. The smiley button toggles it, and tapping the
	 * editor or switching to voice mode clears it.
	 */
	private boolean viewPagerIsShow = false;
	private InputMethodManager imm;
	/**
	 * While newsType is 2 this is the audio file path, and null or empty means no clip. For
	 * newsType 1, the send thread overwrites it with the text actually published.
	 */
	private String content;
	private FaceGridView faceGridView;
	private FrameLayout fl_voice;

	private ImageView ivVoicePlay, ivVoicePause;
	private ImageView ivCancel;

	/**
	 * cST is the chosen share target: 0 at start, a shareType value once picked, or -12 after a
	 * picked target is tapped again. sendNews fetches share data only when it is above 0.
	 * selection is the caret offset used for emoji insertion and deletion.
	 */
	private int cST,selection;
	/**
	 * Filled on the send thread only when share data was fetched and its picture exists locally;
	 * null makes the type-24 executer skip sharing.
	 */
	private SVO share = null;
	/**
	 * Set by the type-24 executer on success; sendResult does nothing while it is null.
	 */
	private NewsVO news_result;

	private GridImageAdapter gvAdapter;
	private ShareAdapter adapter;
	private GridView gv_share,gv_image;

	/**
	 * Local paths of chosen pictures, in grid order. dealPicList adds to it and the picture
	 * viewer's result replaces it.
	 */
	public List<String> picList;
	/**
	 * Grid items: one index per picture, then the add_image_button drawable id while fewer than 9
	 * pictures are chosen. For example, 2 pictures give [0, 1, add].
	 */
	private List<Integer> list = null;

	/**
	 * 1 sends the editor text and 2 sends the recorded audio bytes; ib_chatting sets 2 and
	 * btn_key_board sets 1.
	 */
	private int newsType = 1;
	private boolean isPlaying = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform requires window features to be requested before setContentView adds
		// content; reversing these calls throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_publish);

		context = getApplicationContext();
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Created before init so the grid listeners and dealPicList never see a null list.
		picList = new ArrayList<String>();

		init();

		// Handles the publish outcome posted by the sendNews thread: status 1 carries the built
		// NewsVO, and status 2 carries a failure message string.
		myHandler.addExecuter(24,
			new BaseHandler.Executer() {
				@Override
				public void execute(int msgType, int msgStatus, final Object msgObj) {
					if (msgType == 24) {
						cancelProgressDialog();
						switch (msgStatus) {
						case 1:
							if (msgObj == null) finish();
							news_result = (NewsVO) msgObj;

							// share is non-null only if a target was picked and its data and
							// picture were obtained. Cases 1 to 4 share directly; cases 5 and 6
							// first authorise, and sharing continues in onSinaAuthComplete or
							// onQQAuthComplete.
							if (share != null) {
								switch (cST) {
								case 1:
									// Cases 1 and 2 call the same sender and differ only in the
									// last argument, 0 or 1; cases 3 and 4 do the same with
									// share2QQ. The grid only offers 2, 4, 5 and 6.
									wxSendWebpage(
											share.getUrl(),
											share.getTitle(),
											share.getDesc(),
											share.genPicPath(),
											0);
									break;
								case 2:
									wxSendWebpage(share.getUrl(),
											share.getTitle(), share.getDesc(),
											share.genPicPath(),
											1);
									break;
								case 3:
									share2QQ(share.getUrl(), share.getTitle(),
											share.getDesc(),
											share.getPicUrl(),
											0);
									break;
								case 4:
									share2QQ(
											share.getUrl(),
											share.getTitle(),
											share.getDesc(),
											share.getPicUrl(),
											1);
									break;
								case 5:
									authSinaWeibo();
									break;
								case 6:
									authQQ();
									break;
								}
							} else {
								// With nothing to share, the result goes straight back to the
								// caller.
								sendResult();
							}
							
							// For targets 2 and 4 the result is returned right after the share is
							// started, without waiting for its callback. Targets 5 and 6 return it
							// from their share or auth callbacks.
							if (cST == 4 || cST == 2) {
								sendResult();
							}
							
							break;
						case 2:
							Toast.makeText(context, (String) msgObj,
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}
			});

		// Recording level updates map power to seven meter images in steps of 100. For example,
		// 250 shows volum_3, and anything from 600 up shows volum_7.
		myHandler.addExecuter(
				18, new BaseHandler.Executer() {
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
								} else
									ivMic.setImageResource(R.drawable.ptt_sound_volum_7);
								break;
							}
						}
					}
				});

		// Runs when recording ends. If the finger slid away (willSend false), the file is deleted
		// whatever the status. Otherwise status 1 keeps or rejects the clip by length, and status
		// 2 reports that the recorder could not be used.
		myHandler.addExecuter(7,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType == 7) {
							ll_mic.setVisibility(View.GONE);
							if (willSend == false) {
								if (content != null && !content.equals("")) {
									File file = new File(content);
									file.delete();
									content = null;
								}
							} else {
								switch (msgStatus) {
								case 1:
									AudioService.getInstance().stopRecord();
									endRecordTime = System.currentTimeMillis();
									// Recordings shorter than 1000 ms are rejected, e.g. 800 ms
									// shows "时间太短！" and drops the clip. The voice bar appears only
									// for longer ones.
									if ((endRecordTime - startRecordTime) < 1000) {
										Toast.makeText(context, "时间太短！",
												Toast.LENGTH_SHORT).show();
										new File(content).delete();
										content = null;
									} else {
										fl_voice.setVisibility(View.VISIBLE);
										ivVoicePlay.setVisibility(View.VISIBLE);
										ivVoicePause.setVisibility(View.GONE);
									}
									break;
								case 2:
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

		// Playback of the recorded clip has finished, so the play icon replaces the pause icon.
		myHandler.addExecuter(17,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType == 17) {
							switch (msgStatus) {
							case 1:
								ivVoicePlay.setVisibility(View.VISIBLE);
								ivVoicePause.setVisibility(View.GONE);
								break;
							default:
								Log.d(TAG, "wrong msgStatus=" + msgStatus);
								break;
							}
						}
					}
				});

	}

	/**
	 * 获取焦点
	 */
	public void InputTimer() {
		// Posting defers focus and showSoftInput until the editor has been attached and laid out.
		// Called from init inside onCreate, they would otherwise run before the view is on screen.
		et_content.post(new Runnable() {
			@Override
			public void run() {
				et_content.setFocusable(true);
				et_content.setFocusableInTouchMode(true);
				imm.showSoftInput(et_content, 0);
				et_content.requestFocus();
			}
		});
		et_content.setFocusable(true);
	}

	public void init() {
		faceGridView = (FaceGridView) findViewById(R.id.faceGridView);
		faceGridView.setAdapter();
		// The picture name is looked up in FaceXml.emijMap to get its text form. The text goes
		// into the editor with an ImageSpan, so the user sees the bitmap while the stored text
		// stays plain. The insert fires onTextChanged, which moves selection past the new text.
		faceGridView.setOnFaceGridViewItemClick(new FaceGridView.OnFaceGridViewItemClick() {
			@Override
			public void onItemClick(Bitmap bitmap, String picName) {
				String expressionDesc = FaceXml.emijMap.get((picName));
				if (expressionDesc != null && !expressionDesc.equals("")
						&& bitmap != null) {
					ImageSpan imageSpan = new ImageSpan(context, bitmap);
					SpannableString spannableString = new SpannableString(
							expressionDesc);
					spannableString.setSpan(imageSpan, 0,
							expressionDesc.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					et_content.getText().insert(selection, spannableString);

				}
			}
		});
		// If the character before the caret is ']' and at least 4 characters precede the caret,
		// everything from the last '[' through that ']' is removed. For example, in "ab[xy]" with
		// the caret at 6, start is 2 and "ab" remains. Otherwise one character is removed, and
		// without a '[' only the ']' goes.
		faceGridView
				.setOnFaceGridViewDeleteButtonOnClick(new FaceGridView.OnDeleteButtonOnClick() {
					@Override
					public void onDeleteItemClick() {
						String input = et_content.getText().toString();
						if (selection > 0) {
							String seleStr = input.substring(0, selection);
							// 判断最后一个字符串是否是 ]
							if (seleStr.lastIndexOf("]") == selection - 1
									&& seleStr.length() >= 4) {
								int end = seleStr.lastIndexOf("]");
								int start = seleStr.lastIndexOf("[");
								if (start < 0) start = end;
								// 删除表情
								et_content.getText()
										.delete(start, end + 1);
							} else {
								et_content.getText().delete(selection - 1,
										selection);
							}
						}
					}
				});

		ll_audioOk = (LinearLayout) findViewById(R.id.ll_ok);
		ll_audioCancel = (LinearLayout) findViewById(R.id.ll_cancel);

		ll_mic = (LinearLayout) findViewById(R.id.ll_mic);
		ivCancel = (ImageView) findViewById(R.id.iv_cancel);
		tv_voice_seconds = (TextView) findViewById(R.id.tv_voice_seconds);
		et_content = (EditText) findViewById(R.id.et_content);
		et_content.addTextChangedListener(new MyTextChangedListener());

		rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);

		ib_rl_voice = (ImageView) findViewById(R.id.ib_rl_voice);
		ib_rl_voice.setOnTouchListener(voiceTouchListener);

		btn_key_board = (ImageButton) findViewById(R.id.btn_key_board);
		ib_chatting = (ImageButton) findViewById(R.id.ib_chatting);

		btn_chat_footer_smiley = (ImageButton) findViewById(R.id.btn_chat_footer_smiley);
		btn_chat_footer_smiley.setOnClickListener(this);
		// The caret starts at 0 until a click or an edit moves it.
		selection = 0;
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		page_select = (LinearLayout) findViewById(R.id.page_select);

		et_content.setOnClickListener(this);

		rl_et = (RelativeLayout) findViewById(R.id.rl_et);
		
		gv_image = (GridView)findViewById(R.id.gv_image);

		iv_voice_del = (ImageView) findViewById(R.id.iv_voice_del);
		iv_voice_del.setVisibility(View.GONE);

		fl_voice = (FrameLayout) findViewById(R.id.fl_voice);// 显示录制完成的语音的FrameLayout
		ivVoicePlay = (ImageView) findViewById(R.id.iv_voice_play);
		ivVoicePlay.setOnClickListener(this);
		ivVoicePause = (ImageView) findViewById(R.id.iv_voice_pause);
		ivVoicePause.setOnClickListener(this);

		list = new ArrayList<Integer>();

		// Starts with only the add button, so an empty grid still offers the picker.
		list.add(R.drawable.add_image_button);
		gvAdapter = new GridImageAdapter(this, list);

		gv_image.setAdapter(gvAdapter);
		gv_image.setOnItemClickListener(itemClickListener);

		iv_voice_del.setOnClickListener(this);
		ib_chatting.setOnClickListener(this);
		btn_key_board.setOnClickListener(this);
		et_content.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_publish).setOnClickListener(this);

		ivMic = (ImageView) findViewById(R.id.iv_mic);
		InputTimer();// 获取焦点

		gv_share = (GridView)findViewById(R.id.gv_share);
		adapter = new ShareAdapter();
		gv_share.setAdapter(adapter);
		// Only one target can be picked at a time. Tapping the picked one again sets cST to -12,
		// which sendNews treats as no share. The grid is then redrawn to update the coloured icon.
		gv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (cST == shareType[position]) {
					cST = -12;
				} else {
					cST = shareType[position];
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picture viewer, started with code 98, returns the edited path list with result 201.
		// The grid indexes are rebuilt as 0..n-1, and the add button comes back if fewer than 9
		// remain. For example, 3 returned paths give [0, 1, 2, add].
		if (requestCode == 98 && resultCode == 201) {
			picList = (List<String>) data.getSerializableExtra("com.pp.picList");
            list.clear();
            for (int i = 0; i < picList.size(); i++) {
                list.add(i);
            }
            
            if (list.size() < 9) {
            	list.add(R.drawable.add_image_button);
            }
            
        	gvAdapter.notifyDataSetChanged();
		}
		// Every result, including 98, is passed on to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {// 返回
			setResult(RESULT_NONE);
			HiddenSoftInput();
			finish();

		} else if (id == R.id.btn_publish) {// 发送
			sendNews();
		} else if (id == R.id.ib_chatting) {// 录音
			// Entering voice mode clears any previous audio path and the typed text. The panels
			// switch only while the text editor is showing.
			content = null;
			newsType = 2;
			et_content.setText("");// 置空文本框
			if (et_content.getVisibility() == View.VISIBLE) {
				rl_et.setVisibility(View.GONE);
				rl_voice.setVisibility(View.VISIBLE);
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
				HiddenSoftInput();
			}
		} else if (id == R.id.btn_key_board) {
			// Returning to text mode drops the audio path from content and hides the
			// recorded-voice bar.
			content = null;
			newsType = 1;
			if (rl_voice.getVisibility() == View.VISIBLE) {
				rl_et.setVisibility(View.VISIBLE);
				rl_voice.setVisibility(View.GONE);
				fl_voice.setVisibility(View.GONE);
			}

		} else if (id == R.id.et_content) {
			// Remembers the caret so the face panel inserts and deletes at the tapped position.
			selection = et_content.getSelectionStart();
			if (viewPagerIsShow) {// 如果表情栏打开就收起
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
		} else if (id == R.id.iv_voice_del) {// 删除语音
			// Removes the recorded clip's file and hides its bar.
			File file = new File(content);
			file.delete();
			fl_voice.setVisibility(View.GONE);
		} else if (id == R.id.iv_voice_play) {// 播放语音
			ivVoicePlay.setVisibility(View.GONE);
			ivVoicePause.setVisibility(View.VISIBLE);
			// Playback completion comes back through myHandler as message type 17, which restores
			// the play icon.
			AudioService.getInstance().startPlay(content, myHandler);
		} else if (id == R.id.iv_voice_pause) {// 暂停语音
			AudioService.getInstance().stopPlay();
			ivVoicePlay.setVisibility(View.VISIBLE);
			ivVoicePause.setVisibility(View.GONE);
		} else if (id == R.id.btn_chat_footer_smiley) {// 表情
			if (!viewPagerIsShow) {// 表情栏关闭的时候
				rl_bottom.setVisibility(View.VISIBLE);
				viewPagerIsShow = true;
				HiddenSoftInput();
			} else {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
		} else if (id == R.id.ib_backspace) {// 退格
			String input = et_content.getText().toString();
			if (selection > 0) {
				String seleStr = input.substring(0, selection);
				// 判断最后一个字符串是否是 ]
				if (seleStr.lastIndexOf("]") == selection - 1
						&& seleStr.length() >= 4) {
					// 获取最后一个字符的位置 ]
					int end = seleStr.lastIndexOf("]");
					// 获取最后一个字符的位置 [
					int start = seleStr.lastIndexOf("[");
					// 删除表情
					et_content.getText().delete(start, end + 1);
				} else {
					et_content.getText().delete(selection - 1, selection);
				}
			}
		}
	}

	private void sendNews() {
		String textcontent = et_content.getText().toString();
		// Checked on the UI thread before any dialog or thread starts: no audio path, no pictures
		// and empty text means nothing is sent.
		if ((content == null || content.equals(""))
				&& (picList.size() == 0)
				&& textcontent.equals("")) {
			Toast.makeText(context, "当前无任何内容需要发送", Toast.LENGTH_SHORT).show();
			return;
		}

		// The progress dialog stays up until the type-24 executer or an early return on the worker
		// thread cancels it.
		setProgressDialog("发布新动态", "正在发送", true);
		new Thread() {
			public void run() {
				byte[] contentBytes = null;
				switch (newsType) {
				case 1:
					// For text posts, content is replaced with the current editor text, which
					// becomes both the NewsVO content and the bytes sent.
					content = et_content.getText().toString();
					if ((content == null || content.equals(""))&& (picList.size() == 0)) {
						cancelProgressDialog();
						return;
					} else if (content == null || content.equals("")) {
						// A post with pictures but no text gets a generated caption of the nick, a
						// fixed phrase and the picture count, for example the count 3.
						content = ConnectionService.myInfo().getUserInfo()
								.getNick()
								+ "分享了" + picList.size() + "张图片";
					}
					// Text is encoded with the charset named by Constant.STRING_MSG_FORMAT.
					contentBytes = content.getBytes(Charset
							.forName(Constant.STRING_MSG_FORMAT));
					break;
				case 2:
					if (content == null || content.equals("")) {
						cancelProgressDialog();
						return;
					} else {
						// For voice posts the request carries the audio file bytes, while the
						// NewsVO keeps the file path as its content.
						contentBytes = AudioService.audioUri2bytes(content);
					}
					break;
				}

				// 初始化 NewsVO 对象
				NewsVO news = new NewsVO();
				news.setName(ConnectionService.myInfo().getName());
				news.setNewsContent(content);
				news.setNewsType(newsType);
				news.setNewsTime(DateTimeUtil.toDateTimeStringFromNowWithSep("/"));

				UPublishNewsRequest pnReq = new UPublishNewsRequest();
				pnReq.setType(newsType);
				pnReq.setData(contentBytes);
				// The first request only announces how many pictures follow; each picture is sent
				// afterwards keyed by the returned news id.
				pnReq.setPicSize(picList.size());

				UPublishNewsResponse pnResp = (UPublishNewsResponse) ConnectionService
						.sendNoLogicMessage(pnReq);

				boolean isSuc = true;
				String notice = null;

				// A null response means failure, ret 2 means posting too often, and any other ret
				// counts as success.
				if (pnResp == null) {
					isSuc = false;
					notice = "发布失败，请稍候再试！";
				} else if (pnResp.getRet() == 2) {
					isSuc = false;
					notice = "发布太过频繁，请稍后再试！";
				} else {
					// Share data is fetched only when a target is picked; 0 and -12 skip it. The
					// link's %uid% placeholder becomes the user's own number. The picture is
					// cached at genPicPath and downloaded if absent, and a nonzero download result
					// clears share so the post is returned without sharing.
					if (cST > 0) {
						GetNewShareMessage msg = GetNewShareMessage
								.getMessage(ConnectionService.myInfo()
										.getPengNum() + "", "software");
						if (msg != null && msg.getStatus() == 1) {
							share = new SVO();
							share.setId(msg.getId());
							share.setTitle(msg.getTitle());
							share.setPicUrl(msg.getImgurl());
							share.setDesc(msg.getContent());
							share.setUrl(msg
									.getLinks()
									.replace(
											"%uid%",
											ConnectionService.myInfo()
													.getPengNum() + ""));
							if (!new File(share.genPicPath()).exists()) {// 没有图片文件
								// 下载图片
								if (HttpDownloader.downLoadFile(
										msg.getImgurl(), share.genPicPath()) != 0) {
									share = null;// 这里是为了不分享 因为没有图片
								}
							}
						}
					}
				}

				// Message type 24 is picked up by the executer registered in onCreate, on the UI
				// thread.
				HandlerMessage hMsg = new HandlerMessage(24);
				Message toHandler = myHandler.obtainMessage();

				if (isSuc) {
					String newsId = pnResp.getNewsId();
					news.setNewsId(newsId);

					List<PictureVO> pics = new ArrayList<PictureVO>();
					// Pictures upload one after another in picList order. A picture whose response
					// is null is left out, so pics can hold fewer entries than picList.
					for (String picUri : picList) {
						UPublishNewsPicRequest pnpReq = new UPublishNewsPicRequest();
						pnpReq.setNewsId(newsId);
						pnpReq.setPicData(PictureService.picUri2bytes(picUri));

						UPublishNewsPicResponse pnpResp = (UPublishNewsPicResponse) ConnectionService
								.sendNoLogicMessage(pnpReq);

						if (pnpResp != null) {
							PictureVO pic = new PictureVO();
							pic.setPicUrl(pnpResp.getPicUrl());
							pics.add(pic);
						}
					}
					news.setPicUriList(pics);

					hMsg.setMessageStatus(1);
					hMsg.setObj(news);
					toHandler.obj = hMsg;
					myHandler.sendMessage(toHandler);
					// Runs after the success message has been queued, still on the worker thread.
					TaskService.getInstance(context).doTask(
							11,
							PublishNewsActivity.this);
				} else {
					hMsg.setMessageStatus(2);
					hMsg.setObj(notice);
					toHandler.obj = hMsg;
					myHandler.sendMessage(toHandler);
				}
			}
		}.start();
	}

	/**
	 * Set by ACTION_MOVE in voiceTouchListener and read by the type-7 executer to decide whether
	 * the recording is kept or deleted.
	 */
	private boolean willSend = true;// 是否要发送语音

	/**
	 * Press-to-talk. ACTION_DOWN creates a fresh audio path and registers myHandler for level (18)
	 * and end (7) messages, then starts recording. ACTION_UP stops it. ACTION_MOVE cancels once
	 * the finger is more than 50 px vertically from downY, and moving back re-arms it. For
	 * example, downY 400 and nowY 330 give 70, so the clip will be dropped. Returning true keeps
	 * MOVE and UP events coming after DOWN.
	 */
	private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ib_rl_voice.setImageResource(R.drawable.sm_reply_speak_press);
				// 将y坐标设为跟此时一致
				downY = event.getY();
				// 录音麦克风
				ll_mic.setVisibility(View.VISIBLE);
				setAudioOkView();

				content = ConnectionService.genAudioPath();
				Log.d(TAG, "record file=" + content);
				AudioFileProcess.setHandler(myHandler);
				startRecordTime = System.currentTimeMillis();
				AudioService.getInstance().startRecord(content);
				break;
			case MotionEvent.ACTION_UP:
				ib_rl_voice.setImageResource(R.drawable.sm_reply_speak_unpress);
				AudioService.getInstance().stopRecord();
				// 录音麦克风
				ll_mic.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_MOVE:
				float nowY = event.getY();
				if (Math.abs(nowY - downY) > 50) {// 当y坐标偏移50时
					ib_rl_voice
							.setImageResource(R.drawable.sm_reply_speak_unpress);
					setAudioCancelView();
					willSend = false;
				} else {
					ib_rl_voice.setImageResource(R.drawable.sm_reply_speak_press);
					setAudioOkView();
					willSend = true;
				}
				break;
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * Y position of the ACTION_DOWN that started the current recording.
	 */
	private float downY = 0;

	private class MyTextChangedListener implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Keeps selection in step with edits by moving it to the end of the changed range, e.g.
		 * typing 1 character at 0 sets it to 1.
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			selection = start + count;
		}

		/**
		 * When the editor exceeds MAX_LINE lines, one character is removed: the one before a
		 * collapsed caret that is inside the text and past 0, otherwise the last one. For example,
		 * a caret at 5 in a 20-character text removes index 4. setText fires this watcher again,
		 * and the caret is then put at the end.
		 */
		public void afterTextChanged(Editable s) {
			if (et_content.getLineCount() > MAX_LINE) {
				String str = s.toString();
				int startC = et_content.getSelectionStart();
				int endC = et_content.getSelectionEnd();
				if (startC == endC && startC < str.length() && startC >= 1) {
					str = str.substring(0, startC - 1) + str.substring(startC);
				} else {
					str = str.substring(0, s.length() - 1);
				}
				et_content.setText(str);
				et_content.setSelection(et_content.getText().length());
			}
		}
	}

	/**
	 * Shows the recording indicators and hides the cancel indicators; setAudioCancelView below
	 * does the reverse.
	 */
	private void setAudioOkView() {
		ll_audioOk.setVisibility(View.VISIBLE);
		ll_audioCancel.setVisibility(View.GONE);
		ivMic.setVisibility(View.VISIBLE);
		ivCancel.setVisibility(View.GONE);
	}

	private void setAudioCancelView() {
		ll_audioOk.setVisibility(View.GONE);
		ll_audioCancel.setVisibility(View.VISIBLE);
		ivMic.setVisibility(View.GONE);
		ivCancel.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPhotograph() {
		String savePicUri = ConnectionService.genPicPath();
		PictureService.startFilter(currentPic.getPath(), this, savePicUri);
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
			path = null;
			try {
				int index = cursor.getColumnIndex("_data");
				if (index >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(index);
				}
			} finally {
				cursor.close();
			}
			if (path == null) {
				return;
			}
		}

		String savePicUri = ConnectionService.genPicPath();
		
		PictureService.startFilter(path, this, savePicUri);
	}
	
	@Override
	protected void onPhotoResoult(Bitmap bitmap) {
	}
	
	@Override
	protected void onPhotoFilter(String savePath) {
		dealPicList(savePath);
	}

	/**
	 * Keeps the add button as the last grid item. With 2 pictures, [0, 1, add] becomes [0, 1, 2,
	 * add]. With 8 pictures, the button is removed and not re-added, giving indexes 0 to 8 only.
	 */
	private void dealPicList(String picUri) {
		Integer buttonId = null;

		if (picList.size() < 9) {
			buttonId = list.remove(list.size() - 1);
		}

		list.add(picList.size());
		picList.add(picUri);

		if (buttonId != null && picList.size() < 9) {
			list.add(buttonId);
		}
		
		gvAdapter.notifyDataSetChanged();
	}

	/**
	 * 隐藏软键盘
	 */
	public void HiddenSoftInput() {
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The last cell opens the picker only while the add button is present, which is when
			// list has one more entry than picList. Any other cell opens PicShowActivity in edit
			// mode at that index, answered through onActivityResult with code 98.
			int count = gv_image.getCount();
			if (count - 1 == position && list.size() != picList.size()) {
				selectPicture("选择图片");
			} else {
				Intent intent = new Intent(context, PicShowActivity.class);
				intent.putExtra("com.pp.picList", (Serializable)picList);
				intent.putExtra("com.pp.picIndex", position);
				intent.putExtra("com.pp.isEdit", true);
				
				startActivityForResult(intent, 98);
			}
		}
	};

	/**
	 * Returns RESULT_OK (101) with the NewsVO under RESULT_EXTRA_NEWS and closes the screen. It is
	 * called from the type-24 executer and from most share and auth callbacks, so the screen
	 * closes once sharing has ended.
	 */
	private void sendResult() {
		if (news_result != null) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable(RESULT_EXTRA_NEWS, news_result);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);

			finish();
		}
	}

	@Override
	public void onWXReqForActivity(BaseReq req) {
		
	}

	@Override
	public void onWXRespForActivity(BaseResp resp) {
		// Only a toast is shown here; for target 2 the result was already returned when the share
		// started.
		if (resp == null) {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			String notice = null;
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				notice = "分享成功";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				notice = "分享被微信拒绝 " + resp.errStr;
				break;
			case BaseResp.ErrCode.ERR_COMM:
				notice = "分享失败 " + resp.errStr;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				notice = "您取消了分享 " + resp.errStr;
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				notice = "分享失败 " + resp.errStr;
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				notice = "您的微信版本不支持分享 " + resp.errStr;
				break;
			default:
				notice = "未知错误，分享失败";
				break;
			}
			if (notice != null)
				Toast.makeText(context, notice, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onQQShareComplete(JSONObject resp) {
		// The result is returned first, so the screen closes whatever the share outcome; ret 0 in
		// the JSON means success.
		sendResult();
		if (resp == null) {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		int ret = resp.optInt("ret");
		if (ret == 0) {
			Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onQQShareError(UiError e) {
		String desc = String.format("[%d %s %s]", e.errorCode, e.errorMessage,
				e.errorDetail);
		Toast.makeText(context, String.format("分享失败,%s", desc), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onSinaRespForActivity(BaseResponse resp) {
		sendResult();
		if (resp == null) {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			String notice = null;
			switch (resp.errCode) {
			case 0:
				notice = "分享成功";
				break;
			case 1:
				notice = "您取消了分享 " + resp.errMsg;
				break;
			case 2:
				notice = "分享失败 " + resp.errMsg;
				break;
			default:
				notice = "未知错误，分享失败";
				break;
			}
			if (notice != null)
				Toast.makeText(context, notice, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSinaAuthComplete(Bundle values) {
		// 从 Bundle 中解析 Token
        mAccessToken = Oauth2AccessToken.parseAccessToken(values);

        if (mAccessToken.isSessionValid()) {
            share2SinaWeibo(share.getUrl(), share.getTitle(), share.getDesc(), share.genPicPath());
        }
	}

	@Override
	public void onSinaAuthCancel() {
		sendResult();
		Toast.makeText(context, "您取消了授权", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSinaAuthException(WeiboException e) {
		sendResult();
		Toast.makeText(context, String.format("授权失败 [%s]", e.getMessage()), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRenrenAuthSucForActivity() {
		share2Renren(share.getUrl(), share.getTitle(), share.getDesc(), share.getPicUrl());
	}

	@Override
	public void onRenrenCancelLoginForActivity() {
	}

	@Override
	public void onRenrenSucForActivity(RennResponse response) {
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRenrenFaultForActivity(String errorCode, String errorMessage) {
		Toast.makeText(context, String.format("分享失败 [errCode=%s, errorMsg=%s]",
				errorCode, errorMessage), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onQQAuthError(UiError error) {
		Toast.makeText(
				context,
				String.format("鉴权失败[errorCode=%d, errorMessage=%s, errorDetail=%s]",
						error.errorCode, error.errorMessage,
						error.errorDetail), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onQQAuthComplete(Object resp) {
		JSONObject json = null;
		if (resp instanceof JSONObject) {
			json = (JSONObject) resp;
		}
		if (json == null) {
			Toast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
			return;
		}

		int ret = json.optInt("ret");
		if (ret != 0) {
			Toast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
			return;
		}

		share2TWeibo(share.getUrl(), share.getTitle(), share.getDesc(),share.genPicPath());
	}

	@Override
	public void onQQAuthCancel() {

	}

	@Override
	public void onTWeiboComplete(JSONObject json) {
		sendResult();
		if (json == null) {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}

		int ret = json.optInt("ret");
		if (ret != 0) {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTWeiboException(Exception e) {
		e.printStackTrace();
		sendResult();
		Log.e("=====Exception=====", e.toString());
		Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBAuthSuc(DBAccessToken at) {
		share2DB(share.getUrl(), share.getTitle(),share.getDesc(), share.getPicUrl());
	}

	@Override
	public void onDBAuthFail() {
		sendResult();
		Toast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBShareSuc(JSONObject json) {
		sendResult();
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBShareFail(String errorCode, String errorMessage) {
		sendResult();
		Toast.makeText(context,
				String.format("分享失败[errorCode=%s, errorMessage=%s]", errorCode, errorMessage),
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Share targets offered in the grid, in display order; cST takes these values, and the
	 * executer and ShareAdapter compare against them.
	 */
	private int[] shareType = {2, 4, 5, 6};

	/**
	 * One cell per shareType entry. Each shows the gray icon, or the coloured one when it matches
	 * cST, so notifyDataSetChanged after a tap updates which target looks selected.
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
			View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sign_share_item, null);

			ShareVO shareVO = new ShareVO(shareType[position]);
			RecyclingImageView  iv = (RecyclingImageView) v.findViewById(R.id.iv_photo);
			iv.setImageResource(shareVO.getBSDrawableSourceGray());
			
			if (shareVO.getShare_type() == cST)
				iv.setImageResource(shareVO.getBSDrawableSource());
			return v;
		}
	}
}
