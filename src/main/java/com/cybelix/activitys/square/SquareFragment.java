/*
 * Runs the chat-square screen: a live message feed, a filtered list for the system and mention
 * tabs, a scrolling challenge notice and an input bar for text, faces, mentions, pictures and
 * hold-to-talk voice. While the fragment is resumed, a main-thread Handler fires every 2 seconds
 * and starts GetMessageTask, which asks for the newest sequence number and passes the unseen range
 * to GetMessageWithBETask; that task fetches each message through getMessageAnd2DB and appends the
 * batch to list. It also starts GetBoxOneTask, which refreshes the notice. Pull-to-refresh runs
 * PullDownGetMessageTask, which prepends up to eleven older messages. Outgoing content passes
 * through send(), isChecked and SquareSendTask. The static activityHandler is rebuilt in every
 * onResume and receives recording, playback and mention-name events; cSeq is the sequence
 * high-water mark that the polling tasks share.
 */
package com.cybelix.activitys.square;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.ExpressionUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.fingerguess.FingerSideActivity;
import com.cybelix.activitys.wallet.WalletActivity;
import com.cybelix.adapter.SquareAdapter;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.square.SMVO;
import com.cybelix.net.messages.fingerguess.GetOneRequest;
import com.cybelix.net.messages.fingerguess.GetOneResponse;
import com.cybelix.net.messages.square.GetMessageRequest;
import com.cybelix.net.messages.square.GetMessageResponse;
import com.cybelix.net.messages.square.GetPriceRequest;
import com.cybelix.net.messages.square.GetPriceResponse;
import com.cybelix.net.messages.square.GetSeqRequest;
import com.cybelix.net.messages.square.GetSeqResponse;
import com.cybelix.net.messages.square.SendMessageRequest;
import com.cybelix.net.messages.square.SendMessageResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.xml.FaceXml;
import com.ixreria.application.MyApp;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.sm.activitys.redbag.RedbagActivity;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.Log;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.AlwaysMarqueeTextView;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.GifSpan;
import com.ixreria.util.widget.RecyclingGifDrawable;
import com.ixreria.util.widget.dialog.CustomAlertDialog;
import com.ixreria.util.widget.facepanel.FaceGridView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Acts as the single click listener for the title, footer and "more" panel views, switching on the
 * view id in onClick; its onTouch only clears the popup flag.
 */
public class SquareFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener {

	private static final String TAG = "=====SquareFragment=====";
	/**
	 * Tags every polling message so that stopGetHandler can drop all pending ones with a single
	 * removeMessages call.
	 */
	private static final int WHAT_GET = 1;
	private Context context;
	/**
	 * TAB_ALL shows the pull-to-refresh feed, while TAB_SYS and TAB_AT hide it and show atLv with
	 * a list queried from SMVO.
	 */
	private static final int TAB_ALL = 1;
	private static final int TAB_SYS = 2;
	private static final int TAB_AT = 3;
	/**
	 * Starts at 0, which matches no tab, so the first changeTab(TAB_ALL, true) in onCreateView
	 * always runs and fills the feed.
	 */
	private int cTabId;
	/**
	 * Records the tab that the popup highlights; it is changed only by the popup's row clicks.
	 */
	private int tab_sign = TAB_ALL;
	private PullToRefreshListView mPullDownView;
	private TextView btn_all;
	private TextView btn_sys;
	private TextView btn_at_me;
	private LinearLayout ll_all;
	private LinearLayout ll_sys;
	private LinearLayout ll_at;
	private ImageView iv_all;
	private ImageView iv_sys;
	private ImageView iv_at;
	private LinearLayout ll_ok;
	private LinearLayout ll_cancel;
	private LinearLayout ll_mic;
	private ImageView iv_mic;
	private ImageView iv_cancel;
	private ListView lv;
	private List<SMVO> list;
	private SquareAdapter adapter;
	/**
	 * Stays true until the first GetMessageWithBETask is constructed, so only the first fetched
	 * batch replaces the cached rows and forces a scroll to the bottom.
	 */
	private boolean isFirstIn;
	private static boolean isWindowShown = false;
	private PopupWindow popupWindow;
	/**
	 * Holds the highest sequence number already requested. The value -1 means no sequence response
	 * has arrived yet, which makes the first poll fetch the last eleven messages.
	 */
	private Long cSeq = -1L;
	/**
	 * True when the last visible row is one of the last two items, as computed in onScroll; it
	 * decides whether the jump-to-bottom arrow is hidden when scrolling stops.
	 */
	private boolean isToBottom = true;
	/**
	 * Set before ComposeActivity is opened so that the onPause and onResume pair around it neither
	 * stops nor restarts polling; onResume clears it again.
	 */
	private boolean notStop = false;
	private ListView atLv;
	private List<SMVO> atList;
	private SquareAdapter atAdapter;
	private int selection = 0;
	private boolean isfirstShowImm = true;
	/**
	 * Rebuilt on every onResume with fresh executers; the voice touch listener hands it to
	 * AudioFileProcess, and other components post typed events to it.
	 */
	public static BaseHandler activityHandler = null;
	/**
	 * Last notice text placed in the marquee; an identical notice is skipped so that the spans and
	 * GIF are not rebuilt on every 2-second poll.
	 */
	private String cNotice = "";
	private boolean isShowFace = false;
	private boolean isShowMore = false;
	private boolean isShowVoice = false;
	/**
	 * Set after a successful send so that the next successful batch scrolls to the bottom and
	 * hides the arrow; that batch then clears it.
	 */
	private boolean isSendNews = false;
	private int price = 0;
	/**
	 * Suffix showing the per-message price, added to every notice text; it stays empty when
	 * PriceTask fails or reports a price of 0.
	 */
	private String appendMsg = "";
	/**
	 * Y position where the finger pressed the hold-to-talk button; ACTION_MOVE compares against it
	 * to decide whether the recording is cancelled.
	 */
	private float downY = 0;
	/**
	 * False once the finger has slid more than 50 px away; the type-7 executer then deletes the
	 * recorded file instead of sending it.
	 */
	private boolean willSend = true;
	/**
	 * Names mentioned in the current draft; they are sent as at-users with text messages and
	 * pruned in afterTextChanged when their nick leaves the text.
	 */
	private List<String> atName;
	private long startRecordTime;
	private long endRecordTime;
	private String audioUri = "";

	private PullDownGetMessageTask pdTask;
	private FrameLayout flPd;
	private ImageView ivBottom;
	private LinearLayout ll_more;
	private FaceGridView faceGridView;
	private ImageButton ib_rl_voice;
	private ImageButton ib_logo;
	private ImageButton btn_chat_footer_smiley;
	private ImageButton btn_arrowup;
	private ImageButton btn_send_voice;
	private ImageButton btn_send;
	private EditText et_input;
	private RelativeLayout rl_bottom;
	private LinearLayout ll_title_middle;
	private TextView tv_zhaopian;
	private TextView tv_paishe;
	private TextView tv_shipin;
	private TextView tv_weizhi;
	private TextView tv_redbag;

	private GetMessageTask gmTask;
	private GetBoxOneTask boxTask;
	private Handler handler;
	private AlwaysMarqueeTextView tv_top_msg;
	private RecyclingGifDrawable horn;
	private Button btn_select_btn;
	private GetMessageWithBETask beTask;
	private PriceTask pt;
	/**
	 * 执行异步任务的线程池
	 */
	private Executor exec;
	private ImageButton ib_into_finger_side;
	// 输入法管理器
	InputMethodManager imm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.square_pd, null);

		imm = (InputMethodManager) getActivity().getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Tasks run on this cached pool when Util.isCanUseCustomExecutor() allows
		// executeOnExecutor, and fall back to plain execute() otherwise.
		exec = ThreadPoolUtil.newCachedThreadPool();
		// first in square fragment
		isFirstIn = true;
		atName = new ArrayList<String>();
		mPullDownView = (PullToRefreshListView) v
				.findViewById(R.id.pull_to_refresh_listview);
		mPullDownView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Allows only one pull-down fetch at a time; a refresh gesture during a
						// running fetch is ignored, and the running task's onPostExecute completes
						// the indicator.
						if (pdTask == null
								|| pdTask.getStatus() != AsyncTask.Status.RUNNING) {
							pdTask = new PullDownGetMessageTask();
							if (Util.isCanUseCustomExecutor()) {
								pdTask.executeOnExecutor(exec);
							} else {
								pdTask.execute();
							}
						}
					}
				});

		tv_top_msg = (AlwaysMarqueeTextView) v.findViewById(R.id.tv_top_msg);

		ib_into_finger_side = (ImageButton) v
				.findViewById(R.id.ib_into_finger_side);
		ib_into_finger_side.setOnClickListener(this);

		// The feed's ListView is the one inside the pull-to-refresh wrapper, so scrolling and
		// selection calls go through lv rather than mPullDownView.
		lv = mPullDownView.getRefreshableView();
		list = new ArrayList<SMVO>();
		adapter = new SquareAdapter(getActivity(), list);
		lv.setAdapter(adapter);

		// A separate list and adapter serve the system and mention tabs, so switching tabs leaves
		// the main feed's list and scroll position untouched.
		atLv = (ListView) v.findViewById(R.id.lv_atList);
		atList = new ArrayList<SMVO>();
		atAdapter = new SquareAdapter(getActivity(), atList);
		atLv.setAdapter(atAdapter);

		v.findViewById(R.id.btn_back).setOnClickListener(this);

		flPd = (FrameLayout) v.findViewById(R.id.fl_pd);
		ivBottom = (ImageView) v.findViewById(R.id.iv_bottom);
		ll_title_middle = (LinearLayout) v.findViewById(R.id.ll_title_middle);
		// The arrow starts hidden; it only appears once the user scrolls away from the bottom.
		ivBottomGone();
		ivBottom.setOnClickListener(this);

		btn_select_btn = (Button) v.findViewById(R.id.btn_select_btn);
		btn_select_btn.setOnClickListener(this);

		((BaseActivity) getActivity()).setProgressDialog("淘友汇", "加载中...", true);
		// Fills the feed from local storage before any network answer: SMVO.getRecentList(10) is
		// copied in reverse order and the list is scrolled to its end.
		changeTab(TAB_ALL, true);

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (isToBottom) {
						ivBottomGone();
					} else {
						ivBottomVisible(false);
					}
				}
				// A drag started by the user hides the keyboard and any open face, more or voice
				// panel.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// 滑动时隐藏软键盘
					HiddenSoftInput();
					closeAllMenu();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.d(TAG,
						"firstVisibleItem[%d], visibleItemCount[%d], totalItemCount[%d]",
						firstVisibleItem, visibleItemCount, totalItemCount);
				// Counts the view as at the bottom when the last visible index reaches the
				// second-to-last item. For example, with 20 items, first 15 and 4 visible,
				// 15+4-1=18 ≥ 18, so isToBottom becomes true.
				if (totalItemCount > 0
						&& firstVisibleItem + visibleItemCount - 1 >= totalItemCount - 2) {
					isToBottom = true;
				} else {
					isToBottom = false;
				}
				Log.d(TAG, "scroll isToBottom = %b", isToBottom);
			}
		});

		ib_logo = (ImageButton) v.findViewById(R.id.ib_logo);
		btn_chat_footer_smiley = (ImageButton) v
				.findViewById(R.id.btn_chat_footer_smiley);
		btn_arrowup = (ImageButton) v.findViewById(R.id.btn_arrowup);
		btn_send_voice = (ImageButton) v.findViewById(R.id.btn_send_voice);
		ib_rl_voice = (ImageButton) v.findViewById(R.id.ib_rl_voice);

		et_input = (EditText) v.findViewById(R.id.et_input);
		faceGridView = (FaceGridView) v.findViewById(R.id.faceGridView);
		rl_bottom = (RelativeLayout) v.findViewById(R.id.rl_bottom);
		ll_more = (LinearLayout) v.findViewById(R.id.ll_more);

		btn_send = (ImageButton) v.findViewById(R.id.btn_send);
		tv_zhaopian = (TextView) v.findViewById(R.id.tv_zhaopian);
		tv_paishe = (TextView) v.findViewById(R.id.tv_paishe);
		tv_shipin = (TextView) v.findViewById(R.id.tv_shipin);
		tv_weizhi = (TextView) v.findViewById(R.id.tv_weizhi);
		tv_redbag = (TextView) v.findViewById(R.id.tv_redbag);

		ll_mic = (LinearLayout) v.findViewById(R.id.ll_mic);
		iv_mic = (ImageView) v.findViewById(R.id.iv_mic);
		iv_cancel = (ImageView) v.findViewById(R.id.iv_cancel);
		ll_ok = (LinearLayout) v.findViewById(R.id.ll_ok);
		ll_cancel = (LinearLayout) v.findViewById(R.id.ll_cancel);

		btn_chat_footer_smiley.setOnClickListener(this);
		btn_arrowup.setOnClickListener(this);
		btn_send_voice.setOnClickListener(this);

		btn_send.setOnClickListener(this);
		et_input.setOnClickListener(this);
		tv_zhaopian.setOnClickListener(this);
		tv_paishe.setOnClickListener(this);
		tv_shipin.setOnClickListener(this);
		tv_weizhi.setOnClickListener(this);
		tv_redbag.setOnClickListener(this);

		et_input.addTextChangedListener(new MyTextChangedListener());
		ib_rl_voice.setOnTouchListener(voiceTouchListener);
		faceGridView.setAdapter();
		faceGridView
				.setOnFaceGridViewItemClick(new FaceGridView.OnFaceGridViewItemClick() {
					public void onItemClick(Bitmap bitmap, String picName) {
						// Loads the face table lazily; emijMap maps a face picture name to the
						// bracketed text code that is stored in the message.
						if (FaceXml.emijMap == null) {
							FaceXml.getInstance(context);
						}

						String expressionDesc = FaceXml.emijMap.get(picName);
						// Inserts the text code at the caret and covers all of its characters with
						// an ImageSpan, so the field shows the picture while getText().toString()
						// still yields the code.
						if (expressionDesc != null
								&& !expressionDesc.equals("") && bitmap != null) {
							ImageSpan imageSpan = new ImageSpan(context, bitmap);
							SpannableString spannableString = new SpannableString(
									expressionDesc);
							spannableString.setSpan(imageSpan, 0,
									expressionDesc.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
						// Deletes a whole face code when the caret sits right after ']'. For
						// example, in "hi[smile]" with the caret at 9, ']' is at 8 and '[' at 2,
						// so delete(2, 9) removes the code; onTextChanged then moves selection
						// from 9 to 2. Any other character is deleted singly.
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

		// Asks for the per-message price once per view creation; the result only changes the
		// notice suffix.
		pt = new PriceTask();
		if (Util.isCanUseCustomExecutor()) {
			pt.executeOnExecutor(exec);
		} else {
			pt.execute();
		}

		et_input.setOnFocusChangeListener(new MyEditTextFocusChangeListener());

		v.findViewById(R.id.linear_fingth).setOnClickListener(this);
		v.findViewById(R.id.rl_title).setOnClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// context is assigned here, after onCreateView, so code in onCreateView uses getActivity()
		// directly, and the listeners use context only once they fire later.
		context = getActivity();
	}

	/**
	 * Also resets the icon, so the next ivBottomVisible(false) shows the plain arrow rather than
	 * the new-message one.
	 */
	private void ivBottomGone() {
		ivBottom.setVisibility(View.GONE);
		ivBottom.setImageResource(R.drawable.down1);
	}

	/**
	 * isNew selects the new-message arrow icon, which GetMessageWithBETask requests when rows
	 * arrive while the arrow is showing.
	 */
	private void ivBottomVisible(Boolean isNew) {
		ivBottom.setVisibility(View.VISIBLE);
		if (isNew) {
			ivBottom.setImageResource(R.drawable.down2);
		} else {
			ivBottom.setImageResource(R.drawable.down1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted so that it runs after ib_logo is attached and laid out; the horn GIF is decoded
		// once and reused on later resumes.
		ib_logo.post(new Runnable() {

			@Override
			public void run() {
				// 设置默认图片
				try {
					if (horn == null)
						horn = new RecyclingGifDrawable(
								MyApp.getInstance().getAssets(), "horn.gif");
					ib_logo.setImageDrawable(horn);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		// Restarts the 2-second poll unless this resume follows the ComposeActivity launch, during
		// which polling was never stopped.
		if (!notStop) {
			startGetHandler();
		}
		notStop = false;
		activityHandler = new BaseHandler();
		// Each executer is keyed by a message type and rechecks msgType itself. Type 39 with
		// status 1 carries a user name; it is added once to atName and inserted as "@nick " at the
		// caret.
		activityHandler.addExecuter(39, new BaseHandler.Executer() {

			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType != 39) {
					return;
				}
				switch (msgStatus) {
				case 1:
					String name = msgObj.toString();
					if (name != null && !name.equals("")
							&& !atName.contains(name)) {
						atName.add(name);
						etAppendAt(name);
					}
					break;
				}
			}
		});
		activityHandler.addExecuter(7,
				new BaseHandler.Executer() {

					@Override
					public void execute(int msgType, int msgStatus,
							Object msgObj) {
						if (msgType != 7) {
							return;
						}
						// Type 7 always hides the recording overlay first. If the finger slid
						// away, the file at audioUri is deleted and nothing is sent.
						ll_mic.setVisibility(View.GONE);

						if (!willSend) {
							if (audioUri != null && !audioUri.equals("")) {
								File file = new File(audioUri);
								file.delete();
							}
							return;
						}

						switch (msgStatus) {
						case 1:
							// 停止录音
							AudioService.getInstance().stopRecord();
							endRecordTime = System.currentTimeMillis();
							// Recordings shorter than one second are rejected. For example, a
							// press lasting 800 ms only shows a toast and sends nothing, while
							// 1500 ms sends audioUri as type 3.
							if ((endRecordTime - startRecordTime) < 1 * 1000f) {
								CustomToast.makeText(context, "时间太短！",
										Toast.LENGTH_SHORT).show();
							} else {
								send(audioUri, 3);
							}
							break;
						// Status 2 reports a failure to record; it only explains this in a dialog
						// and does not delete anything.
						case 2:
							CustomAlertDialog.Builder aBuilder = ((BaseActivity) context)
									.getMyAlertDialog();
							aBuilder.setTitle("语音录制失败");
							aBuilder.setMessage("语音录制失败，请检查您是否装有手机安全助手类软件，并检查其中是否禁用了录音设备。详见[设置-帮助]");
							aBuilder.setNegativeButton("确定", null);
							aBuilder.create().show();
							break;
						default:
							Log.d(TAG, "wrong msgStatus=" + msgStatus);
						}
					}
				});

		activityHandler.addExecuter(18,
				new BaseHandler.Executer() {

					@Override
					public void execute(int msgType, int msgStatus,
							Object msgObj) {
						if (msgType != 18) {
							return;
						}
						switch (msgStatus) {
						// 此处为录音的音量返回值
						case 1:
							int power = (Integer) msgObj;
							// Maps the reported volume into bands of 100. For example, a power of
							// 250 shows the third icon, and anything at 600 or above shows the
							// seventh.
							if (power < 100) {
								iv_mic.setImageResource(R.drawable.ptt_sound_volum_1);
							} else if (power < 200) {
								iv_mic.setImageResource(R.drawable.ptt_sound_volum_2);
							} else if (power < 300) {
								iv_mic.setImageResource(R.drawable.ptt_sound_volum_3);
							} else if (power < 400) {
								iv_mic.setImageResource(R.drawable.ptt_sound_volum_4);
							} else if (power < 500) {
								iv_mic.setImageResource(R.drawable.ptt_sound_volum_5);
							} else if (power < 600) {
								iv_mic.setImageResource(R.drawable.ptt_sound_volum_6);
							} else if (power < 700) {
								iv_mic.setImageResource(R.drawable.ptt_sound_volum_7);
							} else {
								iv_mic.setImageResource(R.drawable.ptt_sound_volum_7);
							}
							break;
						}
					}
				});

		activityHandler.addExecuter(17,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus,
							Object msgObj) {
						if (msgType != 17) {
							return;
						}
						switch (msgStatus) {
						// Both statuses clear the adapter's playing state and redraw the rows so
						// that no item still shows playback; status 2 also warns about a broken
						// file.
						case 1:
							SquareAdapter.clearAudioPlayingStatus();
							adapter.notifyDataSetChanged();
							break;
						case 2:
							CustomToast.makeText(context, "文件已损坏",
									Toast.LENGTH_SHORT).show();
							SquareAdapter.clearAudioPlayingStatus();
							adapter.notifyDataSetChanged();
							break;
						default:
							Log.d(TAG, "wrong msgStatus=" + msgStatus);
						}
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback is stopped when the screen leaves the foreground, and the adapter's static
		// playing state is cleared with it.
		if (SquareAdapter.isPlaying) {
			AudioService.getInstance().stopPlay();
			SquareAdapter.clearAudioPlayingStatus();
		}
		// Mirrors onResume: polling keeps running only across the ComposeActivity launch flagged
		// by notStop.
		if (!notStop) {
			stopGetHandler();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the last-send time kept by ComposeActivity, which isChecked consults through
		// isTimeLimit.
		ComposeActivity.setLastTime(0L);
		if (pdTask != null
				&& pdTask.getStatus() == AsyncTask.Status.RUNNING) {
		}
	}

	private void lvToPosition(final int position) {
		// Posted so that the selection is applied after the adapter change has been laid out;
		// calling setSelection directly after notifyDataSetChanged could use stale row counts.
		lv.post(new Runnable() {
			@Override
			public void run() {
				lv.setSelection(position);
			}
		});
	}

	/**
	 * Closes only the panels whose flags are set and restores their buttons' icons and the text
	 * field. No panel ends up open after the call.
	 */
	public void closeAllMenu() {
		if (isShowFace) {
			rl_bottom.setVisibility(View.GONE);
			btn_chat_footer_smiley.setImageResource(R.drawable.face_square);
			isShowFace = false;
		}
		if (isShowMore) {
			ll_more.setVisibility(View.GONE);
			btn_arrowup.setImageResource(R.drawable.more_square);
			isShowMore = false;
		}
		if (isShowVoice) {
			et_input.setVisibility(View.VISIBLE);
			ib_rl_voice.setVisibility(View.GONE);
			btn_send_voice.setImageResource(R.drawable.voice_square);
			isShowVoice = false;
		}
	}

	/**
	 * Sends the first polling message at once. The runnable then re-posts itself every 2000 ms for
	 * as long as handler is non-null.
	 */
	private void startGetHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		Message msg = Message.obtain(handler, new Runnable() {
			@Override
			public void run() {
				// stopGetHandler nulls handler, so a runnable that was already dequeued stops here
				// instead of scheduling another round.
				if (handler != null) {
					boolean isRun = false;
					// A task is launched only when its previous run has finished and the fragment
					// is visible, so slow network calls never stack up across polls.
					if (gmTask != null
							&& gmTask.getStatus() == AsyncTask.Status.RUNNING) {
						isRun = true;
					}
					if (!isRun && isVisible()) {
						gmTask = new GetMessageTask();
						if (Util.isCanUseCustomExecutor()) {
							gmTask.executeOnExecutor(exec);
						} else {
							gmTask.execute();
						}
					}
					boolean isBoxRun = false;
					if (boxTask != null
							&& boxTask.getStatus() == AsyncTask.Status.RUNNING) {
						isBoxRun = true;
					}
					if (!isBoxRun && isVisible()) {
						boxTask = new GetBoxOneTask();
						if (Util.isCanUseCustomExecutor()) {
							boxTask.executeOnExecutor(exec);
						} else {
							boxTask.execute();
						}
					}
					// A new Message wraps the same runnable each round, and every one carries
					// WHAT_GET so that removeMessages can find it.
					Message msg = Message.obtain(handler, this);
					msg.what = WHAT_GET;
					handler.sendMessageDelayed(msg, 2000);
				}
			}
		});
		msg.what = WHAT_GET;
		handler.sendMessage(msg);
	}

	/**
	 * Expects startGetHandler to have run since the last stop, because it dereferences handler. It
	 * cancels the feed and pull-down fetches and closes the refresh indicator.
	 */
	private void stopGetHandler() {
		handler.removeMessages(WHAT_GET);
		handler = null;
		if (gmTask != null
				&& gmTask.getStatus() == AsyncTask.Status.RUNNING) {
			gmTask.cancel(true);
		}
		if (pdTask != null
				&& pdTask.getStatus() == AsyncTask.Status.RUNNING) {
			pdTask.cancel(true);
		}
		mPullDownView.onRefreshComplete();
	}

	/**
	 * Runs on a background thread inside the fetch tasks and returns null for any message that
	 * should be skipped. A null response sleeps one second to slow the loop; ret 2 yields null.
	 * Otherwise the response is copied into an SMVO, and unknown users are fetched before storing.
	 */
	private SMVO getMessageAnd2DB(long seq) {
		GetMessageResponse resp = (GetMessageResponse) ConnectionService
				.sendNoLogicMessage(new GetMessageRequest(seq));
		SMVO vo = null;
		if (resp == null) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			vo = null;
		} else {
			if (resp.getRet() == 2) {
				vo = null;
			} else {
				vo = new SMVO();
				vo.setFromName(resp.getFromUser());
				vo.setContent(resp.getContent());
				vo.setSeq(resp.getSeq());
				// The server time is kept as its decimal string form in stime.
				vo.setStime(new StringBuilder().append(resp.getTime())
						.toString());
				vo.setType(resp.getType());
				vo.setAtNames(resp.getAtUsers());
				vo.setuType(resp.getuType());
				vo.setuTypeLev(resp.getuTypeLev());
				vo.setuFingerLev(resp.getuFingerLev());
				vo.setuFingerTitle(resp.getuFingerTitle());

				// set name && avatar
				if (!UserVO.isNameExists(vo.getFromName())) {
					UserVO uVo = UserVO.getUserFromNet(vo.getFromName(), true);
					// failed
					if (uVo == null) {
						// When the sender cannot be fetched, the message is skipped entirely; the
						// calling loop simply moves on to the next sequence number.
						return null;
					}
				}
				// Mentioned users are fetched too, but a failure here does not drop the message.
				for (String name : vo.getAtNames()) {
					if (!UserVO.isNameExists(name)) {
						UserVO.getUserFromNet(name, false);
					}
				}

				// set path after 2DB
				if (vo.getType() == 2) {
					vo.setPicPath(ConnectionService.genPicPath());
				}
				// after name && avatar
				SMVO nVO = SMVO.add(vo);
				if (nVO != null) {
					vo = nVO;
				}
			}
		}
		return vo;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_new) {
			// Keeps polling alive while ComposeActivity covers this fragment; see onPause and
			// onResume.
			notStop = true;
			Intent intent = new Intent(getActivity(), ComposeActivity.class);
			startActivity(intent);

		} else if (viewId == R.id.iv_bottom) {
			// Scrolls to the end of the feed and hides the arrow, which also resets it to the
			// plain icon.
			lvToPosition(list.size());
			ivBottomGone();

		} else if (viewId == R.id.btn_back) {
			// Inside SMMainActivity the back button toggles that activity's menu; in any other
			// host it closes the activity.
			if (getActivity() instanceof SMMainActivity) {
				((SMMainActivity) getActivity()).toggle();
			} else {
				getActivity().finish();
			}

		} else if (viewId == R.id.btn_select_btn) {
			if (!isWindowShown) {
				isWindowShown = true;
			}
			showPullDownBox();

		} else if (viewId == R.id.ib_into_finger_side) {
			Intent intent = new Intent(getActivity(), FingerSideActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.btn_chat_footer_smiley) {
			// Hides the keyboard first and opens the face panel 100 ms later, so the panel does
			// not appear while the keyboard is still on screen. The more and voice panels are
			// closed, and focus returns to the input.
			if (!isShowFace) {
				HiddenSoftInput();
				rl_bottom.postDelayed(new Runnable() {
					@Override
					public void run() {
						rl_bottom.setVisibility(View.VISIBLE);
						btn_chat_footer_smiley
								.setImageResource(R.drawable.keyboard_square);
						isShowFace = true;
						if (isShowMore) {
							ll_more.setVisibility(View.GONE);
							btn_arrowup
									.setImageResource(R.drawable.more_square);
							isShowMore = false;
						}
						if (isShowVoice) {
							et_input.setVisibility(View.VISIBLE);
							ib_rl_voice.setVisibility(View.GONE);
							btn_send_voice
									.setImageResource(R.drawable.voice_square);
							isShowVoice = false;
						}
						et_input.requestFocus();
					}
				}, 100L);
			} else {
				// Closing the face panel brings the keyboard back and leaves the other panels
				// closed.
				rl_bottom.setVisibility(View.GONE);
				ShowSoftInput();
				btn_chat_footer_smiley.setImageResource(R.drawable.face_square);
				isShowFace = false;
				if (isShowMore) {
					ll_more.setVisibility(View.GONE);
					btn_arrowup.setImageResource(R.drawable.more_square);
					isShowMore = false;
				}
				if (isShowVoice) {
					et_input.setVisibility(View.VISIBLE);
					ib_rl_voice.setVisibility(View.GONE);
					btn_send_voice.setImageResource(R.drawable.voice_square);
					isShowVoice = false;
				}
				et_input.requestFocus();
			}
		} else if (viewId == R.id.et_input) {
			// Records the caret so that later face or mention inserts land at the tapped position.
			selection = et_input.getSelectionStart();
			closeAllMenu();
		} else if (viewId == R.id.btn_arrowup) {
			HiddenSoftInput();
			// Uses the same 100 ms delay as the face button. The face and voice modes are always
			// closed, and the more panel toggles.
			ll_more.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isShowFace) {
						rl_bottom.setVisibility(View.GONE);
						btn_chat_footer_smiley
								.setImageResource(R.drawable.face_square);
						isShowFace = false;
					}
					if (isShowVoice) {
						et_input.setVisibility(View.VISIBLE);
						ib_rl_voice.setVisibility(View.GONE);
						btn_send_voice
								.setImageResource(R.drawable.voice_square);
						isShowVoice = false;
					}
					if (isShowMore) {
						ll_more.setVisibility(View.GONE);
						btn_arrowup.setImageResource(R.drawable.more_square);
						isShowMore = false;
					} else {
						ll_more.setVisibility(View.VISIBLE);
						btn_arrowup.setImageResource(R.drawable.keyboard_square);
						isShowMore = true;
					}
					et_input.requestFocus();
				}
			}, 100L);
		} else if (viewId == R.id.btn_send) {
			String content = et_input.getText().toString();
			send(content, 1);
		} else if (viewId == R.id.btn_send_voice) {
			// Swaps the text field for the hold-to-talk button, or back again. The keyboard is
			// hidden and the face and more panels close in either case.
			if (!isShowVoice) {
				et_input.setVisibility(View.GONE);
				ib_rl_voice.setVisibility(View.VISIBLE);
				btn_send_voice.setImageResource(R.drawable.keyboard_square);
				isShowVoice = true;
			} else {
				et_input.setVisibility(View.VISIBLE);
				ib_rl_voice.setVisibility(View.GONE);
				btn_send_voice.setImageResource(R.drawable.voice_square);
				isShowVoice = false;
			}
			HiddenSoftInput();
			if (isShowFace) {
				rl_bottom.setVisibility(View.GONE);
				btn_chat_footer_smiley.setImageResource(R.drawable.face_square);
				isShowFace = false;
			}
			if (isShowMore) {
				ll_more.setVisibility(View.GONE);
				btn_arrowup.setImageResource(R.drawable.more_square);
				isShowMore = false;
			}
		} else if (viewId == R.id.tv_zhaopian) {
			// Picture actions are forwarded to the host only when it is a SquareActivity; in any
			// other host the cast fails and the exception is only logged.
			try {
				((SquareActivity) getActivity()).onClick(v);
			} catch (Exception e) {
				Log.e(TAG, "Activity类型转换失败");
			}
		} else if (viewId == R.id.tv_paishe) {
			try {
				((SquareActivity) getActivity()).onClick(v);
			} catch (Exception e) {
				Log.e(TAG, "Activity类型转换失败");
			}
		} else if (viewId == R.id.tv_shipin) {
			CustomToast.makeText(context, "小视频即将开放", Toast.LENGTH_SHORT).show();
		} else if (viewId == R.id.tv_weizhi) {
			CustomToast.makeText(context, "位置即将开放", Toast.LENGTH_SHORT).show();
		} else if (viewId == R.id.tv_redbag) {
			Intent intent = new Intent(context, RedbagActivity.class);
			// Opens the red packet screen with type 2 and uid 0.
			intent.putExtra("com.ixreria.sm.redbag.type", 2);
			intent.putExtra("com.ixreria.sm.redbag.uid", 0);
			startActivity(intent);
		} else if (viewId == R.id.pull_to_refresh_listview) {
		} else if (viewId == R.id.linear_fingth || viewId == R.id.rl_title) {
			// Tapping the title areas dismisses the keyboard and every open panel.
			HiddenSoftInput();
			closeAllMenu();
		}
	}

	/**
	 * Highlights the current tab's icon and text in the popup. It needs the popup's views, which
	 * showPullDownBox inflates just before calling it.
	 */
	public void topWindowSign() {
		if (tab_sign == TAB_ALL) {
			iv_all.setImageResource(R.drawable.pop_at_all);
			btn_all.setTextColor(this.getResources().getColor(
					R.color.square_pupopwindow_text));
		} else if (tab_sign == TAB_SYS) {
			iv_sys.setImageResource(R.drawable.pop_at_sys);
			btn_sys.setTextColor(this.getResources().getColor(
					R.color.square_pupopwindow_text));
		} else if (tab_sign == TAB_AT) {
			iv_at.setImageResource(R.drawable.pop_at_me);
			btn_at_me.setTextColor(this.getResources().getColor(
					R.color.square_pupopwindow_text));
		}
	}

	/**
	 * Inflates fresh content on every call but reuses one PopupWindow. It is placed at 1.5 times
	 * the title middle's bottom edge; for example, a bottom of 96 px gives a y offset of 144.
	 */
	public void showPullDownBox() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.sm_square_pupopwindow, null);
		btn_all = (TextView) v.findViewById(R.id.btn_all);
		btn_sys = (TextView) v.findViewById(R.id.btn_sys);
		btn_at_me = (TextView) v.findViewById(R.id.btn_at_me);
		iv_all = (ImageView) v.findViewById(R.id.iv_all);
		iv_sys = (ImageView) v.findViewById(R.id.iv_sys);
		iv_at = (ImageView) v.findViewById(R.id.iv_at);
		ll_all = (LinearLayout) v.findViewById(R.id.ll_all);
		ll_sys = (LinearLayout) v.findViewById(R.id.ll_sys);
		ll_at = (LinearLayout) v.findViewById(R.id.ll_at);
		if (popupWindow == null) {
			popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		popupWindow.setHeight(getResources().getDimensionPixelSize(
				R.dimen.mark_popupwindow_height));

		popupWindow.setContentView(v);

		// Dismissing the popup in any way clears the shared shown flag.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (isWindowShown) {
					isWindowShown = false;
				}
			}
		});

		popupWindow.showAtLocation((View) getView().findViewById(R.id.ll_square),
				Gravity.TOP, 0, ll_title_middle.getBottom() * 3 / 2);
		topWindowSign();
		// Each row sets tab_sign first, so the next popup highlights that tab, then switches the
		// tab and closes the popup.
		ll_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab_sign = TAB_ALL;
				changeTab(TAB_ALL, false);
				popupWindow.dismiss();
			}
		});
		ll_sys.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab_sign = TAB_SYS;
				changeTab(TAB_SYS, false);
				popupWindow.dismiss();
			}
		});
		ll_at.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab_sign = TAB_AT;
				changeTab(TAB_AT, false);
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Acts only when the tab actually changes. isClear is true only for the call in onCreateView,
	 * so returning to TAB_ALL from the popup keeps the existing feed.
	 */
	private void changeTab(int tabId, boolean isClear) {
		if (cTabId != tabId) {
			cTabId = tabId;
			switch (tabId) {
			case TAB_ALL:
				flPd.setVisibility(View.VISIBLE);
				atLv.setVisibility(View.GONE);
				if (isClear) {
					List<SMVO> rList = SMVO.getRecentList(10);
					synchronized (list) {
						list.clear();
						// Copies the rows in reverse of the order getRecentList returns them, and
						// scrolls to the end afterwards.
						for (int i = rList.size() - 1; i >= 0; i--) {
							list.add(rList.get(i));
						}
						adapter.notifyDataSetChanged();
					}
					lvToPosition(list.size());
				}
				break;
			case TAB_SYS:
				// The system and mention tabs re-query SMVO each time they are entered, and show a
				// toast when no rows match.
				atList.clear();
				flPd.setVisibility(View.GONE);
				atLv.setVisibility(View.VISIBLE);
				atList.addAll(SMVO.getSysList());
				atAdapter.notifyDataSetChanged();
				if (atList.size() == 0) {
					CustomToast.makeText(context, "没有符合条件的信息",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case TAB_AT:
				atList.clear();
				flPd.setVisibility(View.GONE);
				atLv.setVisibility(View.VISIBLE);
				// The mention tab filters by the logged-in user's own name.
				atList.addAll(SMVO.getAtList(ConnectionService.myInfo()
						.getName()));
				atAdapter.notifyDataSetChanged();
				if (atList.size() == 0) {
					CustomToast.makeText(context, "没有符合条件的信息",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN clears the popup flag. Returning true consumes the whole gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isWindowShown) {
				isWindowShown = false;
			}
			break;
		}
		return true;
	}

	// 关闭软键盘
	public void HiddenSoftInput() {
		imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
	}

	// 弹出软键盘
	public void ShowSoftInput() {
		imm.showSoftInput(et_input, 0);
	}

	/**
	 * Applies the rate and duplicate checks before dispatching. Type 1 sends text, 2 a picture
	 * path and 3 an audio path; any other type does nothing.
	 */
	public void send(String content, int type) {
		if (!isChecked(content)) {
			return;
		}
		switch (type) {
		case 1:
			sendText(content);
			break;
		case 2:
			sendPic(content);
			break;
		case 3:
			sendAudio(content);
			break;
		}
	}

	private void sendText(String content) {
		// An empty draft only shows a toast; no request is sent.
		if (content == null || content.equals("")) {
			CustomToast.makeText(context, "发送内容为空", Toast.LENGTH_SHORT).show();
		} else {
			if (Util.isCanUseCustomExecutor()) {
				new SquareSendTask(content, 1)
						.executeOnExecutor(exec);
			} else {
				new SquareSendTask(content, 1).execute();
			}
		}
	}

	private void sendPic(String content) {
		if (content == null || content.equals("")) {
			CustomToast.makeText(context, "图片处理失败，请重试", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (Util.isCanUseCustomExecutor()) {
				new SquareSendTask(content, 2)
						.executeOnExecutor(exec);
			} else {
				new SquareSendTask(content, 2).execute();
			}
		}
	}

	private void sendAudio(String content) {
		if (content == null || content.equals("")) {
			CustomToast.makeText(context, "语音信息录制失败，请重试", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (Util.isCanUseCustomExecutor()) {
				new SquareSendTask(content, 3)
						.executeOnExecutor(exec);
			} else {
				new SquareSendTask(content, 3)
						.execute();
			}
		}
	}

	/**
	 * Checks the time limit first, so a too-fast duplicate reports frequency rather than sameness.
	 * Only when both checks pass does it return true.
	 */
	private boolean isChecked(String content) {
		boolean result = false;
		if (ComposeActivity.isTimeLimit()) {
			CustomToast.makeText(context, "发言太过频繁，请稍后重试",
					Toast.LENGTH_SHORT).show();
		} else if (ComposeActivity.isLastSame(content)) {
			CustomToast.makeText(context, "不能发送与上一次发言相同内容",
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Converts the content to bytes by type and sends one request. Text is sent as UTF-8 with the
	 * current atName list, pictures are read by PictureService, and audio is read from the
	 * audioUri field, which the type-7 executer also passes as content.
	 */
	private class SquareSendTask extends
			AsyncTask<Void, Void, SendMessageResponse> {
		private String content;
		private int type;

		private SquareSendTask(String content, int type) {
			this.content = content;
			this.type = type;
		}

		@Override
		protected SendMessageResponse doInBackground(Void... params) {
			SendMessageRequest request = new SendMessageRequest();
			SendMessageResponse response = null;
			byte[] sendContent = null;
			switch (type) {
			case 1:
				sendContent = content.getBytes(Charset.forName("utf-8"));
				request.setAtUsers(atName);
				break;
			case 2:
				sendContent = PictureService.picUri2bytes(content);
				break;
			case 3:
				sendContent = AudioService.audioUri2bytes(audioUri);
				break;
			}
			request.setType(type);
			request.setContent(sendContent);
			response = (SendMessageResponse) ConnectionService
					.sendNoLogicMessage(request);
			return response;
		}

		/**
		 * A null response means the request failed. For ret 1, ret 2 and ret 3 the outcomes are
		 * success, too frequent and insufficient balance; other values only close the dialog.
		 */
		@Override
		protected void onPostExecute(SendMessageResponse result) {
			((BaseActivity) context).cancelProgressDialog();
			if (result == null) {
				CustomToast.makeText(context, "发布失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				int ret = result.getRet();
				switch (ret) {
				case 1:
					// 输入框置空
					et_input.setText("");
					// 发送成功
					isSendNews = true;
					// Records the time and content that isChecked later compares against.
					ComposeActivity.setLastTime(System.currentTimeMillis());
					ComposeActivity.setLastContent(content);

					break;
				case 2:
					CustomToast.makeText(context, "发布太频繁，请稍后再试",
							Toast.LENGTH_SHORT).show();

					break;
				case 3:
					showMoneyDialo();
					break;
				}
			}
		}
	}

	/**
	 * Offers a shortcut to WalletActivity to top up; cancelling just closes the dialog.
	 */
	private void showMoneyDialo() {
		CustomAlertDialog.Builder bBuilder = ((BaseActivity) context)
				.getMyAlertDialog();
		bBuilder.setTitle("广场");
		bBuilder.setMessage("您的账户余额不足，请充值！");
		bBuilder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, WalletActivity.class);
				startActivity(intent);
			}
		});
		bBuilder.setNegativeButton("取消", null);
		bBuilder.create().show();
	}

	/**
	 * Polled with the feed; it fills the marquee with the current challenge notice, or with a
	 * placeholder when none exists.
	 */
	private class GetBoxOneTask extends
			AsyncTask<Void, Void, GetOneResponse> {
		@Override
		protected GetOneResponse doInBackground(Void... params) {
			GetOneResponse resp = (GetOneResponse) ConnectionService
					.sendNoLogicMessage(new GetOneRequest());
			return resp;
		}

		@Override
		protected void onPostExecute(GetOneResponse resp) {
			try {
				if (resp != null && resp.isHasData()) {
					String notice = String.format(
							"%s发出%d金币求虐猜拳！ %s     ", resp.getNick(),
							resp.getStake(), "[[/logoPlace]]");
					if (!appendMsg.equals("")) {
						notice += appendMsg;
					}
					SpannableStringBuilder style = new SpannableStringBuilder(
							notice);
					// Colours the stake and its unit. For example, for nick "Ann" and stake 50 the
					// text starts "Ann发出50金币求虐", so startIndex is 3+2=5 and endIndex is 9,
					// covering "50金币".
					int startIndex = notice.lastIndexOf("发出") + 2;
					int endIndex = notice.lastIndexOf("求虐");
					style.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.square_money)), startIndex,
							endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					// Spans and the GIF are rebuilt only when the notice text changes.
					if (!cNotice.equals(notice)) {
						cNotice = notice;
						SpannableString spannableString = new SpannableString(
								style);
						RecyclingGifDrawable gifDrawable = null;

						try {
							gifDrawable = new RecyclingGifDrawable(MyApp
									.getInstance().getAssets(),
									"finger_guess_1.gif");
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The placeholder token is replaced by an animated span when the GIF
						// loads; if loading fails, the token stays as plain text.
						if (gifDrawable != null) {
							GifSpan gifSpan = new GifSpan(gifDrawable, 1);
							int begin = notice
									.indexOf("[[/logoPlace]]");
							int end = begin
									+ "[[/logoPlace]]".length();
							spannableString
									.setSpan(gifSpan, begin, end,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						tv_top_msg.setText(spannableString);
						// Passes the marquee view and its text to
						// ExpressionUtil.setGifSpanParentView after the text is set.
						ExpressionUtil.setGifSpanParentView(tv_top_msg,
								spannableString);
					}
				} else {
					if (!appendMsg.equals("")) {
						tv_top_msg.setText("暂无人发起挑战" + appendMsg);
					} else {
						tv_top_msg.setText("暂无人发起挑战");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class PriceTask extends AsyncTask<Void, Void, GetPriceResponse> {
		@Override
		protected GetPriceResponse doInBackground(Void... params) {
			GetPriceResponse resp = (GetPriceResponse) ConnectionService
					.sendNoLogicMessage(new GetPriceRequest());
			return resp;
		}

		@Override
		protected void onPostExecute(GetPriceResponse resp) {
			if (resp != null) {
				price = resp.getPrice();
				// A price of 0 leaves appendMsg empty. For example, a price of 5 gives a suffix
				// charging 5 coins per message.
				if (price != 0) {
					appendMsg = "\t\t\t\t\t\t\t聊吧发言收取" + price + "金币/条\t\t";
				}
			}
		}
	}

	private class GetMessageTask extends AsyncTask<Void, Void, GetSeqResponse> {
		@Override
		protected GetSeqResponse doInBackground(Void... params) {
			// 防止并发
			if (beTask != null &&
					beTask.getStatus() == Status.RUNNING) {
				return null;
			}

			GetSeqResponse resp = (GetSeqResponse) ConnectionService
					.sendNoLogicMessage(new GetSeqRequest());
			return resp;
		}

		@Override
		protected void onPostExecute(GetSeqResponse resp) {
			if (resp != null) {
				long bSeq = 0;
				long eSeq = 0;
				synchronized (cSeq) {
					// The first answer with sequence S fetches S-10 through S, for example 90 to
					// 100 for S=100. Later answers fetch from cSeq+1 to the new value, for example
					// 101 to 104 when the server reports 104. An unchanged or lower value does
					// nothing.
					if (cSeq >= resp.getSeq()) {
						return;
					}
					if (cSeq == -1L) {
						cSeq = resp.getSeq();
						// 拉取消息
						bSeq = cSeq - 10L;
						eSeq = cSeq;
					} else {
						bSeq = cSeq + 1;
						eSeq = resp.getSeq();
						cSeq = eSeq;
					}
				}

				// Clamps the range start to 1, so a first answer of 5 fetches 1 through 5.
				if (bSeq <= 0) {
					bSeq = 1;
				}
				if (bSeq <= eSeq) {
					if (beTask == null
							|| beTask.getStatus() != AsyncTask.Status.RUNNING) {
						beTask = new GetMessageWithBETask();
						// Runs on AsyncTask's default executor rather than exec.
						beTask.execute(new Long[] { bSeq, eSeq });
					}

				}
			}
		}
	}

	/**
	 * Fetches the sequence range in ascending order and buffers the results, then adds them to the
	 * feed all at once in onPostExecute.
	 */
	private class GetMessageWithBETask extends AsyncTask<Long, SMVO, Integer> {
		private static final int RET_NET_ERROR = 1;
		private static final int RET_SUC = 2;
		private static final int RET_CANCELLED = 3;
		private boolean isFirstToBottom = false;
		private boolean isClear = false;

		List<SMVO> myList = new ArrayList<SMVO>();

		/**
		 * Runs on the main thread when it is created in GetMessageTask.onPostExecute. The first
		 * task clears the cached rows and scrolls down; later tasks scroll down only when the last
		 * visible position is past list.size(), meaning the user is already at the end.
		 */
		public GetMessageWithBETask() {
			Log.d(TAG,
					"lv.getLastVisiblePosition()=[%d], list.size()=[%d]",
					lv.getLastVisiblePosition(), list.size());
			if (isFirstIn) {
				isFirstToBottom = true;
				isClear = true;
			} else if (lv.getLastVisiblePosition() > list.size()) {
				isFirstToBottom = true;
			} else {
				isFirstToBottom = false;
			}
			isFirstIn = false;
			Log.d(TAG, "isFirstToBottom = %b", isFirstToBottom);
		}

		@Override
		protected Integer doInBackground(Long... params) {
			long bSeq = params[0];
			long eSeq = params[1];
			Log.d(TAG, "bSeq=[%d], eSeq=[%d]", bSeq, eSeq);
			// Checks for cancellation before each sequence number and pauses 10 ms after each
			// found message. Messages that getMessageAnd2DB skips are not published.
			for (long i = bSeq; i <= eSeq; i++) {
				if (isCancelled()) {
					return RET_CANCELLED;
				}
				Log.d(TAG, "read seq = [%d]", i);
				SMVO vo = getMessageAnd2DB(i);
				if (vo != null) {
					publishProgress(vo);
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(SMVO... vos) {
			SMVO vo = vos[0];
			// Rows are buffered, not shown yet. If the arrow is visible, its icon switches to
			// signal new messages.
			myList.add(vo);
			if (ivBottom.getVisibility() == View.VISIBLE) {
				ivBottomVisible(true);
			}
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(final Integer ret) {
			// Results are dropped when the task was cancelled or the fragment has no activity;
			// otherwise the loading dialog closes and the batch is appended, after clearing on the
			// first run.
			if (!isCancelled()) {
				switch (ret) {
				case RET_NET_ERROR:
					CustomToast.makeText(context, "获取信息失败",
							Toast.LENGTH_SHORT).show();
					break;
				case RET_SUC:
					if (getActivity() != null) {
						((BaseActivity) getActivity())
								.cancelProgressDialog();
						synchronized (list) {
							if (isClear) {
								list.clear();
							}
							list.addAll(myList);
							adapter.notifyDataSetChanged();
						}
						// Scrolls to the end for the first batch or after the user's own send; in
						// the send case the arrow is also hidden and isSendNews cleared.
						if (isFirstToBottom || isSendNews) {
							// 滚动到最底部
							lvToPosition(list.size());
							if (isSendNews) {
								isSendNews = false;
								ivBottomGone();
							}
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Fetches up to eleven messages older than the first one in the feed, newest first, and
	 * prepends them while keeping the same row in view.
	 */
	private class PullDownGetMessageTask extends
			AsyncTask<Void, SMVO, Integer> {
		private static final int RET_NET_ERROR = 1;
		private static final int RET_SUC = 2;
		private static final int RET_CANCELLED = 3;
		private static final int RET_NO_RUN = 4;
		private List<SMVO> myList = new ArrayList<SMVO>();
		private int cIndex;

		public PullDownGetMessageTask() {
			// Clearing isToBottom makes the arrow appear when the list settles after the refresh.
			isToBottom = false;
			cIndex = lv.getFirstVisiblePosition();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Log.d(TAG, "pdTask begin");
			// Runs only on the main tab with a non-empty feed. For example, if the first row has
			// seq 50, seqs 49 down to 39 are fetched. If the first seq is 1, the range is empty
			// and RET_NO_RUN only closes the indicator.
			if (cTabId == TAB_ALL && list != null && list.size() != 0) {
				long eSeq = list.get(0).getSeq() - 1;
				long bSeq = eSeq - 10;
				if (bSeq <= 0) {
					bSeq = 1;
				}
				if (bSeq <= eSeq) {
					Log.d(TAG, "bSeq=[%d], eSeq=[%d]", bSeq, eSeq);
					for (long i = eSeq; i >= bSeq; i--) {
						if (isCancelled()) {
							return RET_CANCELLED;
						}
						Log.d(TAG, "read seq = [%d]", i);
						SMVO vo = getMessageAnd2DB(i);
						if (vo != null) {
							publishProgress(vo);
						}
					}
					return RET_SUC;
				}
			}
			return RET_NO_RUN;
		}

		@Override
		protected void onProgressUpdate(SMVO... vos) {
			SMVO vo = vos[0];
			// Inserting each result at index 0 while reading downward leaves myList in ascending
			// order. cIndex grows by one per row, so the row that was first visible keeps its
			// place after prepending.
			myList.add(0, vo);
			cIndex++;
		}

		@Override
		protected void onCancelled() {
			// Cancellation from stopGetHandler still closes the pull indicator.
			mPullDownView.onRefreshComplete();
		}

		@Override
		protected void onPostExecute(final Integer ret) {
			mPullDownView.onRefreshComplete();
			if (!isCancelled()) {
				switch (ret) {
				case RET_NET_ERROR:
					CustomToast.makeText(context, "获取信息失败",
							Toast.LENGTH_SHORT).show();
					break;
				case RET_SUC:
					synchronized (list) {
						list.addAll(0, myList);
						adapter.notifyDataSetChanged();
					}
					Log.d(TAG, "cIndex=[%d]", cIndex);
					lvToPosition(cIndex);
					break;
				}
			}
		}
	}

	private void etAppendAt(String name) {
		String content = et_input.getText().toString();
		if (content == null) {
			content = "";
		}
		String at = "@" + UserInfoVO.getActualNickByName(name) + " ";
		int startPosition = selection;
		String head = content.substring(0, startPosition);
		String tail = content.substring(startPosition, content.length());
		content = head + at + tail;
		// Matches each bracketed code such as "[smile]" that contains no ']' inside.
		String zhengze = "\\[[^\\]]+\\]";
		SpannableString spannableString = ExpressionUtil
				.getExpressionString(context, content, zhengze);

		et_input.setText(spannableString);
		et_input.setSelection(startPosition + at.length());
	}

	private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Pressing clears the draft, shows the overlay, registers activityHandler with
			// AudioFileProcess and starts recording to a new path. The start time here is what the
			// type-7 executer measures against.
			case MotionEvent.ACTION_DOWN:
				et_input.setText("");
				downY = event.getY();
				ll_mic.setVisibility(View.VISIBLE);
				setAudioOkView();
				AudioFileProcess.setHandler(activityHandler);
				audioUri = ConnectionService.genAudioPath();
				startRecordTime = System.currentTimeMillis();
				AudioService.getInstance().startRecord(audioUri);
				break;
			// Releasing only stops the recorder and hides the overlay. Deleting or sending is left
			// to the type-7 executer, which reads willSend and startRecordTime.
			case MotionEvent.ACTION_UP:
				AudioService.getInstance().stopRecord();
				ll_mic.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_MOVE:
				float nowY = event.getY();
				// Sliding more than 50 px up or down switches to the cancel view; moving back
				// within 50 px restores sending.
				if (Math.abs(nowY - downY) > 50) {
					setAudioCancelView();
					willSend = false;
				} else {
					setAudioOkView();
					willSend = true;
				}
				break;
			}
			// Consumes every event so that MOVE and UP keep arriving after DOWN.
			return true;
		}
	};

	private class MyTextChangedListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString();
			// An empty draft shows the more button in place of send.
			if (content.length() == 0) {
				btn_send.setVisibility(View.INVISIBLE);
				btn_arrowup.setVisibility(View.VISIBLE);
			} else {
				btn_send.setVisibility(View.VISIBLE);
				btn_arrowup.setVisibility(View.INVISIBLE);
			}

			if (atName != null) {
				// iterate backwards so removals do not skip entries
				for (int i = atName.size() - 1; i >= 0; i--) {
					String name = atName.get(i);
					// Keeps a mention only while the ToDBC form of its nick still appears
					// somewhere in the text.
					if (content.indexOf(DensityUtil.ToDBC(UserInfoVO
							.getActualNickByName(name))) == -1) {
						atName.remove(name);
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Tracks the caret by the net length change, assuming the edit happened at the caret.
			// For example, typing one character adds 1, and deleting a 7-character face code
			// subtracts 7; the result never goes below 0.
			selection = Math.max(0, selection + (count - before));
			int charLength = s.length();
			// Only warns at 200 characters or more; it does not block or trim the input.
			if (charLength == 200
					|| (charLength + count) > 200) {
				CustomToast.makeText(context, "已达输入上限", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private class MyEditTextFocusChangeListener implements
			View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int viewId = v.getId();
			if (viewId == R.id.et_input && hasFocus) {
			}
		}
	}

	/**
	 * Overlay state while the recording will be sent: microphone and OK hint shown, cancel icon
	 * and hint hidden.
	 */
	private void setAudioOkView() {
		iv_mic.setVisibility(View.VISIBLE);
		iv_cancel.setVisibility(View.GONE);
		ll_ok.setVisibility(View.VISIBLE);
		ll_cancel.setVisibility(View.GONE);
	}

	/**
	 * Overlay state after sliding away: the recording will be discarded on release.
	 */
	private void setAudioCancelView() {
		iv_mic.setVisibility(View.GONE);
		iv_cancel.setVisibility(View.VISIBLE);
		ll_ok.setVisibility(View.GONE);
		ll_cancel.setVisibility(View.VISIBLE);
	}
}
