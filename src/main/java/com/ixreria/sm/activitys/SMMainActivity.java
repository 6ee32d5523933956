/*
 * Runs the main screen: a sliding side menu (MainMenuFragment) sits behind a content area whose
 * pages are fragments picked by FRAG_ID_* numbers. Bottom tabs, new intents and every onResume all
 * go through switchContent. That method sets container visibility, tab highlighting and the menu's
 * button state, then creates or reuses the page fragment and records it in the static mContent and
 * fragId. onCreate must run first, because it builds mmf, mTencent and activityHandler, which
 * later calls rely on. Activity results are passed to the Tencent SDK and also finish password
 * changes, and QQLogin forwards the login tokens to QQCallbackActivity.
 */
package com.ixreria.sm.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.DateTimeUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.BaseHandler.Executer;
import com.cybelix.activitys.login.LeaderActivity;
import com.cybelix.activitys.login.QQCallbackActivity;
import com.cybelix.activitys.square.SquareFragment;
import com.cybelix.constant.Constant;
import com.cybelix.model.LoginVO;
import com.cybelix.model.square.SMVO;
import com.cybelix.net.messages.SetNickRequest;
import com.cybelix.net.messages.SetNickResponse;
import com.cybelix.net.messages.SetPasswordRequest;
import com.cybelix.net.messages.SetPasswordResponse;
import com.cybelix.net.messages.square.GetSeqRequest;
import com.cybelix.net.messages.square.GetSeqResponse;
import com.cybelix.services.ConnectionService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.user.BusinessSquareFragment;
import com.ixreria.sm.activitys.web.WebViewFragment;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SMMainActivity extends BaseActivity {
	private static final String TAG = "=====SMMainActivity=====";
	/**
	 * The page fragment now on screen. switchContent sets it and checks its type to decide whether
	 * the previous page is removed, and dispatchTouchEvent forwards touches to it.
	 */
	public static Fragment mContent;

	private Context context;
	/**
	 * Side menu fragment, created once in onCreate. switchContent writes its sm_button_statu and
	 * reads and clears its isShowMe, so no switch may happen before onCreate assigns it.
	 */
	private MainMenuFragment mmf;

	public static boolean isAcitvityAlive = false;
	/**
	 * Public and static, so it can be reached from other classes. It is null until the first
	 * onCreate creates it and attaches the executers for message types 15, 27 and 31; postShowMenu
	 * also posts through it.
	 */
	public static BaseHandler activityHandler;

	/**
	 * Intent extra holding a FRAG_ID_* value. processIntent reads it and switchContent writes it
	 * back into the current intent.
	 */
	public static final String EXTRA_FRAG_ID = "com.mainactivity.childIndex";
	public static int screenWidth, screenHeight;

	/** 各子Fragment的ID */
	public static final int FRAG_ID_SQUARE = 0x1;
	/**
	 * Each id is also an index into FRAG_LAYOUT_ID, so adding an id means adding a container at
	 * that same position there.
	 */
	public static final int FRAG_ID_MESSAGE = 0x3;
	public static final int FRAG_ID_FRIEND = 0x4;
	public static final int FRAG_ID_FUNNY = 0x5;
	public static final int FRAG_ID_SETTING = 0x6;
	public static final int FRAG_ID_HEAD = 0x7;
	public static final int FRAG_ID_WANGPU = 0x8;// 网普商城
	public static final int FRAG_ID_SHANGQ = 0x9;// 网普商圈
	public static final int FRAG_ID_SHOW_WALL = 0x0a;// 展示墙
	public static final int FRAG_ID_PHOTO_WALL = 0x0b;
	public static final int FRAG_ID_DT = 0x0c;// 网普动态
	public static final int FRAG_ID_NEWS = 0x0d;// 新闻
	public static final int FRAG_ID_BOARD = 0x0e;// 公告板

	/**
	 * Indexed by the FRAG_ID_* constants, so it must keep 15 entries (0 to 0x0e) in that order.
	 * Index 0 is a -1 placeholder that is never looked up. Several ids share R.id.main_other, so
	 * those fragments take turns in one container.
	 */
	public static final int[] FRAG_LAYOUT_ID = new int[] { -1, R.id.main_other, R.id.main_search, R.id.main_chat, R.id.main_friend,
			R.id.main_funny, R.id.main_setting, R.id.main_other, R.id.main_store, R.id.main_shangquan, R.id.main_other, R.id.main_other,
			R.id.main_dt, R.id.main_news, R.id.main_board };

	/** 底部各标签及其页面的ID */
	private static final int[][] TABS = new int[][] { { R.id.tv_tab_photo_wall, FRAG_ID_PHOTO_WALL }, { R.id.tv_tab_chat, FRAG_ID_MESSAGE },
			{ R.id.tv_tab_friend, FRAG_ID_FRIEND }, { R.id.tv_tab_news, FRAG_ID_NEWS }, { R.id.tv_tab_setting, FRAG_ID_SETTING },
			{ R.id.tv_tab_square, FRAG_ID_SQUARE }, { R.id.tv_tab_store, FRAG_ID_WANGPU }, { R.id.tv_tab_shangq, FRAG_ID_SHANGQ },
			{ R.id.tv_tab_funny, FRAG_ID_FUNNY }, { R.id.tv_tab_board, FRAG_ID_BOARD }, { R.id.tv_tab_show_wall, FRAG_ID_SHOW_WALL } };

	/**
	 * Static, shared by all instances. -1 means no page has been chosen yet.
	 */
	public static int fragId = -1;// -1表示无效Id
	/**
	 * Page fragments kept for reuse. Each is created on its first switch and attached once to its
	 * own container; later switches only show or hide that container.
	 */
	private SearchFragment fragSearch;
	private ChatListFragment fragChat;
	private NearbyPeopleAndStoreFragment fragFMain;
	private FriendWallFragment_bak fragFriend;
	private FunnyFragment fragFunny;
	private SettingFragment fragSetting;
	private StoreFragment fragStore;
	private StoreFragment fragDt;
	private BusinessSquareFragment fragBS;
	private NewsFragment fragNews;
	private BoardFragment fragBoard;

	/**
	 * Created in onCreate with the application context; QQLogin and onActivityResult both use it.
	 */
	private Tencent mTencent;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sm_main);
		// The application context is used for the Tencent instance and the toasts.
		context = SMMainActivity.this.getApplicationContext();
		mTencent = Tencent.createInstance(Constant.TENCENT_CONNECT_APP_ID, context);
		mmf = new MainMenuFragment();
		// Each bottom tab switches to the page id paired with its view id in TABS; the final loop
		// variable lets the click listener keep its own pair.
		for (final int[] tab : TABS) {
			findViewById(tab[0]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchContent(tab[1]);
				}
			});
		}

		// 初始化左侧Menu菜单
		setBehindContentView(R.layout.sm_main_menu_frame);

		// Attached only after setBehindContentView has loaded the menu frame layout into the
		// behind view.
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		t.replace(R.id.main_menu, mmf);
		t.commit();

		// 设置后面的滑动菜单状态
		SlidingMenu sm = getSlidingMenu();
		sm.setSlidingEnabled(true);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// A scroll scale of 0 keeps the menu still while the content slides over it, and the fade
		// degree dims it as it is uncovered.
		sm.setBehindScrollScale(0.0f);
		sm.setOnOpenListener(new OnOpenListener() {
			@Override
			public void onOpen() {
				// The menu fragment receives message 1 each time the sliding menu opens.
				mmf.sendMessage(1);
			}
		});

		// Static, so other classes can read the screen size after the first onCreate.
		screenWidth = getSWidth();
		screenHeight = getSHeight();

		activityHandler = new BaseHandler();
		// Executers are registered per message type. Each one checks the type again before acting.
		activityHandler.addExecuter(15, new Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == 15) {
					switch (msgStatus) {
					// For type 15, only status 1 reloads the chat list (when it is showing) and
					// the menu's unread counts.
					case 1:
						if (mContent instanceof ChatListFragment) {
							((ChatListFragment) mContent).loadChatList();
						}
						mmf.sendMessage(MainMenuFragment.WHAT_LOAD_UNREAD);
						break;
					}
				}
			}
		});

		// For type 27, every status refreshes the menu's unread counts; msgStatus is not checked.
		activityHandler.addExecuter(27, new Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == 27) {
					mmf.sendMessage(MainMenuFragment.WHAT_LOAD_UNREAD);
				}
			}
		});

		activityHandler.addExecuter(31, new Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == 31) {
					switch (msgStatus) {
					case 1:
						// The square badge is set only while some other page is showing.
						if (fragId != SMMainActivity.FRAG_ID_SQUARE) {
							setSquareUnRead(true);
						}
					}
				}
			}
		});

		// This file, "com.pengim.userInfo", is separate from ConnectionService.getPreferences(),
		// which the rest of this class reads and writes.
		SharedPreferences spPref = getSharedPreferences("com.pengim.userInfo", Context.MODE_PRIVATE);
		
		// Defaults to true, so a fresh install opens the leader page on top. This flag is not
		// written here.
		boolean isFirstIn = spPref.getBoolean(LeaderActivity.KEY_IS_FIRST_IN, true);// 判读是否第一次启动
		if (isFirstIn) {
			Intent intent = new Intent(this.getApplicationContext(), LeaderActivity.class);
			startActivity(intent);
		}
		// Accounts of type 3 get the upgrade prompt at most once per day. The Runnable records
		// today's date to suppress it.
		if (ConnectionService.myInfo().getType() == 3) {
			if (isShowVisitorUpdate()) {
				showVisitorUpdate("身份升级", null, new Runnable() {

					@Override
					public void run() {
						SharedPreferences.Editor spEd = ConnectionService.getPreferences().edit();
						spEd.putString("is_show_visitor_update", DateTimeUtil.getDateString());
						spEd.commit();
					}
				});
			}
		} else {
			// A nick still equal to the default, e.g. "用户10001" for peng number 10001, prompts the
			// user to set a nick.
			if (ConnectionService.myInfo().getUserInfo().getNick().equals("用户" + ConnectionService.myInfo().getPengNum())) {
				// Only accounts whose type is not 3 reach this check.
				showNickDialog();
			}
		}
	}

	public void onResume() {
		super.onResume();

		// True only between onResume and onPause.
		isAcitvityAlive = true;
		// Runs on every return to the foreground, so the page stored in the intent by the last
		// switchContent is shown again.
		processIntent();
	}

	public void onPause() {
		super.onPause();

		isAcitvityAlive = false;
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();

		// mContent is static. Clearing it makes the next instance's first switchContent rebuild
		// its page.
		mContent = null;

		finish();
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// processIntent reads getIntent(), so the new intent must replace the old one first;
		// otherwise the page id from the old intent would be applied.
		setIntent(intent);

		processIntent();
	}

	private void processIntent() {
		Intent intent = this.getIntent();
		// Without the extra, the page already shown is kept. If there is still no page (-1), it
		// falls back to the photo wall.
		int cFragId = intent.getIntExtra(EXTRA_FRAG_ID, fragId);

		Log.d(TAG, "cFragId=[%d], fragId=[%d]", cFragId, fragId);
		// Example: on the first launch with no extra, fragId is still -1, so cFragId is -1 and
		// becomes FRAG_ID_PHOTO_WALL (0x0b).
		if (cFragId == -1) {
			cFragId = FRAG_ID_PHOTO_WALL;
		}
		// Called even when cFragId equals the current page, so the menu/content toggle at the end
		// of switchContent still runs.
		switchContent(cFragId);

	}

	/** 实现Fragment显示与隐藏切换 */
	private void forShowHideFrag(int fragId) {
		// Holds the container just made visible, so a later index that shares it (main_other) does
		// not hide it again. Example: for FRAG_ID_HEAD (7) main_other is shown, and indexes 10 and
		// 11 then skip it. Starting at FRAG_ID_SQUARE keeps index 0 out of findViewById.
		int hasShowId = -2;
		// An id with no index here, such as -1, matches nothing, so every container is hidden.
		for (int i = FRAG_ID_SQUARE; i < FRAG_LAYOUT_ID.length; i++) {
			int id = FRAG_LAYOUT_ID[i];
			View v = findViewById(id);
			if (i == fragId) {
				hasShowId = id;
				v.setVisibility(View.VISIBLE);
			} else {
				if (id != hasShowId) {
					v.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Only FRAG_ID_NEWS reads the arguments; every other page ignores them.
	 */
	public void switchContent(int fragId) {
		switchContent(fragId, null);
	}

	public void switchContent(int fragId, Bundle args) {
		// Stores the page in the current intent, so processIntent in onResume restores the same
		// page.
		getIntent().putExtra(EXTRA_FRAG_ID, fragId);
		forShowHideFrag(fragId);
		// Only the tab whose page id equals fragId is selected and coloured. An id with no tab,
		// such as FRAG_ID_DT or FRAG_ID_HEAD, leaves every tab unselected.
		for (int[] tab : TABS) {
			findViewById(tab[0]).setSelected(tab[1] == fragId);
			((TextView) findViewById(tab[0])).setTextColor(getResources().getColor(
					tab[1] == fragId ? R.color.sm_menu_checked_text_color : R.color.sm_menu_uncheck_text_color));
		}
		// The fragment is only rebuilt when the page changes or nothing is shown yet. Otherwise
		// only the menu/content toggle below runs.
		if ((this.fragId != fragId) || (mContent == null)) {
			// The static field is set before the switch, so it keeps the new id even when no case
			// matches.
			this.fragId = fragId;
			Fragment frag = null;

			// Kept so that an id with no case leaves the menu highlight unchanged (restored
			// below).
			int old_btn = mmf.sm_button_statu;

			switch (fragId) {
			// A new web page is made on every visit. Its URL is the show_wall_url format filled
			// with the HTTP main URL, followed by "/" and the user's peng number.
			case FRAG_ID_SHOW_WALL:
				frag = new WebViewFragment();

				Bundle bundle = new Bundle();
				bundle.putBoolean("com.mb.tb.isBottom", false);
				bundle.putString("com.mb.tb.title", "展示墙");
				bundle.putString("com.mb.tb.webUrl", String.format(getString(R.string.show_wall_url), MyApp.getHttpMainUrl()) + "/"
						+ ConnectionService.myInfo().getPengNum());

				frag.setArguments(bundle);

				mmf.sm_button_statu = 9;
				break;
			case FRAG_ID_SHANGQ:
				if (fragBS == null) {
					fragBS = new BusinessSquareFragment();
					getSupportFragmentManager().beginTransaction().replace(R.id.main_shangquan, fragBS).commit();
				}
				frag = fragBS;
				mmf.sm_button_statu = 7;
				break;
			case FRAG_ID_WANGPU:
				if (fragStore == null) {
					fragStore = new StoreFragment();
					getSupportFragmentManager().beginTransaction().replace(R.id.main_store, fragStore).commit();
				}
				frag = fragStore;
				mmf.sm_button_statu = 8;
				break;
			case FRAG_ID_DT:
				if (fragDt == null) {
					fragDt = new StoreFragment();
					getSupportFragmentManager().beginTransaction().replace(R.id.main_dt, fragDt).commit();
				}
				frag = fragDt;
				mmf.sm_button_statu = 12;
				break;
			case FRAG_ID_SQUARE:
				// SquareFragment and PhotoWallFragment are new on every switch. They go into
				// main_other below and are removed when the next switch leaves them.
				frag = new SquareFragment();
				mmf.sm_button_statu = 1;
				break;
			case FRAG_ID_MESSAGE:
				if (fragChat == null) {
					fragChat = new ChatListFragment();
					getSupportFragmentManager().beginTransaction().replace(R.id.main_chat, fragChat).commit();
				}
				frag = fragChat;
				mmf.sm_button_statu = 3;
				break;
			case FRAG_ID_FRIEND:
				if (fragFMain == null) {
					fragFMain = new NearbyPeopleAndStoreFragment();
					getSupportFragmentManager().beginTransaction().replace(R.id.main_friend, fragFMain).commit();
				}
				frag = fragFMain;
				mmf.sm_button_statu = 4;
				break;
			case FRAG_ID_FUNNY:
				if (fragFunny == null) {
					fragFunny = new FunnyFragment();
					getSupportFragmentManager().beginTransaction().replace(R.id.main_funny, fragFunny).commit();
				}
				frag = fragFunny;
				mmf.sm_button_statu = 5;
				break;
			case FRAG_ID_SETTING:
				if (fragSetting == null) {
					fragSetting = new SettingFragment();
					getSupportFragmentManager().beginTransaction().replace(R.id.main_setting, fragSetting).commit();
				}
				frag = fragSetting;
				mmf.sm_button_statu = 6;
				break;
			case FRAG_ID_PHOTO_WALL:
				frag = new PhotoWallFragment();
				mmf.sm_button_statu = -1;
				break;
			case FRAG_ID_NEWS:
				// Always recreated, so args passed to this switch are the ones the news page
				// receives.
				fragNews = new NewsFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.main_news, fragNews).commit();
				if (args != null) {
					fragNews.setArguments(args);
				}
				frag = fragNews;
				mmf.sm_button_statu = 13;
				break;
			case FRAG_ID_BOARD:
				if (fragBoard == null) {
					fragBoard = new BoardFragment();
					getSupportFragmentManager().beginTransaction().replace(R.id.main_board, fragBoard).commit();
				}
				frag = fragBoard;
				mmf.sm_button_statu = 14;
				break;
			}

			// Reached for ids with no case, such as FRAG_ID_HEAD. Nothing is attached and mContent
			// is untouched, and the early return skips the menu/content toggle, so isShowMe keeps
			// its value.
			if (frag == null) {
				mmf.sm_button_statu = old_btn;
				return;
			}
			// Fragments in the shared main_other container are attached on every switch. Fragments
			// with their own container are attached once, when first created.
			if (FRAG_LAYOUT_ID[fragId] == R.id.main_other) {
				getSupportFragmentManager().beginTransaction().replace(R.id.main_other, frag).commit();
			}
			// 移除不复用的旧Fragment
			if (mContent != null) {
				// Only these types are built fresh per switch, so the outgoing instance is
				// removed. Cached fragments stay attached in their hidden containers.
				if (mContent instanceof SquareFragment || mContent instanceof NewsFragment || mContent instanceof PhotoWallFragment
						|| mContent instanceof WebViewFragment) {
					getSupportFragmentManager().beginTransaction().remove(mContent).commit();
				}
			}
			mContent = frag;

		}
		// A pending request to show the menu wins over showing the content. The flag is consumed
		// here either way.
		if (mmf.isShowMe) {
			postShowMenu();
		} else {
			showContent();
		}
		mmf.isShowMe = false;
	}

	private void postShowMenu() {
		// Posting runs showMenu on a later pass of the handler's loop, after this call has
		// returned.
		activityHandler.post(new Runnable() {

			@Override
			public void run() {
				showMenu();
			}
		});
	}

	private void loadSquareUnread() {
		// The request runs on a background thread, and the comparison runs on the UI thread in
		// onPostExecute.
		new AsyncTask<Void, Void, GetSeqResponse>() {
			@Override
			protected GetSeqResponse doInBackground(Void... params) {
				GetSeqRequest req = new GetSeqRequest();
				GetSeqResponse resp = (GetSeqResponse) ConnectionService.sendNoLogicMessage(req);
				return resp;
			}

			@Override
			protected void onPostExecute(GetSeqResponse resp) {
				if (resp != null) {
					// Square shows unread only when the server sequence is ahead of the largest
					// local one. A null response leaves the badge unchanged.
					long cSeq = SMVO.getLargestSeq();
					long sSeq = resp.getSeq();
					// Example: largest local seq 120 and server seq 125 turn the badge on; 125
					// against 125, or a lower server value, turns it off.
					if (sSeq > cSeq) {
						setSquareUnRead(true);
					} else {
						setSquareUnRead(false);
					}
				}
			}
		}.execute();
	}

	private void loadAllUnread() {
	}

	private void loadPPUnread() {
	}

	private void setSquareUnRead(boolean haveNew) {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the Tencent instance first, so the QQ login listener receives its
		// callback.
		mTencent.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode, and only 10 is handled; every result still
		// reaches super afterwards.
		switch (resultCode) {
		case 10:// 设置密码
			// The progress dialog opens before the task starts and is closed first in
			// onPostExecute, on success and failure alike.
			setProgressDialog("个人信息设置", "正在设置密码", true);
			new AsyncTask<Void, Void, SetPasswordResponse>() {
				private String newPwd;
				private String oldPwd;

				@Override
				protected SetPasswordResponse doInBackground(Void... params) {
					// A missing or empty old or new password returns null without any request, and
					// onPostExecute then shows the failure toast.
					newPwd = data.getStringExtra("com.pengim.newpassword");
					oldPwd = data.getStringExtra("com.pengim.oldpassword");
					if (newPwd == null || oldPwd == null || newPwd.equals("") || oldPwd.equals("")) {
						return null;
					}
					SetPasswordRequest req = new SetPasswordRequest();
					req.setSrcPwd(oldPwd);
					req.setDestPwd(newPwd);

					SetPasswordResponse resp = ConnectionService.setPassword(req);
					return resp;
				}

				@Override
				protected void onPostExecute(SetPasswordResponse resp) {
					cancelProgressDialog();

					String notice;
					// Only ret 2 counts as success. Only then is the new password written to
					// preferences and to the LoginVO records.
					if (resp != null && resp.getRet() == 2) {
						SharedPreferences sp = ConnectionService.getPreferences();
						SharedPreferences.Editor spEd = sp.edit();
						spEd.putString("account_password", newPwd);
						spEd.commit();
						// Calls updatePwd for the current account name, then adds a LoginVO of
						// type 1 holding the same name and new password.
						LoginVO.updatePwd(ConnectionService.myInfo().getName(), newPwd);
						
						LoginVO loginVO = new LoginVO();
						loginVO.setName(ConnectionService.myInfo().getName());
						loginVO.setPwd(newPwd);
						loginVO.setType(1);
						LoginVO.add(loginVO);

						notice = "密码设置成功";
					} else {
						notice = "密码设置失败，请重新设置";
					}
					CustomToast.makeText(SMMainActivity.this, notice, Toast.LENGTH_SHORT).show();

				}

			}.execute();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 重写dispatchKeyEvent捕获返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Starts as true, so both back-key branches report the event as consumed and back never
		// reaches the default handling that would close the activity.
		boolean dis = true;
		// Only the first back press counts: with the menu open it asks to exit, otherwise it opens
		// the menu. Repeated key events go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			if (getSlidingMenu().isMenuShowing()) {
				// A second back press while the menu is open asks for confirmation instead of
				// leaving at once.
				alertExit();
			} else {
				getSlidingMenu().showMenu();
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
			// 返回键抬起事件直接消费
		} else {
			dis = super.dispatchKeyEvent(event);
		}
		return dis;
	}

	@SuppressLint("NewApi")
	private void alertExit() {
		// Only the positive button ends the activity; the negative button has no listener, so it
		// only closes the dialog.
		CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
		aBuilder.setTitle("退出");
		aBuilder.setMessage("您确定退出吗？");
		aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		aBuilder.setNegativeButton("取消", null);
		aBuilder.create().show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The current content fragment sees every touch, with a null view, before normal dispatch.
		// Its return value is ignored, so it cannot consume the event.
		if (mContent instanceof View.OnTouchListener) {
			((View.OnTouchListener) mContent).onTouch(null, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showNickDialog() {
			LayoutInflater inflater = LayoutInflater.from(context);

			final View view = inflater.inflate(R.layout.dialog_modify_nick, null);
			// Built on the activity rather than the stored application context, since a Dialog
			// needs an activity window.
			final Dialog dialog = new Dialog(SMMainActivity.this);
			dialog.setCancelable(true);
			dialog.show();
			// Transparent, so only the inflated layout's own background shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().setContentView(view);
			
			final EditText et_nick = (EditText) view.findViewById(R.id.et_nick);
			
			view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String nick = et_nick.getText().toString();
					// getText() is converted with toString(), so only the empty check can fire.
					if (nick == null || nick.equals("")) {
						CustomToast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					// The dialog stays open while the request runs and is dismissed only on
					// success, so after a network failure the user can press OK again.
					new AsyncTask<Void, Void, SetNickResponse>() {

						@Override
						protected SetNickResponse doInBackground(Void... params) {
							SetNickRequest req = new SetNickRequest();
							req.setNick(nick);
							
							return (SetNickResponse) ConnectionService.sendNoLogicMessage(req);
						}

						@Override
						protected void onPostExecute(SetNickResponse resp) {
							if (resp == null) {
								CustomToast.makeText(context, "昵称设置失败，请检查您的网络或稍后再试！", Toast.LENGTH_SHORT).show();
								return;
							}
							// The first-registration flag is cleared after a successful change or
							// a cancel, but not after a network failure or an empty nick.
							setFirstReg(false);
							
							// Updates the in-memory profile held by ConnectionService.myInfo()
							// with the accepted nick.
							ConnectionService.myInfo().getUserInfo().setNick(nick);
							
							CustomToast.makeText(context, "昵称设置成功！", Toast.LENGTH_SHORT).show();
							// Sends the menu the same message 1 it receives when the sliding menu
							// opens.
							mmf.sendMessage(1);
							dialog.dismiss();
						}
						
					}.execute();
				}
			});
			view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setFirstReg(false);
					dialog.dismiss();
				}
			});
		}
	
	private void setFirstReg(boolean isFirstReg) {
		// Writes to the same preferences that isFirstReg reads, using commit, which writes
		// synchronously.
		SharedPreferences.Editor spEd = ConnectionService.getPreferences().edit();
		spEd.putBoolean("is_first_reg", false);
		spEd.commit();
	}
	
	private boolean isFirstReg() {
		SharedPreferences sp = ConnectionService.getPreferences();
		// Gives false when the key has never been written.
		return sp.getBoolean("is_first_reg", false);
	}
	
	private boolean isShowVisitorUpdate() {
		SharedPreferences sp = ConnectionService.getPreferences();
		// The Runnable in onCreate stores DateTimeUtil.getDateString() under this key, so both
		// sides of the comparison come from the same format.
		String date = sp.getString("is_show_visitor_update", "");
		// True unless the date stored when the prompt last ran equals today's date string.
		return !date.equals(DateTimeUtil.getDateString());
	}
	
	public void QQLogin() {
		// Requests the "all" scope; the listener below receives the SDK's result on completion,
		// cancel or error.
		mTencent.login(SMMainActivity.this, "all", new IUiListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete(Object response) {
				JSONObject json = null;
				// A response that is not a JSONObject leaves json null and is reported as a failed
				// login.
				if (response instanceof JSONObject) {
					json = (JSONObject) response;
				}
				if (json == null) {
					CustomToast.makeText(context, "QQ登陆失败", Toast.LENGTH_SHORT).show();
				} else {
					// Any ret other than 0 is treated as a failed login.
					int ret = json.optInt("ret");
					if (ret != 0) {
						CustomToast.makeText(context, "QQ登陆失败", Toast.LENGTH_SHORT).show();
						return;
					}
					String openId = null, access_token = null, expires_in = null, pay_token = null;
					// getString throws when "openid" is missing. openId then stays null and the
					// session values below are used instead.
					try {
						openId = json.getString("openid");
						// optString gives an empty string rather than throwing when a key is
						// missing, so only a missing openid lands in the catch.
						access_token = json.optString("access_token");
						expires_in = json.optString("expires_in");
						pay_token = json.optString("pay_token");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Falls back to the values held by the Tencent session when the response
					// carries no openid.
					if (openId == null || openId.equals("")) {
						openId = mTencent.getOpenId();
						access_token = mTencent.getAccessToken();
						// Converted to text so that every token extra passed to QQCallbackActivity
						// is a String.
						expires_in = mTencent.getExpiresIn() + "";
						pay_token = "";
					}
					if (openId == null || openId.equals("")) {
						CustomToast.makeText(context, "QQ登陆失败", Toast.LENGTH_SHORT).show();
						return;
					}
					// isBind is always true here, and the tokens follow as string extras.
					Intent intent = new Intent(SMMainActivity.this, QQCallbackActivity.class);
					intent.putExtra("com.tytz.qq.isBind", true);
					intent.putExtra("com.ixreria.qq.openId", openId);
					intent.putExtra("com.ixreria.qq.accessToken", access_token);
					intent.putExtra("com.ixreria.qq.expiresIn", expires_in);
					// pay_token is passed under the refreshToken key. In the fallback path it is
					// the empty string.
					intent.putExtra("com.ixreria.qq.refreshToken", pay_token);
					startActivity(intent);
				}
			}

			@Override
			public void onError(UiError e) {
				// The toast shows the SDK's error code, detail and message together.
				CustomToast.makeText(context, String.format("QQ登陆失败，errorcode[%d] errorDetail[%s] errorMessage[%s]", e.errorCode, e.errorDetail, e.errorMessage), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
