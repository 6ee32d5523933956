/*
 * Shows a paged list of nearby or category-filtered stores in a pull-to-refresh list, with popup
 * menus for choosing a category and an area. setArguments reads the category, near mode and nav
 * flags; onCreateView calls init, which calls initData, which wires the list listeners and starts
 * the first load through startTast. startTast asks for a location when needed, cancels any running
 * GetStoresTask and launches a new one. That task waits on locLock until onLocReceive supplies a
 * location, requests one page at offset offsize, and on success appends the results to stores for
 * StoreAdapter. The category and area popups change catId, sCatId or curArea and then restart a
 * refresh.
 */
package com.cybelix.activitys.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.star.StarAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.SalesCatVO;
import com.cybelix.model.business.StoreVO;
import com.cybelix.services.LOCBaidu;
import com.cybelix.services.LOCBaidu.OnLocListener;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.SearchStoreMessage;
import com.cybelix.widget.MyGridView;
import com.cybelix.xml.AreaXML;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.LoctionUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Handles its own view clicks, and receives location results from LOCBaidu through onLocReceive.
 */
public class StoreListFragment extends Fragment implements OnClickListener, OnLocListener {

	/**
	 * Argument keys read in setArguments; missing keys fall back to all categories, not near mode,
	 * and a visible nav bar.
	 */
	public static final String EXTRA_CAT_ID = "com.ixreria.store.cat.id";
	public static final String EXTRA_IS_NEAR = "com.ixreria.store.isNear";
	public static final String EXTRA_IS_SHOW_NAV = "com.ixreria.store.isShowNav";

	private PullToRefreshListView lv;
	private TextView tv_title;
	private LinearLayout header_container;
	private View btn_into;
	private View btn_all_store;
	private TextView tv_loc;
	private RelativeLayout rl_loc, rl_title;
	private TextView tv_area;
	private View v_line1;
	private PopupWindow popupWindow;
	private PopupWindow popupWindowArea;
	private View btn_cats;
	/**
	 * One adapter serves every opening of the category popup, so each render reads the current
	 * catId and sCatId.
	 */
	private CatAdapter catAdapter = new CatAdapter();
	// -999 stands for "all categories"
	private static int[] cats = {
		-999, 1, 2, 3, 4, 5, 6, 7,
		8, 9, 10, 11, 12, 13, 14, 15,
	};

	private Context context;
	/**
	 * Null until onLocReceive delivers a location; written on the UI thread and read by
	 * GetStoresTask on a worker thread.
	 */
	private BDLocation location;
	/**
	 * Backing list of StoreAdapter; the refresh constructor clears it and onPostExecute appends to
	 * it, both on the UI thread.
	 */
	private List<StoreVO> stores;

	private boolean isNear = false;
	/**
	 * Set only by the all-stores button and not reset here; when true it takes precedence over
	 * isNear in the search type.
	 */
	private boolean isAll = false;
	private boolean isShowNvg = true;
	private int catId = -999;
	private int sCatId = -999;
	private LOCBaidu loc;

	private StoreAdapter adapter;
	/**
	 * Monitor used by doInBackground to wait for a location and by onLocReceive to wake it.
	 */
	private Object locLock = new Object();

	/**
	 * Paging cursor sent with each request: 0 on refresh, replaced by the server's value on
	 * success, -2 once the server reports no data, after which TYPE_MORE returns RET_NO_DATA
	 * without a request.
	 */
	private int offsize = 0;
	/**
	 * Page size passed with every request.
	 */
	private int pageNum = 10;
	private GetStoresTask getStoresTask;
	private LoadInfoTask loadInfoTask;

	/**
	 * While true, the next GetStoresTask shows a progress dialog and then clears it; the
	 * all-stores button sets it again.
	 */
	private boolean isFirstIn = true;

	/**
	 * Created in init and shut down in onDestroyView; with an unbounded queue, extra tasks wait in
	 * the queue rather than growing the pool past 10 threads.
	 */
	private Executor exec;
	// -888 stands for "whole city"
	private int curArea = -888;
	/**
	 * Rows of the area popup; a clicked position indexes straight into this array.
	 */
	private int[] areas = { 
			   -888, 
			   0,
			   1,
			   2,
			   3,
			   4,
			   5,
			   6,
			   7,
			   8,
			   9,
			   10,
			   };
	private AreaAdapter areaAdapter = new AreaAdapter();

	/**
	 * Reading the arguments here fills the fields as soon as they are attached, before init uses
	 * isShowNvg; args must be non-null.
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		catId = args.getInt(EXTRA_CAT_ID, -999);
		isNear = args.getBoolean(EXTRA_IS_NEAR, false);
		isShowNvg = args.getBoolean(EXTRA_IS_SHOW_NAV, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bs_store_list, null);
		// Saved for the adapters, the tasks and the location request, all of which use it after
		// this point.
		context = getActivity();
		init(v);

		return v;
	}
	private void initHeadView() {
		LayoutInflater layout = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = layout.inflate(R.layout.store_list_header, null);
		lv.getRefreshableView().addHeaderView(header, null, false);

		btn_into = header.findViewById(R.id.btn_into);
		header_container = (LinearLayout) header.findViewById(R.id.header_container);
		btn_into.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		header_container.setVisibility(View.GONE);
	}

	/**
	 * The executor must exist before initData runs, because initData starts the first task, which
	 * may run on it.
	 */
	public void init(View v) {
		btn_cats = v.findViewById(R.id.btn_cats);
		lv = (PullToRefreshListView) v.findViewById(R.id.lv);
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		header_container = (LinearLayout) v.findViewById(R.id.header_container);
		// Panel that a fetch with no data makes visible; hidden until then.
		header_container.setVisibility(View.GONE);
		btn_into = v.findViewById(R.id.btn_into);
		btn_all_store = v.findViewById(R.id.btn_all_store);
		btn_into.setOnClickListener(this);
		btn_all_store.setOnClickListener(this);
		tv_loc = (TextView) v.findViewById(R.id.tv_loc);
		rl_loc = (RelativeLayout) v.findViewById(R.id.rl_loc);
		tv_area = (TextView) v.findViewById(R.id.tv_area);
		tv_area.setVisibility(View.GONE);
		v_line1 = v.findViewById(R.id.v_line1);
		rl_title = (RelativeLayout) v.findViewById(R.id.rl_title);
		// The title bar and the location bar are shown or hidden together.
		if (isShowNvg) {
			rl_title.setVisibility(View.VISIBLE);
			rl_loc.setVisibility(View.VISIBLE);
		} else {
			rl_title.setVisibility(View.GONE);
			rl_loc.setVisibility(View.GONE);
		}
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		initData();
		v.findViewById(R.id.btn_back).setOnClickListener(this);
		v.findViewById(R.id.btn_cats).setOnClickListener(this);
		tv_area.setOnClickListener(this);

	}

	/**
	 * Each call builds a new location request with this fragment as listener, on the application
	 * context; results arrive in onLocReceive.
	 */
	private void startLoc() {
		loc = new LOCBaidu(context.getApplicationContext(), null, this);
	}

	/**
	 * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the progress dialog and
	 * the refresh indicator are closed here or they would stay up.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (loadInfoTask != null && loadInfoTask.getStatus() == Status.RUNNING) {
			loadInfoTask.cancel(true);
			((BaseActivity) context).cancelProgressDialog();
		}
		if (getStoresTask != null && getStoresTask.getStatus() == Status.RUNNING) {
			getStoresTask.cancel(true);
			((BaseActivity) context).cancelProgressDialog();
			lv.onRefreshComplete();
		}

	}

	/**
	 * shutdown lets queued work finish but rejects new tasks; a recreated view builds a fresh
	 * executor in init.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (exec != null) {
			((ThreadPoolExecutor) exec).shutdown();
		}
	}

	/**
	 * Near mode uses a fixed title; otherwise the title is the all-stores text for -999, or the
	 * category name from SalesCatVO.
	 */
	private void initTitle() {
		if (isNear) {
			tv_title.setText("附近商家");
			v_line1.setVisibility(View.GONE);
		} else {
			v_line1.setVisibility(View.GONE);
			if (catId == -999) {
				tv_title.setText("全部商家");
			} else {
				tv_title.setText(SalesCatVO.getName(catId));
			}

		}
	}

	/**
	 * Each new view gets a fresh store list and adapter, then the first refresh starts.
	 */
	private void initData() {
		initTitle();
		stores = new ArrayList<StoreVO>();
		adapter = new StoreAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicked positions come offset by one header row, so position 1 maps to
				// stores.get(0).
				StoreVO vo = stores.get(position - 1);
				Intent intent = new Intent(getActivity(), UserDetailActivity.class);
				intent.putExtra("com.pengim.name", vo.getUname());
				startActivity(intent);

			}
		});
		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down always reloads from the first page.
				startTast(GetStoresTask.TYPE_REFRESH);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A running refresh already loads from the first page, so let it finish.
				if (getStoresTask != null && getStoresTask.type == GetStoresTask.TYPE_REFRESH
						&& getStoresTask.getStatus() == Status.RUNNING) {
					// Ends the pull-up indicator without starting a task.
					refreshView.onRefreshComplete();
					return;
				}
				startTast(GetStoresTask.TYPE_MORE);
			}
		});
		startTast(GetStoresTask.TYPE_REFRESH);

	}

	/**
	 * Public entry that replaces both category filters and reloads from the first page; -999 in
	 * either means no filter.
	 */
	public void startTask(int choiceCatId, int choiceSCatId) {
		this.catId = choiceCatId;
		this.sCatId = choiceSCatId;
		startTast(GetStoresTask.TYPE_REFRESH);
	}

	private void startTast(int taskType) {
		// Starts a location request when none is held, or when the integer parts of both held
		// coordinates are zero.
		if (location == null || (int) location.getLongitude() * 1000000 == 0 && (int) location.getLatitude() * 1000000 == 0) {
			startLoc();
		}
		// Only one list task runs at a time; cancel(true) also interrupts a task blocked in the
		// locLock wait.
		if (getStoresTask != null && getStoresTask.getStatus() == Status.RUNNING) {
			getStoresTask.cancel(true);
		}
		// The constructor runs here on the UI thread, so a refresh empties the list before the
		// request begins.
		getStoresTask = new GetStoresTask(taskType);
		// Runs on exec when the helper allows it, otherwise on AsyncTask's default execute.
		if (Util.isCanUseCustomExecutor()) {
			getStoresTask.executeOnExecutor(exec);
		} else {
			getStoresTask.execute();
		}
	}

	/**
	 * Loads one page on a worker thread and reports one of the RET_ codes to onPostExecute, which
	 * chooses the UI response.
	 */
	private class GetStoresTask extends AsyncTask<Void, StoreVO, Integer> {
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		private static final int RET_SUC = 1;
		private static final int RET_FAILED = 2;
		private static final int RET_WRONG_TYPE = 3;
		private static final int RET_NO_DATA = 4;
		private static final int RET_NET_ERROR = 5;
		private static final int RET_LOC_ERROR = 6;

		/**
		 * Also read by the pull-up listener to tell whether a running task is a refresh.
		 */
		private int type;
		/**
		 * Filled on the UI thread through onProgressUpdate and merged into stores only on RET_SUC.
		 */
		private List<StoreVO> myList;

		public GetStoresTask(int type) {
			if (header_container.getVisibility() == View.VISIBLE) {
				header_container.setVisibility(View.GONE);
			}
			this.type = type;
			// The progress dialog appears only while isFirstIn is set, and the flag is cleared at
			// once.
			if (isFirstIn) {
				((BaseActivity) getActivity()).setProgressDialog("商家列表", "加载中...", true);
				isFirstIn = false;
			}
			// A refresh clears the visible rows immediately; TYPE_MORE keeps them and appends
			// later.
			switch (type) {
			case TYPE_REFRESH:
				stores.clear();
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Also replaces both category filters, then does the same setup as the one-argument
		 * constructor.
		 */
		public GetStoresTask(int type, int choiceCatId, int choiceSCatId) {
			this.type = type;
			catId = choiceCatId;
			sCatId = choiceSCatId;
			if (header_container.getVisibility() == View.VISIBLE) {
				header_container.setVisibility(View.GONE);
			}
			if (isFirstIn) {
				((BaseActivity) getActivity()).setProgressDialog("商家列表", "加载中...", true);
			}
			isFirstIn = false;
			switch (type) {
			case TYPE_REFRESH:
				stores.clear();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			myList = new ArrayList<StoreVO>();

			switch (type) {
			case TYPE_REFRESH:
				// Written on the worker thread; the request below starts from the first page.
				offsize = 0;
				break;
			case TYPE_MORE:
				// A negative cursor means a previous response had no data, so no request is sent.
				if (offsize < 0) {
					return RET_NO_DATA;
				}
				break;
			default:
				return RET_WRONG_TYPE;
			}
			// The -999 "all" sentinels are sent to the server as -1.
			int cid = -1;
			if (catId != -999) {
				cid = catId;
			}
			int scid = -1;
			if (sCatId != -999) {
				scid = sCatId;
			}
			if (curArea != -888) {
			}
			// wait up to 10 seconds for onLocReceive to deliver a location
			if (location == null) {
				try {
					synchronized (locLock) {
						// Timed wait: with no location after 10000 ms the task ends as
						// RET_LOC_ERROR, and an interrupt from cancel(true) ends it as
						// RET_NET_ERROR.
						locLock.wait(10000);
					}
				} catch (InterruptedException e) {
					return RET_NET_ERROR;
				}
			}
			if (location == null) {
				return RET_LOC_ERROR;
			}
			Integer result;

			// Degrees scaled to integer microdegrees, e.g. 116.404 becomes 116404000.
			int lon = (int) (location.getLongitude() * 1E6);
			int lat = (int) (location.getLatitude() * 1E6);

			// Zero for both coordinates is treated as having no location.
			if (lon == 0 && lat == 0) {
				result = RET_LOC_ERROR;
			} else {
				// Search type 0 for all stores, 1 for near mode, 2 otherwise; isAll is checked
				// first.
				int searchType;
				if (isAll) {
					searchType = 0;
				} else if (isNear) {
					searchType = 1;
				} else {
					searchType = 2;
				}
				SearchStoreMessage msg = SearchStoreMessage.getMessage(offsize, pageNum, cid, scid, lon, lat, searchType);
				if (msg == null) {
					result = RET_NET_ERROR;
				} else {
					// Status 1 means data; the server's offsize then becomes the start of the next
					// TYPE_MORE page.
					if (msg.getStatus() == 1) {
						offsize = msg.getOffsize();
						for (StoreVO vo : msg.getList()) {
							// Each store is handed to the UI thread one at a time through
							// onProgressUpdate.
							publishProgress(vo);
						}
						result = RET_SUC;
					} else {
						offsize = -2;
						result = RET_NO_DATA;
					}

				}

			}
			return result;
		}

		@Override
		protected void onProgressUpdate(StoreVO... vos) {
			myList.add(vos[0]);
		}

		@Override
		protected void onPostExecute(Integer ret) {
			// Skips all UI work once the host activity is finishing.
			if (getActivity().isFinishing()) {
				return;
			}

			((BaseActivity) getActivity()).cancelProgressDialog();
			lv.onRefreshComplete();
			String notice = null;
			switch (ret) {
			case RET_SUC:
				stores.addAll(myList);
				adapter.notifyDataSetChanged();
				break;
			case RET_FAILED:
				notice = "获取数据失败";
				break;
			case RET_WRONG_TYPE:
				break;
			// No data on a refresh shows the empty panel; on TYPE_MORE it shows the panel only if
			// the list is empty, otherwise a toast.
			case RET_NO_DATA:
				switch (type) {
				case TYPE_REFRESH:
					header_container.setVisibility(View.VISIBLE);
					break;
				case TYPE_MORE:
					if (stores.size() == 0) {
						header_container.setVisibility(View.VISIBLE);
					} else {
						notice = "没有更多数据";
					}
					break;
				}
				break;
			case RET_NET_ERROR:
				notice = "获取数据失败，请检查您的网络或稍后再试";
				break;
			case RET_LOC_ERROR:
				// In near mode a location failure asks the user to turn on GPS instead of showing
				// a toast.
				if (isNear) {
					LoctionUtil.openGPS(context);
				} else {
					notice = "获取数据失败，请检查您的网络或稍后再试";
				}
				break;
			}

			if (notice != null) {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Stores the location, shows its address, stops further updates and wakes a task waiting on
	 * locLock; a null location changes nothing else.
	 */
	@Override
	public void onLocReceive(BDLocation location) {
		this.location = location;
		if (location != null) {
			tv_loc.setText(location.getAddrStr());
			if (loc != null) {
				loc.stopLoc();
			}
			// The notify is sent only while a list task is running.
			if (getStoresTask != null && getStoresTask.getStatus() == Status.RUNNING) {
				synchronized (locLock) {
					locLock.notify();
				}
			}

		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.btn_back) {
			// Inside SMMainActivity the back button calls toggle; in any other host it finishes
			// the activity.
			if (getActivity() instanceof SMMainActivity) {
				((SMMainActivity) getActivity()).toggle();
			} else {
				getActivity().finish();
			}
		} else if (id == R.id.btn_cats) {
			// The category button toggles its popup: it shows it when absent or hidden and
			// dismisses it when showing.
			if (popupWindow == null) {
				showCatFilter();
			} else {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					showCatFilter();
				}
			}
		} else if (id == R.id.tv_area) {
			if (popupWindowArea == null) {
				showAreaFilter();
			} else {
				if (popupWindowArea.isShowing()) {
					popupWindowArea.dismiss();
				} else {
					showAreaFilter();
				}
			}
		} else if (id == R.id.btn_all_store) {
			// Shows the progress dialog again and switches the search to all stores, starting from
			// the first page.
			isFirstIn = true;
			isAll = true;
			startTast(GetStoresTask.TYPE_REFRESH);
		} else if (id == R.id.btn_into) {
			((BaseActivity) context).setProgressDialog("个人资料", "加载中...", true);
			// Only one info task runs at a time.
			if (loadInfoTask != null && loadInfoTask.getStatus() == Status.RUNNING) {
				loadInfoTask.cancel(true);
			}
			loadInfoTask = new LoadInfoTask();
			if (Util.isCanUseCustomExecutor()) {
				loadInfoTask.executeOnExecutor(exec);
			} else {
				loadInfoTask.execute();
			}
		}
	}

	/**
	 * Builds fresh menu content on each opening, reuses one PopupWindow, and expands the group of
	 * the current category.
	 */
	@SuppressLint("NewApi")
	private void showCatFilter() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.cat_menu, null);
		final ExpandableListView lv = (ExpandableListView) v.findViewById(R.id.lv_cat);
		lv.setAdapter(catAdapter);
		int tmpindex = 0;
		// A catId not in cats leaves group 0 selected.
		for (int i = 0; i < cats.length; i++) {
			if (cats[i] == catId) {
				tmpindex = i;
				break;
			}
		}
		final int index = tmpindex;
		// Posting delays the expansion to a later pass of the UI thread, after the content is
		// placed in the popup.
		lv.post(new Runnable() {
			@Override
			public void run() {
				// The animated two-argument expandGroup needs API 14 or later.
				if (Build.VERSION.SDK_INT >= 14) {
					lv.expandGroup(index, true);
				} else {
					lv.expandGroup(index);
				}
			}
		});
		if (popupWindow == null) {
			popupWindow = new PopupWindow(v, DensityUtil.dip2px(context, 150), LayoutParams.WRAP_CONTENT, true);
			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			// The background drawable lets the popup close on a touch outside it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		popupWindow.setContentView(v);
		popupWindow.showAsDropDown(btn_cats);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		lv.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				boolean isClose = false;
				// Only the all-categories group acts on a click and consumes it; other groups
				// return false so they expand and collapse as usual.
				if (cats[groupPosition] == -999) {
					catId = -999;
					sCatId = -999;
					initTitle();
					popupWindow.dismiss();
					if (getStoresTask != null && getStoresTask.getStatus() == Status.RUNNING) {
						getStoresTask.cancel(true);
					}
					// Starts the refresh directly, without the location check in startTast.
					getStoresTask = new GetStoresTask(GetStoresTask.TYPE_REFRESH);
					if (Util.isCanUseCustomExecutor()) {
						getStoresTask.executeOnExecutor(exec);
					} else {
						getStoresTask.execute();
					}
					isClose = true;
				}
				return isClose;
			}
		});
		lv.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				catId = cats[groupPosition];
				// Uses the same sub-category list as CatAdapter, so childPosition selects the row
				// the user saw.
				sCatId = SalesCatVO.getSList(cats[groupPosition], "全部").get(childPosition).getId();
				initTitle();
				popupWindow.dismiss();
				if (getStoresTask != null && getStoresTask.getStatus() == Status.RUNNING) {
					getStoresTask.cancel(true);
				}
				getStoresTask = new GetStoresTask(GetStoresTask.TYPE_REFRESH);
				if (Util.isCanUseCustomExecutor()) {
					getStoresTask.executeOnExecutor(exec);
				} else {
					getStoresTask.execute();
				}
				return true;
			}
		});

	}

	/**
	 * Same popup pattern as the category filter, anchored below tv_area and 170 dp wide.
	 */
	private void showAreaFilter() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.bs_area_menu, null);
		ListView lv = (ListView) v.findViewById(R.id.lv_area);
		lv.setAdapter(areaAdapter);
		if (popupWindowArea == null) {
			popupWindowArea = new PopupWindow(v, DensityUtil.dip2px(context, 170), LayoutParams.WRAP_CONTENT, true);
			popupWindowArea.setAnimationStyle(android.R.style.Animation_Dialog);
			popupWindowArea.setBackgroundDrawable(new BitmapDrawable());
		}
		popupWindowArea.setContentView(v);
		popupWindowArea.showAsDropDown(tv_area);
		popupWindowArea.setFocusable(true);
		popupWindowArea.setTouchable(true);
		// Updates the arrow drawable on tv_area; the dismiss listener below does the same when the
		// popup closes.
		initArea();
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen area is what AreaAdapter highlights the next time the popup opens.
				curArea = areas[position];
				popupWindowArea.dismiss();

				if (getStoresTask != null && getStoresTask.getStatus() == Status.RUNNING) {
					getStoresTask.cancel(true);
				}
				getStoresTask = new GetStoresTask(GetStoresTask.TYPE_REFRESH);
				if (Util.isCanUseCustomExecutor()) {
					getStoresTask.executeOnExecutor(exec);
				} else {
					getStoresTask.execute();
				}

			}
		});
		popupWindowArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				initArea();
			}
		});
	}

	private void initArea() {
		if (popupWindowArea != null && popupWindowArea.isShowing()) {
			tv_area.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sm_title_bar_pd_uncheck), null);
		} else {
			tv_area.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.sm_title_bar_pd_uncheck), null);
		}
	}

	/**
	 * Groups are the cats entries, and children are each category's sub-category list from
	 * SalesCatVO; the -999 group has no children.
	 */
	private class CatAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return cats.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return cats[groupPosition] == -999 ? 0 : SalesCatVO.getSList(cats[groupPosition], "全部").size();
		}

		@Override
		public Object getGroup(int groupPosition) {

			return cats[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return SalesCatVO.getSList(cats[groupPosition], "全部").get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {

			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return 0;
		}

		@Override
		public boolean hasStableIds() {

			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// convertView is not reused; each call inflates a new row.
			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bs_cat_menu_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_cat);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_logo);
			tv.setText(SalesCatVO.getName(cats[groupPosition]));
			SalesCatVO.typeImgSet(cats[groupPosition], iv);
			// The -999 group replaces the name and icon set above with the all-stores text and
			// image.
			if (cats[groupPosition] == -999) {
				tv.setText("全部商家");
				iv.setImageResource(R.drawable.type_r_cats_all);
			}
			// The group matching the current catId is drawn in the theme color.
			if (catId == cats[groupPosition]) {
				tv.setTextColor(getResources().getColor(R.color.theme_color));
			} else {
				tv.setTextColor(getResources().getColor(R.color.text_dark_gray));
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bs_cat_menu_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_cat);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_logo);
			SalesCatVO vo = SalesCatVO.getSList(cats[groupPosition], "全部").get(childPosition);
			tv.setText(vo.getName());
			iv.setVisibility(View.INVISIBLE);
			// A child is highlighted only when both its id and its group match the current
			// filters.
			if (sCatId == vo.getId() && cats[groupPosition] == catId) {
				tv.setTextColor(getResources().getColor(R.color.theme_color));
			} else {
				tv.setTextColor(getResources().getColor(R.color.text_light_gray));
			}
			return view;

		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows under the -999 group are never selectable, though that group has no children.
			return cats[groupPosition] == -999 ? false : true;
		}

	}

	/**
	 * Looks up a user by number, first through getUserByNum and then over the network, and opens a
	 * chat with that user.
	 */
	private class LoadInfoTask extends AsyncTask<Void, Void, UserVO> {

		@Override
		protected UserVO doInBackground(Void... params) {
			UserVO userVo = UserVO.getUserByNum(66666);
			if (userVo == null) {
				userVo = UserVO.getUserFromNetByPPNum(66666);
			}
			return userVo;
		}

		@Override
		protected void onPostExecute(UserVO user) {
			((BaseActivity) context).cancelProgressDialog();
			// With no user the dialog still closes and no chat opens.
			if (user != null) {
				Intent intent = new Intent(getActivity(), ChatMainActivity.class);
				intent.putExtra("com.pengim.chat.name", user.getName());
				startActivity(intent);
			}
		}

	}

	/**
	 * Renders each store row from stores, reusing convertView when the list supplies one.
	 */
	private class StoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return stores.size();
		}

		@Override
		public Object getItem(int position) {

			return stores.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.store_list_item, null);
			}
			StoreVO vo = stores.get(position);

			RecyclingImageView iv_logo = (RecyclingImageView) convertView.findViewById(R.id.iv_logo);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_loc = (TextView) convertView.findViewById(R.id.tv_loc);
			TextView tv_tuijian = (TextView) convertView.findViewById(R.id.tv_tuijian);
			MyGridView gv_star = (MyGridView) convertView.findViewById(R.id.gv_star);

			// Loads the store logo into the row image at size 200, with a file path derived from
			// the logo and the store's uname.
			PictureService.downSetPic(vo.getLogo0_0(), StoreVO.genPicPath(vo.getLogo0_0(), "logo_0_0", vo.getUname()), iv_logo, 200, null, null, null);

			tv_name.setText(vo.getNickname());
			Log.e("msg", "  " + vo.getNickname() + "  vo.getDistance()=" + vo.getDistance());
			// The row text is the distance description and the address joined by a comma.
			String distance = LOCBaidu.getDistanceDescStr(vo.getDistance());
			tv_loc.setText(distance + "," + vo.getAddress());

			int stars = vo.getLevel();
			// A new star grid adapter is set for each row, sized by the store level.
			StarAdapter sa = new StarAdapter(context, stars);
			gv_star.setAdapter(sa);
			// The tv_tuijian label appears only when getSpaceShow returns 1.
			if (vo.getSpaceShow() == 1) {
				tv_tuijian.setVisibility(View.VISIBLE);
			} else {
				tv_tuijian.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * One row per areas entry; names come from AreaXML.
	 */
	private class AreaAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return areas.length;
		}

		@Override
		public Object getItem(int position) {

			return areas[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.bs_area_menu_item, null);
			TextView tv_area = (TextView) view.findViewById(R.id.tv_area);
			TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
			tv_area.setText(AreaXML.getDTAreaName(areas[position]));
			// The current area is drawn in the theme color; other rows get a transparent
			// background and gray text.
			if (curArea == areas[position]) {
				tv_area.setTextColor(getResources().getColor(R.color.theme_color));
			} else {
				view.setBackgroundResource(R.color.transparent);
				tv_area.setTextColor(getResources().getColor(R.color.text_dark_gray));
			}
			return view;
		}

	}

}
