/*
 * Hosts one page fragment at a time under a row of tab views. A tab click or the intent's child
 * index extra leads to switchChild, which highlights the tab and, only when the page changed,
 * replaces the fragment in main_content. The current fragment, the index and activityHandler are
 * static and outlive the instance; the handler's executers refresh the chat list or call
 * loadPPUnread on FunnyFragment only when that page is the one shown.
 */
package com.cybelix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.BaseHandler.Executer;
import com.cybelix.activitys.square.SquareFragment;
import com.cybelix.services.ConnectionService;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.BoardFragment;
import com.ixreria.sm.activitys.ChatListFragment;
import com.ixreria.sm.activitys.FunnyFragment;
import com.ixreria.sm.activitys.NearbyPeopleAndStoreFragment;
import com.ixreria.sm.activitys.NewsFragment;
import com.ixreria.sm.activitys.PhotoWallFragment;
import com.ixreria.sm.activitys.SettingFragment;
import com.ixreria.sm.activitys.StoreFragment;
import com.ixreria.sm.activitys.user.BusinessSquareFragment;
import com.ixreria.sm.activitys.web.WebViewFragment;
import com.ixreria.util.Log;

/**
 * 主界面（非侧滑菜单）：底部标签切换各页面，Constant.isSlidingMenu为false时代替SMMainActivity
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "=====MainActivity=====";

	/** 当前显示的页面 */
	public static Fragment mContent;

	public static boolean isAcitvityAlive = false;
	public static BaseHandler activityHandler;

	public static final String EXTRA_CHILD_INDEX = "com.mainactivity.childIndex";
	public static int screenWidth;

	/** 各标签的序号，与com.mainactivity.childIndex的取值一致 */
	public static final int CHILD_PHOTO_WALL = 0;// 照片墙
	public static final int CHILD_CHAT = 1;// 聊天
	public static final int CHILD_FRIEND = 2;// 朋友
	public static final int CHILD_NEWS = 3;// 动态
	public static final int CHILD_SETTING = 4;// 设置
	public static final int CHILD_SQUARE = 5;// 广场
	public static final int CHILD_STORE = 6;// 网普商城
	public static final int CHILD_SHANGQ = 7;// 网普商圈
	public static final int CHILD_FUNNY = 8;// 娱乐
	public static final int CHILD_BOARD = 9;// 公告板
	public static final int CHILD_SHOW_WALL = 10;// 展示墙

	/** Indexed by the CHILD_* constants. */
	private static final int[] TAB_IDS = new int[] { R.id.tv_tab_photo_wall, R.id.tv_tab_chat, R.id.tv_tab_friend,
			R.id.tv_tab_news, R.id.tv_tab_setting, R.id.tv_tab_square, R.id.tv_tab_store, R.id.tv_tab_shangq,
			R.id.tv_tab_funny, R.id.tv_tab_board, R.id.tv_tab_show_wall };

	/** -1表示还未选择页面 */
	private static int childIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		screenWidth = getSWidth();

		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}

		activityHandler = new BaseHandler();
		// 新聊天消息：聊天列表正在显示时刷新
		activityHandler.addExecuter(15, new Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				// Only type 15 with status 1 reloads, and only while the chat list is shown;
				// otherwise the message is dropped.
				if (msgType == 15 && msgStatus == 1) {
					if (mContent instanceof ChatListFragment) {
						((ChatListFragment) mContent).loadChatList();
					}
				}
			}
		});
		// 新动态、新评论：娱乐页正在显示时刷新其动态提醒
		activityHandler.addExecuter(27, new Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				// If another page is shown nothing happens, and the message is not kept for later.
				if (msgType == 27) {
					if (mContent instanceof FunnyFragment) {
						((FunnyFragment) mContent).loadPPUnread();
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// True only between onResume and onPause of the latest instance.
		isAcitvityAlive = true;
		processIntent();
	}

	@Override
	public void onPause() {
		super.onPause();
		isAcitvityAlive = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 下一个实例重新建立页面
		mContent = null;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		processIntent();
	}

	private void processIntent() {
		// Without the extra the page already shown is kept; with none shown yet, the photo wall.
		int index = getIntent().getIntExtra(EXTRA_CHILD_INDEX, childIndex);
		Log.d(TAG, "index=[%d], childIndex=[%d]", index, childIndex);
		// Out-of-range values, including the starting -1, fall back to the photo wall, e.g. -1 or
		// 11 both give index 0.
		if (index < 0 || index >= TAB_IDS.length) {
			index = CHILD_PHOTO_WALL;
		}
		switchChild(index);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A tab's position in TAB_IDS is its CHILD_* index.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == id) {
				switchChild(i);
				return;
			}
		}
	}

	public void switchChild(int index) {
		// Stored in the intent so onResume shows the same page again.
		getIntent().putExtra(EXTRA_CHILD_INDEX, index);
		// Tab highlight and text color are refreshed before the early return, so they match even
		// when the page is kept.
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
			((TextView) findViewById(TAB_IDS[i])).setTextColor(getResources().getColor(
					i == index ? R.color.sm_menu_checked_text_color : R.color.sm_menu_uncheck_text_color));
		}
		// childIndex is static and outlives the activity, but mContent is cleared in onDestroy, so
		// a new instance builds the page again even for the same index.
		if (index == childIndex && mContent != null) {
			return;
		}
		Fragment frag;
		// CHILD_PHOTO_WALL and any other index fall to the default and show the photo wall.
		switch (index) {
		case CHILD_CHAT:
			frag = new ChatListFragment();
			break;
		case CHILD_FRIEND:
			frag = new NearbyPeopleAndStoreFragment();
			break;
		case CHILD_NEWS:
			frag = new NewsFragment();
			break;
		case CHILD_SETTING:
			frag = new SettingFragment();
			break;
		case CHILD_SQUARE:
			frag = new SquareFragment();
			break;
		case CHILD_STORE:
			frag = new StoreFragment();
			break;
		case CHILD_SHANGQ:
			frag = new BusinessSquareFragment();
			break;
		case CHILD_FUNNY:
			frag = new FunnyFragment();
			break;
		case CHILD_BOARD:
			frag = new BoardFragment();
			break;
		case CHILD_SHOW_WALL:
			frag = new WebViewFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean(WebViewFragment.EXTRA_IS_SHOW_BOTTOM, false);
			bundle.putString(WebViewFragment.EXTRA_TITLE, "展示墙");
			// The show_wall_url string is formatted with the main http url, then a slash and the
			// user's number are appended.
			bundle.putString(WebViewFragment.EXTRA_URL, String.format(getString(R.string.show_wall_url), MyApp.getHttpMainUrl())
					+ "/" + ConnectionService.myInfo().getPengNum());
			frag.setArguments(bundle);
			break;
		default:
			frag = new PhotoWallFragment();
			break;
		}
		// commit() carries out the replace later, not at once; childIndex and mContent are updated
		// right away regardless.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, frag).commit();
		childIndex = index;
		mContent = frag;
	}
}
