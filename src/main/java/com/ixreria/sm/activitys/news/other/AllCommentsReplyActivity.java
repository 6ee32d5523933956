/*
 * Lets the user write a text comment or record a voice comment on a news item, sends it, and
 * returns the created CommentVO to the caller as the activity result. The caller passes the target
 * name, the news id and a comment-or-reply flag as intent extras. Sending runs on a worker thread
 * that posts message type 25 back to myHandler. Executers for types 7, 18 and 17 update the
 * recording and playback views, and myHandler is handed to AudioFileProcess and to
 * AudioService.startPlay. The field content is shared by these steps: it holds the audio file path
 * in voice mode and is overwritten with the typed text when a text comment is sent.
 */
package com.ixreria.sm.activitys.news.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.cybelix.activitys.base.BaseHandler.Executer;
import com.cybelix.constant.Constant;
import com.cybelix.model.news.CommentVO;
import com.cybelix.net.messages.news.n.USendCommentRequest;
import com.cybelix.net.messages.news.n.USendCommentResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.task.TaskService;
import com.cybelix.xml.FaceXml;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;
import com.ixreria.util.widget.facepanel.FaceGridView;
import com.ixreria.util.widget.facepanel.FaceGridView.OnDeleteButtonOnClick;
import com.ixreria.util.widget.facepanel.FaceGridView.OnFaceGridViewItemClick;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Finishes with RESULT_CODE_OK and the comment under EXTRA_RESULT_COMMENT after a successful send,
 * or with RESULT_CODE_NONE when the back button is pressed.
 */
public class AllCommentsReplyActivity extends BaseActivity implements
		OnClickListener {
	private Context context;
	private RelativeLayout rl_et, rl_voice, rl_bottom;
	private ImageButton btn_key_board, ib_chatting, ib_rl_voice;
	private ImageView iv_voice_del, ivVoicePlay, ivVoicePause,ivMic,ivCancel;
	private FaceGridView faceGridView;
	private ImageButton btn_chat_footer_smiley;
	private LinearLayout page_select, ll_audioOk, ll_audioCancel;
	private TextView tv_voice_seconds;
	private EditText et_content;
	/**
	 * True while the face panel (rl_bottom) is shown. The smiley button toggles it, and tapping
	 * the text field or entering voice mode clears it.
	 */
	private boolean viewPagerIsShow = false;
	// 1 = text comment, 2 = voice comment
	private int commentType = 1;
	/**
	 * Offset in et_content where face keys are inserted and from which deletion works backwards.
	 * MyTextChangedListener keeps it current, and a tap on the text field refreshes it.
	 */
	private int selection;
	private boolean isComment = true;
	private FrameLayout fl_voice;
	public static final int RESULT_CODE_NONE = 102;
	public static final int RESULT_CODE_OK = 101;
	public static final int REQUEST_CODE_PUBLISH_COMMENT = 99;
	InputMethodManager imm;
	/**
	 * Both are set on the record button, at finger down and finger up. The type 7 executer uses
	 * their difference to decide whether a recording is long enough.
	 */
	private long startRecordTime;
	private long endRecordTime;
	/**
	 * Holds the recorded audio file path in voice mode. A text send overwrites it with the typed
	 * text.
	 */
	private String content;
	private String toName;
	private String newsId;
	private LinearLayout ll_mic;
	private static final String EXTRA_IS_COMMENT = "CommentOrReply"; 
	public static final String EXTRA_NEWS_ID= "com.comment.newsId";  
	public static final String EXTRA_RESULT_COMMENT = "com.comment.resultId"; 
	public static final String EXTRA_TO_NAME = "com.comment.toName"; 
	public static final String EXTRA_RESULT_COMMENT_ID = "com.comment.resultId"; 
	private static final String TAG = "=====AllCommentsReplyNewsActivity=====";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.allcomment_reply);
		context = getApplicationContext();
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		Intent intent = getIntent();
		toName = intent.getStringExtra(EXTRA_TO_NAME);
		newsId = intent.getStringExtra(EXTRA_NEWS_ID); 
		// Defaults to true when the extra is absent.
		isComment = (boolean) intent.getBooleanExtra(EXTRA_IS_COMMENT, true);
		// init binds all views before the executers below are registered, since they use those
		// views.
		init();

		// result of sending a comment
		myHandler.addExecuter(25,
				new Executer() {

					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType != 25)
							return;
						// The progress dialog opened by sendComment is closed for both outcomes.
						cancelProgressDialog();
						switch (msgStatus) {
						// Status 1 carries the CommentVO built in sendComment, now holding the
						// server id; it goes back to the caller and the screen closes. Status 2
						// carries the error text chosen from the response.
						case 1:
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable(EXTRA_RESULT_COMMENT, (CommentVO) msgObj);
							intent.putExtras(bundle);
							setResult(RESULT_CODE_OK, intent);
							finish();
							break;
						case 2:
							CustomToast.makeText(context, (String) msgObj, Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
		
		// recording volume
		myHandler.addExecuter(18,
				new Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType != 18)
							return;
						switch (msgStatus) {
						case 1:
							// Each band of 100 selects the next volume image. For example, 250
							// falls in the band from 200 to 300 and shows level 3, and any value
							// from 600 upward shows level 7.
							int tmpPower = (Integer) msgObj;
							if (tmpPower < 100) {
								ivMic.setImageResource(R.drawable.ptt_sound_volum_1);
							} else if (tmpPower < 200) {
								ivMic.setImageResource(R.drawable.ptt_sound_volum_2);
							} else if (tmpPower < 300) {
								ivMic.setImageResource(R.drawable.ptt_sound_volum_3);
							} else if (tmpPower < 400) {
								ivMic.setImageResource(R.drawable.ptt_sound_volum_4);
							} else if (tmpPower < 500) {
								ivMic.setImageResource(R.drawable.ptt_sound_volum_5);
							} else if (tmpPower < 600) {
								ivMic.setImageResource(R.drawable.ptt_sound_volum_6);
							} else if (tmpPower < 700) {
								ivMic.setImageResource(R.drawable.ptt_sound_volum_7);
							} else {
								ivMic.setImageResource(R.drawable.ptt_sound_volum_7);
							}
							break;
						}
					}
				});
		
		// recording finished
		myHandler.addExecuter(7,
				new Executer() {

					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType != 7)
							return;

						// The mic overlay is hidden whatever the outcome.
						ll_mic.setVisibility(View.GONE);

						// When the finger was dragged away, the recording is discarded: its file
						// is deleted and content is cleared, so nothing is left to send or play.
						if (!willSend) {
							if (content != null && !content.equals("")) {
								new File(content).delete();
								content = null;
							}
						} else {
							switch (msgStatus) {
							case 1:
								// Recording is stopped here as well as on finger up, before the
								// length check.
								AudioService.getInstance().stopRecord();
								// Recordings under 1000 ms are rejected with a toast. The file is
								// deleted and content cleared.
								if ((endRecordTime - startRecordTime) < 1000) {
									CustomToast.makeText(context, "时间太短！",
											Toast.LENGTH_SHORT).show();
									new File(content).delete();
									content = null;
								} else {
									// A kept recording, for example one lasting 1500 ms, shows the
									// voice bar with the play icon ready.
									fl_voice.setVisibility(View.VISIBLE);
									ivVoicePlay.setVisibility(View.VISIBLE);
									ivVoicePause.setVisibility(View.GONE);
								}
								break;
							case 2:
								// Status 2 only shows a failure dialog. It leaves content
								// unchanged.
								CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
								aBuilder.setTitle("语音录制失败");
								aBuilder.setMessage("语音录制失败，请检查您是否装有手机安全助手类软件，并检查其中是否禁用了录音设备。详见[设置-帮助]");
								aBuilder.setNegativeButton("确定", null);
								aBuilder.create().show();
								break;
							default:
								Log.d(TAG,
										"wrong msgStatus=" + msgStatus);
								break;
							}
						}
					}
				});

		// audio playback finished
		myHandler.addExecuter(17,
				new Executer() {
					@Override
					public void execute(int msgType, int msgStatus,
							Object msgObj) {
						if (msgType != 17)
							return;
						switch (msgStatus) {
						case 1:
							// Both completion and failure restore the play icon, so the user can
							// play again.
							ivVoicePlay.setVisibility(View.VISIBLE);
							ivVoicePause.setVisibility(View.GONE);
							break;
						case 2:
							CustomToast.makeText(context, "文件已损坏",
									Toast.LENGTH_SHORT).show();
							ivVoicePlay.setVisibility(View.VISIBLE);
							ivVoicePause.setVisibility(View.GONE);
							break;
						default:
							Log.d(TAG,
									"wrong msgStatus=" + msgStatus);
							break;
						}
					}
				});

	}

	public void init() {
		faceGridView = (FaceGridView) findViewById(R.id.faceGridView);
		faceGridView.setAdapter();

		faceGridView.setOnFaceGridViewItemClick(new OnFaceGridViewItemClick() {

			@Override
			public void onItemClick(Bitmap bitmap, String areaName) {
				if (FaceXml.emijMap == null) {
					FaceXml.getInstance(context);
				}

				String key = null;
				// The face's area name maps to a text key. The key is inserted as text with an
				// ImageSpan over it, so the field shows the picture while getText() yields the
				// key. A face with no key or no bitmap is ignored.
				key = FaceXml.emijMap.get(areaName);
				if (key != null && !key.equals("") && (bitmap != null)) {
					ImageSpan imageSpan = new ImageSpan(context, bitmap);
					SpannableString spannableString = new SpannableString(key);
					spannableString.setSpan(imageSpan, 0, key.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Inserted at selection rather than at the live cursor. The TextWatcher then
					// moves selection past the key.
					et_content.getText().insert(selection, spannableString);
				}
			}
		});

		faceGridView
				.setOnFaceGridViewDeleteButtonOnClick(new OnDeleteButtonOnClick() {

					@Override
					public void onDeleteItemClick() {
						String str = et_content.getText().toString();
						// Deletes a whole face key when the character before selection is ']' and
						// at least four characters precede it. For example, with 'ab[xy]' and
						// selection 6, end is 5 and start is 2, so delete(2, 6) leaves 'ab'.
						// Otherwise only one character is removed.
						if (selection > 0) {
							String subStr = str.substring(0, selection);
							if (subStr.lastIndexOf("]") == selection - 1
									&& subStr.length() >= 4) {
								int end = subStr.lastIndexOf("]");
								int start = subStr.lastIndexOf("[");
								// without a matching "[" only the "]" is removed
								et_content.getText().delete(start >= 0 ? start : end, end + 1);
							} else {
								et_content.getText().delete(selection - 1, selection);
							}
						}
					}
				});
		// 语音模块
        ll_audioOk=(LinearLayout) findViewById(R.id.ll_ok);
        ll_audioCancel=(LinearLayout) findViewById(R.id.ll_cancel);
        ll_mic = (LinearLayout) findViewById(R.id.ll_mic);
        ivCancel=(ImageView) findViewById(R.id.iv_cancel);
        ib_rl_voice=(ImageButton)findViewById(R.id.ib_rl_voice);
        tv_voice_seconds=(TextView)findViewById(R.id.tv_voice_seconds);
        et_content = (EditText) findViewById(R.id.et_content);
        rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
		// Recording is driven entirely by touches on this button, through voiceTouchListener.
		ib_rl_voice.setOnTouchListener(voiceTouchListener);
		btn_key_board = (ImageButton) findViewById(R.id.btn_key_board);

		ib_chatting = (ImageButton) findViewById(R.id.ib_chatting);
		rl_et = (RelativeLayout) findViewById(R.id.rl_et);

		iv_voice_del = (ImageView) findViewById(R.id.iv_voice_del);
		iv_voice_del.setVisibility(View.GONE);
		fl_voice = (FrameLayout) findViewById(R.id.fl_voice);
		btn_chat_footer_smiley = (ImageButton) findViewById(R.id.btn_chat_footer_smiley);
		btn_chat_footer_smiley.setOnClickListener(this);

		// Starts at 0, so the first face goes to the start of an empty field.
		selection = 0;
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		page_select = (LinearLayout) findViewById(R.id.page_select);

		et_content.addTextChangedListener(new MyTextChangedListener());
		et_content.setOnClickListener(this);
		ivVoicePlay = (ImageView) findViewById(R.id.iv_voice_play);
		ivVoicePlay.setOnClickListener(this);
		ivVoicePause = (ImageView) findViewById(R.id.iv_voice_pause);
		ivVoicePause.setOnClickListener(this);
		iv_voice_del.setOnClickListener(this);
		ib_chatting.setOnClickListener(this);
		btn_key_board.setOnClickListener(this);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_publish).setOnClickListener(this);

		ivMic = (ImageView) findViewById(R.id.iv_mic);
		// Focuses the field and schedules the keyboard once all views are bound.
		InputTimer();
	}

	private float downY = 0;
	/**
	 * Cleared while the finger is more than 50 pixels from where it went down. The type 7 executer
	 * reads it to discard or keep the recording.
	 */
	private boolean willSend = true;

	// press to record; moving the finger away cancels the recording
	private OnTouchListener voiceTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Stored so that later MOVE events can measure the cancel distance.
				AllCommentsReplyActivity.this.downY = event.getY();
				ib_rl_voice.setImageResource(R.drawable.sm_reply_speak_press);
				ll_mic.setVisibility(View.VISIBLE);
				setAudioOkView();
				// A new file path is generated for each press and stored in content, replacing any
				// earlier recording path.
				content = ConnectionService.genAudioPath();
				Log.d(TAG, "record file="
						+ content);
				AudioFileProcess.setHandler(myHandler);
				startRecordTime = System.currentTimeMillis();
				AudioService.getInstance().startRecord(content);
				break;
			case MotionEvent.ACTION_UP:
				ib_rl_voice.setImageResource(R.drawable.sm_reply_speak_unpress);
				// endRecordTime is taken right after stopping; together with startRecordTime it
				// gives the length checked in the type 7 executer.
				AudioService.getInstance().stopRecord();
				endRecordTime = System.currentTimeMillis();
				ll_mic.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = event.getY();
				// Only vertical distance counts. A drag of 60 pixels up or down shows the cancel
				// view and marks the recording for discarding, and moving back within 50 pixels
				// restores it.
				if (Math.abs(moveY - AllCommentsReplyActivity.this.downY) > 50) {
					setAudioCancelView();
					ib_rl_voice
							.setImageResource(R.drawable.sm_reply_speak_unpress);
					willSend = false;
				} else {
					setAudioOkView();
					ib_rl_voice.setImageResource(R.drawable.sm_reply_speak_press);
					willSend = true;
				}
				break;

			default:
				break;
			}
			// Returning true from ACTION_DOWN keeps the MOVE and UP events of the gesture coming
			// to this button.
			return true;
		}
	};

	/**
	 * Focuses the text field at once and opens the soft keyboard 500 ms later from a Timer thread.
	 */
	public void InputTimer() {
		et_content.setFocusable(true);
		et_content.setFocusableInTouchMode(true);
		et_content.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imm.showSoftInput(et_content, 0);
			}
		}, 500);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			// Back closes the screen with RESULT_CODE_NONE and no data.
			setResult(RESULT_CODE_NONE);
			finish();
		} else if (id == R.id.btn_publish) {
			sendComment();
		} else if (id == R.id.ib_chatting) {
			// Entering voice mode drops any recording path and any typed text, and hides the face
			// panel and the keyboard. The rows only switch if the text field is currently visible.
			content = null;
			commentType = 2;
			et_content.setText("");
			if (et_content.getVisibility() == View.VISIBLE) {
				rl_et.setVisibility(View.GONE);
				rl_voice.setVisibility(View.VISIBLE);
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
				HiddenSoftInput();
			}
		} else if (id == R.id.btn_key_board) {
			// Returning to text mode drops the recording path and hides the voice bar. Typed text
			// was already cleared on entering voice mode.
			content = null;
			commentType = 1;
			if (rl_voice.getVisibility() == View.VISIBLE) {
				rl_et.setVisibility(View.VISIBLE);
				fl_voice.setVisibility(View.GONE);
				rl_voice.setVisibility(View.GONE);
			}
		} else if (id == R.id.et_content) {
			// A tap can move the cursor, so selection is re-read here for later face inserts and
			// deletes.
			selection = et_content.getSelectionStart();

			if (viewPagerIsShow) {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
		} else if (id == R.id.iv_voice_del) {
			// the voice delete button has no action
		} else if (id == R.id.iv_voice_play) {
			ivVoicePlay.setVisibility(View.GONE);
			ivVoicePause.setVisibility(View.VISIBLE);

			// Plays the file at content; the type 17 executer later restores the play icon.
			AudioService.getInstance().startPlay(content, myHandler);
		} else if (id == R.id.iv_voice_pause) {
			AudioService.getInstance().stopPlay();
			ivVoicePause.setVisibility(View.GONE);
			ivVoicePlay.setVisibility(View.VISIBLE);
		} else if (id == R.id.btn_chat_footer_smiley) {

			// Toggles the face panel. Opening it also hides the soft keyboard.
			if (!viewPagerIsShow) {
				rl_bottom.setVisibility(View.VISIBLE);
				viewPagerIsShow = true;
				HiddenSoftInput();

			} else {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
		} else if (id == R.id.ib_backspace) {
			// Follows the same face-key deletion rule as the face panel's delete button.
			String str = et_content.getText().toString();
			if (selection > 0) {
				String subStr = str.substring(0, selection);
				if (subStr.lastIndexOf("]") == selection - 1
						&& subStr.length() >= 4) {
					int end = subStr.lastIndexOf("]");
					int start = subStr.lastIndexOf("[");

					// without a matching "[" only the "]" is removed
					et_content.getText().delete(start >= 0 ? start : end, end + 1);
				} else {
					et_content.getText().delete(selection - 1, selection);
				}

			}
		}
	}

	/**
	 * Rejects the send only when both the recording path and the text are empty. Otherwise it
	 * shows a progress dialog and makes the network call on a new thread, reporting the result to
	 * myHandler as message type 25.
	 */
	private void sendComment() {
		String textcontent = et_content.getText().toString();
		if ((content == null || content.equals("")) && textcontent.equals("")) {
			CustomToast.makeText(context, "当前无任何内容需要发送",
					Toast.LENGTH_SHORT).show();
			return;
		}
		setProgressDialog("发送评论", "发送中...", true);
		new Thread() {

			@Override
			public void run() {
				byte[] data = null;
				// commentType selects the payload. Type 1 sends the text encoded with
				// Constant.STRING_MSG_FORMAT, and type 2 sends the bytes of the audio file at
				// content. Empty content closes the dialog without sending.
				switch (commentType) {
				case 1:
					content = et_content.getText().toString();
					if (content == null || content.equals(""))
					{
						cancelProgressDialog();
						return;
					}
					data = content
							.getBytes(Charset.forName(Constant.STRING_MSG_FORMAT));
					break;
				case 2:
					if (content == null || content.equals("")) {
						cancelProgressDialog();
						return;
					}
					data = AudioService.audioUri2bytes(content);
					break;
				default:
					break;
				}

				CommentVO comment = new CommentVO();
				// In voice mode the returned comment holds the local file path, not the audio
				// bytes.
				comment.setCommentContent(content);
				comment.setCommentTime(DateTimeUtil.toDateTimeStringFromNowWithSep("/"));
				comment.setCommentType(commentType);
				comment.setDestName(toName);
				comment.setNewsId(newsId);
				comment.setSrcName(ConnectionService.myInfo().getName());

				USendCommentRequest req = new USendCommentRequest();
				req.setData(data);
				req.setDestName(comment.getDestName());
				req.setNewsId(comment.getNewsId()); 
				req.setType(commentType);
				USendCommentResponse resp = (USendCommentResponse) ConnectionService
						.sendNoLogicMessage(req);
				// A null response and ret values 2 and 3 are failures, each with its own message.
				// Any other ret counts as success.
				boolean isSuc = true;
				String notice = null;
				if (resp == null) {
					isSuc = false; 
					notice = "发送失败，请稍候再试！";
				} else if (resp.getRet() == 2) {
					isSuc = false;
					notice = "发送太过频繁，请稍后再试！";
				} else if (resp.getRet() == 3) {
					isSuc = false;
					notice = "该动态已删除！";
				}
				HandlerMessage hMsg = new HandlerMessage(25);
				Message toHandler = myHandler.obtainMessage();
				if (!isSuc) {
					hMsg.setMessageStatus(2);
					hMsg.setObj(notice);
					toHandler.obj = hMsg;
					myHandler.sendMessage(toHandler);
				} else {
					// The server's comment id is added before the comment is returned to the
					// caller.
					String commentId = resp.getCommentId();
					comment.setCommentId(commentId);

					hMsg.setMessageStatus(1);
					hMsg.setObj(comment);
					toHandler.obj = hMsg;
					myHandler.sendMessage(toHandler);
					
					// Only after a successful send is task 12 handed to TaskService.
					TaskService.getInstance(context).doTask(
							12,
							AllCommentsReplyActivity.this);
				}
			}

		}.start();

	}

	/**
	 * Moves selection to the end of each edit. Inserting a 4-character face key at 2 sets it to
	 * 6, and replacing all text with setText("") sets it to 0.
	 */
	private class MyTextChangedListener implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			selection = start + count;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	}
	
	/**
	 * Shows the recording overlay with the mic volume image. setAudioCancelView swaps it for the
	 * cancel image while the finger is dragged away.
	 */
	private void setAudioOkView()
    {
        ll_audioOk.setVisibility(View.VISIBLE);
        ll_audioCancel.setVisibility(View.GONE);
        ivMic.setVisibility(View.VISIBLE);
		ivCancel.setVisibility(View.GONE);
    }
    private void setAudioCancelView()
    {
    	ll_audioOk.setVisibility(View.GONE);
        ll_audioCancel.setVisibility(View.VISIBLE);
        ivMic.setVisibility(View.GONE);
		ivCancel.setVisibility(View.VISIBLE);
    }
	/**
	 * Hides the soft keyboard attached to the text field's window.
	 */
	public void HiddenSoftInput() {
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
	}

}
