/*
 * Runs a one-to-one chat screen with the user named in the launching intent. It reloads the stored
 * conversation into a list adapter, sends text, hold-to-talk voice and picture messages, and opens
 * an extras panel (gift, photo, game challenge, clear, report, red packet). Each send runs on its
 * own thread: it first stores the outgoing row, then calls the connection service, updates the
 * stored status, and posts a type-16 message to activityHandler so that executer reloads the list.
 * The executers registered in onCreate react to new messages, send results, the end of a
 * recording, the end of playback and recording volume. loadChat also decides whether the follow
 * bar slides down from the top, and each onResume starts a task that marks the peer's unread
 * messages as read.
 */
package com.cybelix.activitys.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.DateTimeUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.activitys.fingerguess.FingerChooseFistDialogActivity;
import com.cybelix.activitys.users.GiftGridActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.ChatMsgViewAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.AdVO;
import com.cybelix.model.business.ChatAdVO;
import com.cybelix.net.MyConnection;
import com.cybelix.net.messages.AddFollowingRequest;
import com.cybelix.net.messages.AddFollowingResponse;
import com.cybelix.net.messages.SendMessageRequest;
import com.cybelix.net.messages.SendMessageResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.NotifyManager;
import com.cybelix.services.PictureService;
import com.cybelix.services.friendmanage.FollowManager;
import com.cybelix.services.own.http.message.LikeStoreMessage;
import com.cybelix.services.protocol.web.AdProtocol;
import com.cybelix.task.TaskService;
import com.cybelix.xml.FaceXml;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.sm.activitys.redbag.RedbagActivity;
import com.ixreria.util.LoctionUtil;
import com.ixreria.util.Log;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;
import com.ixreria.util.widget.facepanel.FaceGridView;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Extends PictureActivity, whose selectPicture, currentPic and onPhoto* callbacks supply the
 * pictures that get sent. The class is itself the click listener for every control registered in
 * init.
 */
public class ChatMainActivity extends PictureActivity implements View.OnClickListener {

	private static final String TAG = "=====ChatMainActivity=====";

	/**
	 * Intent extra holding the peer's user name; initWithIntent reads it and the report screen
	 * receives it too.
	 */
	public static final String EXTRA_CHAT_NAME = "com.pengim.chat.name";

	/**
	 * Extras panel toggled by the arrow-up button; most input actions close it again.
	 */
	private LinearLayout ll_more;

	/**
	 * Recording overlay, visible only while the voice button is held.
	 */
	private LinearLayout ll_mic;

	private LinearLayout ll_liwu;

	private LinearLayout ll_paizhao;

	private LinearLayout ll_tupian;
	private LinearLayout ll_chaiquan;
	private LinearLayout ll_qingkong;
	private LinearLayout ll_jubao;
	private LinearLayout ll_shipin;
	private LinearLayout ll_weizhi;
	private LinearLayout ll_redbag;

	private LinearLayout ll_follow;

	private RelativeLayout rl_bottom;

	private ImageButton btn_key_board;

	private TextView tvChatName;

	private LinearLayout ll_audioOk;

	private LinearLayout ll_audioCancel;

	private ImageView ivMic;

	private ImageView ivCancel;

	private ImageButton btn_voice;

	private ImageButton btn_arrowup;

	private Button btn_person_info;

	/**
	 * Public and static, so it is reachable without an instance; each onCreate replaces it with a
	 * new handler carrying the executers registered there.
	 */
	public static BaseHandler activityHandler;

	private LinearLayout page_select;

	private ListView mListView;
	private EditText et_input;
	private Button btn_send;
	private ImageButton btn_chat_footer_smiley;
	private ImageButton ib_rl_voice;

	/**
	 * The same list instance is handed to the adapter; loadChat refills it in place so the adapter
	 * sees the new rows.
	 */
	private List<ChatingVO.Message> chatList;

	private ChatMsgViewAdapter mAdapter;
	InputMethodManager imm;

	private boolean lvIsBottom = true;

	/**
	 * Tracks whether the face panel rl_bottom is showing; every toggle keeps it in step with that
	 * view's visibility.
	 */
	private boolean viewPagerIsShow = false;

	private Context context;

	private FaceGridView faceGridView;

	/**
	 * Cursor position in et_input where faces are inserted and deletes act. It is set when the box
	 * is clicked, moved by the text watcher, and reset to 0 after a send.
	 */
	private int selection;

	/**
	 * Read from ChatingVO for this pair in onCreate and onNewIntent; loadChat uses it to choose
	 * which emptiness test hides the follow bar.
	 */
	private boolean chatWithSomeone = false;

	private LikeStoreTask lst;

	private FollowindTask ft;

	private int screenWidth;

	private int screenHeight;

	/**
	 * Window y of the input box, captured in onResume after layout into the shared location array.
	 */
	private int inputY = 0;
	int[] location = new int[2];

	private float downY = 0;

	/**
	 * Cleared when the finger drags more than 50 px from downY. When false, the recording-end
	 * executer deletes the file instead of sending it.
	 */
	private boolean willSend = true;

	/**
	 * The gap between this and endRecordTime must reach 1000 ms for a recording to be sent.
	 */
	private long startRecordTime;

	private long endRecordTime;

	/**
	 * Path of the current recording; sendAudio(Message) also overwrites it on a resend.
	 */
	private String audioUri;

	private String picUri;

	/**
	 * Built by initWithIntent from the name extra; almost every send, load and click reads it.
	 */
	public UserVO chatUser;

	/**
	 * Hold-to-talk. A press starts recording to a newly generated file, a vertical drag beyond 50
	 * px switches to cancel mode, and a release stops the recorder; sending or deleting happens
	 * later, in the type-7 executer. Returning true keeps the rest of the gesture's events coming
	 * to this listener.
	 */
	private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// 按下时的处理
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				ll_mic.setVisibility(View.VISIBLE);
				setAudioOkView();
				audioUri = ConnectionService.genAudioPath();
				Log.d(TAG, "record file=" + audioUri);
				// Registers activityHandler with AudioFileProcess before the recorder starts.
				AudioFileProcess.setHandler(activityHandler);
				startRecordTime = System.currentTimeMillis();
				AudioService.getInstance().startRecord(audioUri);
				break;
			// 移动时的处理
			case MotionEvent.ACTION_MOVE:
				float nowY = event.getY();
				// Example: a press at y=400 and a finger now at y=340 gives 60 > 50, so releasing
				// here discards the recording; moving back within 50 px re-arms sending.
				if (Math.abs(nowY - downY) > 50) {
					setAudioCancelView();
					willSend = false;
				} else {
					setAudioOkView();
					willSend = true;
				}
				break;
			// 不按时的处理
			case MotionEvent.ACTION_UP:
				AudioService.getInstance().stopRecord();
				endRecordTime = System.currentTimeMillis();
				ll_mic.setVisibility(View.GONE);
				listViewSelectionMoveBottom();
				break;
			}
			return true;
		}
	};

	private TranslateAnimation showAnimation;

	private TranslateAnimation hiddenAnimation;

	private TextView tv_follow_notice;

	private SendReadTask srTask;

	/**
	 * False once the user closes the follow bar; following_Visibility then refuses to show it
	 * until onNewIntent sets this back to true.
	 */
	private boolean customVisible = true;

	/**
	 * Cached pool used for the follow tasks when Util allows a custom executor.
	 */
	private Executor exec;

	/**
	 * Set when the gift screen opens. It stays true until the next loadChat, so onNewIntent can
	 * still see it.
	 */
	public boolean isSendGift = false;

	/**
	 * Recomputed in loadChat's posted block; FollowindTask reads and sets isFriend.
	 */
	private boolean isFriend = false;
	private boolean isFollower = false;

	/**
	 * Conversation most recently loaded by loadChat; its isReply feeds the follow-bar decision.
	 */
	private ChatingVO chatVO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		btnText = getResources().getString(R.string.send);
		maxPic = 9; // the app's gallery takes at most 9 (PictureService.getPhotoFromNative)
		setContentView(R.layout.chat);

		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		context = getApplicationContext();
		exec = ThreadPoolUtil.newCachedThreadPool();

		Display display = this.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Each executer below is keyed by a message type and checks msgType again before acting.
		activityHandler = new BaseHandler();
		// 新聊天消息
		activityHandler.addExecuter(15,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						// Status 1 reloads and scrolls to the newest row, status 2 reloads without
						// scrolling. Names of any other peer are ignored.
						if (msgType == 15) {
							switch (msgStatus) {
							case 1:
								String chatName = (String) msgObj;
								if (chatName.equals(chatUser.getName())) {
									loadChat(true, false);
								}
								break;
							case 2:
								String name = (String) msgObj;
								if (name.equals(chatUser.getName())) {
									loadChat(false, false);
								}
								break;
							}
						}
					}
				});

		// 消息发送状态
		activityHandler.addExecuter(16,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						// Every type-16 message reloads and scrolls to the bottom, whatever its
						// status; only status 2 also toasts the text in msgObj. The send threads
						// post status 3 right after storing the outgoing row; that matches no case
						// and just shows the pending message.
						if (msgType == 16) {
							switch (msgStatus) {
							case 1:
								break;
							case 2:
								CustomToast
										.makeText(context, (String) msgObj,
												Toast.LENGTH_SHORT).show();
								break;
							}
							loadChat(true, false);
						}
					}
				});

		// 录音结束
		activityHandler.addExecuter(7,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType == 7) {
							ll_mic.setVisibility(View.GONE);
							// If the release happened in cancel mode, the recorded file is deleted
							// and nothing is sent.
							if (!willSend) {
								if (audioUri != null && !audioUri.equals("")) {
									File file = new File(audioUri);
									boolean del = file.delete();
								}
							} else {
								switch (msgStatus) {
								case 1:
									AudioService.getInstance().stopRecord();
									// Recordings shorter than one second (end minus start, both
									// from System.currentTimeMillis) are not sent. Example: 800 ms
									// gives the too-short toast, 1500 ms calls sendAudio.
									if (endRecordTime - startRecordTime < 1000) {
										CustomToast
												.makeText(context, "时间太短！",
														Toast.LENGTH_SHORT)
												.show();
									} else {
										sendAudio();
									}
									break;
								case 2:
									// Status 2 shows the recording-failure alert instead of
									// sending.
									CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
									aBuilder.setTitle("语音录制失败");
									aBuilder.setMessage("语音录制失败，请检查您是否装有手机安全助手类软件，并检查其中是否禁用了录音设备");
									aBuilder.setNegativeButton("确定", null);
									aBuilder.create().show();
									break;
								default:
									Log.d(TAG, "wrong msgStatus=" + msgStatus);
								}
							}
						}
					}
				});

		// 语音播放结束
		activityHandler.addExecuter(17,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType == 17) {
							switch (msgStatus) {
							// Both statuses clear the adapter's playing state and refresh the rows
							// so the play indicator resets; status 2 also toasts.
							case 1:
								ChatMsgViewAdapter.clearAudioPlayingStatus();
								mAdapter.notifyDataSetChanged();
								break;
							case 2:
								CustomToast.makeText(context, "文件已损坏",
										Toast.LENGTH_SHORT).show();
								ChatMsgViewAdapter.clearAudioPlayingStatus();
								mAdapter.notifyDataSetChanged();
								break;
							default:
								Log.d(TAG, "wrong msgStatus=" + msgStatus);
							}
						}
					}
				});

		// 注册录音音量事件
		activityHandler.addExecuter(18,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType == 18) {
							switch (msgStatus) {
							case 1:
								int power = (Integer) msgObj;
								// The volume in msgObj maps to one of seven images in steps of
								// 100. Example: 250 falls in [200,300) and shows level 3; anything
								// from 600 up shows level 7.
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

		// init must run here: it calls initWithIntent, which sets the chatUser used by the checks
		// below.
		init();

		// On the first chat between this account and this peer a notice dialog may appear. It
		// shows directly when my type is 2; otherwise ChatAdVO's chat count for me is bumped first
		// and isNeedShow decides. Either way the pair is then recorded with putHadShow.
		if (ChatAdVO.isFristChat(ConnectionService.myInfo().getName(),
				chatUser.getName())) {
			if (ConnectionService.myInfo().getType() == 2) {
				showFirstDialog();
			} else {
				ChatAdVO.setChatCount(ConnectionService.myInfo().getName());
				if (ChatAdVO.isNeedShow(ConnectionService.myInfo().getName(),
						chatUser.getName())) {
					showFirstDialog();
				}
			}
			ChatAdVO.putHadShow(ConnectionService.myInfo().getName(),
					chatUser.getName());
		}

		chatWithSomeone = ChatingVO.isChatWithSomeone(ConnectionService
				.myInfo().getName(), chatUser.getName());
	}

	/**
	 * True between onResume and onPause, and cleared again in onDestroy; it is static so it can be
	 * read without an instance.
	 */
	public static boolean isActivited = false;

	@Override
	public void onResume() {
		super.onResume();
		isActivited = true;
		loadChat(false, false);
		NotifyManager.getInstance(context).clearMyNofity();
		// Posted so the position is read after the input box has been laid out.
		et_input.post(new Runnable() {
			@Override
			public void run() {
				et_input.getLocationInWindow(location);
				inputY = location[1];
			}
		});
		// Any earlier read-marking task is cancelled first; its loop checks isCancelled, so it
		// stops at the next id.
		if (srTask != null && !srTask.isCancelled()) {
			srTask.cancel(true);
		}
		srTask = new SendReadTask();
		srTask.execute();
	}

	/**
	 * Re-targets the screen when a new intent arrives. setIntent must come first so initWithIntent
	 * reads the new name extra. isSendGift is still as the gift button left it, because only
	 * loadChat clears it; while it is true, the current chatWithSomeone and customVisible are
	 * kept.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initWithIntent();
		if (!isSendGift) {
			chatWithSomeone = ChatingVO.isChatWithSomeone(ConnectionService
					.myInfo().getName(), chatUser.getName());
			customVisible = true;
		}
		loadChat(false, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		isActivited = false;
		// Stops any voice message that is playing, so it does not continue while the screen is not
		// in front.
		if (ChatMsgViewAdapter.isPlaying) {
			AudioService.getInstance().stopPlay();
			ChatMsgViewAdapter.clearAudioPlayingStatus();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides the follow bar with its slide-up animation whenever the screen stops.
		following_Visibility(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isActivited = false;
		// Only tasks still in the RUNNING state are cancelled.
		if (lst != null && lst.getStatus() == AsyncTask.Status.RUNNING) {
			lst.cancel(true);
		}
		if (ft != null && ft.getStatus() == AsyncTask.Status.RUNNING) {
			ft.cancel(true);
		}
	}

	/**
	 * Builds chatUser from the name extra and shows the peer's nick, cut to 8 characters plus
	 * "..." when longer. Example: "abcdefghij" becomes "abcdefgh..."; a null nick leaves the title
	 * empty.
	 */
	private void initWithIntent() {
		String chatName = getIntent().getStringExtra(EXTRA_CHAT_NAME);
		chatUser = new UserVO(true, chatName);

		String nick = chatUser.getUserInfo().getNick();
		if (nick != null) {
			if (nick.length() > 8) {
				tvChatName.setText(nick.substring(0, 8) + "...");
			} else {
				tvChatName.setText(nick);
			}
		} else {
			tvChatName.setText("");
		}

	}

	/**
	 * Finds the views, wires the face grid, scroll, focus, text and click listeners, and loads the
	 * peer from the intent.
	 */
	public void init() {
		faceGridView = (FaceGridView) findViewById(R.id.faceGridView);
		faceGridView.setAdapter();
		faceGridView
				.setOnFaceGridViewItemClick(new FaceGridView.OnFaceGridViewItemClick() {

					@Override
					public void onItemClick(Bitmap bitmap, String picName) {
						// FaceXml.getInstance fills emijMap the first time a face is picked.
						if (FaceXml.emijMap == null) {
							FaceXml.getInstance(context);
						}
						String expressionDesc = FaceXml.emijMap.get(picName);
						// The face goes in as its description text covered by an ImageSpan of the
						// bitmap, so the text holds the description while the box shows the
						// picture. The text watcher then advances selection by the description's
						// length.
						if (expressionDesc != null
								&& !expressionDesc.equals("") && bitmap != null) {
							ImageSpan imageSpan = new ImageSpan(context, bitmap);
							SpannableString spannableString = new SpannableString(
									expressionDesc);
							spannableString.setSpan(imageSpan, 0,
									expressionDesc.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							et_input.getText().insert(selection,
									spannableString);
						}
					}
				});

		faceGridView
				.setOnFaceGridViewDeleteButtonOnClick(new FaceGridView.OnDeleteButtonOnClick() {

					@Override
					public void onDeleteItemClick() {
						String input = et_input.getText().toString();
						// Deletes a whole face code when the text just before the cursor ends in
						// ']' and holds a '[' earlier, otherwise one character. Example:
						// "hi[smile]" with selection 9: the last ']' is at 8 = selection-1, the
						// length 9 is >= 4 and '[' is at 2, so delete(2, 9) leaves "hi".
						if (selection > 0) {
							String seleStr = input.substring(0, selection);

							if (seleStr.lastIndexOf("]") == selection - 1
									&& seleStr.length() >= 4
									&& seleStr.lastIndexOf("[") >= 0) {
								int end = seleStr.lastIndexOf("]");
								int start = seleStr.lastIndexOf("[");
								et_input.getText().delete(start, end + 1);
							} else {
								et_input.getText().delete(selection - 1,
										selection);
							}
						}
					}
				});

		ll_audioOk = (LinearLayout) findViewById(R.id.ll_ok);
		ll_audioCancel = (LinearLayout) findViewById(R.id.ll_cancel);
		ll_mic = (LinearLayout) findViewById(R.id.ll_mic);
		btn_key_board = (ImageButton) findViewById(R.id.btn_key_board);
		btn_voice = (ImageButton) findViewById(R.id.btn_voice);
		btn_arrowup = (ImageButton) findViewById(R.id.btn_arrowup);
		ib_rl_voice = (ImageButton) findViewById(R.id.ib_rl_voice);
		ib_rl_voice.setOnTouchListener(voiceTouchListener);
		btn_person_info = (Button) findViewById(R.id.btn_person_info);
		btn_chat_footer_smiley = (ImageButton) findViewById(R.id.btn_chat_footer_smiley);
		btn_send = (Button) findViewById(R.id.btn_send);

		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_liwu = (LinearLayout) findViewById(R.id.ll_liwu);
		ll_paizhao = (LinearLayout) findViewById(R.id.ll_paizhao);
		ll_tupian = (LinearLayout) findViewById(R.id.ll_tupian);
		ll_chaiquan = (LinearLayout) findViewById(R.id.ll_chaiquan);
		ll_qingkong = (LinearLayout) findViewById(R.id.ll_qingkong);
		ll_jubao = (LinearLayout) findViewById(R.id.ll_jubao);
		ll_shipin = (LinearLayout) findViewById(R.id.ll_shipin);
		ll_weizhi = (LinearLayout) findViewById(R.id.ll_weizhi);
		ll_redbag = (LinearLayout) findViewById(R.id.ll_redbag);
		et_input = (EditText) findViewById(R.id.et_input);
		tvChatName = (TextView) findViewById(R.id.tvChatName);

		// Must come after tvChatName is found just above, because it sets that view's text.
		initWithIntent();

		ivMic = (ImageView) findViewById(R.id.iv_mic);
		ivCancel = (ImageView) findViewById(R.id.iv_cancel);
		selection = 0;
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		page_select = (LinearLayout) findViewById(R.id.page_select);
		mListView = (ListView) findViewById(R.id.lv_chat);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setClickable(true);

		// A touch-driven scroll closes the keyboard (only when a focused view has a window token),
		// the face panel and the extras panel.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private boolean isUP = false;
			private int lastVisibleItem;
			private boolean inonScroll = false;
			private int curScrollState = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (ChatMainActivity.this.getCurrentFocus() != null
							&& ChatMainActivity.this.getCurrentFocus().getWindowToken() != null) {
						HiddenSoftInput();
					}
					
					rl_bottom.setVisibility(View.GONE);
					viewPagerIsShow = false;
					
					if (ll_more.getVisibility() == View.VISIBLE) {
						ll_more.setVisibility(View.GONE);
					}
				}

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					inonScroll = false;
				}
			}

			private boolean inOnscroll = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				inOnscroll = true;

			}
		});

		et_input.addTextChangedListener(new MyTextChangedListener());

		// Gaining or losing focus closes both panels and jumps the list to its end.
		et_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (viewPagerIsShow) {
					rl_bottom.setVisibility(View.GONE);
					viewPagerIsShow = false;
				}
				if (ll_more.getVisibility() == View.VISIBLE) {
					ll_more.setVisibility(View.GONE);
				}
				listViewSelectionMoveBottom();
			}
		});

		// The follow bar starts hidden; only following_Visibility shows it again.
		ll_follow = (LinearLayout) findViewById(R.id.ll_follow);
		ll_follow.setOnClickListener(this);
		ll_follow.setVisibility(View.GONE);
		btn_following = (Button) findViewById(R.id.btn_following);
		tv_follow_notice = (TextView) findViewById(R.id.tv_follow_notice);

		btn_following.setOnClickListener(this);
		et_input.setOnClickListener(this);
		btn_key_board.setOnClickListener(this);
		btn_voice.setOnClickListener(this);
		btn_arrowup.setOnClickListener(this);
		btn_person_info.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_chat_footer_smiley.setOnClickListener(this);
		btn_send.setOnClickListener(this);

		ll_liwu.setOnClickListener(this);
		ll_paizhao.setOnClickListener(this);
		ll_tupian.setOnClickListener(this);
		ll_chaiquan.setOnClickListener(this);
		ll_qingkong.setOnClickListener(this);
		ll_jubao.setOnClickListener(this);
		ll_shipin.setOnClickListener(this);
		ll_weizhi.setOnClickListener(this);
		ll_redbag.setOnClickListener(this);
	}

	/**
	 * Shows the overlay's send state; setAudioCancelView is its exact opposite.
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

	/**
	 * Opens PictureActivity's picture chooser with the given title.
	 */
	public void selectHeadImg() {
		selectPicture("选择图片");
	}

	private void doesSend(String picPath) {
		sendPicture(picPath);
	}

	@Override
	protected void onPhotograph() { // 拍照获取照片
		// currentPic is the photo file kept by PictureActivity for the camera result.
		doesSend(currentPic.getAbsolutePath());
	}

	@Override
	protected void onPhotoGallery(Uri uri) { // 从图片库获取照片
		doesSend(uri.getPath());
	}

	@Override
	protected void onPhotoResoult(Bitmap bp) {

	}

	@Override
	protected void onPhotoFilter(String filterPicPath) { // 滤镜返回地址

	}

	/**
	 * Dispatches on the view id for every control registered in init.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btn_person_info) {
			Intent intent = new Intent(context, UserDetailActivity.class);
			intent.putExtra("com.pengim.name", chatUser.getName());
			startActivity(intent);
		} else if (id == R.id.btn_key_board) {
			et_input.setVisibility(View.VISIBLE);
			ib_rl_voice.setVisibility(View.GONE);
			btn_key_board.setVisibility(View.INVISIBLE);
			btn_voice.setVisibility(View.VISIBLE);
			if (ll_more.getVisibility() == View.VISIBLE) {
				ll_more.setVisibility(View.GONE);
			}
		} else if (id == R.id.btn_voice) {
			et_input.setVisibility(View.GONE);
			ib_rl_voice.setVisibility(View.VISIBLE);
			btn_voice.setVisibility(View.INVISIBLE);
			btn_key_board.setVisibility(View.VISIBLE);
			if (ll_more.getVisibility() == View.VISIBLE) {
				ll_more.setVisibility(View.GONE);
			}
			if (viewPagerIsShow) {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
			HiddenSoftInput();

		} else if (id == R.id.btn_arrowup) {
			// The keyboard hide is requested first and the panel toggle runs 100 ms later; the
			// face panel is closed so it and the extras panel never show together.
			HiddenSoftInput();
			ll_more.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (viewPagerIsShow) {
						rl_bottom.setVisibility(View.GONE);
						viewPagerIsShow = false;
					}
					if (ll_more.getVisibility() == View.VISIBLE) {
						ll_more.setVisibility(View.GONE);
					} else {
						ll_more.setVisibility(View.VISIBLE);
					}
				}
			}, 100);
		} else if (id == R.id.btn_back) {
			finish();
			HiddenSoftInput();
		} else if (id == R.id.btn_chat_footer_smiley) {
			// Picking faces needs et_input, so text mode is restored if the voice button was
			// showing; the extras panel is closed and the face panel toggled.
			HiddenSoftInput();
			rl_bottom.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (btn_key_board.getVisibility() == View.VISIBLE) {
						et_input.setVisibility(View.VISIBLE);
						ib_rl_voice.setVisibility(View.GONE);
						btn_key_board.setVisibility(View.INVISIBLE);
						btn_voice.setVisibility(View.VISIBLE);
					}
					if (ll_more.getVisibility() == View.VISIBLE) {
						ll_more.setVisibility(View.GONE);
					}
					if (!viewPagerIsShow) {
						rl_bottom.setVisibility(View.VISIBLE);
						viewPagerIsShow = true;
					} else {
						rl_bottom.setVisibility(View.GONE);
						viewPagerIsShow = false;
					}
				}
			}, 100);

		} else if (id == R.id.btn_send) {
			sendText();
		} else if (id == R.id.ib_backspace) { // 删除键
			String input = et_input.getText().toString();
			if (selection > 0) {
				String seleStr = input.substring(0, selection);
				if (seleStr.lastIndexOf("]") == selection - 1
						&& seleStr.length() >= 4) {
					int end = seleStr.lastIndexOf("]");
					int start = seleStr.lastIndexOf("[");
					et_input.getText().delete(start, end + 1);
				} else {
					et_input.getText().delete(selection - 1, selection);
				}
			}
		} else if (id == R.id.et_input) {
			// Clicking the box records the cursor for face insertion and closes both panels.
			selection = et_input.getSelectionStart();
			if (viewPagerIsShow) {
				rl_bottom.setVisibility(View.GONE);
				viewPagerIsShow = false;
			}
			if (ll_more.getVisibility() == View.VISIBLE) {
				ll_more.setVisibility(View.GONE);
			}
		} else if (id == R.id.btn_following) {
			// A confirmation dialog comes first. A merchant peer (type 2) goes through
			// LikeStoreTask and any other peer through FollowindTask; each first cancels its own
			// running predecessor.
			CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
			aBuilder.setTitle("关注");
			aBuilder.setMessage("您确定关注TA为好友吗？");
			aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 2: 商户
					if (chatUser.getType() == 2) {
						if (lst != null && lst.getStatus() == AsyncTask.Status.RUNNING) {
							lst.cancel(true);
						}
						lst = new LikeStoreTask();
						// Runs on this activity's cached pool when Util allows it, else on
						// AsyncTask's default executor.
						if (Util.isCanUseCustomExecutor()) {
							lst.executeOnExecutor(exec);
						} else {
							lst.execute();
						}
					} else {
						if (ft != null && ft.getStatus() == AsyncTask.Status.RUNNING) {
							ft.cancel(true);
						}
						ft = new FollowindTask();
						if (Util.isCanUseCustomExecutor()) {
							ft.executeOnExecutor(exec);
						} else {
							ft.execute();
						}
					}
				}
			});
			aBuilder.setNegativeButton("取消", null);
			aBuilder.create().show();

		} else if (id == R.id.ll_liwu) {
			// isSendGift lets the following onNewIntent keep the current follow-bar state.
			isSendGift = true;
			Intent intent = new Intent(this, GiftGridActivity.class);
			intent.putExtra("com.gift.cat.toName", chatUser.getName());
			startActivity(intent);
		} else if (id == R.id.ll_paizhao) {
			selectPicture(0);
		} else if (id == R.id.ll_tupian) {
			selectPicture(1);
		} else if (id == R.id.ll_chaiquan) {
			// Challenges are refused for merchant peers.
			if (chatUser.getType() == 2) {
				CustomToast.makeText(context, "不能向商户发起挑战", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(context,
						FingerChooseFistDialogActivity.class);
				intent.putExtra("com.peng0.fg.toWho",
						chatUser.getName());
				startActivity(intent);
			}
		} else if (id == R.id.ll_qingkong) {
			// After a successful delete, loadChat(false, true) reloads the list; isDelete keeps
			// the now-empty list from hiding the follow bar.
			if (chatList.size() == 0) {
				CustomToast.makeText(context, "当前没有聊天内容需要清理",
						Toast.LENGTH_SHORT).show();
			} else {
				CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
				aBuilder.setTitle("操作");
				aBuilder.setMessage("您确定清空聊天记录吗？");
				aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (ChatingVO.deleteAllMsgByNameKeepUser(
								ConnectionService.myInfo().getName(),
								chatUser.getName())) {
							loadChat(false, true);
						} else {
							CustomToast.makeText(context, "清空记录失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				aBuilder.setNegativeButton("取消", null);
				aBuilder.create().show();
			}
		} else if (id == R.id.ll_jubao) {
			if (chatList.size() == 0) {
				CustomToast.makeText(context, "当前没有聊天内容可举报",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(context, ChatReportActivity.class);
				intent.putExtra(ChatMainActivity.EXTRA_CHAT_NAME,
						chatUser.getName());
				startActivity(intent);
			}
		} else if (id == R.id.ll_shipin) {
			CustomToast.makeText(context, "敬请期待", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.ll_weizhi) {
			CustomToast.makeText(context, "敬请期待", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.ll_redbag) {
			// Red-packet screen receives type 1 plus the peer's number and name.
			Intent intent = new Intent(context, RedbagActivity.class);
			intent.putExtra("com.ixreria.sm.redbag.type", 1);
			intent.putExtra("com.ixreria.sm.redbag.uid", chatUser.getPengNum());
			intent.putExtra("com.ixreria.sm.redbag.username", chatUser.getName());
			startActivity(intent);
		} else if (id == R.id.ll_follow) {
			// Tapping the bar dismisses it: with customVisible false, later loads cannot show it
			// again until onNewIntent.
			customVisible = false;
			following_Visibility(false);

		}

	}

	public void listViewSelectionMoveBottom() {
		mListView.setSelection(mListView.getBottom());
	}

	/**
	 * Rebuilds the list from storage and decides the follow bar. isToBottom scrolls to the newest
	 * row; isDelete stops an empty chat from hiding the bar.
	 */
	private void loadChat(boolean isToBottom, boolean isDelete) {
		// Clearing isSendGift here ends the window in which onNewIntent keeps the follow-bar
		// state.
		if (isSendGift) {
			isSendGift = false;
		}
		if (srTask != null && !srTask.isCancelled()) {
			srTask.cancel(true);
		}

		// A fresh ChatingVO reads every stored message between me and the peer.
		chatVO = new ChatingVO(ConnectionService.myInfo().getName(),
				chatUser.getName());
		List<ChatingVO.Message> all = chatVO.getMessages();
		if (chatList == null) {
			chatList = new ArrayList<ChatingVO.Message>();
		}
		// Cleared and refilled rather than replaced, because the adapter holds this exact list.
		chatList.clear();

		chatList.addAll(all);
		// The adapter is created once, on the first load; later loads only notify it.
		if (mAdapter == null) {
			mAdapter = new ChatMsgViewAdapter(this, chatList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		if (isToBottom) {
			// Selects the last row; with 10 rows that is index 9.
			mListView.setSelection(mAdapter.getCount() - 1);
		}
		ll_follow.post(new Runnable() {
			@Override
			public void run() {
				isFriend = false;
				isFollower = false;
				if (FollowManager.getInstance().isFollowingExist(
						chatUser.getName(),
						ConnectionService.myInfo().getName())) {
					isFriend = true;
				} else if (FollowManager.getInstance().isFollowerExist(
						chatUser.getName(),
						ConnectionService.myInfo().getName())) {
					isFollower = true;
				}
				if (!isFriend) {
					if (isFollower) {
						tv_follow_notice.setText("对方已是你的粉丝是否关注TA");
					} else {
						tv_follow_notice.setText("关注TA为好友吧");
					}
					if ((!chatWithSomeone && !chatVO.isReply())
							|| (chatWithSomeone && chatList.size() == 0)) {
						if (!isDelete) {
							following_Visibility(false);
						}
					} else {
						following_Visibility(true);
					}
				} else {
					following_Visibility(false);
				}
			}
		});

	}

	/**
	 * Sends the trimmed box text; blank input does nothing.
	 */
	public void sendText() {
		final String content = et_input.getText().toString().trim();
		if (content.length() > 0) {
			// setText fires the watcher, then selection is forced to 0 to match the empty box.
			et_input.setText("");
			selection = 0;
			new Thread() {
				public void run() {
					SendMessageRequest req = new SendMessageRequest(
							"16,1");
					req.setName(chatUser.getName());
					req.setBytes(content.getBytes(Charset
							.forName(Constant.STRING_MSG_FORMAT)));
					// The same sequence id goes on the request and on the stored row.
					int seq = MyConnection.GenSequenceId.getSequenceId();
					req.setMessageSequence(seq);
					// 消息类型1: 文字, 状态1: 发送中
					ChatingVO chat = saveLog(1, content,
							seq, 1,
							System.currentTimeMillis());
					HandlerMessage hMsg = new HandlerMessage(
							16);
					Message toHandler = activityHandler.obtainMessage();
					hMsg.setMessageStatus(3);
					toHandler.obj = hMsg;
					activityHandler.sendMessage(toHandler);

					SendMessageResponse resp = ConnectionService
							.sendMessage(req);
					HandlerMessage hMsg1 = new HandlerMessage(
							16);
					toHandler = activityHandler.obtainMessage();
					// With no response, the row gets status 5 with an empty id, and the handler
					// gets status 2 with the failure text to toast. With a response, the row gets
					// status 2 plus the server's message id and timestamp, the handler gets status
					// 1, and TaskService then runs task 8.
					if (resp == null) {
						Log.e(TAG, "send text fail resp == null");
						chat.getLastMessage().setMsgStatus(
								5);
						ChatingVO.updateMsgStatus(chat, "");
						hMsg1.setMessageStatus(2);
						hMsg1.setObj("发送失败！");
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
					} else {
						chat.getLastMessage().setMsgStatus(
								2);
						ChatingVO.updateMsgStatus(chat, resp.getMsgId());

						ChatingVO.updateDateTime(resp.getTimestamp(),
								resp.getMsgId());
						hMsg1.setMessageStatus(1);
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
						TaskService.getInstance(context).doTask(
								8,
								ChatMainActivity.this);
					}
				}
			}.start();
		}
	}

	/**
	 * Same flow as sendText, for the recording at audioUri read as bytes by AudioService; success
	 * runs task 10.
	 */
	public void sendAudio() {
		if (audioUri != null && !audioUri.equals("")) {
			new Thread() {
				public void run() {
					SendMessageRequest req = new SendMessageRequest(
							"16,3");
					req.setName(chatUser.getName());
					req.setBytes(AudioService.audioUri2bytes(audioUri));
					int seq = MyConnection.GenSequenceId.getSequenceId();
					req.setMessageSequence(seq);
					// 消息类型3: 语音
					ChatingVO chat = saveLog(3,
							audioUri, seq,
							1,
							System.currentTimeMillis());
					HandlerMessage hMsg = new HandlerMessage(
							16);
					Message toHandler = activityHandler.obtainMessage();
					hMsg.setMessageStatus(3);
					toHandler.obj = hMsg;
					activityHandler.sendMessage(toHandler);

					SendMessageResponse resp = ConnectionService
							.sendMessage(req);
					HandlerMessage hMsg1 = new HandlerMessage(
							16);
					toHandler = activityHandler.obtainMessage();
					if (resp == null) {
						Log.e(TAG, "send audio fail resp == null");
						chat.getLastMessage().setMsgStatus(
								5);
						ChatingVO.updateMsgStatus(chat, "");
						hMsg1.setMessageStatus(2);
						hMsg1.setObj("发送失败！");
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
					} else {
						chat.getLastMessage().setMsgStatus(
								2);
						ChatingVO.updateMsgStatus(chat, resp.getMsgId());
						ChatingVO.updateDateTime(resp.getTimestamp(),
								resp.getMsgId());
						hMsg1.setMessageStatus(1);
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
						TaskService.getInstance(context).doTask(
								10,
								ChatMainActivity.this);
					}
				}
			}.start();
		}
	}

	/**
	 * Same flow as sendText, with the payload from PictureService.picUri2bytes; the payload length
	 * is logged and success runs task 9. A null or empty path sends nothing.
	 */
	public void sendPicture(final String picUri) {
		if (picUri != null && !picUri.equals("")) {
			new Thread() {
				public void run() {
					SendMessageRequest req = new SendMessageRequest(
							"16,2");
					req.setName(chatUser.getName());
					req.setBytes(PictureService.picUri2bytes(picUri));
					Log.d(TAG, "send pic len = " + req.getBytes().length);
					int seq = MyConnection.GenSequenceId.getSequenceId();
					req.setMessageSequence(seq);
					// 消息类型2: 图片
					ChatingVO chat = saveLog(2, picUri,
							seq, 1,
							System.currentTimeMillis());
					HandlerMessage hMsg = new HandlerMessage(
							16);
					Message toHandler = activityHandler.obtainMessage();
					hMsg.setMessageStatus(3);
					toHandler.obj = hMsg;
					activityHandler.sendMessage(toHandler);

					SendMessageResponse resp = ConnectionService
							.sendMessage(req);
					HandlerMessage hMsg1 = new HandlerMessage(
							16);
					toHandler = activityHandler.obtainMessage();
					if (resp == null) {
						Log.e(TAG, "send pic fail resp == null");
						chat.getLastMessage().setMsgStatus(
								5);
						ChatingVO.updateMsgStatus(chat, "");
						hMsg1.setMessageStatus(2);
						hMsg1.setObj("发送失败！");
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
					} else {
						chat.getLastMessage().setMsgStatus(
								2);
						ChatingVO.updateMsgStatus(chat, resp.getMsgId());
						ChatingVO.updateDateTime(resp.getTimestamp(),
								resp.getMsgId());
						hMsg1.setMessageStatus(1);
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
						TaskService.getInstance(context).doTask(
								9,
								ChatMainActivity.this);
					}
				}
			}.start();
		}
	}

	/**
	 * Persists one outgoing message of this pair and returns its ChatingVO. Callers later change
	 * the status on that object's getLastMessage before calling updateMsgStatus.
	 */
	private ChatingVO saveLog(int msgType, String content, int seq,
			int msgStatus, long times) {
		ChatingVO chat = new ChatingVO(ConnectionService.myInfo().getName(),
				chatUser.getName());
		ChatingVO.Message messagevo = chat.new Message();

		// 2: 发送方向
		messagevo.setMsgDirect(2);
		messagevo.setMsgStatus(msgStatus);
		messagevo.setSeq(seq);
		// The epoch-millisecond time is stored as DateTimeUtil's date-time string.
		String chatTime = DateTimeUtil.toDateTimeString(times);
		messagevo.setMsgTime(chatTime);
		messagevo.setMsgType(msgType);
		messagevo.setMessage(content);
		messagevo.setChatName(chatUser.getName());
		messagevo.setMyName(ConnectionService.myInfo().getName());

		chat.setLastMessage(messagevo);

		chat.insertLog();
		return chat;
	}

	public void head_left_click(View v) {
	}

	public void head_right_click(View v) {
	}

	public void HiddenSoftInput() {
		// 会话界面收起软键盘
		imm.hideSoftInputFromWindow(et_input.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void ShowSoftInput() {
		imm.showSoftInput(et_input, InputMethodManager.SHOW_FORCED);
	}

	private Button btn_following;

	/**
	 * Resends a stored text. deleteMySelf removes the old row and a new row is stored with a new
	 * sequence id and the current time, so the message moves to the end of the conversation; the
	 * rest matches sendText. The content is not trimmed here, and empty content sends nothing.
	 */
	public void sendText(final ChatingVO.Message msg) {
		final String content = msg.getMessage();
		if (content.length() > 0) {
			new Thread() {
				public void run() {
					SendMessageRequest req = new SendMessageRequest(
							"16,1");
					req.setName(chatUser.getName());
					req.setBytes(content.getBytes(Charset
							.forName(Constant.STRING_MSG_FORMAT)));
					int seq = MyConnection.GenSequenceId.getSequenceId();
					req.setMessageSequence(seq);
					ChatingVO.deleteMySelf(msg);

					ChatingVO chat = saveLog(1, content,
							seq, 1,
							System.currentTimeMillis());
					HandlerMessage hMsg = new HandlerMessage(
							16);
					Message toHandler = activityHandler.obtainMessage();
					hMsg.setMessageStatus(3);
					toHandler.obj = hMsg;
					activityHandler.sendMessage(toHandler);

					SendMessageResponse resp = ConnectionService
							.sendMessage(req);
					HandlerMessage hMsg1 = new HandlerMessage(
							16);
					toHandler = activityHandler.obtainMessage();
					if (resp == null) {
						Log.e(TAG, "send text fail resp == null");
						chat.getLastMessage().setMsgStatus(
								5);
						ChatingVO.updateMsgStatus(chat, "");
						hMsg1.setMessageStatus(2);
						hMsg1.setObj("发送失败！");
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
					} else {
						chat.getLastMessage().setMsgStatus(
								2);
						ChatingVO.updateMsgStatus(chat, resp.getMsgId());

						ChatingVO.updateDateTime(resp.getTimestamp(),
								resp.getMsgId());
						hMsg1.setMessageStatus(1);
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
						TaskService.getInstance(context).doTask(
								8,
								ChatMainActivity.this);
					}
				}
			}.start();
		}
	}

	/**
	 * Resends a stored voice message. It first points the audioUri field at the stored path, then
	 * follows the same delete-and-store flow.
	 */
	public void sendAudio(final ChatingVO.Message msg) {
		audioUri = msg.getMessage();
		if (audioUri != null && !audioUri.equals("")) {
			new Thread() {
				public void run() {
					SendMessageRequest req = new SendMessageRequest(
							"16,3");
					req.setName(chatUser.getName());
					req.setBytes(AudioService.audioUri2bytes(audioUri));
					int seq = MyConnection.GenSequenceId.getSequenceId();
					req.setMessageSequence(seq);
					ChatingVO.deleteMySelf(msg);
					ChatingVO chat = saveLog(3,
							audioUri, seq,
							1,
							System.currentTimeMillis());
					HandlerMessage hMsg = new HandlerMessage(
							16);
					Message toHandler = activityHandler.obtainMessage();
					hMsg.setMessageStatus(3);
					toHandler.obj = hMsg;
					activityHandler.sendMessage(toHandler);

					SendMessageResponse resp = ConnectionService
							.sendMessage(req);
					HandlerMessage hMsg1 = new HandlerMessage(
							16);
					toHandler = activityHandler.obtainMessage();
					if (resp == null) {
						Log.e(TAG, "send audio fail resp == null");
						chat.getLastMessage().setMsgStatus(
								5);
						ChatingVO.updateMsgStatus(chat, "");
						hMsg1.setMessageStatus(2);
						hMsg1.setObj("发送失败！");
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
					} else {
						chat.getLastMessage().setMsgStatus(
								2);
						ChatingVO.updateMsgStatus(chat, resp.getMsgId());
						ChatingVO.updateDateTime(resp.getTimestamp(),
								resp.getMsgId());
						hMsg1.setMessageStatus(1);
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
						TaskService.getInstance(context).doTask(
								10,
								ChatMainActivity.this);
					}
				}
			}.start();
		}
	}

	/**
	 * Resends a stored picture, using the stored path, with the same delete-and-store flow.
	 */
	public void sendPicture(final ChatingVO.Message msg) {

		final String picUri = msg.getMessage();
		if (picUri != null && !picUri.equals("")) {
			new Thread() {
				public void run() {
					SendMessageRequest req = new SendMessageRequest(
							"16,2");
					req.setName(chatUser.getName());
					req.setBytes(PictureService.picUri2bytes(picUri));
					Log.d(TAG, "send pic len = " + req.getBytes().length);
					int seq = MyConnection.GenSequenceId.getSequenceId();
					req.setMessageSequence(seq);
					ChatingVO.deleteMySelf(msg);
					ChatingVO chat = saveLog(2, picUri,
							seq, 1,
							System.currentTimeMillis());
					HandlerMessage hMsg = new HandlerMessage(
							16);
					Message toHandler = activityHandler.obtainMessage();
					hMsg.setMessageStatus(3);
					toHandler.obj = hMsg;
					activityHandler.sendMessage(toHandler);

					SendMessageResponse resp = ConnectionService
							.sendMessage(req);
					HandlerMessage hMsg1 = new HandlerMessage(
							16);
					toHandler = activityHandler.obtainMessage();
					if (resp == null) {
						Log.e(TAG, "send pic fail resp == null");
						chat.getLastMessage().setMsgStatus(
								5);
						ChatingVO.updateMsgStatus(chat, "");
						hMsg1.setMessageStatus(2);
						hMsg1.setObj("发送失败！");
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
					} else {
						chat.getLastMessage().setMsgStatus(
								2);
						ChatingVO.updateMsgStatus(chat, resp.getMsgId());
						ChatingVO.updateDateTime(resp.getTimestamp(),
								resp.getMsgId());
						hMsg1.setMessageStatus(1);
						toHandler.obj = hMsg1;
						activityHandler.sendMessage(toHandler);
						TaskService.getInstance(context).doTask(
								9,
								ChatMainActivity.this);
					}
				}
			}.start();
		}
	}

	private class MyTextChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps selection moving with edits made at the cursor, since count - before is the
			// net change. Example: selection 5 plus one typed character gives 6; deleting a
			// 9-character face code at selection 9 gives 0. Math.max stops the value going below
			// zero.
			selection = Math.max(0, selection + (count - before));
			// The send button shows only while the box holds text; otherwise the arrow-up button
			// returns.
			if (s.toString().length() > 0) {
				if (btn_send.getVisibility() == View.GONE) {
					btn_send.setVisibility(View.VISIBLE);
					btn_arrowup.setVisibility(View.INVISIBLE);
				}
			} else { // 没有数据显示加号 隐藏发送
				if (btn_send.getVisibility() == View.VISIBLE) {
					btn_send.setVisibility(View.GONE);
					btn_arrowup.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * The show animation slides the bar from one own height above into place, and the hide
	 * animation slides it back up; both take 300 ms.
	 */
	private void initAnimation() {
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0);
		showAnimation.setDuration(300);
		hiddenAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1);
		hiddenAnimation.setDuration(300);
	}

	/**
	 * The animations are built on first use. A call that would not change the visibility plays no
	 * animation, and customVisible false blocks showing.
	 */
	private void following_Visibility(boolean isShow) {
		if ((showAnimation == null) || (hiddenAnimation == null)) {
			initAnimation();
		}
		if (isShow) {
			if ((ll_follow.getVisibility() != View.VISIBLE) && (customVisible)) {
				ll_follow.startAnimation(showAnimation);
				ll_follow.setVisibility(View.VISIBLE);
			}
		} else {
			if (ll_follow.getVisibility() != View.GONE) {
				ll_follow.startAnimation(hiddenAnimation);
				ll_follow.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Follows a non-merchant peer through ConnectionService.addFollowing off the main thread; a
	 * null response means failure.
	 */
	private class FollowindTask extends
			AsyncTask<Void, Void, AddFollowingResponse> {

		@Override
		protected AddFollowingResponse doInBackground(Void... params) {
			AddFollowingRequest req = new AddFollowingRequest();
			req.setName(chatUser.getName());
			AddFollowingResponse resp = ConnectionService.addFollowing(req);
			if (resp == null) {
				resp = null;
			}
			return resp;
		}

		@Override
		protected void onPostExecute(AddFollowingResponse resp) {
			if (resp == null) {
				CustomToast.makeText(context, "操作失败请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				// Result 2 records the follow in FollowManager (which loadChat queries), toasts,
				// hides the bar and runs task 6. Results 3 and 4 only toast, and any other value
				// shows nothing.
				switch (resp.getRet()) {
				case 2:
					FollowManager.getInstance().addFollowing(
							chatUser.getName(),
							ConnectionService.myInfo().getName());
					CustomToast.makeText(context, "关注成功", Toast.LENGTH_SHORT)
							.show();
					if (!isFriend) {
						isFriend = true;
						following_Visibility(false);
					}
					TaskService.getInstance(context).doTask(
							6, context);
					break;
				case 3:
					CustomToast.makeText(context, "已经关注过此用户，无需再次关注",
							Toast.LENGTH_SHORT).show();
					break;
				case 4:
					CustomToast.makeText(context, "您可以关注的用户数已达上限",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}

	/**
	 * Follows a merchant peer through LikeStoreMessage.like with both sides' numbers and names.
	 * Status 1 counts as success, any other status shows the returned info, and a null result
	 * shows a plain failure.
	 */
	private class LikeStoreTask extends
			AsyncTask<Void, Void, LikeStoreMessage> {
		@Override
		protected LikeStoreMessage doInBackground(Void... params) {
			return LikeStoreMessage.like(ConnectionService.myInfo()
					.getPengNum(), ConnectionService.myInfo().getName(),
					chatUser.getPengNum(), chatUser.getName());
		}

		@Override
		protected void onPostExecute(LikeStoreMessage result) {
			cancelProgressDialog();
			if (result == null) {
				CustomToast.makeText(context, "关注失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				int ret = result.getStatus();
				String notice;
				if (ret == 1) {
					notice = "关注成功";
				} else {
					notice = "关注失败（" + result.getInfo() + "）";
				}
				if (notice != null) {
					CustomToast.makeText(context, notice, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Holder pairing a ChatingVO with a notice text.
	 */
	public class SendVO {
		private ChatingVO chat;

		private String notice;

		public SendVO(ChatingVO chat, String notice) {
			this.chat = chat;
			this.notice = notice;
		}

		public ChatingVO getChat() {
			return chat;
		}

		public void setChat(ChatingVO chat) {
			this.chat = chat;
		}

		public String getNotice() {
			return notice;
		}

		public void setNotice(String notice) {
			this.notice = notice;
		}

	}

	/**
	 * Collects both unread id lists of this pair, appending the second when it is non-empty. Each
	 * non-empty id is set to status 12 for my account, and the loop stops early once the task is
	 * cancelled.
	 */
	private class SendReadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			List<String> list = ChatingVO.getUnreadByName(ConnectionService
					.myInfo().getName(), chatUser.getName());
			List<String> list2 = ChatingVO.getUnreadByName2(ConnectionService
					.myInfo().getName(), chatUser.getName());
			if ((list2 != null) && (list2.size() > 0)) {
				list.addAll(list2);
			}
			for (String msgId : list) {
				if (isCancelled()) {
					break;
				}
				if ((msgId != null) && (!msgId.equals(""))) {
					// 12: 已读
					ChatingVO.updateMsgStatus(msgId, 12,
							ConnectionService.myInfo().getName());
				}
			}
			return null;
		}
	}

	/**
	 * Shows the first-chat notice dialog, with an advert that is loaded in the background for the
	 * current location.
	 */
	public void showFirstDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.business_chat_first_dialog,
				null);
		final Dialog builder = new Dialog(this);
		// Not cancelable, so only the OK button closes it.
		builder.setCancelable(false);
		// show() comes before the window is given the inflated view; the transparent
		// ColorDrawable(0) leaves only that layout visible.
		builder.show();
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		builder.getWindow().setContentView(view);

		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		final RecyclingImageView ad = (RecyclingImageView) view
				.findViewById(R.id.iv_ad);
		ImageButton ib_ok = (ImageButton) view.findViewById(R.id.ib_ok);

		tv_content.setText("请勿发送色情、诈骗等违法信息，一经举报并核实，将被永久禁用账户及设备！");

		// Fetches the chat advert for the current latitude and longitude off the main thread.
		new AsyncTask<Void, Void, AdVO.ChatAd>() {
			@Override
			protected AdVO.ChatAd doInBackground(Void... params) {
				return AdVO
						.getChatAdFromNet(LoctionUtil.getLatitude(),
								LoctionUtil.getLongitude());
			}

			@Override
			protected void onPostExecute(AdVO.ChatAd ret) {
				vo = ret;
				// The advert is applied only while the dialog is still open, and a null result
				// hides the image. Otherwise the height is set from the picture scaled to the
				// view's current width, the bitmap is set, and a "show" statistic is posted.
				if (builder.isShowing()) {
					if (vo == null) {
						ad.setVisibility(View.GONE);
					} else {
						ad.setVisibility(View.VISIBLE);
						ad.getLayoutParams().height = PictureService
								.getHeightFitScreenWidth(vo.getPath(),
										ad.getWidth());
						ad.setImageBitmap(PictureService.getPicByUri(vo
								.getPath()));
						AdVO.postAdStatictis(ConnectionService.myInfo()
								.getPengNum(), vo.getAd_id(), "show");
					}
				}
			}
		}.execute();

		// Clicks do nothing until an advert with a non-empty url has arrived; then a "click"
		// statistic is posted and AdProtocol handles the url.
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (vo != null) {
					String url = vo.getUrl();
					if ((url != null) && (!url.equals(""))) {
						AdVO.postAdStatictis(ConnectionService.myInfo()
								.getPengNum(), vo.getAd_id(),
								"click");
						new AdProtocol(url, ChatMainActivity.this).onClick(
								true, true, true, true);
					}
				}
			}
		});

		ib_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
	}

	/**
	 * Advert loaded by showFirstDialog, shared between its background task and the image's click
	 * listener.
	 */
	private AdVO.ChatAd vo = null;

}
