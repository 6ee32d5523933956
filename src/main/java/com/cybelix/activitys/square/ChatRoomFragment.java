/*
 * Runs one chat room screen. History loads by fetching single messages by sequence number, going
 * back from the newest one known. Pushed messages arrive through the shared static BaseHandler and
 * are appended to the feed. Text, voice and picture messages go out through ConnectionService.
 * Most network calls run on AsyncTasks, and the list and views change only in their main-thread
 * callbacks or in handler executors. onResume registers the push executors and starts a 100-second
 * broadcast poll; onPause stops the poll and cancels a running history pull, which onResume
 * restarts. Two side lists page through @-mention messages by running indexes.
 */
package com.cybelix.activitys.square;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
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
import com.cybelix.activitys.chatroommember.ChatroomMemberListActivity;
import com.cybelix.activitys.chatroommember.ChatroomMemberListBaZhuActivity;
import com.cybelix.activitys.chatroommember.ChatroomMemberListManagerActivity;
import com.cybelix.activitys.fingerguess.FingerSideActivity;
import com.cybelix.activitys.wallet.WalletActivity;
import com.cybelix.adapter.SingleChatRoomAdapter;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.square.ChatGuessResultVO;
import com.cybelix.model.square.ChatRoomBonusVO;
import com.cybelix.model.square.ChatRoomFGVO;
import com.cybelix.model.square.ChatRoomGIFTVO;
import com.cybelix.model.square.ChatRoomSMVO;
import com.cybelix.model.square.ChatRoomVO;
import com.cybelix.net.messages.chatroommember.FabuActionRequest;
import com.cybelix.net.messages.chatroommember.FabuActionResponse;
import com.cybelix.net.messages.square.EnterChatRoomRequest;
import com.cybelix.net.messages.square.EnterChatRoomResponse;
import com.cybelix.net.messages.square.ExitChatRoomRequest;
import com.cybelix.net.messages.square.ExitChatRoomResponse;
import com.cybelix.net.messages.square.ForceExitChatRoomRequest;
import com.cybelix.net.messages.square.GetAtMeMsgRequest;
import com.cybelix.net.messages.square.GetAtMeMsgResponse;
import com.cybelix.net.messages.square.GetGuessResultPushRequest;
import com.cybelix.net.messages.square.GetMeAtMsgRequest;
import com.cybelix.net.messages.square.GetMeAtMsgResponse;
import com.cybelix.net.messages.square.GetMessageNewRequest;
import com.cybelix.net.messages.square.GetMessageNewResponse;
import com.cybelix.net.messages.square.GetMessageRecordPushRequest;
import com.cybelix.net.messages.square.ISquareSMVO;
import com.cybelix.net.messages.square.SendMessageNewRequest;
import com.cybelix.net.messages.square.SendMessageNewResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.PictureService;
import com.cybelix.xml.FaceXml;
import com.caldetra.util.task.GetSquareBroadcastTask;
import com.ixreria.application.MyApp;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.sm.activitys.redbag.RedbagActivity;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.Log;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.AlwaysMarqueeTextView;
import com.ixreria.util.widget.CustomToast;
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
 * 聊吧
 */
public class ChatRoomFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

	private static final String TAG = "=====ChatRoomFragment=====";
	private Context context;
	/**
	 * Static so other components can post events to it; AudioFileProcess gets it while recording.
	 * onCreateView replaces it with a fresh instance, and onResume attaches executors for message
	 * types 7, 17, 18, 39, 42, 43, 44 and 45.
	 */
	public static BaseHandler activityHandler;
	private GetSquareBroadcastTask getBroadcastTask;
	private Executor exec;
	/**
	 * At most one history pull runs at a time, because getChatRecords checks this task's status
	 * before creating another.
	 */
	private PullDownGetMessageTask pdTask;
	private ChatRoomVO roomInfo;
	private PullToRefreshListView mPullDownView;
	private ListView lv;
	/**
	 * Main feed in ascending sequence order. History pages are prepended by PullDownGetMessageTask
	 * and pushed messages are appended by the type 42 executor, both on the main thread.
	 */
	private List<ChatRoomSMVO> list;
	private SingleChatRoomAdapter adapter;
	private RelativeLayout rl_bottom;
	/**
	 * True when the last visible row is within two rows of the end. When scrolling stops, it
	 * decides whether the jump-to-bottom button is hidden.
	 */
	private boolean isToBottom = true;
	/**
	 * Newest sequence number from the arguments; the first history pull starts from it while the
	 * feed is empty.
	 */
	private Long newSeq;
	private ImageButton btn_send, btn_send_voice, btn_arrowup,
			btn_chat_footer_smiley;
	private ImageView ivBottom;// 跳到最底下
	private ImageButton ib_logo;
	public UserVO chatUser;// 谁给我发送消息
	private FaceGridView faceGridView;
	private EditText et_input;
	public boolean isSendGift = false;
	private LinearLayout ll_more, ll_guess, ll_order, ll_video, ll_location,
			ll_mic;
	private LinearLayout ll_cancel, ll_ok;
	private ImageView iv_zhaopian, iv_gift, iv_bonus, iv_mic, iv_cancel;
	private ImageView iv_paishe;
	private LinearLayout ll_at;// @当前登录用户的信息列表
	private List<ChatRoomSMVO> list_at_me;
	private SingleChatRoomAdapter at_me_adapter;
	private ListView lv_at_me;
	private PullToRefreshListView pr_listview_at_me;
	private GetAtMeMsg getAtMeMsg;
	private GetMeAtMsg getMeAtMsg;
	private SingleChatRoomAdapter me_at_adapter;
	private List<ChatRoomSMVO> list_me_at;
	private ListView lv_me_at;
	private PullToRefreshListView pr_listview_me_at;
	private FabuActionTask fabuActionTask;
	private RecyclingGifDrawable horn;// 喇叭gif
	private ImageView iv_select_btn;// 框外按钮,个人信息选择
	private ImageView btn_select_btn;//框外按钮，查看座驾房管
	/**
	 * Compared with ROOM_MATSER (1) and ROOM_MANAGER (2) to choose the member-list screen and
	 * whether the announcement button works.
	 */
	private short power;// 当前登录用户权限
	/**
	 * Gate for the send button. It is cleared while a text send is in flight, so repeated taps do
	 * nothing until SquareSendTask finishes.
	 */
	private boolean isSend;
	private ImageButton ib_rl_voice;// 语音条
	private ImageButton ib_into_finger_side;// 进入猜拳对战
	private TextView tv_chat_room_name;//聊吧的名字
	private FrameLayout flPd;
	private LinearLayout ll_title_middle;
	private Handler handler;
	private Runnable runnable;
	private AlwaysMarqueeTextView tv_top_msg;// 跑马灯消息

	// @我的
	private RelativeLayout rl_temprl1, rl_me_at, rl_at_me;// @我的跟@我 布局内个不同部分，用于切换之用
	private ImageView iv_at_me, iv_me_at;// @我的跟 我@
	private final static int TAB_AT_ME = 2;
	private final static int TAB_ME_AT = 3;
	private final static short ROOM_MATSER = 1;
	private final static short ROOM_MANAGER = 2;
	/**
	 * Paging cursors for the @-me and me-@ lists, starting at 1. Each successful fetch moves a
	 * cursor forward by the number of messages returned.
	 */
	private int cAtmeIndex = 1;
	private int cMeAtIndex = 1;
	

	/**
	 * Builds the views, wires the listeners and reads the room, newest sequence and power from the
	 * arguments. It then shows a progress dialog and starts the first history pull, whose
	 * onPostExecute dismisses that dialog. context is still null here, since onActivityCreated
	 * sets it later, so code that uses it must run from later callbacks.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.single_chat_room_frag, null);
		imm = (InputMethodManager) getActivity().getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Cached pool shared by history pulls, sends, broadcast polls and @-list fetches whenever
		// Util.isCanUseCustomExecutor allows a custom executor.
		exec = ThreadPoolUtil.newCachedThreadPool();

		atName = new ArrayList<String>();

		Bundle bundle = getArguments();
		// The arguments must carry the room object: its name is shown below and its id goes into
		// every request.
		roomInfo = (ChatRoomVO) bundle.getSerializable("com.cybelix.activitys.square.crac.vo");
		newSeq = bundle.getLong("com.cybelix.activitys.square.crac.seq");
		power = bundle.getShort("com.cybelix.activitys.square.crac.power");

		ib_logo = (ImageButton) v.findViewById(R.id.ib_logo);
		mPullDownView = (PullToRefreshListView) v
				.findViewById(R.id.pull_to_refresh_listview);
		mPullDownView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling the main list down loads the next older page of history.
						getChatRecords();
					}

				});
		tv_top_msg = (AlwaysMarqueeTextView) v.findViewById(R.id.tv_top_msg);//跑马灯效果
		lv = mPullDownView.getRefreshableView();
		list = new ArrayList<ChatRoomSMVO>();
		// All three lists use the same adapter class, each over its own backing list and sharing
		// roomInfo.
		adapter = new SingleChatRoomAdapter((ChatRoomActivity) getActivity(),
				list, roomInfo);
		lv.setAdapter(adapter);

		// @我的列表
		pr_listview_at_me = (PullToRefreshListView) v
				.findViewById(R.id.pr_listview_at_me);
		lv_at_me = pr_listview_at_me.getRefreshableView();
		list_at_me = new ArrayList<ChatRoomSMVO>();
		at_me_adapter = new SingleChatRoomAdapter(
				(ChatRoomActivity) getActivity(), list_at_me, roomInfo);
		lv_at_me.setAdapter(at_me_adapter);
		pr_listview_at_me
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						goGetAtMeMsg();
					}
				});
		// 我@的列表
		pr_listview_me_at = (PullToRefreshListView) v
				.findViewById(R.id.pr_listview_me_at);
		lv_me_at = pr_listview_me_at.getRefreshableView();
		list_me_at = new ArrayList<ChatRoomSMVO>();
		me_at_adapter = new SingleChatRoomAdapter((ChatRoomActivity) getActivity(),
				list_me_at, roomInfo);
		lv_me_at.setAdapter(me_at_adapter);
		pr_listview_me_at
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						goGetMeAtMsg();
					}
				});

		Button temp_back_btn = (Button) v.findViewById(R.id.btn_back);
		temp_back_btn.setText("聊吧");
		temp_back_btn.setOnClickListener(this);

		flPd = (FrameLayout) v.findViewById(R.id.fl_pd);
		ivBottom = (ImageView) v.findViewById(R.id.iv_bottom);
		ll_title_middle = (LinearLayout) v.findViewById(R.id.ll_title_middle);
		// Starts hidden and with the plain icon, since nothing has been scrolled yet.
		ivBottomGone();
		ivBottom.setOnClickListener(this);
		btn_select_btn = (ImageView) v.findViewById(R.id.btn_select_btn);
		btn_select_btn.setOnClickListener(this);
		if(power == ROOM_MATSER){
			btn_select_btn.setImageResource(R.drawable.chatroom_member_bazhu_mana);
		}
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, the jump-to-bottom button shows only if the user is away
				// from the end. It uses the plain icon because no new message triggered it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (isToBottom) {
						ivBottomGone();
					} else {
						ivBottomVisible(false);
					}
				}

				// Starting a finger drag on the feed dismisses the keyboard and every input panel.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

					HiddenSoftInput();
					closeAllMenu();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				Log.d(TAG,
						"firstVisibleItem[%d], visibleItemCount[%d], totalItemCount[%d]",
						firstVisibleItem, visibleItemCount, totalItemCount);
				// Example: with 20 rows, first visible row 12 and 7 rows visible, the last visible
				// row is 18, which meets 20 - 2, so isToBottom becomes true. With first visible
				// row 10 the last is 16 and it becomes false.
				if (totalItemCount > 0
						&& (firstVisibleItem + visibleItemCount - 1 >= (totalItemCount - 2))) {
					isToBottom = true;
				} else {
					isToBottom = false;
				}
				Log.d(TAG, "scroll isToBottom = %b", isToBottom);
			}
		});

		rl_temprl1 = (RelativeLayout) v.findViewById(R.id.rl_temprl1);//初始软键盘弹出显示的框
		rl_me_at = (RelativeLayout) v.findViewById(R.id.rl_me_at);
		rl_at_me = (RelativeLayout) v.findViewById(R.id.rl_at_me);

		iv_select_btn = (ImageView) v.findViewById(R.id.iv_select_btn);// @
		btn_chat_footer_smiley = (ImageButton) v
				.findViewById(R.id.btn_chat_footer_smiley);
		btn_arrowup = (ImageButton) v.findViewById(R.id.btn_arrowup);
		btn_send_voice = (ImageButton) v.findViewById(R.id.btn_send_voice);
		ib_rl_voice = (ImageButton) v.findViewById(R.id.ib_rl_voice);
		et_input = (EditText) v.findViewById(R.id.et_input);

		faceGridView = (FaceGridView) v.findViewById(R.id.faceGridView);
		rl_bottom = (RelativeLayout) v.findViewById(R.id.rl_bottom);
		ll_more = (LinearLayout) v.findViewById(R.id.ll_more);

		ib_into_finger_side = (ImageButton) v
				.findViewById(R.id.ib_into_finger_side);
		btn_send = (ImageButton) v.findViewById(R.id.btn_send);
		iv_zhaopian = (ImageView) v.findViewById(R.id.iv_zhaopian);
		iv_paishe = (ImageView) v.findViewById(R.id.iv_paishe);
		iv_gift = (ImageView) v.findViewById(R.id.iv_gift);
		iv_bonus = (ImageView) v.findViewById(R.id.iv_bonus);
		ll_guess = (LinearLayout) v.findViewById(R.id.ll_guess);
		ll_order = (LinearLayout) v.findViewById(R.id.ll_order);
		ll_video = (LinearLayout) v.findViewById(R.id.ll_video);
		ll_location = (LinearLayout) v.findViewById(R.id.ll_location);

		ll_mic = (LinearLayout) v.findViewById(R.id.ll_mic);
		iv_mic = (ImageView) v.findViewById(R.id.iv_mic);
		iv_cancel = (ImageView) v.findViewById(R.id.iv_cancel);
		ll_ok = (LinearLayout) v.findViewById(R.id.ll_ok);
		ll_cancel = (LinearLayout) v.findViewById(R.id.ll_cancel);

		// @个人信息
		iv_at_me = (ImageView) v.findViewById(R.id.iv_at_me);
		iv_me_at = (ImageView) v.findViewById(R.id.iv_me_at);
		ll_at = (LinearLayout) v.findViewById(R.id.ll_at);// 个人信息列表

		tv_chat_room_name = (TextView) v.findViewById(R.id.tv_chat_room_name);
		tv_chat_room_name.setText(roomInfo.getName());
		iv_at_me.setOnClickListener(this);
		iv_me_at.setOnClickListener(this);
		iv_select_btn.setOnClickListener(this);
		btn_chat_footer_smiley.setOnClickListener(this);
		btn_arrowup.setOnClickListener(this);
		btn_send_voice.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		et_input.setOnClickListener(this);
		iv_zhaopian.setOnClickListener(this);
		iv_paishe.setOnClickListener(this);
		iv_gift.setOnClickListener(this);
		iv_bonus.setOnClickListener(this);
		ll_guess.setOnClickListener(this);
		ll_order.setOnClickListener(this);
		ll_location.setOnClickListener(this);
		ll_video.setOnClickListener(this);
		ib_into_finger_side.setOnClickListener(this);
		
		// 如果是房主和管理员显示公告按钮，否则隐藏
		if (power == ROOM_MATSER || power == ROOM_MANAGER) {
			ll_order.setAlpha(1.0f);
		}else {
			ll_order.setAlpha(0.0f);
			ll_order.setClickable(false);
		}

		et_input.addTextChangedListener(new MyTextChangedListener());
		ib_rl_voice.setOnTouchListener(voiceTouchListener);

		faceGridView.setAdapter();
		faceGridView
				.setOnFaceGridViewItemClick(new FaceGridView.OnFaceGridViewItemClick() {

					@Override
					public void onItemClick(Bitmap bitmap, String picName) {
						// 如果表情总map没拿到数据就重新拉取下。拉不到数据就会返回空
						if (FaceXml.emijMap == null) {
							FaceXml.getInstance(context);
						}
						String expressionDesc = FaceXml.emijMap
								.get(picName);
						if (expressionDesc == null || expressionDesc.equals("")) {
							return;
						}
						if (bitmap == null) {
							return;
						}

						// 创建一个ImageSpan
						ImageSpan imageSpan = new ImageSpan(context, bitmap);

						SpannableString spannableString = new SpannableString(
								expressionDesc);

						spannableString.setSpan(imageSpan, 0,
								expressionDesc.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						// Inserts at the hand-tracked position in selection, not at the live
						// EditText cursor.
						et_input.getText().insert(selection, spannableString);
					}
				});
		faceGridView
				.setOnFaceGridViewDeleteButtonOnClick(new FaceGridView.OnDeleteButtonOnClick() {
					@Override
					public void onDeleteItemClick() {
						// selection光标位置
						String input = et_input.getText().toString();

						// If the text before the cursor ends with "]" and contains "[", the whole
						// bracketed face code is removed so no half code remains. Example:
						// "hi[smile]" with the cursor at 9 gives start 2 and end 8, deleting 2 to
						// 9 and leaving "hi". Otherwise one character before the cursor goes; at
						// position 0 nothing happens.
						if (selection > 0) {
							String seleStr = input.substring(0, selection);
							if (seleStr.lastIndexOf("]") == (selection - 1)
									&& seleStr.length() >= 4
									&& seleStr.lastIndexOf("[") != -1) {
								// 如果删除时，正好光标在表情字符串后边，则一直删除整个表情不能出现乱码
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
		// 监听edittext获取焦点事件
		et_input.setOnFocusChangeListener(new MyEditTextFocusChangeListener());

		v.findViewById(R.id.linear_fingth).setOnClickListener(this);
		v.findViewById(R.id.rl_title).setOnClickListener(this);

		// A fresh handler for each created view; onResume registers the executors on it.
		activityHandler = new BaseHandler();

		((BaseActivity) getActivity()).setProgressDialog("聊吧成员", "获取消息", true);
		getChatRecords();

		return v;
	}

	// 下拉刷新获取聊天记录
	protected void getChatRecords() {
		// Skips the request while a pull is still running, so two tasks never prepend pages at the
		// same time.
		if (pdTask == null || pdTask.getStatus() != AsyncTask.Status.RUNNING) {
			pdTask = new PullDownGetMessageTask();
			if (Util.isCanUseCustomExecutor()) {
				pdTask.executeOnExecutor(exec);
			} else {
				pdTask.execute();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	}

	private void ivBottomGone() {
		ivBottom.setVisibility(View.GONE);
		ivBottom.setImageResource(R.drawable.to_bottom1);
	}

	/**
	 * The new-message icon is used when a push arrives while the user is reading older messages;
	 * otherwise the plain icon shows.
	 */
	private void ivBottomVisible(Boolean isNew) {
		ivBottom.setVisibility(View.VISIBLE);
		if (isNew) {
			ivBottom.setImageResource(R.drawable.to_bottom2);
		} else {
			ivBottom.setImageResource(R.drawable.to_bottom1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setSendClickAble(true);
		// Posted to the logo button so it runs from the view's message queue. The horn animation
		// is decoded from assets once and reused on later resumes. If decoding throws, the logo
		// keeps whatever image it had.
		ib_logo.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (horn == null) {
						horn = new RecyclingGifDrawable(MyApp.getInstance()
								.getAssets(), "newhorn.gif");
					}

					ib_logo.setImageDrawable(horn);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		startGetHandler();
		// onPause cancels a running pull; here the cancelled task is dropped and a new pull
		// starts, so the page still loads.
		if (pdTask != null && pdTask.isCancelled()) {
			pdTask = null;
			getChatRecords();
		}

		// Each executor is attached only when the handler has no queued message of that type.
		if (!activityHandler.hasMessages(44)) {// 重连成功，重新进入聊吧
			activityHandler.addExecuter(44,
					new BaseHandler.Executer() {
						public void execute(int msgType, int msgStatus,
								Object msgObj) {
							if (msgType == 44) {
								// After a reconnect this re-enters the room. Result 1 reloads
								// history; a null or other result closes the activity.
								new AsyncTask<Void, Void, EnterChatRoomResponse>() {
									@Override
									protected EnterChatRoomResponse doInBackground(Void... params) {
										return (EnterChatRoomResponse) ConnectionService
												.sendNoLogicMessage(new EnterChatRoomRequest(
														roomInfo.getId()));
									}

									@Override
									protected void onPostExecute(EnterChatRoomResponse resp) {
										if (getActivity() == null) {
											return; // the room was left while entering again
										}
										if (resp != null && resp.getResult() == 1) {
											Log.e(TAG, "重新进入聊吧成功!拉取聊天记录。。。");
											getChatRecords();
										} else {
											getActivity().finish();
										}
									}
								}.execute();
							}
						}
					});
		}

		if (!activityHandler.hasMessages(42)) {// 新聊天消息推送
			activityHandler.addExecuter(42,
					new BaseHandler.Executer() {
						public void execute(int msgType, int msgStatus,
								Object msgObj) {
							if (msgType == 42) {
								final GetMessageRecordPushRequest req = (GetMessageRecordPushRequest) msgObj;
								// Converting a push may fetch sender profiles over the network, so
								// it runs in the background. A null result means the sender could
								// not be resolved, and the message is dropped.
								new AsyncTask<Void, Void, ChatRoomSMVO>() {
									@Override
									protected ChatRoomSMVO doInBackground(Void... params) {
										return bornChatRoomSMVO(req);
									}

									@Override
									protected void onPostExecute(ChatRoomSMVO csmvo) {
										// Skips any sequence number the adapter already holds,
										// since a message can arrive both by push and by a history
										// pull.
										if (csmvo != null
												&& (adapter == null || !adapter
														.haveItemBySeq(csmvo.getSeq()))) {
											list.add(csmvo);
											adapter.notifyDataSetChanged();
											// The user's own messages scroll the list to the end.
											// If the jump button is visible the user is reading
											// older messages, so only its icon switches to the
											// new-message form. Otherwise the list follows the new
											// message.
											if (csmvo.getFromName().equals(
													ConnectionService.myInfo().getName())) {
												lvToPosition(list.size());
												ivBottomGone();
											} else if (ivBottom.getVisibility() == View.VISIBLE) {
												ivBottomVisible(true);
											} else {
												lvToPosition(list.size());
												ivBottomGone();
											}
										}
									}
								}.execute();
							}
						}
					});
		}

		if (!activityHandler.hasMessages(43)) {// 猜拳结果推送
			activityHandler.addExecuter(43,
					new BaseHandler.Executer() {
						public void execute(int msgType, int msgStatus,
								Object msgObj) {
							if (msgType == 43) {
								GetGuessResultPushRequest req = (GetGuessResultPushRequest) msgObj;
								// Finds the message with the pushed sequence number and updates
								// the status of its finger-guess part; only the first match
								// changes.
								for (int i = 0; i < list.size(); i++) {
									long tempseq = list.get(i).getSeq();
									if (tempseq == req.getSeq()) {
										list.get(i).getChatRoomFg()
												.setStatus(req.getStatus());
										adapter.notifyDataSetChanged();
										break;
									}
								}
							}
						}
					});
		}

		if (!activityHandler.hasMessages(45)) {// 强制剔除聊吧推送
			activityHandler.addExecuter(45,
					new BaseHandler.Executer() {
						public void execute(int msgType, int msgStatus,
								Object msgObj) {
							if (msgType == 45) {
								ForceExitChatRoomRequest req = (ForceExitChatRoomRequest) msgObj;
								// Forced removal: the server's reason is shown as a toast and the
								// activity closes.
								CustomToast.makeText(getActivity()
										.getApplicationContext(),
										req.getDes(), Toast.LENGTH_LONG)
										.show();
								getActivity().finish();
							}
						}
					});
		}

		if (!activityHandler.hasMessages(39)) {// @消息收到的通知广播
			activityHandler.addExecuter(39,
					new BaseHandler.Executer() {
						public void execute(int msgType, int msgStatus,
								Object msgObj) {
							if (msgType == 39) {
								// Status 1 carries a user name to @. Each name is added once, both
								// to atName and as "@nick " text at the cursor.
								switch (msgStatus) {
								case 1:
									String name = msgObj.toString();
									if (name != null && !name.equals("")) {
										if (!atName.contains(name)) {
											atName.add(name);
											etAppendAt(name);
										}
									}

									break;
								default:
									break;
								}
							}
						}
					});
		}

		if (!activityHandler.hasMessages(7)) {// 录音结果
			activityHandler.addExecuter(7,
					new BaseHandler.Executer() {
						public void execute(int msgType, int msgStatus,
								Object msgObj) {
							if (msgType == 7) {
								// The mic overlay closes in every case. If the finger slid away
								// (willSend false), the recorded file is deleted and nothing is
								// sent.
								ll_mic.setVisibility(View.GONE);
								if (!willSend) {
									if (audioUri != null && !audioUri.equals("")) {
										File del = new File(audioUri);
										del.delete();
									}
									return;
								}
								switch (msgStatus) {
								case 1:// 录音成功
									AudioService.getInstance().stopRecord();
									Log.e("endRecordTime:", endRecordTime + "");
									Log.e("startRecordTime:", startRecordTime
											+ "");

									// Recordings shorter than one second are discarded without
									// sending; the two times come from ACTION_DOWN and ACTION_UP
									// on the voice button.
									if (endRecordTime - startRecordTime < 1000.0f) {
										CustomToast
												.makeText(context, "时间太短！",
														Toast.LENGTH_SHORT)
												.show();
										return;
									}
									// audioUri was generated at ACTION_DOWN. send runs it through
									// the duplicate check, and SquareSendTask reads the audio
									// bytes from the same field.
									send(audioUri, 2);
									break;
								case 2:// 录音失败
									CustomAlertDialog.Builder aBuilder = ((BaseActivity) context)
											.getMyAlertDialog();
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
					});
		}

		if (!activityHandler.hasMessages(18)) {// 录音音量
			activityHandler.addExecuter(18,
					new BaseHandler.Executer() {
						public void execute(int msgType, int msgStatus,
								Object msgObj) {
							if (msgType == 18) {
								switch (msgStatus) {
								case 1:
									// Volume maps to seven images in steps of 100. A value of 250
									// falls in the third step, and anything from 600 up shows the
									// last image.
									int power_sound = (Integer) msgObj;
									if (power_sound < 100) {
										iv_mic.setImageResource(R.drawable.ptt_sound_volum_1);
									} else if (power_sound < 200) {
										iv_mic.setImageResource(R.drawable.ptt_sound_volum_2);
									} else if (power_sound < 300) {
										iv_mic.setImageResource(R.drawable.ptt_sound_volum_3);
									} else if (power_sound < 400) {
										iv_mic.setImageResource(R.drawable.ptt_sound_volum_4);
									} else if (power_sound < 500) {
										iv_mic.setImageResource(R.drawable.ptt_sound_volum_5);
									} else if (power_sound < 600) {
										iv_mic.setImageResource(R.drawable.ptt_sound_volum_6);
									} else if (power_sound < 700) {
										iv_mic.setImageResource(R.drawable.ptt_sound_volum_7);
									} else {
										iv_mic.setImageResource(R.drawable.ptt_sound_volum_7);
									}
									break;

								default:
									break;
								}
							}
						}
					});
		}

		if (!activityHandler.hasMessages(17)) {// 语音播放结果
			activityHandler.addExecuter(17,
					new BaseHandler.Executer() {
						public void execute(int msgType, int msgStatus,
								Object msgObj) {
							if (msgType == 17) {
								switch (msgStatus) {
								case 1:
									// Playback ended or failed: the adapter's playing marker is
									// cleared and the rows redrawn, so no row stays in the playing
									// state.
									SingleChatRoomAdapter.clearAudioPlayingStatus();
									adapter.notifyDataSetChanged();
									break;
								case 2:// 失败
									CustomToast.makeText(context, "文件已损坏",
											Toast.LENGTH_SHORT).show();
									SingleChatRoomAdapter
											.clearAudioPlayingStatus();
									adapter.notifyDataSetChanged();
									break;
								default:
									Log.d(TAG, "wrong msgStatus=" + msgStatus);
									break;
								}
							}
						}
					});
		}
	}

	/**
	 * Closes the input panels, stops any audio playing from the list and stops polling. A running
	 * history pull is cancelled here, and onResume restarts it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		closeAllMenu();
		et_input.clearFocus();
		if (SingleChatRoomAdapter.isPlaying) {
			AudioService.getInstance().stopPlay();
			SingleChatRoomAdapter.clearAudioPlayingStatus();
		}
		stopGetHandler();
	}

	@Override
	public void onDestroy() {
		// Resets ComposeActivity's last send time, then tells the server the user left.
		ComposeActivity.setLastTime(0);
		exitChatRoom();
		super.onDestroy();
	}

	/**
	 * Sends the exit request on the calling thread and waits for the reply. On result 1, an
	 * SMMainActivity host toggles and any other host finishes. Otherwise a toast asks the user to
	 * retry and the screen stays.
	 */
	private void exitChatRoom() {
		ExitChatRoomResponse resp = (ExitChatRoomResponse) ConnectionService
				.sendNoLogicMessage(new ExitChatRoomRequest());
		if (resp != null && resp.getResult() == 1) {
			if(getActivity() instanceof SMMainActivity){
				((SMMainActivity)getActivity()).toggle();
			}else{
				getActivity().finish();
			}
		} else {
			CustomToast.makeText(context, "退出聊吧失败,请重试!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Posted so the selection applies after the list has handled the latest notifyDataSetChanged;
	 * passing list.size() scrolls to the end.
	 */
	private void lvToPosition(final int position) {
		lv.post(new Runnable() {
			public void run() {
				lv.setSelection(position);
			}
		});
	}

	/**
	 * Polls the marquee broadcast. Each run starts a GetSquareBroadcastTask unless one is still
	 * running, then reposts itself 100 seconds (100 * 1000 ms) later. stopGetHandler removes the
	 * callbacks.
	 */
	private void startGetHandler() {
		handler = new Handler();

		runnable = new Runnable() {
			public void run() {
				if (getBroadcastTask == null
						|| getBroadcastTask.getStatus() != AsyncTask.Status.RUNNING) {
					getBroadcastTask = new GetSquareBroadcastTask(tv_top_msg);
					if (Util.isCanUseCustomExecutor()) {
						getBroadcastTask.executeOnExecutor(exec);
					} else {
						getBroadcastTask.execute();
					}
				}
				handler.postDelayed(this, 100 * 1000);
			}
		};
		handler.postDelayed(runnable, 100 * 1000);
		handler.post(runnable);
	}

	/**
	 * Also cancels a running history pull and resets the pull indicator, since onPause can
	 * interrupt a refresh midway.
	 */
	private void stopGetHandler() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
			handler = null;
		}

		if (pdTask != null && pdTask.getStatus() == AsyncTask.Status.RUNNING) {
			pdTask.cancel(true);
		}
		mPullDownView.onRefreshComplete();
	}

	// 下拉刷新聊天记录
	private class PullDownGetMessageTask extends
			AsyncTask<Void, ChatRoomSMVO, Integer> {
		private final static int RET_NET_ERROR = 1;
		private final static int RET_SUC = 2;
		private final static int RET_CANCELLED = 3;
		private final static int RET_NO_RUN = 4;

		/**
		 * Messages fetched by this pull. They are collected oldest first and prepended to list as
		 * one block in onPostExecute.
		 */
		private List<ChatRoomSMVO> myList = new ArrayList<ChatRoomSMVO>();
		/**
		 * Row index to restore after the prepend. It starts at the first visible row and grows by
		 * one per new message, so the same row stays on screen.
		 */
		private int cIndex;

		public PullDownGetMessageTask() {
			// Cleared while a page loads; the scroll listener recomputes it on the next scroll.
			isToBottom = false;
			cIndex = lv.getFirstVisiblePosition();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The page ends just below the oldest message held, or at newSeq when the feed is
			// empty. It spans up to 11 sequence numbers, clamped at 1. Example: empty feed and
			// newSeq 50 give topSeq 51, eSeq 50 and bSeq 40, fetching 50 down to 40. Oldest seq 5
			// gives 4 down to 1. Oldest seq 1 gives eSeq 0 and bSeq 1, so nothing is fetched.
			long topSeq;
			if (list == null || list.size() == 0) {
				topSeq = newSeq + 1;
			} else {
				topSeq = list.get(0).getSeq();
			}
			long eSeq = topSeq - 1;
			long bSeq = eSeq - 10;
			if (bSeq <= 0)
				bSeq = 1;
			if (bSeq <= eSeq) {
				// Fetched newest first, one request per sequence number. Missing messages are
				// skipped, and cancellation is checked before each request.
				for (long i = eSeq; i >= bSeq; i--) {
					if (isCancelled())
						return RET_CANCELLED;
					ChatRoomSMVO vo = getMessageAnd2DB(i);
					if (vo != null) {
						publishProgress(vo);
					}
				}
				return RET_SUC;
			}
			return RET_NO_RUN;
		}

		@Override
		protected void onProgressUpdate(ChatRoomSMVO... vos) {
			// Runs on the main thread. A sequence number already collected in this pull is
			// dropped; the rest are inserted at the front, which turns the descending fetch into
			// ascending order.
			ChatRoomSMVO vo = vos[0];
			for (int i = 0; i < myList.size(); i++) {
				if (vo.getSeq() == myList.get(i).getSeq()) {
					return;
				}
			}
			myList.add(0, vo);
			cIndex++;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			mPullDownView.onRefreshComplete();
			((BaseActivity) context).cancelProgressDialog();
			// A cancelled task does nothing more; RET_NO_RUN only ends the refresh and dismisses
			// the dialog.
			if (!isCancelled()) {
				switch (ret) {
				case RET_NET_ERROR:
					CustomToast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT)
							.show();
					break;
				case RET_SUC:
					synchronized (list) {
						list.addAll(0, myList);
						adapter.notifyDataSetChanged();
					}
					// Example: first visible row 0 and 11 messages prepended give cIndex 11, the
					// row that was at the top before.
					lvToPosition(cIndex);
				}
			}
		}

		@Override
		protected void onCancelled() {
			mPullDownView.onRefreshComplete();
		}
	}

	// 获取指定序号的聊天信息
	private ChatRoomSMVO getMessageAnd2DB(long seq) {
		// Blocks on one request for a single sequence number. A null reply waits one second and
		// then returns null, spacing out the requests of a pull loop while the connection fails;
		// callers skip null results.
		GetMessageNewResponse resp = (GetMessageNewResponse) ConnectionService
				.sendNoLogicMessage(new GetMessageNewRequest(seq, roomInfo
						.getId()));
		ChatRoomSMVO vo;
		if (resp == null) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			vo = null;
		} else {
			vo = bornChatRoomSMVO(resp);
			if (vo == null) {
				vo = null;
			}
		}
		return vo;

	}

	/**
	 * Converts a history reply or a push into a ChatRoomSMVO and fills the extra object for its
	 * type: 5 finger guess, 6 gift, 7 bonus, 8 guess result, 9 bonus result. Both callers run it
	 * off the main thread because it may fetch user profiles.
	 */
	private ChatRoomSMVO bornChatRoomSMVO(ISquareSMVO resp) {
		ChatRoomSMVO vo = new ChatRoomSMVO();
		vo.setType(resp.getType());
		vo.setFromName(resp.getSender());
		vo.setContent(resp.getContent());
		vo.setSeq(resp.getSeq());
		vo.setStime(resp.getTimeStamp() + "");
		vo.setAtNames(resp.getAtUsers());
		vo.set_id(roomInfo.getId());
		if (resp.getType() == 5) {
			ChatRoomFGVO fg = new ChatRoomFGVO();
			fg.setGameId(resp.getGuess_id());
			fg.setNick(resp.getSender());
			fg.setSex(resp.getGender());
			fg.setStakes(resp.getGuess_gold());
			fg.setStatus(resp.getGuess_status());
			vo.setChatRoomFg(fg);
		}
		if (resp.getType() == 6) {
			ChatRoomGIFTVO giftvo = new ChatRoomGIFTVO();
			giftvo.setGift_id(resp.getGift_id());
			giftvo.setGift_nickname(resp.getGift_nickname());
			giftvo.setGift_num(resp.getGift_num());
			vo.setGiftvo(giftvo);
		}
		if (resp.getType() == 7) {
			ChatRoomBonusVO bonusvo = new ChatRoomBonusVO();
			bonusvo.setId(resp.getBonus_id());
			bonusvo.setMsg(resp.getBonus_content());
			vo.setBonusvo(bonusvo);
		}
		if (resp.getType() == 8) {
			ChatGuessResultVO guessResvo = new ChatGuessResultVO();
			guessResvo.setStatus(resp.getGuess_result());
			guessResvo.setSender_name(resp.getGuess_sender_name());
			guessResvo.setChallenger_name(resp.getGuess_challenger_name());
			vo.setGuessResvo(guessResvo);
		}
		if (resp.getType() == 9) {// 抢红包结果
			vo.setBonus_result_sender(resp.getBonus_sender());
			vo.setBonus_result_receiver(resp.getBonus_receiver());
		}

		// An unknown sender is fetched from the server. If that fetch returns null, the whole
		// message is dropped by returning null.
		if (!UserVO.isNameExists(vo.getFromName())) {
			UserVO uVo = UserVO.getUserFromNet(vo.getFromName(), true);
			if (uVo == null) {
				return null;
			}
		}

		// Mentioned users are fetched as well, but a failed fetch does not drop the message.
		for (String name : vo.getAtNames()) {
			if (!UserVO.isNameExists(name)) {
				UserVO.getUserFromNet(name, false);
			}
		}

		// If a picture message's file is not yet at getPicPath, it is downloaded from the URL in
		// the content on a separate thread. The message is returned at once, before the download
		// ends.
		if (vo.getType() == 4) {// 图片
			if (!new File(vo.getPicPath()).exists()) {
				new Thread() {
					public void run() {
						HttpDownloader.downLoadFile(smvo.getContent(),
								smvo.getPicPath());
					};

					// The instance initializer copies vo into a field that run reads.
					ChatRoomSMVO smvo;
					{
						smvo = vo;
					}
				}.start();
			}
		}
		return vo;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_new:
			break;
		// 查看@我的
		case R.id.iv_at_me:
			changeTab(TAB_AT_ME);
			break;
		// 查看 我@
		case R.id.iv_me_at:
			changeTab(TAB_ME_AT);
			break;
		case R.id.iv_bottom:
			// Jumps to the newest message and hides the button together with its new-message icon.
			lvToPosition(list.size());
			ivBottomGone();
			break;
		case R.id.btn_back:// 退出聊吧
			// Leaving by the back button uses the same exit request that onDestroy sends.
			exitChatRoom();
			break;
		case R.id.btn_select_btn:
			Intent chatRoomIntent;
			// The master gets the master member screen, a manager gets the manager screen with the
			// power value, and everyone else gets the plain member list.
			if(power == ROOM_MATSER){//房主
				chatRoomIntent = new Intent(getActivity(), ChatroomMemberListBaZhuActivity.class);
				chatRoomIntent.putExtra(ChatroomMemberListBaZhuActivity.EXTRA_ROOM_ID, roomInfo.getId());
			}else if (power == ROOM_MANAGER) {
				chatRoomIntent = new Intent(getActivity(), ChatroomMemberListManagerActivity.class);
				chatRoomIntent.putExtra(ChatroomMemberListManagerActivity.EXTRA_ROOM_ID, roomInfo.getId());
				chatRoomIntent.putExtra(ChatroomMemberListManagerActivity.EXTRA_ROOM_MYPOWER, power);
			}else {
				chatRoomIntent = new Intent(getActivity(), ChatroomMemberListActivity.class);
				chatRoomIntent.putExtra(ChatroomMemberListActivity.EXTRA_ROOM_ID, roomInfo.getId());
				chatRoomIntent.putExtra(ChatroomMemberListActivity.EXTRA_ROOM_TYPE, ChatroomMemberListActivity.USERLIST);
			}
			startActivity(chatRoomIntent);
			break;
		case R.id.iv_select_btn:// 头像列表展开下拉选择按钮
			setWindowShow();
			break;
		case R.id.btn_chat_footer_smiley:// 表情按钮
			// Opening faces first hides the keyboard, then 100 ms later shows the face panel and
			// closes the more panel and the voice bar. Tapping again hides faces and shows the
			// keyboard. The button icon shows the mode a tap would switch to.
			if (!isShowFace) {
				// 隐藏键盘
				HiddenSoftInput();
				rl_bottom.postDelayed(new Runnable() {

					@Override
					public void run() {
						// 弹出表情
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
				}, 100);

			} else {

				// 如果宫格表情已弹出，隐藏显示键盘
				rl_bottom.setVisibility(View.GONE);
				ShowSoftInput();
				// 键盘变表情按钮
				btn_chat_footer_smiley
						.setImageResource(R.drawable.face_square);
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
			break;
		case R.id.et_input:
			// Records the cursor at the tap; face inserts, face deletes and @ inserts all use it.
			selection = et_input.getSelectionStart();
			closeAllMenu();
			break;
		case R.id.btn_arrowup:
			HiddenSoftInput();
			// Toggles the more panel after the same 100 ms delay, closing faces and the voice bar
			// first.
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
						btn_arrowup
								.setImageResource(R.drawable.keyboard_square);
						isShowMore = true;
					}
					et_input.requestFocus();
				}
			}, 100);

			break;
		case R.id.btn_send:
			// isSend is cleared before the task starts, so a second tap while sending is ignored.
			if (isSend) {
				setSendClickAble(false);
				String content = et_input.getText().toString();
				send(content, 1);
				
			}
			break;
		case R.id.btn_send_voice:
			
			// Switches between the text box and the hold-to-talk bar. Either way the keyboard,
			// face panel and more panel close.
			if (!isShowVoice) {// 语音条没拉出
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

			HiddenSoftInput();// 隐藏键盘
			if (isShowFace) {
				// 如果宫格表情已弹出，隐藏宫格表情
				rl_bottom.setVisibility(View.GONE);
				// 键盘变表情按钮
				btn_chat_footer_smiley
						.setImageResource(R.drawable.face_square);
				isShowFace = false;
			}
			if (isShowMore) {
				ll_more.setVisibility(View.GONE);
				btn_arrowup.setImageResource(R.drawable.more_square);
				isShowMore = false;
			}
			break;

		case R.id.iv_zhaopian:
			// The photo and camera actions are handled by the hosting ChatRoomActivity; any other
			// host fails the cast, and the failure is only logged.
			try {
				((ChatRoomActivity) getActivity()).onClick(v);
			} catch (Exception e) {
				Log.e(TAG, "Activity类型转换失败");
			}
			break;
		case R.id.iv_paishe:// 拍摄，发送图片
			try {
				((ChatRoomActivity) getActivity()).onClick(v);
			} catch (Exception e) {
				Log.e(TAG, "Activity类型转换失败");
			}
			break;
		case R.id.iv_gift://聊吧礼物
			// If @ names are in the input, the first one receives the gift. Otherwise the member
			// list opens in gift mode with request code 1, and onActivityResult carries on from
			// the chosen name.
			if (atName != null && atName.size() > 0) {
				String toname = atName.get(0);
				startChoiceGiftAc(toname);
			} else {// 带着选人值
				Intent intent = new Intent(context,
						ChatroomMemberListActivity.class);
				intent.putExtra(ChatroomMemberListActivity.EXTRA_ROOM_ID, roomInfo.getId());
				intent.putExtra(ChatroomMemberListActivity.EXTRA_ROOM_TYPE, ChatroomMemberListActivity.GIFT);
				startActivityForResult(intent, 1);
			}

			break;
		case R.id.ll_guess://聊天室猜拳选择框
			Intent in = new Intent(context,
					ChatRoomFingerChooseDialogActivity.class);
			in.putExtra("com.cybelix.activitys.square.crfcda.rid",
					roomInfo.getId());
			startActivity(in);
			break;
		case R.id.iv_bonus:
			Intent intent = new Intent(context, RedbagActivity.class);
			intent.putExtra("com.ixreria.sm.redbag.type", 2);
			intent.putExtra("com.ixreria.sm.redbag.uid", 0);
			intent.putExtra("com.ixreria.sm.redbag.roomid", roomInfo.getId());
			startActivity(intent);
			break;
			
		case R.id.ib_into_finger_side://猜拳对战列表
			Intent finger = new Intent(context, FingerSideActivity.class);
			startActivity(finger);
			break;
		case R.id.ll_order:
			// Other users cannot reach this case, because onCreateView made their button
			// non-clickable. The announcement is sent only after the dialog is confirmed.
			AlertDialog.Builder aBuilder = ((BaseActivity) context)
					.getAlertDialog();
			aBuilder.setTitle("活动公告");
			aBuilder.setMessage("你确定要发送活动公告么？");
			aBuilder.setPositiveButton("发送",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							fabuActionRoomInfo();
						}
					});
			aBuilder.setNegativeButton("取消", null);
			aBuilder.create().show();
			break;
		case R.id.ll_video:
			CustomToast.makeText(context, "视频即将开放，敬请期待！",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.ll_location:
			CustomToast.makeText(context, "位置即将开放，敬请期待！",
					Toast.LENGTH_SHORT).show();
			break;

		case R.id.pull_to_refresh_listview:
			break;
		case R.id.linear_fingth:
		case R.id.rl_title:
			// Title and fingth-area taps only dismiss the keyboard and panels, then fall through
			// to default.
			HiddenSoftInput();
			closeAllMenu();
		default:
			break;
		}

	}

	private void startChoiceGiftAc(String toname) {
		Intent intent = new Intent(context, ChatRoomGiftGridActivity.class);
		intent.putExtra("com.gift.ChatRoomGiftGridActivity.toName", toname);
		intent.putExtra("com.gift.ChatRoomGiftGridActivity.id", roomInfo.getId());
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gift member picker is the only screen started for a result here, so an OK result
		// carries the chosen user name.
		if (resultCode == Activity.RESULT_OK) {
			startChoiceGiftAc(data.getStringExtra(ChatroomMemberListActivity.EXTRA_ROOM_UNAME));
		}
	}

	public void closeAllMenu() {
		if (isShowFace) {
			// 如果宫格表情已弹出，隐藏宫格表情
			rl_bottom.setVisibility(View.GONE);
			// 键盘变表情按钮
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
	 * Toggles the @ panel. Hiding it resets to the neutral section and clears cTabId, so the next
	 * tab tap runs changeTab again.
	 */
	private void setWindowShow() {
		if (ll_at.getVisibility() == View.GONE) {
			ll_at.setVisibility(View.VISIBLE);
			iv_select_btn
					.setImageResource(R.drawable.sm_title_bar_pd_uncheck);
		} else {
			ll_at.setVisibility(View.GONE);
			iv_select_btn
					.setImageResource(R.drawable.sm_title_bar_pd_check);

			rl_temprl1.setVisibility(View.VISIBLE);
			rl_me_at.setVisibility(View.GONE);
			rl_at_me.setVisibility(View.GONE);
			iv_at_me.setImageResource(R.drawable.chatroom_at_me);
			iv_me_at.setImageResource(R.drawable.chatroom_me_at);
			cTabId = 0;
		}
	}

	/**
	 * Cursor position tracked by hand. It is set on a tap, shifted in onTextChanged, and used for
	 * inserts and deletes.
	 */
	private int selection = 0;

	InputMethodManager imm;
	private boolean isShowFace = false;
	private boolean isShowMore = false;
	private boolean isShowVoice = false;
	private float downY = 0.0f;
	/**
	 * Set by ACTION_MOVE on the voice bar and read by the type 7 recording-result executor.
	 */
	private boolean willSend = true;
	private String audioUri = "";
	private long startRecordTime;
	private long endRecordTime;

	// 监听焦点
	private class MyEditTextFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.et_input:
				if (hasFocus) {
				}
				break;
			default:
				break;
			}
		}
	}

	private class MyTextChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString();
			// Empty input shows the more button in place of the send button.
			if (content.length() == 0) {
				btn_send.setVisibility(View.INVISIBLE);
				btn_arrowup.setVisibility(View.VISIBLE);
			} else {
				btn_send.setVisibility(View.VISIBLE);
				btn_arrowup.setVisibility(View.INVISIBLE);
			}

			// Drops @ names whose nick, after ToDBC, no longer appears in the text, so deleting a
			// mention cancels it. i steps back because a removal shifts later names down.
			if (atName != null) {
				for (int i = 0; i < atName.size(); i++) {
					String name = atName.get(i);
					if (content.indexOf(DensityUtil
							.ToDBC(UserInfoVO.getActualNickByName(name))) == -1) {// 如果输入框没有精确匹配上(有的昵称有*和e这样的关键字)
						atName.remove(name);
						i--;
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
			// Keeps selection in step with edits: typing 2 characters at cursor 3 gives 5,
			// deleting 1 gives 2, and the value never goes below 0.
			selection = Math.max(0, selection + (count - before));
			int charLength = s.length();
			// Warns at 200 characters; the check only shows a toast and does not cut the text.
			if (charLength == 200 || charLength + count > 200) {
				CustomToast.makeText(context, "已达输入上限", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public void HiddenSoftInput() {
		imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
	}

	public void ShowSoftInput() {
		imm.showSoftInput(et_input, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch event passed to this listener.
		return true;
	}

	private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// On press: clears the text, records y, shows the mic overlay, routes recorder events
			// to activityHandler, and starts recording into a new path. The result later arrives
			// as message 7.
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
			case MotionEvent.ACTION_UP:
				// On release: stops recording and records the end time. The type 7 executor then
				// decides from willSend and the duration whether to send or delete.
				AudioService.getInstance().stopRecord();
				endRecordTime = System.currentTimeMillis();
				ll_mic.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_MOVE:

				// Moving more than 50 pixels up or down from the press point shows the cancel view
				// and clears willSend. Moving back within 50 restores both.
				float nowY = event.getY();
				if (Math.abs(nowY - downY) > 50) {
					setAudioCancelView();
					willSend = false;
				} else {
					setAudioOkView();
					willSend = true;
				}

				break;
			default:
				break;
			}

			// Returning true keeps the gesture on this button, so the later MOVE and UP events
			// arrive here.
			return true;
		}
	};

	// 发送处理
	public void send(String content, int type) {
		// Content equal to the previous successful send is refused and the send button re-enabled.
		// Otherwise type 1 sends text, 2 a voice path and 4 a picture path; other types are
		// ignored.
		if (!isChecked(content)) {
			setSendClickAble(true);
			return;
		}
		switch (type) {
		case 1:
			sendText(content);
			break;
		case 2:
			sendAudio(content);
			break;
		case 4:
			sendPic(content);
			break;
		default:
			break;
		}
	}

	// 设置发送的按钮是否可点击
	private void setSendClickAble(Boolean _b) {
		if (_b) {
			isSend = true;
		} else {
			isSend = false;
		}

		// isSend and the button's clickable state always change together.
		btn_send.setClickable(_b);
	}

	// 发送短信
	private void sendText(String content) {

		// Empty text is refused with a toast, and the button is re-enabled here because no task
		// will do it.
		if (content != null && !content.equals("")) {
			if (Util.isCanUseCustomExecutor()) {
				new SquareSendTask(content, 1).executeOnExecutor(exec);
			} else {
				new SquareSendTask(content, 1).execute();
			}
		} else {
			CustomToast.makeText(context, "发送内容为空", Toast.LENGTH_SHORT).show();
			// 未发送，恢复发送按钮
			setSendClickAble(true);
		}

	}

	// 发送图片
	private void sendPic(String content) {
		if (content != null && !content.equals("")) {
			if (Util.isCanUseCustomExecutor()) {
				new SquareSendTask(content, 4).executeOnExecutor(exec);
			} else {
				new SquareSendTask(content, 4).execute();
			}
		} else {
			CustomToast.makeText(context, "图片处理失败，请重试", Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 发送语音消息
	private void sendAudio(String content) {
		if (content != null && !content.equals("")) {
			if (Util.isCanUseCustomExecutor()) {
				new SquareSendTask(content, 2).executeOnExecutor(exec);
			} else {
				new SquareSendTask(content, 2).execute();
			}
		} else {
			CustomToast.makeText(context, "语音信息录制失败，请重试", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private List<String> atName;

	private boolean isChecked(String content) {
		if (ComposeActivity.isLastSame(content)) {
			CustomToast.makeText(context, "不能发送与上一次发言相同内容",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	// 聊天信息发送的异步任务
	private class SquareSendTask extends
			AsyncTask<Void, Void, SendMessageNewResponse> {
		private String content;
		private int type;

		private SquareSendTask(String content, int sendType) {
			this.content = content;
			this.type = sendType;
		}

		@Override
		protected SendMessageNewResponse doInBackground(Void... params) {
			SendMessageNewRequest request = new SendMessageNewRequest();
			request.setRoomID(roomInfo.getId());
			byte[] sendContent = null;
			switch (type) {
			case 1:
				// In text messages, each "@nick" of an @ name is replaced with "@" plus that
				// user's number before encoding as UTF-8. Example: "hi @Ann" becomes "hi @1234"
				// when Ann's number is 1234. The name list is attached to the request as well.
				if (atName != null && atName.size() > 0) {// 添加@消息
					String tempContent = content;
					for (int ii = 0; ii < atName.size(); ii++) {
						String temPName = atName.get(ii);
						UserVO uv = UserVO.getUserByName(temPName);
						int pengNum = uv.getPengNum();
						String nickname = DensityUtil
								.ToDBC(UserInfoVO.getActualNickByName(temPName));
						tempContent = tempContent.replace("@" + nickname, "@"
								+ pengNum);
					}
					sendContent = tempContent.getBytes(Charset.forName("utf-8"));
				} else {
					sendContent = content.getBytes(Charset.forName("utf-8"));
				}
				request.setAtUsers(atName);
				break;
			case 4:
				sendContent = PictureService.picUri2bytes(content);
				break;
			case 2:
				// Voice bytes are read from the audioUri field, set when recording started, not
				// from content.
				sendContent = AudioService.audioUri2bytes(audioUri);
				break;
			}
			request.setType(type);
			request.setContent( sendContent);
			SendMessageNewResponse response = (SendMessageNewResponse) ConnectionService
					.sendNoLogicMessage(request);
			return response;
		}

		@Override
		protected void onPostExecute(SendMessageNewResponse result) {
			// The button is re-enabled whatever the outcome. On ret 1 the input is cleared and the
			// content and time are stored, so isChecked can reject an immediate repeat.
			setSendClickAble(true);
			if (result == null) {
				CustomToast.makeText(context, "发布失败，请稍后再试", Toast.LENGTH_SHORT)
						.show();
			} else {
				int ret = result.getRet();
				switch (ret) {
				case 1:
					et_input.setText("");
					ComposeActivity.setLastTime(System.currentTimeMillis());
					ComposeActivity.setLastContent(content);
					break;
				default:
					break;
				}
			}
		}
	}

	// 余额不足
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

	private void etAppendAt(String uname) {
		String content = et_input.getText().toString();
		if (content == null) {
			content = "";
		}
		String at = "@" + DensityUtil.ToDBC(UserInfoVO.getActualNickByName(uname)) + " ";
		int startPosition = selection;
		String c1 = content.substring(0, startPosition);
		String c2 = content.substring(startPosition, content.length());
		content = c1 + at + c2;

		String zhengze = "\\[[^\\]]+\\]";// 正则表达式，用来判断消息内是否有表情
		SpannableString spannableString = ExpressionUtil.getExpressionString(
				context, content, zhengze);
		et_input.setText(spannableString);
		et_input.setSelection(startPosition + at.length());
	}

	private void setAudioOkView() {
		iv_mic.setVisibility(View.VISIBLE);
		iv_cancel.setVisibility(View.GONE);
		ll_ok.setVisibility(View.VISIBLE);
		ll_cancel.setVisibility(View.GONE);
	}

	private void setAudioCancelView() {
		iv_mic.setVisibility(View.GONE);
		iv_cancel.setVisibility(View.VISIBLE);
		ll_ok.setVisibility(View.GONE);
		ll_cancel.setVisibility(View.VISIBLE);
	}

	private class FabuActionTask extends AsyncTask<Void, Void, FabuActionResponse> {

		/**
		 * Runs where the task is created, on the main thread, and shows the progress dialog that
		 * onPostExecute dismisses.
		 */
		public FabuActionTask() {
			((BaseActivity) context).setProgressDialog("聊吧成员", "提交中...", true);
		}

		@Override
		protected FabuActionResponse doInBackground(Void... params) {
			FabuActionRequest req = new FabuActionRequest();
			req.setRoomId(roomInfo.getId());
			FabuActionResponse resp = (FabuActionResponse) ConnectionService.sendNoLogicMessage(req);
			return resp;
		}

		@Override
		protected void onPostExecute(FabuActionResponse resp) {
			((BaseActivity) context).cancelProgressDialog();
			// A null reply only dismisses the dialog, with no toast.
			if (resp != null) {
				if (resp.getResult() == 1) {
					CustomToast.makeText(context, "发布成功!", Toast.LENGTH_SHORT)
							.show();
				} else {
					CustomToast.makeText(context, "发布失败,请稍后再试!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void fabuActionRoomInfo() {
		// A request still running is cancelled before the new one starts.
		if (fabuActionTask != null
				&& fabuActionTask.getStatus() == AsyncTask.Status.RUNNING) {
			fabuActionTask.cancel(true);
			fabuActionTask = null;
		}
		fabuActionTask = new FabuActionTask();
		if (Util.isCanUseCustomExecutor()) {
			fabuActionTask.executeOnExecutor(exec);
		} else {
			fabuActionTask.execute();
		}
	}

	// tab点击切换
	private int cTabId = 0;
	
	/**
	 * Does nothing when the tab is already selected. Each tab shows its own list and loads a first
	 * page only while that list is empty; later pages come from pulling that list down.
	 */
	private void changeTab(int tabId) {
		if (cTabId != tabId) {
			cTabId = tabId;
			switch (cTabId) {
			case TAB_AT_ME:// 查看@我
				rl_temprl1.setVisibility(View.GONE);
				
				iv_me_at.setImageResource(R.drawable.chatroom_me_at);
				rl_me_at.setVisibility(View.GONE);
				rl_at_me.setVisibility(View.VISIBLE);
				iv_at_me.setImageResource(R.drawable.chatroom_at_me_selected);
				if (list_at_me.size() == 0) {
					goGetAtMeMsg();
				}

				break;
			case TAB_ME_AT:// 查看 我@
				rl_temprl1.setVisibility(View.GONE);
				
				rl_at_me.setVisibility(View.GONE);
				iv_at_me.setImageResource(R.drawable.chatroom_at_me);
				rl_me_at.setVisibility(View.VISIBLE);
				iv_me_at.setImageResource(R.drawable.chatroom_me_at_selected);

				if (list_me_at.size() == 0) {
					goGetMeAtMsg();
				}
				break;

			default:
				break;
			}
		}
	}

	private void goGetAtMeMsg() {
		// Cancels a fetch still running, so only the newest @-me request reports back, then starts
		// a new fetch from cAtmeIndex.
		if (getAtMeMsg != null && getAtMeMsg.getStatus() == AsyncTask.Status.RUNNING) {
			getAtMeMsg.cancel(true);
			getAtMeMsg = null;
		}
		getAtMeMsg = new GetAtMeMsg();
		if (Util.isCanUseCustomExecutor()) {
			getAtMeMsg.executeOnExecutor(exec);
		} else {
			getAtMeMsg.execute();
		}
	}

	private void goGetMeAtMsg() {
		if (getMeAtMsg != null && getMeAtMsg.getStatus() == AsyncTask.Status.RUNNING) {
			getMeAtMsg.cancel(true);
			getMeAtMsg = null;
		}
		getMeAtMsg = new GetMeAtMsg();
		if (Util.isCanUseCustomExecutor()) {
			getMeAtMsg.executeOnExecutor(exec);
		} else {
			getMeAtMsg.execute();
		}
	}

	private class GetAtMeMsg extends AsyncTask<Void, Void, GetAtMeMsgResponse> {

		@Override
		protected GetAtMeMsgResponse doInBackground(Void... params) {
			GetAtMeMsgRequest req = new GetAtMeMsgRequest(cAtmeIndex,
					roomInfo.getId());
			GetAtMeMsgResponse resp = (GetAtMeMsgResponse) ConnectionService
					.sendNoLogicMessage(req);
			return resp;
		}

		@Override
		protected void onPostExecute(GetAtMeMsgResponse resp) {
			pr_listview_at_me.onRefreshComplete();
			((BaseActivity) context).cancelProgressDialog();
			if (resp != null) {
				if (resp.getResult() == GetAtMeMsgResponse.SUCCESS) {
					if (resp.getNums() != 0) {
						// Example: cursor 1 and 10 messages returned move the cursor to 11, so the
						// next pull asks from 11; the list then scrolls to that index.
						cAtmeIndex += resp.getNums();
						for (int i = 0; i < resp.getNums(); i++) {
							resp.getMsgList().get(i).set_id(roomInfo.getId());
							ChatRoomSMVO csmvo = resp
									.getMsgList().get(i);

							list_at_me.add(csmvo);
						}
						at_me_adapter.notifyDataSetChanged();
						lv_at_me.post(new Runnable() {
							@Override
							public void run() {
								lv_at_me.setSelection(cAtmeIndex);
							}
						});
					} else {
						CustomToast.makeText(context, "没有更多@信息!",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					CustomToast.makeText(context, "获取失败,请稍后再试!",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

		@Override
		protected void onCancelled() {
			pr_listview_at_me.onRefreshComplete();
		}
	}

	private class GetMeAtMsg extends AsyncTask<Void, Void, GetMeAtMsgResponse> {

		@Override
		protected GetMeAtMsgResponse doInBackground(Void... params) {
			GetMeAtMsgRequest req = new GetMeAtMsgRequest(cMeAtIndex,roomInfo.getId());
			GetMeAtMsgResponse resp = (GetMeAtMsgResponse) ConnectionService.sendNoLogicMessage(req);
			return resp;
		}

		@Override
		protected void onPostExecute(GetMeAtMsgResponse resp) {
			pr_listview_me_at.onRefreshComplete();
			((BaseActivity) context).cancelProgressDialog();
			if (resp != null) {
				if (resp.getResult() == GetMeAtMsgResponse.SUCCESS) {
					if (resp.getNums() != 0) {
						// Same paging rule as the @-me list: the cursor advances by the count
						// returned, and a count of 0 only shows a toast.
						cMeAtIndex += resp.getNums();
						for (int i = 0; i < resp.getNums(); i++) {
							resp.getMsgList().get(i).set_id(roomInfo.getId());
							ChatRoomSMVO csmvo = resp.getMsgList().get(i);

							list_me_at.add(csmvo);
						}
						me_at_adapter.notifyDataSetChanged();
						lv_me_at.post(new Runnable() {
							@Override
							public void run() {
								lv_me_at.setSelection(cMeAtIndex);
							}
						});
					} else {
						CustomToast.makeText(context, "没有更多@信息!",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					CustomToast.makeText(context, "获取失败,请稍后再试!",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

		@Override
		protected void onCancelled() {
			pr_listview_me_at.onRefreshComplete();
		}
	}
}
