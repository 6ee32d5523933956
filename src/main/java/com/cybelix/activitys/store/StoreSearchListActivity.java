/*
 * Shows a pull-to-refresh list of stores found by a search condition taken from the launching
 * Intent, sorted and described by distance from the device's Baidu location. onCreate starts
 * location lookup and the first SearchStoresTask together; the task's background thread waits on
 * locLock until onLocReceive supplies a location or ten seconds pass. Only one task is tracked in
 * sst: each new search cancels a running one. Refreshes clear stores, while "more" loads append
 * using the shared offsize cursor. Two popups, a category list and an area list, each restart the
 * search when an entry is picked.
 */
package com.cybelix.activitys.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.star.StarAdapter;
import com.cybelix.model.business.SalesCatVO;
import com.cybelix.model.business.StoreVO;
import com.cybelix.services.LOCBaidu;
import com.cybelix.services.LOCBaidu.OnLocListener;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.GetBusinessByConditionSearch;
import com.cybelix.widget.MyGridView;
import com.cybelix.xml.AreaXML;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The activity is the OnLocListener handed to LOCBaidu, so location results arrive in onLocReceive
 * and are shared with the task through the location field.
 */
public class StoreSearchListActivity extends BaseActivity implements
		OnClickListener, OnLocListener {
	public static final String EXTRA_SEACH_CONDITION = "com.ixreria.store.cat.id";
	/**
	 * The value -999 marks a special group: it has no children, gets its own label and icon in
	 * getGroupView, and clicking it starts a refresh directly.
	 */
	private static int[] cats = { -999, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
			13, 14, 15 };
	public static final String EXTRA_IS_NEAR = "com.ixreria.store.isNear";
	private PullToRefreshListView lv;
	private List<StoreVO> stores;
	private StoreAdapter adapter;
	private Context context;
	private LOCBaidu loc;
	private Object locLock = new Object();
	/**
	 * Paging cursor sent with each request: 0 starts from the first page, later the server's
	 * returned offset, and -2 once a response reports no data, which makes any "more" load stop
	 * early.
	 */
	private int offsize = 0;
	private BDLocation location;
	private TextView tv_loc, tv_area;
	private Executor exec;
	private SearchStoresTask sst;
	private PopupWindow popupWindow, popupWindowArea;
	/**
	 * Makes only the first task after onCreate or onNewIntent show a progress dialog; the task
	 * constructor clears it.
	 */
	private boolean isFirstIn = true;
	private String searchContion;
	private CatAdapter catAdapter = new CatAdapter();
	/**
	 * Starts equal to areas[0], so the first row of the area list is highlighted until the user
	 * picks another.
	 */
	private int curArea=-888;
	private int[] areas={
			-888,
			0,1,2,3,4,5,6,7,8,9,10
	};
	private AreaAdapter areaAdapter=new AreaAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bs_store_search_list);
		context = getApplicationContext();
		// The pool keeps up to 10 core threads and lets even those exit after 10 idle seconds.
		// Because the queue is unbounded, no more than the 10 core threads are ever started.
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		tv_loc = (TextView) findViewById(R.id.tv_loc);
		tv_area = (TextView) findViewById(R.id.tv_area);
		// Location lookup must start before initData launches the first task, since that task
		// blocks waiting for a location.
		startLoc();
		initData();
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_cats).setOnClickListener(this);
		tv_area.setOnClickListener(this);
	}

	private void startLoc() {
		// 开始定位
		loc = new LOCBaidu(context, null, this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A new Intent shows the dialog again, rereads the search condition and starts over with
		// an empty list.
		this.isFirstIn = true;
		initData();
	}

	private void initData() {
		searchContion = getIntent().getStringExtra(EXTRA_SEACH_CONDITION);
		stores = new ArrayList<StoreVO>();
		adapter = new StoreAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions here count one leading row ahead of the data, so position 1 maps to
				// stores index 0.
				StoreVO vo = stores.get(position - 1);
				Intent i = new Intent(StoreSearchListActivity.this,
						UserDetailActivity.class);
				i.putExtra("com.pengim.name", vo.getUname());
				startActivity(i);
			}
		});
		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (sst != null && sst.getStatus() == AsyncTask.Status.RUNNING) {
					// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stale
					// search never adds its results to stores.
					sst.cancel(true);
				}
				sst = new SearchStoresTask(SearchStoresTask.TYPE_REFRESH);
				if (Util.isCanUseCustomExecutor()) {
					sst.executeOnExecutor(exec, new Void[] {});
				} else {
					sst.execute(new Void[] {});
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (sst != null && sst.getStatus() == AsyncTask.Status.RUNNING) {
					// A running refresh already loads from the first page, so let it finish.
					if (sst.type == SearchStoresTask.TYPE_REFRESH) {
						refreshView.onRefreshComplete();
						return;
					}
					sst.cancel(true);
				}
				sst = new SearchStoresTask(SearchStoresTask.TYPE_MORE);
				if (Util.isCanUseCustomExecutor()) {
					sst.executeOnExecutor(exec, new Void[] {});
				} else {
					sst.execute(new Void[] {});
				}
			}
		});
		if (sst != null && sst.getStatus() == AsyncTask.Status.RUNNING) {
			sst.cancel(true);
		}
		sst = new SearchStoresTask(SearchStoresTask.TYPE_REFRESH);
		if (Util.isCanUseCustomExecutor()) {
			sst.executeOnExecutor(exec, new Void[] {});
		} else {
			sst.execute(new Void[] {});
		}

	}

	@Override
	public void onLocReceive(BDLocation location) {
		this.location = location;
		// The address shown is only known once a fix arrives; locating stops after the first fix.
		tv_loc.setText(location.getAddrStr());
		if (loc != null) {
			loc.stopLoc();
		}
		// Wakes a task blocked in locLock.wait. If the task has not yet reached the wait, there is
		// nothing to wake, and it waits the full ten seconds before finding location set.
		if (sst != null && sst.getStatus() == AsyncTask.Status.RUNNING) {
			synchronized (locLock) {
				locLock.notify();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each filter button toggles its popup: a tap while it is showing dismisses it, otherwise
		// it is built or reshown.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_cats:
			if (popupWindow == null) {
				showCatFilter();
			} else if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				showCatFilter();
			}
			break;
		case R.id.tv_area:
			if (popupWindowArea == null) {
				showAreaFilter();
			} else if (popupWindowArea.isShowing()) {
				popupWindowArea.dismiss();
			} else {
				showAreaFilter();
			}
			break;
		}
	}



	@SuppressLint("NewApi")
	private void showCatFilter() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The content view is inflated on every call, while the PopupWindow itself is created once
		// and reused.
		View v = inflater.inflate(R.layout.cat_menu, null);
		final ExpandableListView lv = (ExpandableListView) v
				.findViewById(R.id.lv_cat);
		lv.setAdapter(catAdapter);
		final int index = 0;// 展开第一组
		// Expanding is posted so it runs after the list has been attached and laid out; the
		// animated overload needs API 14.
		lv.post(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= 14) {
					lv.expandGroup(index, true);
				} else {
					lv.expandGroup(index);
				}
			}
		});
		if (popupWindow == null) {
			popupWindow = new PopupWindow(v, DensityUtil.dip2px(context, 200),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);// 加载弹窗的布局
			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			// Setting a background drawable lets the popup close on an outside touch or the back
			// key.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());// 控件的背景，为空的话会不显示
		}
		popupWindow.setContentView(v);
		View bv = findViewById(R.id.btn_cats);
		popupWindow.showAsDropDown(bv);// 根据view定位显示pop的位置
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		lv.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				boolean ret = false;
				// Returning true consumes the click on the special group so it does not try to
				// expand. Other groups return false and expand or collapse as usual.
				if (cats[groupPosition] == -999) {
					popupWindow.dismiss();
					if (sst != null
							&& sst.getStatus() == AsyncTask.Status.RUNNING) {
						sst.cancel(true);
					}
					sst = new SearchStoresTask(SearchStoresTask.TYPE_REFRESH);
					if (Util.isCanUseCustomExecutor()) {
						sst.executeOnExecutor(exec, new Void[] {});
					} else {
						sst.execute(new Void[] {});
					}
					ret = true;
				}
				return ret;
			}
		});
		lv.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Any child pick closes the menu and restarts the search from the first page.
				popupWindow.dismiss();
				if (sst != null && sst.getStatus() == AsyncTask.Status.RUNNING) {
					sst.cancel(true);
				}
				sst = new SearchStoresTask(SearchStoresTask.TYPE_REFRESH);
				if (Util.isCanUseCustomExecutor()) {
					sst.executeOnExecutor(exec, new Void[] {});
				} else {
					sst.execute(new Void[] {});
				}
				return true;
			}
		});
	}
	
	private void showAreaFilter() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.bs_area_menu, null);
		final ListView lv = (ListView) v
				.findViewById(R.id.lv_area);
		lv.setAdapter(areaAdapter);
		if (popupWindowArea == null) {
			popupWindowArea = new PopupWindow(v, DensityUtil.dip2px(context, 170),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);// 加载弹窗的布局
			popupWindowArea.setAnimationStyle(android.R.style.Animation_Dialog);
			popupWindowArea.setBackgroundDrawable(new BitmapDrawable());// 控件的背景，为空的话会不显示
		}
		popupWindowArea.setContentView(v);
		popupWindowArea.showAsDropDown(tv_area);// 根据view定位显示pop的位置
		popupWindowArea.setFocusable(true);
		popupWindowArea.setTouchable(true);
		// Called once right after showing and again from the dismiss listener, so the right-hand
		// drawable of tv_area is set in both states.
		initArea();
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen value is stored before the search restarts; AreaAdapter uses curArea
				// to highlight the matching row next time the list is drawn.
				curArea = areas[position];
				popupWindowArea.dismiss();
				if (sst != null && sst.getStatus() == AsyncTask.Status.RUNNING) {
					sst.cancel(true);
				}
				sst = new SearchStoresTask(SearchStoresTask.TYPE_REFRESH);
				if (Util.isCanUseCustomExecutor()) {
					sst.executeOnExecutor(exec, new Void[] {});
				} else {
					sst.execute(new Void[] {});
				}
			}
		});
		popupWindowArea.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				initArea();
			}
		});
	}
	
	private void initArea() {
		if (popupWindowArea != null && popupWindowArea.isShowing()) {
			tv_area.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					getResources().getDrawable(
							R.drawable.sm_title_bar_pd_uncheck), null);
		} else {
			 tv_area.setCompoundDrawablesWithIntrinsicBounds(null,
					null,
					getResources().getDrawable(
							R.drawable.sm_title_bar_pd_uncheck), null);
		}
	
	}

	private class CatAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return cats.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Child count comes from SalesCatVO.getSList for the group's category; the special
			// group always has zero.
			return cats[groupPosition] == -999 ? 0 : SalesCatVO
					.getSList(cats[groupPosition], "全部")
					.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return cats[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return SalesCatVO.getSList(cats[groupPosition],
					"全部").get(childPosition);
		}

		/**
		 * Every id is 0 and hasStableIds is false, so the list cannot use ids to keep rows
		 * identified across data changes.
		 */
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// convertView is ignored and a fresh row is inflated on each call, which is workable
			// because the lists are short.
			View view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.bs_cat_menu_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_cat);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_logo);
			tv.setText(SalesCatVO.getName(cats[groupPosition]));
			SalesCatVO.typeImgSet(cats[groupPosition], iv);
			if (cats[groupPosition] == -999) {
				tv.setText("全部商家");
				iv.setImageResource(R.drawable.type_r_cats_all);
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.bs_cat_menu_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_cat);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_logo);
			SalesCatVO vo = SalesCatVO.getSList(cats[groupPosition],
					"全部").get(childPosition);
			tv.setText(vo.getName());
			iv.setVisibility(View.INVISIBLE);
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children of the special group are reported unselectable, matching its zero child
			// count.
			return cats[groupPosition] == -999 ? false : true;
		}
	}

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
			// Rows are recycled, so every view in the row is set on each call; the tv_tuijian
			// visibility is set in both branches for that reason.
			if (convertView == null) {
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.store_list_item, null);
			}
			final StoreVO vo = stores.get(position);
			RecyclingImageView iv_logo = (RecyclingImageView) convertView
					.findViewById(R.id.iv_logo);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_loc = (TextView) convertView.findViewById(R.id.tv_loc);
			TextView tv_tuijian = (TextView) convertView
					.findViewById(R.id.tv_tuijian);
			MyGridView gv_star = (MyGridView) convertView
					.findViewById(R.id.gv_star);
			// Downloads the store's first logo into the image view, caching it under a path built
			// from the logo, a fixed key and the store's uname, at size 200.
			PictureService.downSetPic(vo.getLogo0_0(), StoreVO.genPicPath(
					vo.getLogo0_0(), "logo_0_0", vo.getUname()), iv_logo, 200,
					null, null, null);
			tv_name.setText(vo.getNickname());
			String distance = LOCBaidu.getDistanceDescStr(vo.getDistance());
			tv_loc.setText(distance + "," + vo.getAddress());
			int stars = vo.getLevel();
			// A new StarAdapter is built per row from the store's level.
			StarAdapter sa = new StarAdapter(context, stars);
			gv_star.setAdapter(sa);
			if (vo.getSpaceShow() == 1) {
				tv_tuijian.setVisibility(View.VISIBLE);
			} else {
				tv_tuijian.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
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

			View view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.bs_area_menu_item, null);
			TextView tv_area = (TextView) view.findViewById(R.id.tv_area);
			TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
			tv_area.setText(AreaXML.getDTAreaName(areas[position]));
			if(curArea==areas[position]){
				tv_area.setTextColor(getResources().getColor(R.color.theme_color));
			}else{
				// Only unselected rows get an explicit transparent background and gray text; the
				// selected row keeps the layout's background with theme-colored text.
				view.setBackgroundResource(R.color.transparent);
				tv_area.setTextColor(getResources().getColor(R.color.text_dark_gray));
			}
			return view;
		}
	}

	/**
	 * Runs one page request: the constructor runs on the main thread and prepares the list,
	 * doInBackground waits for location and calls the server, and onPostExecute merges or reports.
	 */
	private class SearchStoresTask extends AsyncTask<Void, StoreVO, Integer> {
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		private int type;
		private static final int RET_SUC = 1;
		private static final int RET_FAILED = 2;
		private static final int RET_WRONG_TYPE = 3;
		private static final int RET_NO_DATA = 4;
		private static final int RET_NET_ERROR = 5;
		private static final int RET_LOC_ERROR = 6;
		/**
		 * Collects this task's results on the main thread, and they join stores only on success,
		 * so a cancelled task adds nothing.
		 */
		private List<StoreVO> myList;

		public SearchStoresTask(int type) {
			this.type = type;
			if (isFirstIn) {
				setProgressDialog("查找商家", "查询中...", true);
			}
			isFirstIn = false;
			// A refresh empties the visible list right away, before the request starts.
			if (this.type == TYPE_REFRESH) {
				stores.clear();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int ret = 0;
			myList = new ArrayList<StoreVO>();
			switch (type) {
			case TYPE_REFRESH:
				offsize = 0;
				break;
			case TYPE_MORE:
				// A negative offsize means an earlier response said there is no more data, so no
				// request is sent.
				if (offsize < 0) {
					ret = RET_NO_DATA;
					return ret;
				}
				break;
			default:
				ret = RET_WRONG_TYPE;
				return ret;
			}
			if (location == null) {
				try {
					synchronized (locLock) {
						// Blocks up to 10 s for onLocReceive's notify.
						locLock.wait(10000);
					}
				} catch (InterruptedException e) {
					ret = RET_NET_ERROR;
					return ret;
				}
			}
			if (location == null) {
				ret = RET_LOC_ERROR;
				return ret;
			}
			// location
			int lon = (int) (location.getLongitude() * 1e6);
			int lat = (int) (location.getLatitude() * 1e6);
			GetBusinessByConditionSearch msg = GetBusinessByConditionSearch
					.getMessage(searchContion, offsize, lon, lat, 10);
			if (msg == null) {
				ret = RET_NET_ERROR;
				return ret;
			}
			// Any status other than 1 ends paging by setting offsize to -2.
			if (msg.getStatus() != 1) {
				offsize = -2;
				ret = RET_NO_DATA;
				return ret;
			}
			if (msg == null) {
				ret = RET_NET_ERROR;
				return ret;
			} else if (msg.getStatus() == 1) {
				// The server returns the offset for the next page, which the next "more" load
				// sends.
				offsize = msg.getOffsize();
				for (StoreVO vo : msg.getList()) {
					// Each store is published to the main thread; these updates are queued ahead
					// of the result, so myList is complete when onPostExecute runs.
					publishProgress(vo);
				}
				ret = RET_SUC;
				return ret;
			} else {
				offsize = -2;
				ret = RET_NO_DATA;
				return ret;
			}
		}

		@Override
		protected void onProgressUpdate(StoreVO... vo) {
			myList.add(vo[0]);
		}

		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			// Ends the pull indicator in every case, including failures.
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
			default:
				break;
			case RET_NO_DATA:
				// An empty first page closes the activity after the toast, while an empty "more"
				// page only reports that the end was reached.
				switch (type) {
				case TYPE_REFRESH:
					notice = "暂无相关商家";
					finish();
					break;
				case TYPE_MORE:
					notice = "没有更多数据";
					break;
				}
				break;
			case RET_NET_ERROR:
				notice = "获取数据失败，请检查您的网络或稍后再试!";
				// A null response closes the activity as well.
				finish();
				break;
			case RET_LOC_ERROR:
				notice = "获取位置失败";
				break;
			}
			if (notice != null) {
				// Toasts use the application context stored in onCreate.
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
