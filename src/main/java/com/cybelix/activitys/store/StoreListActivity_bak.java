/*
 * Shows a pull-to-refresh list of stores, filtered by category, subcategory and area, or in
 * "nearby" mode, and opens a user detail page when a row is tapped. onCreate starts Baidu location
 * and calls initData, which reads the intent extras, rebuilds the adapter and launches a
 * GetStoresTask. The task waits on locLock for up to ten seconds until onLocReceive supplies the
 * first fix, requests one page through SearchStoreMessage and hands the stores back to the UI
 * thread to append. The category and area popups change the shared filter fields catId, sCatId and
 * curArea, then cancel any running task and start a new refresh. The field ggt holds the most
 * recent task, and the paging cursor offsize is shared across tasks.
 */
package com.cybelix.activitys.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.star.StarAdapter;
import com.cybelix.model.business.SalesCatVO;
import com.cybelix.model.business.StoreVO;
import com.cybelix.services.LOCBaidu;
import com.cybelix.services.LOCBaidu.OnLocListener;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.SearchStoreMessage;
import com.cybelix.widget.MyGridView;
import com.cybelix.xml.AreaXML;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家列表页
 * 
 */
public class StoreListActivity_bak extends BaseActivity implements OnClickListener, OnLocListener {
	/**
	 * Intent extra keys read by initData; a missing category extra yields -999 (all stores) and a
	 * missing nearby flag yields false.
	 */
	public static final String EXTRA_CAT_ID = "com.ixreria.store.cat.id";
	public static final String EXTRA_IS_NEAR = "com.ixreria.store.isNear";

	/**
	 * Selects request mode 1 (nearby) or 2 (otherwise), hides the area selector and picks the
	 * location-error message.
	 */
	private boolean isNear = false;			// 是否是附近
	private Context context;
	private PullToRefreshListView lv;
	private StoreAdapter adapter;
	private List<StoreVO> stores;
	private GetStoresTask ggt;
	private LOCBaidu loc;
	private BDLocation location;		// 定位
	private TextView tv_title, tv_loc, tv_area;
	private View v_line1;
	/**
	 * -999 is the "no filter" sentinel for both category fields; the task sends -1 to the server
	 * in its place.
	 */
	private int catId = -999;	// 分类ID
	private int sCatId = -999;	// 二级分类ID
	/**
	 * Monitor the background task waits on while location is still null; onLocReceive notifies it.
	 */
	private Object locLock = new Object();		// 定位锁
	/**
	 * Paging cursor: reset to 0 on refresh, replaced by the server's value after a successful
	 * page, and set to -2 when the server reports another status, which stops later load-more
	 * requests.
	 */
	private int offsize = 0;	// 偏移量
	/**
	 * Only the first task after onCreate or a new intent shows the progress dialog; the task
	 * constructor clears this flag.
	 */
	private boolean isFirstIn = true;
	/**
	 * Top-level category menu entries, indexed by row position; the leading -999 row means all
	 * stores.
	 */
	private static int[] cats = {-999, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
	private List<SalesCatVO> sList = null;
	private PopupWindow popupWindow;
	private CatAdapter catAdapter = new CatAdapter();
	private PopupWindow popupWindowArea;
	/**
	 * -888 means all areas and is sent as -1; areas maps area menu rows to area values.
	 */
	private int curArea = -888;
	private int[] areas = {-888, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
	private AreaAdapter areaAdapter = new AreaAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bs_store_list_bak);

		// Application context, used for location, inflation and toasts.
		this.context = this.getApplicationContext();

		lv = (PullToRefreshListView) findViewById(R.id.lv);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_loc = (TextView) findViewById(R.id.tv_loc);
		tv_area = (TextView) findViewById(R.id.tv_area);
		v_line1 = findViewById(R.id.v_line1);

		// 启动定位
		startLoc();
		// 初始化数据
		initData();

		findViewById(R.id.btn_back).setOnClickListener(this);		// 返回
		findViewById(R.id.btn_cats).setOnClickListener(this);		// 分类
		tv_area.setOnClickListener(this);
	}

	/**
	 * 启动定位
	 */
	private void startLoc() {
		// Passes this activity as the listener, so results arrive through onLocReceive.
		loc = new LOCBaidu(context, null, this);
	}

	/**
	 * 设置了新意图
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets initData read the new extras; resetting isFirstIn shows the
		// loading dialog again.
		this.setIntent(intent);
		this.isFirstIn = true;
		this.initData();
	}

	/**
	 * 初始化头部
	 */
	private void initTitle() {
		// v_line1 ends up hidden in both modes; only the area selector's visibility depends on
		// isNear.
		if (isNear) {
			tv_title.setText("附近商家");
			v_line1.setVisibility(View.GONE);
			tv_area.setVisibility(View.GONE);
		} else {
			v_line1.setVisibility(View.GONE);
			tv_area.setVisibility(View.VISIBLE);

			if (catId == -999) {
				tv_title.setText("全部商家");
			} else {
				tv_title.setText(SalesCatVO.getName(this.catId));
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 获取catId
		this.catId = this.getIntent().getIntExtra(EXTRA_CAT_ID, -999);
		// The subcategory is cleared because the subcategory list belongs to the previous
		// category.
		this.sCatId = -999;
		// 获取isNear
		this.isNear = this.getIntent().getBooleanExtra(EXTRA_IS_NEAR, false);

		// The subcategory list for the current category, which the category menu lists once a
		// category is chosen.
		sList = SalesCatVO.getSList(catId, "全部");

		// 初始化头部
		initTitle();

		// A fresh list and adapter drop stores loaded for a previous intent.
		stores = new ArrayList<StoreVO>();
		adapter = new StoreAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取当前列表值
				StoreVO vo = stores.get(position - 1);
				// 启动详情页
				Intent intent = new Intent(StoreListActivity_bak.this, UserDetailActivity.class);
				intent.putExtra("com.pengim.name", vo.getUname());
				StoreListActivity_bak.this.startActivity(intent);
			}
		});
		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 中断任务
				if (ggt != null && ggt.getStatus() == Status.RUNNING) {
					ggt.cancel(true);
				}
				ggt = new GetStoresTask(GetStoresTask.TYPE_REFRESH);
				ggt.execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 中断任务
				if (ggt != null && ggt.getStatus() == Status.RUNNING) {
					// A running refresh already loads from the first page, so let it finish.
					if (ggt.type == GetStoresTask.TYPE_REFRESH) {
						refreshView.onRefreshComplete();
						return;
					}
					// A running load-more is replaced so two pages are not fetched at once.
					ggt.cancel(true);
				}
				ggt = new GetStoresTask(GetStoresTask.TYPE_MORE);
				ggt.execute();
			}
		});

		// 获取商家
		// 中断任务
		if (ggt != null && ggt.getStatus() == Status.RUNNING) {
			// Same cancel-and-restart rule as a pull-down refresh, so the first page loads for the
			// current extras.
			ggt.cancel(true);
		}
		ggt = new GetStoresTask(GetStoresTask.TYPE_REFRESH);
		ggt.execute();
	}

	/**
	 * @description 定位结束处理
	 */
	@Override
	public void onLocReceive(BDLocation location) {
		// Only the first fix is used because location updates are stopped right after it.
		this.location = location;
		tv_loc.setText(location.getAddrStr());
		// 停止定位
		if (loc != null) {
			loc.stopLoc();
		}

		// 通知任务
		if (ggt != null && ggt.getStatus() == Status.RUNNING) {
			synchronized (locLock) {
				locLock.notify();
			}
		}
	}

	/**
	 * 商家列表
	 * 
	 *
	 */
	private class GetStoresTask extends AsyncTask<Void, StoreVO, Integer> {

		/**
		 * Result codes returned by doInBackground and mapped to toast messages in onPostExecute.
		 */
		private static final int RET_SUC = 1;		// 成功
		private static final int RET_FAILED = 2;	// 获取失败
		private static final int RET_WRONG_TYPE = 3;	// 错误的类型
		private static final int RET_NO_DATA = 4;	// 没有数据
		private static final int RET_NET_ERROR = 5;	// 网络异常
		private static final int RET_LOC_ERROR = 6;	// 定位错误
		public static final int TYPE_REFRESH = 1;	// 刷新
		public static final int TYPE_MORE = 2;		// 取更多
		private int type;		// 刷新或取更多
		private List<StoreVO> myList;	// 临时容器

		/**
		 * Runs on the UI thread that creates the task, so a refresh empties the visible list at
		 * once, before the request is made.
		 */
		public GetStoresTask(int type) {
			this.type = type;
			// 初始化对话框
			if (isFirstIn) {
				setProgressDialog("商家列表", "加载中...", true);
			}
			isFirstIn = false;

			// 刷新，清空列表
			if (type == TYPE_REFRESH) {
				stores.clear();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// Collects stores published from the background; they are added to the shared list
			// only in onPostExecute.
			myList = new ArrayList<StoreVO>();

			// 判断取offsize
			switch (type) {
			case TYPE_REFRESH:	// 刷新，重置offsize
				offsize = 0;
				break;
			case TYPE_MORE:		// 取更多，加载更多
				// A negative cursor left by an earlier no-data response ends paging without a
				// request.
				if (offsize < 0) {
					return RET_NO_DATA;
				}
				break;
			default:
				return RET_WRONG_TYPE;
			}

			// 获取catId
			int fCatId = -1;
			if (catId != -999) {
				fCatId = catId;
			}
			// 获取sCatId
			int sCatId = -1;
			if (StoreListActivity_bak.this.sCatId != -999) {
				sCatId = StoreListActivity_bak.this.sCatId;
			}
			// 获取area
			int area = -1;
			if (curArea != -888) {
				area = curArea;
			}

			// 等待定位返回
			if (location == null) {
				try {
					synchronized (locLock) {
						locLock.wait(10000);
					}
				} catch (InterruptedException e) {
					return RET_NET_ERROR;
				}
			}

			// Still null after the timeout means no fix arrived, which is reported even outside
			// nearby mode.
			if (location == null) {
				return RET_LOC_ERROR;		// 定位失败
			}

			// 获取
			SearchStoreMessage msg = SearchStoreMessage.getMessage(
					offsize, area, fCatId, sCatId, (int) (location.getLongitude() * 1000000),
					(int) (location.getLatitude() * 1000000), isNear ? 1 : 2);

			// 检查
			if (msg == null) {
				return RET_NET_ERROR;
			}

			// 获取数据
			if (msg.getStatus() == 1) {
				// The server supplies the cursor for the next load-more.
				offsize = msg.getOffsize();

				List<StoreVO> list = msg.getList();
				// Each store goes through publishProgress so that myList is filled on the UI
				// thread.
				for (StoreVO vo : list) {
					publishProgress(vo);
				}
			} else {
				// -2 makes the next load-more return RET_NO_DATA at once.
				offsize = -2;
				return RET_NO_DATA;
			}

			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(StoreVO... stores) {
			// Each publishProgress call carries a single store, so only the first element is read.
			myList.add(stores[0]);
		}

		@Override
		protected void onPostExecute(Integer ret) {
			// The dialog and the refresh indicator are closed whatever the result.
			cancelProgressDialog();
			lv.onRefreshComplete();
			String notice = null;
			switch (ret) {
			case RET_SUC:
				// A refresh already emptied stores in the constructor, so this yields the first
				// page; a load-more appends.
				stores.addAll(myList);
				adapter.notifyDataSetChanged();
				break;
			case RET_FAILED:
				notice = "获取数据失败";
				break;
			case RET_WRONG_TYPE:
				break;
			case RET_NET_ERROR:
				notice = "获取数据失败，请检查您的网络或稍后再试!";
				break;
			// The location failure is phrased as a location problem only in nearby mode.
			case RET_LOC_ERROR:
				if (isNear) {
					notice = "无法获取您的当前位置，请稍后重试！";
				} else {
					notice = "获取数据失败，请检查您的网络或稍后再试！";
				}
				break;
			case RET_NO_DATA:
				// An empty refresh and an exhausted load-more get different messages.
				switch (type) {
				case TYPE_REFRESH:
					notice = "没有数据";
					break;
				case TYPE_MORE:
					notice = "没有更多数据";
					break;
				}
				break;
			}

			if (notice != null) {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 商家列表
	 * 
	 *
	 */
	private class StoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity's shared stores list, so changes appear after
			// notifyDataSetChanged.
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
			// Inflates only when no recycled row is given; child views are looked up again on each
			// bind.
			if (convertView == null) {
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.store_list_item, null);
			}

			// 获取当前列表值
			StoreVO vo = stores.get(position);
			RecyclingImageView iv_logo = (RecyclingImageView) convertView.findViewById(R.id.iv_logo);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_loc = (TextView) convertView.findViewById(R.id.tv_loc);
			MyGridView gv_star = (MyGridView) convertView.findViewById(R.id.gv_star);

			// Loads the logo into the row's image view at size 200, using a local path built from
			// the logo, the "logo_0_0" key and the user name.
			PictureService.downSetPic(vo.getLogo0_0(),
					StoreVO.genPicPath(vo.getLogo0_0(), "logo_0_0",
							vo.getUname()), iv_logo, 200, null, null,
					null);
			tv_name.setText(vo.getNickname());
			// The distance text from LOCBaidu is joined with the address by a comma.
			String distance = LOCBaidu.getDistanceDescStr(vo.getDistance());
			tv_loc.setText(distance + "," + vo.getAddress());
			int stars = vo.getLevel();
			// A new star adapter is built for each bind from the store's level.
			StarAdapter sa = new StarAdapter(context, stars);
			gv_star.setAdapter(sa);

			return convertView;
		}

		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_cats) {
			// Each button toggles its popup: it shows the popup when none is open and dismisses an
			// open one.
			if (popupWindow == null) {
				showCatFilter();
			} else if(popupWindow.isShowing()){
				popupWindow.dismiss();
			} else {
				showCatFilter();
			}
		} else if (id == R.id.tv_area) {
			if (popupWindowArea == null) {
				showAreaFilter();
			} else if(popupWindowArea.isShowing()){
				popupWindowArea.dismiss();
			} else {
				showAreaFilter();
			}
		}
	}

	private void showCatFilter() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The content view and its list are inflated on every show, while the popup itself is
		// created once and reused.
		View v = inflater.inflate(R.layout.cat_menu_bak, null);
		ListView lv = (ListView) v.findViewById(R.id.lv_cat);
		lv.setAdapter(catAdapter);

		if (popupWindow == null) {
			// 150 dp is converted to pixels; the last argument makes the popup focusable.
			popupWindow = new PopupWindow(v, DensityUtil.dip2px(context, 150), LayoutParams.WRAP_CONTENT, true);
			// 要为popWindow设置一个背景才有效
			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		popupWindow.setContentView(v);
		View anchor = findViewById(R.id.btn_cats);
		popupWindow.showAsDropDown(anchor);
		// 表示popwindow窗体有焦点，点击屏幕则取消popwindow
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);

		// 设置监听
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Two-level menu: with no category chosen a tap picks from cats and loads its
				// subcategories, and later taps pick a subcategory from sList. Picking the -999
				// row keeps catId at -999, so the top-level list stays.
				if (catId == -999) {
					catId = cats[position];
					sList = SalesCatVO.getSList(catId, "全部");
				} else { // 获取二级分类值
					sCatId = sList.get(position).getId();
				}

				// 初始化头部
				initTitle();

				popupWindow.dismiss();

				// 刷新列表
				if (ggt != null && ggt.getStatus() == Status.RUNNING) {
					ggt.cancel(true);
				}
				// Restarts from the first page with the new filter.
				ggt = new GetStoresTask(GetStoresTask.TYPE_REFRESH);
				ggt.execute();
			}
		});
	}

	private void showAreaFilter() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.bs_area_menu, null);
		ListView lv = (ListView) v.findViewById(R.id.lv_area);
		lv.setAdapter(areaAdapter);

		if (popupWindowArea == null) {
			// 170 dp wide; created once, like the category popup.
			popupWindowArea = new PopupWindow(v, DensityUtil.dip2px(context, 170), LayoutParams.WRAP_CONTENT, true);
			// 要为popWindow设置一个背景才有效
			popupWindowArea.setAnimationStyle(android.R.style.Animation_Dialog);
			popupWindowArea.setBackgroundDrawable(new BitmapDrawable());
		}

		popupWindowArea.setContentView(v);
		popupWindowArea.showAsDropDown(tv_area);
		// 表示popwindow窗体有焦点，点击屏幕则取消popwindow
		popupWindowArea.setFocusable(true);
		popupWindowArea.setTouchable(true);

		// 初始化箭头图标
		initArea();

		// 设置监听
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Picking the first row restores -888, which means all areas.
				curArea = areas[position];

				// 消失
				popupWindowArea.dismiss();

				// 刷新列表
				if (ggt != null && ggt.getStatus() == Status.RUNNING) {
					ggt.cancel(true);
				}
				ggt = new GetStoresTask(GetStoresTask.TYPE_REFRESH);
				ggt.execute();
			}
		});

		// 设置监听
		popupWindowArea.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// 初始化箭头图标
				initArea();
			}
		});
	}
	

	/**
	 * 初始化箭头图标
	 */
	private void initArea() {
		// 初始化箭头图标
		if (popupWindowArea != null && popupWindowArea.isShowing()) {
			// The checked arrow shows only while the area popup is open.
			tv_area.setCompoundDrawablesWithIntrinsicBounds(
					null, null, getResources().getDrawable(R.drawable.sm_title_bar_pd_check), null);
		} else {
			tv_area.setCompoundDrawablesWithIntrinsicBounds(
					null, null, getResources().getDrawable(R.drawable.sm_title_bar_pd_uncheck), null);
		}
	}

	/**
	 * 分类
	 * 
	 *
	 */
	private class CatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Lists the top-level categories until a category is chosen and a subcategory list
			// exists, then lists the subcategories.
			return (catId == -999 || sList == null) ? cats.length : sList.size();
		}

		@Override
		public Object getItem(int position) {
			return (catId == -999 || sList == null) ? cats[position] : sList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row for every call and ignores convertView.
			View view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.bs_cat_menu_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_cat);
			if (catId == -999 || sList == null) {
				tv.setText(SalesCatVO.getName(cats[position]));
				// The -999 entry is labelled as all stores, in place of the name from SalesCatVO.
				if (cats[position] == -999) {
					tv.setText("全部商家");	// 重置名称
				}
				// 设置颜色
				if (catId == cats[position]) {
					tv.setTextColor(getResources().getColor(R.color.theme_color));
				} else {
					tv.setTextColor(getResources().getColor(R.color.text_dark_gray));
				}
			} else {
				SalesCatVO vo = sList.get(position);
				tv.setText(vo.getName());
				// 设置颜色
				if (sCatId == vo.getId()) {
					tv.setTextColor(getResources().getColor(R.color.theme_color));
				} else {
					tv.setTextColor(getResources().getColor(R.color.text_dark_gray));
				}
			}

			return view;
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

			// Area names come from AreaXML for each value in areas.
			tv_area.setText(AreaXML.getDTAreaName(areas[position]));
			// 设置颜色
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
