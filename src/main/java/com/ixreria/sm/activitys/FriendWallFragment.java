/*
 * Shows the user's followers and followings in a pull-to-refresh list with two title tabs, sorted
 * by pinyin, with a side letter bar that jumps to a letter's first row. getData reads both lists
 * from FollowManager on a worker thread, sorts them and posts a HANDLER_TYPE_SEARCH_FRIEND_OVER
 * message to searchHandler. That executer copies the current tab's list into listFriends, which is
 * the list the adapter shows. startTask either reloads this way or, when both isFirstSearch flags
 * are false, refills listFriends from the cached lists. Non-digit text in the search box filters
 * the loaded lists by nickname; digit-only text shows a button that looks up a user number locally
 * and then over the network.
 */
package com.ixreria.sm.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.ValidateUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.FriendWallByPinYinSortAdapter;
import com.cybelix.adapter.FriendWallSearchAdapter;
import com.cybelix.model.UserInfoVO;
import com.cybelix.model.UserVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.friendmanage.FollowManager;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;
import com.ixreria.util.widget.pinyiCatalog.PinyinComparator;
import com.ixreria.util.widget.pinyiCatalog.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 朋友圈
 */
public class FriendWallFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "=====FriendWallFragment=====";
	public static final int TAB_INDEX_FOLLWOING = 0;
	public static final int TAB_INDEX_FOLLOWED = 1;
	public static final int TAB_INDEX_ALLFRIEND = 2;
	private static final int HANDLER_TYPE_SEARCH_FRIEND_OVER = 1224;// 搜索结束

	public static final int WHAT_LOAD_LIST = 1;
	private Context context;

	// 显示好友列表
	private LinearLayout ll_title_middle;
	private PullToRefreshListView lv;// 具备下拉刷新的功能
	private TextView tv_followed;
	private TextView tv_following;
	// 查找好友状态
	public static final int SEARCH_FROM_FRIENDS_BY_NUM = 1;
	public static final int SEARCH_FROM_NET_BY_NUM = 2;
	/**
	 * Picks which cached list, listFollowing or listFollowed, is copied into listFriends; the
	 * click handlers and both fill paths switch on it.
	 */
	private int tabIndex = TAB_INDEX_FOLLWOING;
	/**
	 * Local lookup comes first; executer 13 moves this to network lookup when the local scan
	 * misses, and resets it after a hit.
	 */
	private int searchType = SEARCH_FROM_FRIENDS_BY_NUM;
	/**
	 * startTask reloads when either flag is true and then clears both, so setting one of them is
	 * enough to force a fresh load.
	 */
	private boolean isFirstSearchFollowed = true;
	private boolean isFirstSearchFollowing = true;

	/**
	 * A WHAT_LOAD_LIST message reruns startTask on this handler's thread, so sendMessage gives
	 * outside code a way to request a list refresh.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_LOAD_LIST:
				startTask(TAB_INDEX_ALLFRIEND);
				break;
			}
		}
	};

	public void sendMessage(int what) {
		myHandler.sendEmptyMessage(what);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.friend_wall, null);
		context = getActivity();

		init(v);
		
		// Resetting the flags here makes the startTask call from onResume do a real load for a
		// newly created view.
		isFirstLoad = true;
		isFirstSearchFollowed = true;
		isFirstSearchFollowing = true;
		return v;
	}

	private NoticeView nv_loading;

	

	/**
	 * 查找好友
	 */
	private Button ib_search;
	private EditText search_friend;
	private ListView lv_search_result;
	private BaseHandler searchHandler;
	private List<UserVO> searchList;
	private FriendWallSearchAdapter searchAdapter;
	private TextView tv_notice;

	private void init(View v) {
		nv_loading = (NoticeView) v.findViewById(R.id.nv_loading);
		
		lv = (PullToRefreshListView) v.findViewById(R.id.lv_friends);
		tv_notice = (TextView) v.findViewById(R.id.tv_notice);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only one flag is set, but startTask tests the two flags with OR, so every
				// pull-down reloads both lists.
				if(tabIndex==TAB_INDEX_FOLLOWED){
					isFirstSearchFollowed = true;
				}else{
					isFirstSearchFollowing = true;	
				}
				startTask(TAB_INDEX_ALLFRIEND);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position is reduced by one before indexing listFriends, so clicked position
				// 1 opens the first friend.
				toInfoActivity(listFriends.get(position - 1).getName());
			}
		});

		tv_num = (TextView) v.findViewById(R.id.tv_friends_num);
		tv_following = (TextView) v.findViewById(R.id.tv_following);
		tv_following.setOnClickListener(this);
		tv_followed = (TextView) v.findViewById(R.id.tv_followed);
		tv_followed.setOnClickListener(this);
		
		v.findViewById(R.id.btn_back).setOnClickListener(this);

		ib_search = (Button) v.findViewById(R.id.ib_search);
		ib_search.setOnClickListener(this);
		ll_title_middle = (LinearLayout) v.findViewById(R.id.ll_title_middle);
		ll_title_middle.setOnClickListener(this);

		sideBar = (SideBar) v.findViewById(R.id.sidrbar);
		dialog = (TextView) v.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = friendsAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no friend starts with the touched letter;
				// the list then scrolls to the top instead.
				if (position != -1) {
					((ListView)lv.getRefreshableView()).setSelection(position);				
				}else{
					((ListView)lv.getRefreshableView()).setSelection(0);	
				}
			}
		});

		searchHandler = new BaseHandler();
		// 按用户号查找好友的结果
		searchHandler.addExecuter(13, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == 13) {
					// The worker thread can report after the fragment has left its activity;
					// returning here avoids casting a null activity.
					if (getActivity() == null) {
						return;
					}
					((BaseActivity) getActivity()).cancelProgressDialog();
					switch (msgStatus) {
					case 1:
						search_friend.setText("");
						searchType = SEARCH_FROM_FRIENDS_BY_NUM;
						Intent intent = new Intent(getActivity(), UserDetailActivity.class);
						intent.putExtra("com.pengim.name", (String) msgObj);
						startActivity(intent);
						break;
					case 2:
						searchType = SEARCH_FROM_NET_BY_NUM;
						searchFriend();
						break;
					case 4:
						CustomToast.makeText(getActivity(), (String) msgObj, Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		});
		// Runs when getData's worker thread has replaced and sorted listFollowed and
		// listFollowing. It ends the pull-down animation, rebuilds listFriends from the list for
		// the current tab and shows a tab-specific notice when that list is empty.
		searchHandler.addExecuter(HANDLER_TYPE_SEARCH_FRIEND_OVER, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == HANDLER_TYPE_SEARCH_FRIEND_OVER) {
					lv.onRefreshComplete();// 下拉刷新结束
					listFriends.clear();
					((BaseActivity) context).cancelProgressDialog();

					switch (tabIndex) {
					case TAB_INDEX_FOLLWOING:
						listFriends.addAll(listFollowing);
						break;
					case TAB_INDEX_FOLLOWED:
						listFriends.addAll(listFollowed);
						break;
					}
					tv_num.setText(listFriends.size() + "");
					tv_num.setVisibility(View.GONE);
					friendsAdapter.notifyDataSetChanged();

					if (listFriends.size() == 0) {
						if (tabIndex == TAB_INDEX_FOLLOWED) {
							nv_loading.setText("您还没有粉丝,快去找别人聊聊吧");
						} else if (tabIndex == TAB_INDEX_FOLLWOING) {
							nv_loading.setText("您还没有好友,快去找别人聊聊吧");
						}
						nv_loading.setVisibility(View.VISIBLE);
					}

				}
			}
		});
		// 设置数据
		initData();

		lv_search_result = (ListView) v.findViewById(R.id.lv_search_result);
		searchList = new ArrayList<UserVO>();
		searchAdapter = new FriendWallSearchAdapter(searchList, context);
		lv_search_result.setAdapter(searchAdapter);
		search_friend = (EditText) v.findViewById(R.id.search_friend);
		lv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing the box fires the text watcher, which hides the result list and brings
				// the side bar back before the detail screen opens.
				search_friend.setText("");
				toInfoActivity(searchList.get(position).getName());
			}
		});
		search_friend.addTextChangedListener(new MyTextChangedListener());
		switchTabColor();
	}

	/**
	 * friendsAdapter keeps the listFriends reference given in initData, so listFriends is only
	 * cleared and refilled, never reassigned; the other two are replaced wholesale by each load.
	 */
	private List<UserVO> listFollowed, listFollowing, listFriends;
	private FriendWallByPinYinSortAdapter friendsAdapter;

	private SideBar sideBar;
	private TextView dialog;
	private PinyinComparator pinyinComparator;
	private GetFriendTask gft;
	/**
	 * Limits the loading dialog to the first load after the view is created; later reloads show
	 * only the pull-down indicator.
	 */
	private boolean isFirstLoad = true;
	private TextView tv_num;

	private void toInfoActivity(String name) {
		Intent intent = new Intent(context, UserDetailActivity.class);
		intent.putExtra("com.pengim.name", name);
		startActivity(intent);
	}

	private void initData() {
		pinyinComparator = new PinyinComparator();

		listFollowed = new ArrayList<UserVO>();
		listFollowing = new ArrayList<UserVO>();
		listFriends = new ArrayList<UserVO>();
		friendsAdapter = new FriendWallByPinYinSortAdapter(listFriends, context);
		lv.setAdapter(friendsAdapter);
	}

	/**
	 * The type argument is handed to getData, which fetches both lists regardless. The search box
	 * is cleared and the empty notice hidden first, so a reload never shows filtered results or a
	 * stale notice.
	 */
	private void startTask(int type) {
		search_friend.setText("");
		nv_loading.setVisibility(View.GONE);
		
		if (isFirstSearchFollowed ||  isFirstSearchFollowing ) {
			getData(type);
			isFirstSearchFollowed = false;
			isFirstSearchFollowing = false;

		} else {
			// Cached path: no fetch happens, the tab's list is copied into listFriends and the
			// empty notice is shown when that copy has zero entries.
			switch (tabIndex) {
			case TAB_INDEX_FOLLWOING:
				listFriends.clear();
				listFriends.addAll(listFollowing);
				break;
			case TAB_INDEX_FOLLOWED:
				listFriends.clear();
				listFriends.addAll(listFollowed);
				break;
			}
			tv_num.setText(listFriends.size() + "");
			if(listFriends.size()==0){
				if (tabIndex == TAB_INDEX_FOLLOWED) {
					nv_loading.setText("您还没有粉丝,快去找别人聊聊吧");
				} else if (tabIndex == TAB_INDEX_FOLLWOING) {
					nv_loading.setText("您还没有好友,快去找别人聊聊吧");
				}
				nv_loading.setVisibility(View.VISIBLE);
			}
			
			friendsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The selected tab gets white text on a filled drawable, and the other tab gets title_text
	 * colour on an outlined drawable, with left and right shapes kept on their own sides.
	 */
	private void switchTabColor() {
		switch (tabIndex) {
		case TAB_INDEX_FOLLWOING:
			tv_following.setTextColor(getResources().getColor(R.color.white));
			tv_following.setBackgroundResource(R.drawable.title_red_rect_left);
			tv_followed.setTextColor(getResources().getColor(R.color.title_text));
			tv_followed.setBackgroundResource(R.drawable.title_red_rect_line_right);
			break;
		case TAB_INDEX_FOLLOWED:
			tv_followed.setTextColor(getResources().getColor(R.color.white));
			tv_followed.setBackgroundResource(R.drawable.title_red_rect_right);
			tv_following.setTextColor(getResources().getColor(R.color.title_text));
			tv_following.setBackgroundResource(R.drawable.title_red_rect_line_left);
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Setting one flag is enough to make startTask reload, so every return to this screen
		// refetches both lists.
		isFirstSearchFollowed = true;
		startTask(TAB_INDEX_ALLFRIEND);
		friendsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_title_middle) {
			// 标题中部点击无操作
		} else if (id == R.id.btn_back) {
			// Inside SMMainActivity the back button toggles that activity's menu; any other host
			// activity is closed.
			if (getActivity() instanceof SMMainActivity) {
				((SMMainActivity) getActivity()).toggle();
			} else {
				getActivity().finish();
			}
		} else if (id == R.id.tv_following) {
			// Clicking the tab that is already selected does nothing, so no redundant refill or
			// reload happens.
			if (tabIndex != TAB_INDEX_FOLLWOING) {
				tabIndex = TAB_INDEX_FOLLWOING;
				switchTabColor();
				startTask(TAB_INDEX_FOLLWOING);
			}
		} else if (id == R.id.tv_followed) {
			if (tabIndex != TAB_INDEX_FOLLOWED) {
				tabIndex = TAB_INDEX_FOLLOWED;
				switchTabColor();
				startTask(TAB_INDEX_FOLLOWED);
			}
		} else if (id == R.id.btn_wall) {
			startActivity(new Intent(getActivity(), FriendWallActivity.class));
		} else if (id == R.id.ib_search) {
			searchFriend();
		}
	}

	/**
	 * The regular expression accepts only all-digit input, and the user's own number, compared as
	 * a string, is refused. The lookup runs on a new thread and reports through searchHandler type
	 * 13, where status 2 triggers a second call of this method in network mode.
	 */
	private void searchFriend() {
		final String ppNum = search_friend.getText().toString();
		if (ppNum != null && !ppNum.equals("") && ValidateUtil.isRegExp(ppNum, "\\b(^\\d+$)\\b")) {
			if (ppNum.equals(ConnectionService.myInfo().getPengNum() + "")) {
				CustomToast.makeText(getActivity(), "您查询的是自己的用户号，请输入其他用户的用户号", Toast.LENGTH_SHORT)
						.show();
			} else {
				((BaseActivity) getActivity()).setProgressDialog("查找好友", "正在查找", true);
				new Thread() {
					public void run() {
						HandlerMessage hMsg = new HandlerMessage(13);
						Message toHandler = searchHandler.obtainMessage();
						UserVO user = null;
						try {
						// Digit strings too long for an int, such as "99999999999", pass the
						// regular expression but make parseInt throw, which leaves user null with
						// status 4, so "无此用户！" is shown.
						switch (searchType) {
						case SEARCH_FROM_FRIENDS_BY_NUM:
							user = getFriendByNum(Integer.parseInt(ppNum));
							if (user == null) {
								hMsg.setMessageStatus(2);
							}
							break;
						case SEARCH_FROM_NET_BY_NUM:
							user = UserVO.getUserFromNetByPPNum(Integer.parseInt(ppNum));
							if (user == null) {
								hMsg.setMessageStatus(4);
							}
							break;
						}
						} catch (NumberFormatException e) {
							hMsg.setMessageStatus(4);
						}
						// A null user is always sent with "无此用户！"; the status already set decides
						// whether executer 13 retries over the network (2) or shows the toast (4).
						if (user == null) {
							hMsg.setObj("无此用户！");
							toHandler.obj = hMsg;
							searchHandler.sendMessage(toHandler);
						} else {
							hMsg.setMessageStatus(1);
							hMsg.setObj(user.getName());
							toHandler.obj = hMsg;
							searchHandler.sendMessage(toHandler);
						}
					};
				}.start();
			}
		} else {
			CustomToast.makeText(getActivity(), "请输入合法用户号", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The visible list is emptied before the fetch so old rows disappear while loading. The worker
	 * thread assigns the two list fields directly and sorts them with pinyinComparator before it
	 * posts the done message; the UI reads them only in the executer.
	 */
	private void getData(int type) {
		listFriends.clear();
		friendsAdapter.notifyDataSetChanged();
		if (isFirstLoad) {
			((BaseActivity) context).setProgressDialog("好友", "加载中...", true);
			isFirstLoad = false;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				HandlerMessage hMsg = new HandlerMessage(HANDLER_TYPE_SEARCH_FRIEND_OVER);
				Message toHandler = searchHandler.obtainMessage();
				listFollowed = FollowManager.getInstance().getFollowersByPinYin();
				Collections.sort(listFollowed, pinyinComparator);
				listFollowing = FollowManager.getInstance().getFollowingsByPinYin();
				Collections.sort(listFollowing, pinyinComparator);
				toHandler.obj = hMsg;
				searchHandler.sendMessage(toHandler);
			}
		}).start();
	}

	/**
	 * Followers are scanned before followings and the first user with a matching number is
	 * returned, or null when neither list has one.
	 */
	private UserVO getFriendByNum(int num) {
		UserVO userVo = null;
		userVo = getFollowerByNum(num);
		if (userVo == null) {
			userVo = getFollowingByNum(num);
		}
		return userVo;
	}

	private UserVO getFollowerByNum(int num) {
		UserVO user;
		for (int i = 0; i < listFollowed.size(); i++) {
			user = listFollowed.get(i);
			if (user.getPengNum() == num)
				return user;
		}
		return null;
	}

	private UserVO getFollowingByNum(int num) {
		UserVO user;
		for (int i = 0; i < listFollowing.size(); i++) {
			user = listFollowing.get(i);
			if (user.getPengNum() == num)
				return user;
		}
		return null;
	}

	/**
	 * Keeps users whose nickname contains the keyword as a substring, followings first, then
	 * followers. The map serves only as a set of names, so a user in both lists is added once,
	 * from listFollowing.
	 */
	private void getFriendsByKeyword(String Keyword) {
		searchList.clear();
		UserVO user;
		Map<String, UserVO> map = new HashMap<String, UserVO>();
		for (int i = 0; i < listFollowing.size(); i++) {
			user = listFollowing.get(i);
			if (UserInfoVO.getNickByName(user.getName()).contains(Keyword) && !map.containsKey(user.getName())) {
				searchList.add(user);
				map.put(user.getName(), null);
			}
		}
		for (int i = 0; i < listFollowed.size(); i++) {
			user = listFollowed.get(i);
			if (UserInfoVO.getNickByName(user.getName()).contains(Keyword) && !map.containsKey(user.getName())) {
				searchList.add(user);
				map.put(user.getName(), null);
			}
		}
	}

	/**
	 * onTextChanged fires before afterTextChanged, so keywords and searchList are already updated
	 * when the notice is decided. Empty text restores the normal list view; text with any
	 * non-digit filters locally; all-digit text only shows the search button, which
	 * afterTextChanged uses as its cue to do nothing.
	 */
	private class MyTextChangedListener implements TextWatcher {
		private String keywords = "";

		@Override
		public void afterTextChanged(Editable s) {
			if (!ib_search.isShown()) {
				// Example: typing "abc" with no nickname match leaves searchList empty and
				// keywords "abc", so the hint to try a user number appears.
				if (searchList.size() == 0 && !keywords.equals("")) {
					tv_notice.setText("未搜索到相关好友，请尝试输入用户号");
					tv_notice.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					tv_notice.setVisibility(View.VISIBLE);
				} else {
					tv_notice.setVisibility(View.GONE);
				}
				searchAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			keywords = search_friend.getText().toString();
			if (keywords.equals("")) {
				tv_notice.setVisibility(View.GONE);
				lv_search_result.setVisibility(View.GONE);
				ib_search.setVisibility(View.GONE);
				sideBar.setVisibility(View.VISIBLE);
			} else if (!TextUtils.isDigitsOnly(keywords)) {// 不是纯数字
				lv_search_result.setVisibility(View.VISIBLE);
				tv_notice.setVisibility(View.GONE);
				sideBar.setVisibility(View.GONE);
				getFriendsByKeyword(keywords);
				ib_search.setVisibility(View.GONE);
			} else {
				ib_search.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * An AsyncTask version of the same load. The constructor clears the shown list and may open
	 * the dialog on the creating thread. doInBackground fetches and sorts both lists only for
	 * TAB_INDEX_ALLFRIEND, and onPostExecute fills listFriends for the current tab on the UI
	 * thread.
	 */
	private class GetFriendTask extends AsyncTask<Integer, UserVO, Void> {
		private int type;

		public GetFriendTask(int type) {
			listFriends.clear();
			friendsAdapter.notifyDataSetChanged();
			if (isFirstLoad) {
				((BaseActivity) context).setProgressDialog("好友", "加载中...", true);
				isFirstLoad = false;
			}
			this.type = type;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			FollowManager manager;
			switch (type) {
			case TAB_INDEX_ALLFRIEND:
				manager = FollowManager.getInstance();
				listFollowed = manager.getFollowersByPinYin();
				Collections.sort(listFollowed, pinyinComparator);
				listFollowing = manager.getFollowingsByPinYin();
				Collections.sort(listFollowing, pinyinComparator);
				break;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(UserVO... values) {
		}

		// 运行于UI线程
		@Override
		protected void onPostExecute(Void ret) {
			lv.onRefreshComplete();// 下拉刷新结束
			listFriends.clear();
			((BaseActivity) context).cancelProgressDialog();
			switch (tabIndex) {
			case TAB_INDEX_FOLLWOING:
				listFriends.addAll(listFollowing);
				break;
			case TAB_INDEX_FOLLOWED:
				listFriends.addAll(listFollowed);
				break;
			}
			friendsAdapter.notifyDataSetChanged();
		}

		protected void onCancelled() {
			super.onCancelled();
		};
	}
}
