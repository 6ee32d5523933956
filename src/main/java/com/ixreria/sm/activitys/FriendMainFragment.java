/*
 * Shows a list of other users, either those online or those near the device's location. The list
 * can be narrowed to male, female or both, and a user can be looked up by a numeric user number. A
 * refresh either starts a GetOnlineTask at once (online tab) or first asks LOCBaidu for a
 * location, whose result comes back through myHandler as message 8 and then starts the task. The
 * task streams users into allList on the UI thread and copies them into cList, the list the
 * adapter shows, ten rows at a time; pull-up paging calls onMore to reveal more of allList. The
 * number search runs on its own thread and returns its result through searchHandler as message 13,
 * which opens the user's detail page or shows a toast.
 */
package com.ixreria.sm.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.ValidateUtil;
import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.SearchAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.user.ReadNearRequest;
import com.cybelix.net.messages.user.ReadNearResponse;
import com.cybelix.net.messages.user.ReadOnLineUserinfoRequest;
import com.cybelix.net.messages.user.ReadOnLineUserinfoResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.LOCBaidu;
import com.cybelix.task.TaskService;
import com.ixreria.util.LoctionUtil;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FriendMainFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "=====FriendMainFragment=====";
	private static final String TIME_TAG = "=====time tag=====";


	/**
	 * 当前显示的TAB索引
	 */
	private int tabIndex = 1;

	//在线与附近列表切换的按钮
	public static final int TAB_INDEX_ONLINE = 0;
	/**
	 * tabIndex starts at this value, so the first refresh from onCreateView goes through the
	 * location lookup rather than the online query.
	 */
	public static final int TAB_INDEX_NEARBY = 1;

	/**
	 * 好友查找列表每次显示的个数
	 */
	private static final int perPage = 10;
	//好友查找列表控件
	private PullToRefreshListView lv;
	//列表数据存储
	private List<UserVO> allList;
	//当前列表数据
	private List<UserVO> cList;
	//查找的好友帐号输入框
	private EditText search_friend;

	//在线TextView控件
	private TextView tv_online;
	//附近TextView控件
	private TextView tv_near;
	//整个顶部布局
	private RelativeLayout rl_title;
	//查找好友整个布局
	private LinearLayout ll_search_container;
	//title_bar的中间布局按钮
	private LinearLayout ll_title_middle;

	private ImageView ib_select_btn;

	/**
	 * Non-null only while a location request is pending; the message-8 executer and onDestroy both
	 * stop it and set it back to null.
	 */
	private LOCBaidu loc;
	private BaseHandler myHandler;

	//男生复选框控件
	private ImageView iv_boy_icon;
	//女生复选框控件
	private ImageView iv_girl_icon;
	//所有复选框控件
	private ImageView iv_all;

	/**
	 * These values are sent unchanged as the sex field of both the online and the nearby request.
	 */
	public static final int FILTER_MALE = 1;
	public static final int FILTER_FEMALE = 2;
	public static final int FILTER_BOTH = 3;
	private int filterIndex;

	/**
	 * Degrees multiplied by one million and truncated to int, e.g. a latitude of 39.915123 is
	 * stored as 39915123.
	 */
	private int latitude;
	private int longitude;

	/**
	 * Core size 10 with an unbounded queue, so the pool does not grow past ten threads; idle
	 * threads end after ten seconds because core timeout is allowed.
	 */
	private Executor exec;
	/**
	 * The most recently started task; onCancelled compares itself against this so a replaced task
	 * does not clear the lists of its successor.
	 */
	private GetOnlineTask goTask;

	//刷新时是否显示加载进度框
	private boolean isShowDialog = true;
	private SearchAdapter adapter;
	private PopupWindow popupWindow;
	private NoticeView nv_loading;
	/**
	 * 对查询的Friend进行跳转页面的Handler
	 */
	private BaseHandler searchHandler;

	/**
	 * Static, so the popup's open state is shared by every instance of this fragment; it drives
	 * the title arrow icon.
	 */
	private static boolean isWindowShown=false;

	/**
	 * Reassigned from a fresh popup layout each time showPullDownBox runs; topWindowSign reads
	 * them, so it must run after that assignment.
	 */
	private TextView btn_all;
	private TextView btn_boy;
	private TextView btn_girl;
	private LinearLayout ll_boy;
	private LinearLayout ll_girl;
	private LinearLayout ll_all;

	/**
	 * Builds the views and wires the list, tabs, search box and both handlers, then starts the
	 * first load with a progress dialog. Both handlers must be registered before onRefresh runs,
	 * because a location result is delivered through myHandler.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.friend_search_main, null);
		//查找好友相关的listView
		lv = (PullToRefreshListView) v.findViewById(R.id.lv);
		//创建自定义线程池
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);

		search_friend = (EditText) v.findViewById(R.id.search_friend);
		search_friend.setOnKeyListener(searchFriendOnKeyDownlistenter);	//可以使用回车来执行查询好友操作

		searchHandler = new BaseHandler();
		// Pull-down reloads from the server without the modal dialog. Pull-up only pages
		// already-downloaded rows through onMore, 500 ms after the gesture.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			//下拉的时候刷新列表
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isShowDialog = false;
				onRefresh(); //连接到服务器更新数据
			}
			//上拉的时候列表增加
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				lv.postDelayed(new Runnable() {
					public void run() {
						onMore();//原有的基础上追加10个
					}
				}, 500);
			}
		});
		//当前记录的在线用户列表
		cList = new ArrayList<UserVO>();
		//总的在线用户列表
		allList = new ArrayList<UserVO>();
		// The adapter is bound to cList, not allList, so only rows copied into cList are ever
		// displayed.
		adapter = new SearchAdapter(cList, getActivity());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new MyItemClickListener());

		//tab_bar按钮初始化
		tv_online = (TextView) v.findViewById(R.id.tv_online);
		tv_online.setOnClickListener(this);
		tv_near = (TextView) v.findViewById(R.id.tv_near);
		tv_near.setOnClickListener(this);
		v.findViewById(R.id.btn_back).setOnClickListener(this);
		v.findViewById(R.id.btn_wall).setOnClickListener(this);
		v.findViewById(R.id.ib_search).setOnClickListener(this);
		ib_select_btn = (ImageView)v.findViewById(R.id.ib_select_btn);
		ll_title_middle = (LinearLayout) v.findViewById(R.id.ll_title_middle);
		ll_title_middle.setOnClickListener(this);

		initFilterIndex();

		// Receives the location result as message type 8. The loc != null check ignores a result
		// that arrives after the request was already stopped, and stopLoc ensures one fix per
		// refresh.
		myHandler = new BaseHandler();
		//定位结果消息
		myHandler.addExecuter(8, new BaseHandler.Executer() {

			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == 8 && loc != null) {
					loc.stopLoc();
					loc = null;
					if(getActivity()!=null){
						switch (msgStatus) {
						case 1:		//定位成功
							BDLocation location = (BDLocation) msgObj;
							// For example, a longitude of 116.404 becomes 116404000.
							longitude = (int) (location.getLongitude() * 1e6);
							latitude = (int) (location.getLatitude() * 1e6);
							// The task reads longitude and latitude from the fields when it runs
							// in the background, so both must be set before this call.
							startTask(filterIndex);
							LoctionUtil.setLoction(latitude, longitude);
							break;
                            // On failure the refresh spinner and dialog are closed and the user is
                            // sent to the GPS settings; no task is started.
                            case 2:	//定位失败
                                lv.onRefreshComplete();
                                ((BaseActivity)getActivity()).cancelProgressDialog();
                                LoctionUtil.openGPS(getActivity());
                                break;
                            default:
                                break;
                        }
					}
				}
			}
		});
		
		// Status 1 carries the found user's name and opens that user's detail page; status 2
		// carries a text shown as a toast. The input box is cleared in either case.
		searchHandler = new BaseHandler();
		//按用户号查找好友的结果消息
		searchHandler.addExecuter(13,new BaseHandler.Executer(){

			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if(msgType==13 && getActivity()!=null){
					((BaseActivity)getActivity()).cancelProgressDialog();
					search_friend.setText("");				
					switch(msgStatus){
					case 1:
						//查询用户成功，则跳转到指定用户的主页
						Intent intent = new Intent(getActivity(),UserDetailActivity.class);
						// The detail activity receives only the user name under this key.
						intent.putExtra("com.pengim.name", (String)msgObj);
						startActivity(intent);
						break;
					case 2:
						CustomToast.makeText(getActivity(), (String)msgObj, Toast.LENGTH_SHORT).show();
						break;
					}
					
				}
			}
			
		});

		// The initial load shows the dialog; with the default tab this starts a location request.
		isShowDialog = true;
		onRefresh();
		switchTabColor();
		rl_title = (RelativeLayout) v.findViewById(R.id.rl_title);
		rl_title.setVisibility(View.GONE);
		ll_search_container = (LinearLayout) v.findViewById(R.id.ll_search_container);
		nv_loading = (NoticeView) v.findViewById(R.id.nv_loading);
		nv_loading.setOnClickListener(this);
		return v;
	}

	/**
	 * Highlights the selected tab with white text and a filled background, and gives the other tab
	 * outlined styling.
	 */
	private void switchTabColor(){
		switch (tabIndex) {
		case TAB_INDEX_ONLINE:
			tv_online.setTextColor(getResources().getColor(R.color.white));
			tv_online.setBackgroundResource(R.drawable.title_red_rect_left);
			tv_near.setTextColor(getResources().getColor(R.color.title_text));
			tv_near.setBackgroundResource(R.drawable.title_red_rect_line_right);
			break;
		case TAB_INDEX_NEARBY:
			tv_near.setTextColor(getResources().getColor(R.color.white));
			tv_near.setBackgroundResource(R.drawable.title_red_rect_right);
			tv_online.setTextColor(getResources().getColor(R.color.title_text));
			tv_online.setBackgroundResource(R.drawable.title_red_rect_line_left);
			break;

		default:
			break;
		}
	}

	/**
	 * Both sexes are shown until the user picks a filter from the popup.
	 */
	private void initFilterIndex() {
		filterIndex = FILTER_BOTH;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Redraws the list from cList, which keeps its rows while the fragment is paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//adapter数据更新
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows every downloaded row at once, bypassing the ten-row paging.
	 */
	private void loadList() {
		cList.clear();
		cList.addAll(allList);
		//adapter数据更新
		adapter.notifyDataSetChanged();
	}

	/**
	 * Stops everything that could call back into the view after it is gone: the queued location
	 * message, the location request and a running task.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myHandler != null) {
			myHandler.removeMessages(8);
		}
		if (loc != null) {
			loc.stopLoc();
			loc = null;
		}

		if (goTask != null
				&& goTask.getStatus() == AsyncTask.Status.RUNNING) {
			goTask.cancel(true);
		}
		lv.onRefreshComplete();
	}

	/**
	 * Single click handler for the title bar, tabs, wall button, search button and notice view.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.ll_title_middle){
			//滑动下拉选择框
			if(isWindowShown==false){
				isWindowShown = true;
				ib_select_btn.setImageResource(R.drawable.sm_title_bar_pd_check);
			}
			// A new popup is built on every click; the arrow icon is restored by the popup's
			// dismiss listener.
			showPullDownBox();

		}else if(viewId == R.id.btn_back){
			// Inside the main activity the back button toggles its menu; elsewhere it closes the
			// host activity.
			if (getActivity() instanceof SMMainActivity) {
				((SMMainActivity) getActivity()).toggle();
			} else {
				getActivity().finish();
			}

		}else if(viewId == R.id.tv_online){
			//查看在线用户
			if (tabIndex != TAB_INDEX_ONLINE) {
				tabIndex = TAB_INDEX_ONLINE;
				//点击以后改变样式,变色
				switchTabColor();
				// Only a real tab change reloads; tapping the already-selected tab does nothing.
				isShowDialog = true;
				onRefresh();
			}

		}else if(viewId == R.id.tv_near){
			//查看附近的用户
			if (tabIndex != TAB_INDEX_NEARBY) {
				tabIndex = TAB_INDEX_NEARBY;
				//点击之后变色
				switchTabColor();
				isShowDialog = true;
				onRefresh();
			}

		}else if(viewId == R.id.btn_wall){
			//查看好友墙
			startActivity(new Intent(getActivity(),FriendWallActivity.class));

		}else if(viewId == R.id.ib_search){
			searchFriend();

		}else if(viewId == R.id.nv_loading){
			//列表有数据时隐藏提示
			if(cList!=null&&cList.size()>0)
				nv_loading.setVisibility(View.GONE);
		}

	}

	/**
	 * Lets the host set the sex filter from outside and reload; whether a dialog appears depends
	 * on the last value of isShowDialog.
	 */
	public void onRefresh(int choiceFilterIndex) {
		filterIndex = choiceFilterIndex;
		onRefresh();
	}

	/**
	 * The dialog is shown only when isShowDialog is set, so pull-down refreshes stay silent.
	 */
	private void onRefresh() {
		//只有当isShowDialog为true的时候进行显示进度条
		if (isShowDialog) {
			((BaseActivity) getActivity()).setProgressDialog("提示", "加载中...",
					true);
		}
		// The online tab queries at once; the nearby tab first creates LOCBaidu, and the query
		// starts only when message 8 reports success.
		switch (tabIndex) {

		case TAB_INDEX_ONLINE:
			//查找在线用户
			startTask(filterIndex);
			break;

		case TAB_INDEX_NEARBY:
			//先定位，定位结果返回后再查找附近的用户
			loc = new LOCBaidu(getActivity().getApplicationContext(), myHandler, null);

			break;
		}
	}

	/**
	 * Does nothing if the fragment is detached, because the task needs the activity for the dialog
	 * and the task service.
	 */
	private void startTask(int filterIndex) {
		//进行查找在线用户
		
		if (getActivity() == null) {
			// if fragment's no longer being shown or not attached
			return;
		}
		// A running task is cancelled so two result streams never interleave in allList.
		if (goTask != null
				&& goTask.getStatus() == AsyncTask.Status.RUNNING) {
			goTask.cancel(true);
		}
		allList.clear();
		goTask = new GetOnlineTask(filterIndex);
		// On platforms where Util allows it, the task runs on this fragment's own pool rather than
		// AsyncTask's default executor.
		if (Util.isCanUseCustomExecutor()) {
			goTask.executeOnExecutor(exec);
		} else {
			goTask.execute();
		}
	}
	/**
	 * Fetches one full result set in the background and hands each user to the UI thread through
	 * publishProgress. Exactly one of sendFinish's callers ends the spinner for each run.
	 */
	private class GetOnlineTask extends AsyncTask<Integer, UserVO, Integer> {

		/**
		 * Result codes chosen in doInBackground and handled in onPostExecute.
		 */
		private static final int RET_NONE = 1;
		private static final int RET_SUC = 2;
		private static final int RET_FAIL = 3;
		private static final int RET_CANCEL = 4;

		private int filter;

		/**
		 * Runs on the thread that creates the task, so it clears the lists and hides the notice
		 * before any result arrives.
		 */
		public GetOnlineTask(int filterIndex) {
			filter = filterIndex;
			nv_loading.setGone();
			cList.clear();
			allList.clear();
			adapter.notifyDataSetChanged();
		}

		/**
		 * The query depends on tabIndex as read when this runs, not when the task was created;
		 * filter is fixed at creation.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {

			switch (tabIndex) {
			case TAB_INDEX_ONLINE:
				//在线好友查询
				long time1 = System.currentTimeMillis();
				Log.d(TIME_TAG,"ReadOnLineUserinfoRequest begin time [%d]",time1);
				ReadOnLineUserinfoRequest goReq = new ReadOnLineUserinfoRequest();
				goReq.setSex(filter);
				ReadOnLineUserinfoResponse goResp = (ReadOnLineUserinfoResponse) ConnectionService
						.sendNoLogicMessage(goReq);
				long time2 = System.currentTimeMillis();
				Log.d(TIME_TAG,"ReadOnLineUserinfoRequest end time [%d], peroid [%d]",time2,time2 - time1);

				// A null response is taken as no network and reported as a failed query.
				if (goResp == null) {
					// 没网络
					return RET_FAIL;
				}
				//通知任务服务
				TaskService.getInstance(getActivity()).doTask(5,
						getActivity());
				List<UserVO> list = goResp.getList();
				// An empty or missing list shows the no-matching-users notice.
				if (list == null || list.size() == 0) {
					return RET_NONE;
				}

				// Cancellation is checked before each user, so a cancelled task stops publishing
				// partway through.
				for (UserVO u : list) {
					if (isCancelled()) {
						return RET_CANCEL;
					}
					publishProgress(u);
				}
				break;
			case TAB_INDEX_NEARBY:
				//附近用户查询
				ReadNearRequest req = new ReadNearRequest();
				req.setLongitude(longitude);
				req.setLatitude(latitude);
				req.setSex(filter);
				ReadNearResponse resp = (ReadNearResponse) ConnectionService
						.sendNoLogicMessage(req);
				// Same failure rule as the online branch; the nearby list is published without an
				// empty-list check, so an empty result ends as success.
				if (resp == null) {
					// 没网络
					return RET_FAIL;
				}
				//通知任务服务
				TaskService.getInstance(getActivity()).doTask(4,
						getActivity());
				List<UserVO> nList = resp.getList();

				for (UserVO u : nList) {
					if (isCancelled()) {
						return RET_CANCEL;
					}
					publishProgress(u);
				}
				break;
			}

			return RET_SUC;
		}

		/**
		 * Rows accumulate in allList; the first page is shown the moment the tenth row arrives.
		 * With 23 users, cList receives rows 0 to 9 at the tenth update, and the other 13 wait in
		 * allList for onMore.
		 */
		@Override
		protected void onProgressUpdate(UserVO... values) {
			if (!isCancelled()) {
				//将查找到用户保存到allList中
				allList.add(values[0]);
				//增加满足一页需要的列表记录数目,就先显示第一页
				if (allList.size() == perPage) {
					//将前10个加载到当前列表中去
					cList.addAll(allList);
					//更新控件显示
					adapter.notifyDataSetChanged();
					//结束进度条
					sendFinish();
				}
			}
		}

		/**
		 * Runs on the UI thread after doInBackground and turns its code into list contents and
		 * notices.
		 */
		@Override
		protected void onPostExecute(Integer ret) {
			//根据doInbackground的返回值来显示对应的内容
			switch (ret) {
			case RET_NONE:
				sendFinish();
				nv_loading.setText("没有符合条件的用户");
				nv_loading.setVisible();
				break;
			case RET_SUC:
				//检测是否大于1页,若大于则不执行
				if (allList.size() < perPage) {
					cList.addAll(allList);
					adapter.notifyDataSetChanged();
					sendFinish();
				}
				break;
			case RET_FAIL:
				sendFinish();
				nv_loading.setText("查询失败，请稍后再试！");
				nv_loading.setVisible();
				break;
			case RET_CANCEL:
				// Drops any partial results so no half-filled list remains.
				cList.clear();
				allList.clear();
				sendFinish();
				break;
			}
		}

		/**
		 * Only the current task clears the shared lists; a task replaced by startTask leaves the
		 * new task's rows alone.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (goTask == this) {
				cList.clear();
				adapter.notifyDataSetChanged();
				allList.clear();
			}
		}

		/**
		 * Closes the progress dialog if the activity is still attached, and always ends the
		 * pull-to-refresh animation.
		 */
		private void sendFinish() {
			BaseActivity activity = (BaseActivity) getActivity();
			if (activity != null) {
				activity.cancelProgressDialog();
			}
			lv.onRefreshComplete();
		}
	}

	/**
	 * Reveals the next up to ten rows of allList, which cList mirrors as a prefix. With 23
	 * downloaded rows, the pulls show 10, 20, then 23; a fourth pull finds both sizes equal and
	 * only ends the animation.
	 */
	public void onMore() {
		////更新cList内容
		int allSize = allList.size();
		int curSize = cList.size();
		if (allSize == curSize) {
			lv.onRefreshComplete();
		} else {
			// A full page is copied when at least ten rows remain; otherwise the copy stops at the
			// end of allList.
			if (allSize - curSize >= perPage) {
				for (int i = curSize; i < curSize + perPage; i++) {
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
	}
	
	/**
	 * Marks the active filter in the popup with the theme text color and its highlighted icon; the
	 * other two keep their layout defaults.
	 */
	public void topWindowSign(){
		if(filterIndex==FILTER_MALE){
			btn_boy.setTextColor(getResources().getColor(R.color.theme_color));
			iv_boy_icon.setImageResource(R.drawable.business_search_boy);
		}else if(filterIndex==FILTER_FEMALE){
			btn_girl.setTextColor(getResources().getColor(R.color.theme_color));
			iv_girl_icon.setImageResource(R.drawable.business_search_girl);
		}else if(filterIndex==FILTER_BOTH){
			iv_all.setImageResource(R.drawable.business_search_all);
			btn_all.setTextColor(getResources().getColor(R.color.theme_color));
		}
	}
	
	/**
	 * Builds a focusable, full-width popup with the three filter choices and shows it near the top
	 * of the search area. It is offset down by twice the bottom of the title's middle section; for
	 * example, a bottom of 48 px gives a 96 px offset.
	 */
	public void showPullDownBox() {

		// 用于PopupWindow的View
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.sm_search_pupopwindow_h, null);

		btn_all=(TextView)v.findViewById(R.id.btn_all);
		btn_boy=(TextView)v.findViewById(R.id.btn_boy);
		btn_girl=(TextView)v.findViewById(R.id.btn_girl);
		
		ll_boy=(LinearLayout) v.findViewById(R.id.ll_boy);
		ll_girl=(LinearLayout) v.findViewById(R.id.ll_girl);
		ll_all=(LinearLayout) v.findViewById(R.id.ll_all);
		
		iv_all = (ImageView)v.findViewById(R.id.iv_all);
		iv_boy_icon = (ImageView)v.findViewById(R.id.iv_boy_icon);
		iv_girl_icon = (ImageView)v.findViewById(R.id.iv_girl_icon);

		//根据tabIndex来选择显示内容
		switch (tabIndex) {
		case TAB_INDEX_ONLINE:
			btn_all.setVisibility(View.VISIBLE);
			break;

		case TAB_INDEX_NEARBY:
			btn_all.setVisibility(View.VISIBLE);
			break;
		}
		//创建PopupWindow,宽度填满父布局
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,true);
		
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// A non-null background lets the popup be dismissed by touching outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.mark_popupwindow_height));
		popupWindow.setContentView(v);
		// Dismissing by any means resets the shared open flag and restores the unchecked arrow
		// icon.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				//消失的时候恢复ib_select_btn的图标
				if(isWindowShown){
					isWindowShown = false;
					ib_select_btn.setImageResource(R.drawable.sm_title_bar_pd_uncheck);
				}
			}
		});
		
		//布局放在title_bar中控件的底部
		popupWindow.showAtLocation((View) getView().findViewById(R.id.ll_search),
				Gravity.TOP, 0, ll_title_middle.getBottom()*2);	//下拉框向下偏移两倍下边距的长度

		//顶部按钮和图片显示标志
		topWindowSign();
		
		// Each choice closes the popup, sets the filter and reloads with a dialog, even if that
		// filter was already selected.
		ll_all.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				filterIndex = FILTER_BOTH;
				isShowDialog = true;
				onRefresh();
			}
		});
		
		ll_boy.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				filterIndex = FILTER_MALE;
				isShowDialog = true;
				onRefresh();
			}
		});
		
		ll_girl.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				filterIndex = FILTER_FEMALE;
				
				isShowDialog = true;
				onRefresh();
			}
		});
	}
	//查询好友输入框的回车监听事件监听器
	private View.OnKeyListener searchFriendOnKeyDownlistenter = new View.OnKeyListener() {
		
		// Searches on key release only, so one Enter press triggers one search. Returning false
		// leaves the key to the text box's normal handling.
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_UP){
				searchFriend();		//触发回车，查找用户
			}
			return false;
		}
	};
	//查找用户操作
	private void searchFriend(){
		// Validates the text on the UI thread, then looks the user up on a background thread and
		// reports back as message 13.
		final String ppNum = search_friend.getText().toString();
		// Only digit-only input is accepted; empty text or anything with letters or spaces is
		// rejected with a toast.
		if(ppNum==null||ppNum.equals("")||!ValidateUtil.isRegExp(ppNum,"\\b(^\\d+$)\\b")){
			CustomToast.makeText(getActivity(),"请输入合法用户号" , Toast.LENGTH_SHORT).show();
			return;
		}else{
			
			// Searching for the signed-in user's own number is refused before any network call.
			if(ppNum.equals(String.valueOf((ConnectionService.myInfo().getPengNum())))){
				CustomToast.makeText(getActivity(),"您查询的是自己的用户号，请输入其他用户的用户号", Toast.LENGTH_SHORT).show();
			}else{
				((BaseActivity)getActivity()).setProgressDialog("查找好友","查询中...", true);
				// The lookup blocks, so it runs on a plain thread and hands its result to
				// searchHandler as a HandlerMessage of type 13.
				new Thread(){
					public void run() {
						HandlerMessage hMsg = new HandlerMessage(13);
						Message toHandler = searchHandler.obtainMessage();
						UserVO user;
						try {
							// Digit-only input can still exceed int range, e.g. 99999999999;
							// parseInt then throws, and the input is treated as no such user.
							user = UserVO.getUserFromNetByPPNum(Integer.parseInt(ppNum));
						} catch (NumberFormatException e) {
							user = null;
						}
						if(user==null){
							hMsg.setMessageStatus(2);
							hMsg.setObj("无此用户！");
							toHandler.obj = hMsg;
							searchHandler.sendMessage(toHandler);
						}else{
							//查到用户，把用户名交给Handler跳转到UserDetailActivity页面
							hMsg.setMessageStatus(1);
							hMsg.setObj(user.getName());
							toHandler.obj = hMsg;
							searchHandler.sendMessage(toHandler);
						}
					};
				}.start();
			}
		}
	}
	/**
	 * Opens the tapped user's page by name.
	 */
	private final class MyItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// One is subtracted because the pull-to-refresh list counts a leading row before the
			// adapter's items, so position 1 is cList entry 0.
			UserVO.startActivityFromName(((UserVO)adapter.getItem(position-1)).getName(), getActivity(), false);
		}
	}
}
