/*
 * Shows a pull-to-refresh list of users, either online or nearby, filtered by a sex value chosen
 * in a popup. On the online tab a refresh starts GetOnlineTask at once. On the nearby tab it first
 * starts a LOCBaidu location request, whose result arrives as message 8 on myHandler, is stored as
 * scaled coordinates, and then starts the task. The task resolves each returned name to a UserVO
 * in the background and appends it to allList. cList, the adapter's list, receives the first page,
 * and each pull-up copies the next page from allList.
 */
package com.ixreria.sm.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.adapter.SearchAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.GetNearPersonRequest;
import com.cybelix.net.messages.GetNearPersonResponse;
import com.cybelix.net.messages.GetOnlineRequest;
import com.cybelix.net.messages.GetOnlineResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.LOCBaidu;
import com.cybelix.task.TaskService;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class FriendMainFragmentbak extends Fragment implements View.OnClickListener {

	private static final String TAG = "=====FriendMainFragment=====";
	private BaseHandler myHandler;

	/**
	 * Only the first perPage users of allList appear at first, and onMore copies from index
	 * cList.size() onward, so cList stays a prefix of allList.
	 */
	private PullToRefreshListView lv;
	private List<UserVO> allList;// 装查询出来的所有UserVO
	private List<UserVO> cList;// 装界面中显示的
	private SearchAdapter adapter;
	/**
	 * Kept so startTask can cancel a running query before starting the next one, and onDestroy can
	 * cancel the last one.
	 */
	private GetOnlineTask goTask;
	
	public static final int TAB_INDEX_ONLINE = 0;
	public static final int TAB_INDEX_NEARBY = 1;
	public static final int FILTER_MALE = 1;
	public static final int FILTER_FEMALE = 2;
	public static final int FILTER_BOTH = 3;
	
	private int tabIndex = TAB_INDEX_ONLINE;
	/**
	 * Static, so it is shared by every instance. initFilterIndex resets it to FILTER_BOTH in each
	 * onCreateView, and both requests send it as the sex value.
	 */
	private static int filterIndex; // 筛选条件 
	private static boolean isWindowShown = false; // 筛选弹窗是否显示

	private TextView tv_online;
	private TextView tv_near;
	private ImageView ib_select_btn;
	private LinearLayout ll_title_middle;

	/**
	 * The first page is shown when the 10th user arrives, and each pull-up adds at most 10 more.
	 */
	private static final int perPage = 10;

	private boolean isShowDialog = true; // 用来区分是进入界面的刷新还是下拉时刷新. 进入界面时需要show dialog,下拉则不需要
	
	private PopupWindow popupWindow;
	
	//popupWindow
	private TextView btn_all;
	private TextView btn_boy;
	private TextView btn_girl;

	private LinearLayout ll_boy;
	private LinearLayout ll_girl;
	private LinearLayout ll_all;
	private ImageView iv_all;
	private ImageView iv_boy_icon;
	private ImageView iv_girl_icon;

	private LOCBaidu loc;
	/**
	 * Degrees times 1e6, truncated to int. For example, 116.397128 becomes 116397128.
	 */
	private int longitude;
	private int latitude;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.friend_search_main, null);
		lv = (PullToRefreshListView) v.findViewById(R.id.lv);

		// A pull-down refresh clears isShowDialog so no progress dialog appears. A pull-up waits
		// 500 ms and then pages in more users from allList without another network call.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isShowDialog = false;
				onRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						onMore();
					}
				}, 500);
			}

		});

		// Created before the first onRefresh, because the GetOnlineTask constructor clears these
		// lists and notifies the adapter.
		cList = new ArrayList<UserVO>();
		allList = new ArrayList<UserVO>();
		adapter = new SearchAdapter(cList, getActivity());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new MyItemClickListener());

		tv_online = (TextView) v.findViewById(R.id.tv_online);
		tv_online.setOnClickListener(this);
		tv_near = (TextView) v.findViewById(R.id.tv_near);
		tv_near.setOnClickListener(this);
		v.findViewById(R.id.btn_back).setOnClickListener(this);
		v.findViewById(R.id.btn_wall).setOnClickListener(this);

		ib_select_btn = (ImageView) v.findViewById(R.id.ib_select_btn); // popupWindow那个三角形
		ll_title_middle = (LinearLayout) v.findViewById(R.id.ll_title_middle); // 选择条件整个部分
		ll_title_middle.setOnClickListener(this);

		initFilterIndex(); // 初始化筛选条件

		myHandler = new BaseHandler();

		// 8: 百度定位完成的消息
		myHandler.addExecuter(8, new BaseHandler.Executer() {
			@Override
			public void execute(int type, int status, Object obj) {
				// The loc null check drops a late fix after onDestroy has stopped and cleared the
				// request. Clearing loc here means a second fix cannot start a second task.
				if (type == 8) {
					if (loc != null) {
						loc.stopLoc();
						loc = null;
						BDLocation lo = (BDLocation) obj;

						//以下为获取经纬度请求
						longitude = (int) (lo.getLongitude() * 1e6);
						latitude = (int) (lo.getLatitude() * 1e6);
						startTask();
					}
				}
			}
		});
		
		// The first load, like tab and filter changes, shows the progress dialog.
		isShowDialog = true;
		onRefresh();// 开启显示加载的dialog
		switchTabColor();
		return v;
	}
	
	/**
	 * Gives the selected tab white text on a filled background and the other tab theme-colored
	 * text on an outlined one.
	 */
	private void switchTabColor() {
		switch (tabIndex) {
		case TAB_INDEX_ONLINE:
			tv_online.setTextColor(getResources().getColor(R.color.white));
			tv_online.setBackgroundResource(R.drawable.title_red_rect_left);
			tv_near.setTextColor(getResources().getColor(R.color.theme_color));
			tv_near.setBackgroundResource(R.drawable.title_red_rect_line_right);
			break;
		case TAB_INDEX_NEARBY:
			tv_near.setTextColor(getResources().getColor(R.color.white));
			tv_near.setBackgroundResource(R.drawable.title_red_rect_right);
			tv_online.setTextColor(getResources().getColor(R.color.theme_color));
			tv_online.setBackgroundResource(R.drawable.title_red_rect_line_left);
			break;
		}
	}

	private void initFilterIndex() {
		filterIndex = 3;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loc != null) {
			loc.stopLoc();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (loc != null) {
			loc.stopLoc();
			loc = new LOCBaidu(getActivity().getApplicationContext(), myHandler, null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myHandler != null) {
			myHandler.removeMessages(8); // 这样，handler的消息就不会再进入mHandle的队列里了
		}
		if (goTask != null) {
			goTask.cancel(true);
		}
		if (loc != null) {
			loc.stopLoc();
			loc = null;
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Opening the filter popup flips the arrow icon; the popup's dismiss listener flips it
		// back.
		if (viewId == R.id.ll_title_middle) {
			if (!isWindowShown) {
				isWindowShown = true;
				ib_select_btn.setImageResource(R.drawable.sm_title_bar_pd_check);
			}
			showPullDownBox();

		} else if (viewId == R.id.btn_back) {
			// Inside SMMainActivity, the back button toggles that activity instead of finishing
			// it.
			if (getActivity() instanceof SMMainActivity) {
				((SMMainActivity) getActivity()).toggle();
			} else {
				getActivity().finish();
			}

		} else if (viewId == R.id.tv_online) {// 在线用户的显示条件
			// Clicking the tab that is already selected does nothing. Switching tabs recolors them
			// and reloads with the dialog.
			if (tabIndex != TAB_INDEX_ONLINE) {
				tabIndex = TAB_INDEX_ONLINE;
				switchTabColor();
				isShowDialog = true;
				onRefresh();

			}
		} else if (viewId == R.id.tv_near) { // 距离用户的显示条件
			if (tabIndex != TAB_INDEX_NEARBY) {
				tabIndex = TAB_INDEX_NEARBY;
				switchTabColor();
				isShowDialog = true;
				onRefresh();
			}
		} else if (viewId == R.id.btn_wall) { //照片墙
			Intent intent = new Intent(getActivity(), FriendWallActivity.class);
			startActivity(intent);
		}
	}

	// 下拉刷新
	public void onRefresh() {
		switch (tabIndex) {
		case TAB_INDEX_ONLINE:
			startTask();
			break;
		case TAB_INDEX_NEARBY:
			loc = new LOCBaidu(getActivity().getApplicationContext(), myHandler, null);
			break;
		}
	}
	
	/**
	 * A running task is cancelled before a new one starts, so only one query fills the shared
	 * lists at a time.
	 */
	private void startTask() {
		if (goTask != null) {
			if (goTask.getStatus() == AsyncTask.Status.RUNNING) {
				goTask.cancel(true);
			}
		}
		allList.clear();
		goTask = new GetOnlineTask();
		goTask.execute();
	}

	/**
	 * For example, with allSize 25 and curSize 10, the remaining 15 is at least perPage, so
	 * indices 10 to 19 are added. The next call adds 20 to 24. After that, equal sizes just end
	 * the refresh animation.
	 */
	public void onMore() {
		int allSize = allList.size();
		int curSize = cList.size();
		int remaining = allSize - curSize;
		// 判断这个List还有没有更多数据
		if (allSize == curSize) {
			lv.onRefreshComplete();
			return;
		}
		if (remaining >= perPage) {
			for (int i = curSize; i < (curSize + perPage); i++) {
				cList.add(allList.get(i));
			}
		} else {
			for (int i = curSize; i < allList.size(); i++) {
				cList.add(allList.get(i));
			}
		}
		adapter.notifyDataSetChanged();
		lv.onRefreshComplete();
	}

	/** 顶部的选择条件图片修改 */
	public void topWindowSign() {
		if (filterIndex == FILTER_MALE) {
			btn_boy.setTextColor(getResources().getColor(R.color.theme_color)); // 之前这两个是没有点击的
			iv_boy_icon.setImageResource(R.drawable.business_search_boy);
		} else if (filterIndex == FILTER_FEMALE) {
			btn_girl.setTextColor(getResources().getColor(R.color.theme_color));
			iv_girl_icon.setImageResource(R.drawable.business_search_girl);
		} else if (filterIndex == FILTER_BOTH) {
			iv_all.setImageResource(R.drawable.business_search_all);
			btn_all.setTextColor(getResources().getColor(R.color.theme_color));
		}
	}
	
	/**
	 * Inflates a new popup on each call and rebinds the popup fields to its views. Each option
	 * dismisses the popup, sets filterIndex and reloads the current tab with the dialog.
	 */
	public void showPullDownBox() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.sm_search_pupopwindow_h, null);
		btn_all = (TextView) v.findViewById(R.id.btn_all);
		btn_boy = (TextView) v.findViewById(R.id.btn_boy);
		btn_girl = (TextView) v.findViewById(R.id.btn_girl);
		ll_boy = (LinearLayout) v.findViewById(R.id.ll_boy);
		ll_girl = (LinearLayout) v.findViewById(R.id.ll_girl);
		ll_all = (LinearLayout) v.findViewById(R.id.ll_all);
		iv_all = (ImageView) v.findViewById(R.id.iv_all);
		iv_boy_icon = (ImageView) v.findViewById(R.id.iv_boy_icon);
		iv_girl_icon = (ImageView) v.findViewById(R.id.iv_girl_icon);
		
		switch (tabIndex) {
		case TAB_INDEX_ONLINE:
			btn_all.setVisibility(View.VISIBLE);
			break;
		case TAB_INDEX_NEARBY:
			btn_all.setVisibility(View.VISIBLE);
			break;
		}
		
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true); // 1 ,2大小 3.true为可以触屏
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog); // 窗口打开动画
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.mark_popupwindow_height));
		popupWindow.setContentView(v);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (isWindowShown) {
					isWindowShown = false;
					ib_select_btn.setImageResource(R.drawable.sm_title_bar_pd_uncheck);
				}
			}
		});
		// The y offset is twice the bottom of the title area; for example, a bottom of 48 px
		// places the popup 96 px below the top of ll_search.
		popupWindow.showAtLocation((View) getView().findViewById(R.id.ll_search), Gravity.TOP, 0, ((ll_title_middle.getBottom()) * 2));
		topWindowSign();

		ll_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				filterIndex = FILTER_BOTH;
				isShowDialog = true;
				onRefresh();
			}
		});
		ll_boy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				filterIndex = FILTER_MALE;
				isShowDialog = true;
				onRefresh();
			}
		});
		ll_girl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				filterIndex = FILTER_FEMALE;
				isShowDialog = true;
				onRefresh();
			}
		});
	}

	/**
	 * Opens the tapped user's page by name, using the adapter item one position before the list
	 * position.
	 */
	private final class MyItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UserVO.startActivityFromName(((UserVO) adapter.getItem(position - 1)).getName(), // 由于是下拉刷新，所以第一个是headview
					getActivity(), false);
		}
	}

	// 查询在线或附近用户
	private class GetOnlineTask extends AsyncTask<Integer, UserVO, Integer> {

		/**
		 * Results that onPostExecute switches on to decide between showing the list, a toast, or
		 * clearing it.
		 */
		private static final int RET_NONE = 1;
		private static final int RET_SUC = 2;
		private static final int RET_FAIL = 3;
		private static final int RET_CANCEL = 4;

		/**
		 * Runs on the thread that creates the task, here the UI thread. It empties both lists
		 * before any new results arrive and shows the dialog only when isShowDialog is set.
		 */
		public GetOnlineTask() {
			cList.clear();
			allList.clear();
			adapter.notifyDataSetChanged();
			if (isShowDialog) {
				((BaseActivity) getActivity()).setProgressDialog("提示", "加载中...", true);
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			switch (tabIndex) {
			case TAB_INDEX_ONLINE: {
				GetOnlineRequest goReq = new GetOnlineRequest();
				goReq.setSex(filterIndex);
				GetOnlineResponse goResp =  (GetOnlineResponse) ConnectionService.sendNoLogicMessage(goReq);
				if (goResp == null) {
					return RET_FAIL;
				}
				TaskService.getInstance(getActivity()).doTask(5, getActivity());
				
				List<String> list = goResp.getList();
				// Only the online branch reports RET_NONE; an empty nearby list ends as RET_SUC
				// with no users.
				if (list == null || list.size() == 0) {
					return RET_NONE;
				}
				for (String name : list) {
					if (isCancelled()) {
						return RET_CANCEL;
					}
					UserVO user = UserVO.getUserFromNet(name, true);
					if (user == null) {
						continue;
					}
					publishProgress(user);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Log.e(TAG, "GOTask sleep e=" + e.toString());
					}
				}
				break;
			}
			case TAB_INDEX_NEARBY: {
				GetNearPersonRequest req = new GetNearPersonRequest();
				req.setLongitude(longitude);
				req.setLatitude(latitude);
				req.setSex(filterIndex);
				GetNearPersonResponse resp = ConnectionService.getNearPerson(req);
				if (resp == null) {
					return RET_FAIL;
				}
				TaskService.getInstance(getActivity()).doTask(4, getActivity());
				List<GetNearPersonResponse.NearPerson> nList = resp.getList();

				for (GetNearPersonResponse.NearPerson np : nList) {
					if (isCancelled()) {
						return RET_CANCEL;
					}
				    
					UserVO user = UserVO.getUserFromNet(np.getName(), true);
					if (user == null) {
						continue;
					}
					// The server's distance is copied onto the user's info before the user is
					// published.
					user.getUserInfo().setDistance(np.getDistance());
					publishProgress(user);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Log.e(TAG, "GOTask sleep e=" + e.toString());
					}
				}
				break;
			}
			}
			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(UserVO... values) {
			if (isCancelled()) {
				return;
			}
			allList.add(values[0]);
			if (allList.size() == perPage) {
				cList.addAll(allList.subList(cList.size(), allList.size()));
				adapter.notifyDataSetChanged();
				sendFinish();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case RET_SUC:
				if (allList.size() < perPage) {
					cList.addAll(allList.subList(cList.size(), allList.size()));
					adapter.notifyDataSetChanged();
					sendFinish();
				}
				break;
			case RET_FAIL:
				sendFinish();
				CustomToast.makeText(getActivity(), "查询失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case RET_NONE:// 没有一个符合条件的用户
				sendFinish();
				CustomToast.makeText(getActivity(), "没有符合条件的用户", Toast.LENGTH_SHORT).show();
				break;
			case RET_CANCEL:
				cList.clear();
				allList.clear();
				sendFinish();
				break;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cList.clear();
			adapter.notifyDataSetChanged();
			allList.clear();
		}

		/**
		 * Hides the progress dialog and ends the pull-to-refresh animation; a run that stops at
		 * perPage users reaches it twice.
		 */
		private void sendFinish() {
			((BaseActivity) getActivity()).cancelProgressDialog();
			lv.onRefreshComplete();
		}

	}

}
