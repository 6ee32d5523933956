/*
 * Shows a store's orders in a pull-to-refresh expandable list, fetched from the server one page at
 * a time and filtered by a status index picked in a popup. Each load runs as a LoadTask, on a
 * private thread pool when Util allows it. The task's constructor clears the shared key list and
 * order map on refresh, its background step fetches the next page and moves the offset on, and its
 * post-execute step appends the results or shows a notice. The adapter reads the same keyList and
 * orderMap, and this code changes them only on the UI thread, each time followed by
 * notifyDataSetChanged. A static handler updates a single order when a type-36 message arrives.
 */
package com.cybelix.activitys.shopping;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.adapter.shopping.BusinessmanOrderAdapter;
import com.cybelix.adapter.shopping.OrderVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.message.shopping.OrderMessage;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 订单管理界面
 */
public class OrderManageActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	/**
	 * Built in onCreate with 10 core and 20 maximum threads over an unbounded queue; a
	 * ThreadPoolExecutor adds threads beyond the core only when its queue refuses a task, so this
	 * pool stays at 10 threads.
	 */
	private Executor exec;

	private Button btn_back; //返回键
	private Button btn_filter;//筛选键
	private PopupWindow popupWindow;
	/**
	 * Static, so it is shared by every instance; set on a filter click and cleared when the popup
	 * is dismissed.
	 */
	private static boolean isWindowShown = false;

	private ExpandableListView lv_order;

	/**
	 * Static and passed to each LoadTask as searchType; initDate sets it to 1, so the first load
	 * shows user-confirmed orders.
	 */
	private static int filterIndex;//0.全部 1.用户确认 2.用户取消 3.商家确认 4.商家取消

	private List<String> keyList; //key值
	private Map<String, OrderVO> orderMap; //订单map
	private BusinessmanOrderAdapter orderAdapter;

	//上拉下拉控件
	private PullToRefreshExpandableListView pelv_my_order;
	//加载中提示，以及加载失败的提示
	private NoticeView nv_loading;
	//当前偏移量
	private int cOffsize = 0;
	//每页item数量。 
	private int pageSize = 10;
	/**
	 * The most recent load; getOrderData cancels it if it is still running, and a pull-up checks
	 * it so it does not interrupt a refresh.
	 */
	private LoadTask lt;
	//标题栏
	private RelativeLayout rl_title;
	private LinearLayout ll_user_confirm;
	private LinearLayout ll_bussiness_confirm;
	private LinearLayout ll_bussiness_cancel;
	private LinearLayout ll_user_cancel;
	private LinearLayout ll_all;

	private TextView btn_user_confirm;
	private TextView btn_bussiness_comfirm;
	private TextView btn_bussiness_cancel;
	private TextView btn_user_cancel;
	private TextView btn_all;

	//是否第一次加载，第一次加载时显示progress
	private boolean isFirstIn = true;
	//本店的pengNum，由激活此界面的地方传过来
	public int storePengNum;
	/**
	 * Public and static so code outside this screen can reach it; initDate replaces it with a new
	 * handler each time it runs.
	 */
	public static BaseHandler activityHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_order_manage);
		context = this;
		//线程池
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		//取得传入的本店的pengNum，不同的店的订单是不同的；默认为自己的pengNum
		storePengNum = getIntent().getIntExtra("extra.store.pengnum", ConnectionService.myInfo().getPengNum());
		// init must run first, because initDate sets the adapter on lv_order and the first
		// LoadTask constructor uses nv_loading.
		init();
		initDate();
	}

	private void init() {
		//最开始的加载中提示
		nv_loading = (NoticeView) findViewById(R.id.nv_loading);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_filter = (Button) findViewById(R.id.btn_filter);
		pelv_my_order = (PullToRefreshExpandableListView) findViewById(R.id.lv_my_order);
		lv_order = pelv_my_order.getRefreshableView();

		btn_back.setOnClickListener(this);
		btn_filter.setOnClickListener(this);

		//设置上拉下拉监听器
		pelv_my_order.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				//开始刷新数据，并重置偏移量
				getOrderData(LoadTask.TYPE_REFRESH);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// A running refresh already loads from the first page, so let it finish.
				if (lt != null && lt.type == LoadTask.TYPE_REFRESH && lt.getStatus() == AsyncTask.Status.RUNNING) {
					// Stops the pull-up indicator; without the return, getOrderData would cancel
					// the running refresh and load more from an offset that the refresh is still
					// resetting.
					refreshView.onRefreshComplete();
					return;
				}
				//开始获取更多数据
				getOrderData(LoadTask.TYPE_MORE);
			}
		});
		//消费分组点击，分组不折叠
		lv_order.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Returning true tells ExpandableListView that the click was handled, so its
				// default expand and collapse toggle is skipped.
				return true;
			}
		});
	}

	private void initDate() {
		keyList = new ArrayList<String>();
		orderMap = new HashMap<String, OrderVO>();
		orderAdapter = new BusinessmanOrderAdapter(context, keyList, orderMap, lv_order);
		lv_order.setAdapter(orderAdapter);

		//默认刷新第一页
		filterIndex = 1;
		// The first load runs after the adapter is set, because the LoadTask constructor calls
		// notifyDataSetChanged on it.
		getOrderData(LoadTask.TYPE_REFRESH);

		//设置界面监听，收到订单消息时更新对应订单的状态和备注
		activityHandler = new BaseHandler();
		activityHandler.addExecuter(36, new BaseHandler.Executer() {
			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == 36) {
					switch (msgStatus) {
					case 1:
						// Expects msgObj as "key<tytz>remark". A key not in orderMap is
						// ignored, and the string must contain the separator, or the next lines
						// throw.
						String[] str = ((String) msgObj).split("<tytz>", -1);
						OrderVO order = orderMap.get(str[0]);
						if (order != null) {
							// Status 4 is set whatever the order's previous status was. For
							// example, "A12<tytz>sold out" gives key "A12" and remark "sold out";
							// the split limit of -1 keeps a trailing empty field, so "A12<tytz>"
							// gives an empty remark.
							order.setOrderStatus(4);
							order.setRemark(str[1]);
							orderAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		});
	}

	private void getOrderData(int type) {
		if (lt != null && lt.getStatus() == AsyncTask.Status.RUNNING) {
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the replaced
			// load never appends rows or shows a notice.
			lt.cancel(true);
		}
		lt = new LoadTask(type, filterIndex);
		if (Util.isCanUseCustomExecutor()) {
			// Runs on this activity's own pool; the else branch uses AsyncTask's default executor.
			lt.executeOnExecutor(exec);
		} else {
			lt.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			break;
		case R.id.btn_back:
			if (context instanceof SMMainActivity) {
				((SMMainActivity) context).toggle();
			} else {
				finish();
			}
			break;
		case R.id.btn_filter:
			// showPullDownBox runs on every click, whether or not the flag was already set.
			if (!isWindowShown) {
				isWindowShown = true;
			}
			showPullDownBox();
			break;
		default:
			break;
		}
	}

	/**
	 * 标记当前选中的筛选项
	 */
	public void topWindowSign() {
		// Reads text views that showPullDownBox creates, so it must run after the popup is
		// inflated; the views are new each time, so only the current filter gets the theme color.
		if (filterIndex == 0) {
			btn_all.setTextColor(getResources().getColor(R.color.theme_color));
		} else if (filterIndex == 1) {
			btn_user_confirm.setTextColor(getResources().getColor(R.color.theme_color));
		} else if (filterIndex == 2) {
			btn_user_cancel.setTextColor(getResources().getColor(R.color.theme_color));
		} else if (filterIndex == 4) {
			btn_bussiness_cancel.setTextColor(getResources().getColor(R.color.theme_color));
		} else if (filterIndex == 3) {
			btn_bussiness_comfirm.setTextColor(getResources().getColor(R.color.theme_color));
		}
	}

	/**
	 * 展示筛选弹窗
	 */
	public void showPullDownBox() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.sm_order_search_pupopwindow_v, null);
		ll_user_confirm = (LinearLayout) v.findViewById(R.id.ll_user_confirm);
		ll_bussiness_confirm = (LinearLayout) v.findViewById(R.id.ll_bussiness_confirm);
		ll_bussiness_cancel = (LinearLayout) v.findViewById(R.id.ll_bussiness_cancel);
		ll_user_cancel = (LinearLayout) v.findViewById(R.id.ll_user_cancel);
		ll_all = (LinearLayout) v.findViewById(R.id.ll_all);
		btn_user_confirm = (TextView) v.findViewById(R.id.btn_user_confirm);
		btn_bussiness_comfirm = (TextView) v.findViewById(R.id.btn_bussiness_comfirm);
		btn_bussiness_cancel = (TextView) v.findViewById(R.id.btn_bussiness_cancel);
		btn_user_cancel = (TextView) v.findViewById(R.id.btn_user_cancel);
		btn_all = (TextView) v.findViewById(R.id.btn_all);
		popupWindow = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
				true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// PopupWindow closes on an outside touch only when it has a background, so this empty
		// drawable, together with the focusable flag, lets the user tap away to dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.finger_popupwindow_width));
		popupWindow.setContentView(v);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (isWindowShown) {
					isWindowShown = false;
				}
			}
		});
		// The y offset is one and a half times the title bar's bottom plus 6 pixels; a bottom of
		// 96 gives 150.
		popupWindow.showAtLocation((View) findViewById(R.id.ll_contain), Gravity.TOP, rl_title.getWidth(), //x先设置一个长度
				rl_title.getBottom() * 3 / 2 + 6); //y设置一个高度

		topWindowSign();

		// Each of the five rows dismisses the popup, which clears isWindowShown, then sets its
		// filter index and starts a refresh from the first page.
		ll_user_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				filterIndex = 1;
				setProgressDialog("订单管理", "加载中...", true);
				getOrderData(LoadTask.TYPE_REFRESH);
			}
		});
		ll_bussiness_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				filterIndex = 3;
				setProgressDialog("订单管理", "加载中...", true);
				getOrderData(LoadTask.TYPE_REFRESH);
			}
		});
		ll_bussiness_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				filterIndex = 4;
				setProgressDialog("订单管理", "加载中...", true);
				getOrderData(LoadTask.TYPE_REFRESH);
			}
		});
		ll_user_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				filterIndex = 2;
				setProgressDialog("订单管理", "加载中...", true);
				getOrderData(LoadTask.TYPE_REFRESH);
			}
		});
		ll_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				filterIndex = 0;
				setProgressDialog("订单管理", "加载中...", true);
				getOrderData(LoadTask.TYPE_REFRESH);
			}
		});
	}

	public class LoadTask extends AsyncTask<Void, OrderVO, OrderMessage> {
		/**
		 * Stored on the result with setTag so onPostExecute can tell a page of data from an
		 * end-of-data result.
		 */
		private static final int RET_NO_DATA = 0x00000004;
		private static final int RET_SUC = 0x00000001;

		public static final int TYPE_REFRESH = 0x000000001;
		public static final int TYPE_MORE = 0x00000002;
		private int searchType;
		private int type;

		/**
		 * Runs on the calling UI thread before execute, so on a refresh the list is emptied and
		 * the offset is back at 0 before doInBackground reads cOffsize.
		 */
		public LoadTask(int type, int searchType) {
			this.type = type;
			this.searchType = searchType;
			nv_loading.setVisibility(View.GONE);
			if (isFirstIn) {
				setProgressDialog("订单管理", "加载中...", true);
				isFirstIn = false;
			}
			if (type == TYPE_REFRESH) { //如果是刷新的话，偏移量重置。
				keyList.clear();
				orderMap.clear();
				orderAdapter.notifyDataSetChanged();
				cOffsize = 0;
			}
		}

		@Override
		protected OrderMessage doInBackground(Void... params) {
			OrderMessage orderMsg = new OrderMessage();
			//当偏移量小于0，说明当前已经是最后一页或更多
			if (cOffsize < 0) {
				// A negative offset is left by an earlier no-data result, so no request is sent
				// until a refresh resets it to 0.
				orderMsg.setTag(RET_NO_DATA);
			} else {
				//向服务器请求数据
				orderMsg = OrderMessage.getOrders(storePengNum, cOffsize, pageSize, searchType, 1);
				// A null reply is left as null, and onPostExecute then shows the failure notice.
				if (orderMsg == null) {
					orderMsg = null;
				}
				/**
				 * 判断数据可用
				 */
				else if (orderMsg.getStatus() != 1) {
					// -2 marks the end of the data, so later TYPE_MORE loads skip the server.
					cOffsize = -2;
					orderMsg.setTag(RET_NO_DATA);
				} else {
					//更新offsize
					cOffsize = orderMsg.getOffsize();
					// The offset taken from the reply is where the next TYPE_MORE request starts.
					orderMsg.setTag(RET_SUC);
				}
			}
			return orderMsg;
		}

		@Override
		protected void onPostExecute(OrderMessage result) {
			// Both the dialog and the pull indicator are cleared whatever the outcome, so neither
			// stays on screen after a failure.
			cancelProgressDialog();
			pelv_my_order.onRefreshComplete();
			//当返回的数据为空时，显示新的信息提示
			if (result == null) {
				String notice = "获取数据失败，请稍后再试";
				nv_loading.setText(notice);
				nv_loading.setVisibility(View.VISIBLE);
			} else {
				//根据结果标记处理，成功则马上显示
				switch (result.getTag()) {
				case RET_SUC:
					List<String> keys = result.getKeys();
					Map<String, OrderVO> orders = result.getOrders();
					// Keys are appended after the earlier pages; putAll overwrites any order whose
					// key is already in the map.
					keyList.addAll(keys);
					orderMap.putAll(orders);
					orderAdapter.notifyDataSetChanged();
					break;
				case RET_NO_DATA:
					// On a refresh the list is already empty, so the notice replaces the list; on
					// a load-more with rows already shown, a toast appears instead.
					if (type == TYPE_REFRESH) {
						String notice = "没有数据";
						nv_loading.setText(notice);
						nv_loading.setVisibility(View.VISIBLE);
					} else {
						String notice = "没有更多数据";
						if (keyList.size() == 0) {
							nv_loading.setText(notice);
							nv_loading.setVisibility(View.VISIBLE);
						} else {
							CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
			}
		}
	}
}
