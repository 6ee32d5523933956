/*
 * Shows the current user's orders page by page in a pull-to-refresh expandable list. Order is kept
 * in keyList and details in orderMap, and both are shared with UserOrderAdapter. Every load goes
 * through getOrderData, which cancels any running LoadTask and starts a new one. The task's
 * constructor resets state for a refresh on the UI thread, doInBackground fetches a page from
 * cOffsize, and onPostExecute appends it or shows the empty, end or error notice. Tapping a group
 * looks up the order's store as a user and opens that user's page, while the header's prompt opens
 * a web fragment.
 */
package com.cybelix.activitys.shopping;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.shopping.OrderVO;
import com.cybelix.adapter.shopping.UserOrderAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.message.shopping.OrderMessage;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.ActivityToFragment;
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

public class OrderListActivity extends BaseActivity implements View.OnClickListener {
	public Button btn_back;
	private ExpandableListView lv_order;
	private PullToRefreshExpandableListView pelv_my_order;
	private UserOrderAdapter orderAdapter;
	private List<String> keyList;
	private Map<String, OrderVO> orderMap;
	/**
	 * Number of orders requested per page.
	 */
	private int pageSize = 10;
	/**
	 * Paging cursor: 0 starts from the top, and a value from the last successful reply continues
	 * from there. A negative value, set to -2 when a reply has no data, makes further loads skip
	 * the network until a refresh resets it to 0.
	 */
	private int cOffsize = 0;
	private LoadTask lt;
	private Executor exec;
	private Context context;
	private NoticeView nv_loading;
	private boolean isFirstIn = true;
	private TextView tv_opear_prompt;
	public LinearLayout ll_no_data_notice;
	public TextView tvLoadingNotice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_order);

		context = this;
		// Ten core threads with an unbounded queue, so no more than 10 threads ever run; the pool
		// is shut down in onDestroy.
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		init();
		setHeaderView();
		initDate();
	}

	private void init() {
		nv_loading = (NoticeView) findViewById(R.id.nv_loading);
		btn_back = (Button) findViewById(R.id.btn_back);

		pelv_my_order = (PullToRefreshExpandableListView) findViewById(R.id.lv_my_order);
		lv_order = pelv_my_order.getRefreshableView();

		btn_back.setOnClickListener(this);

		pelv_my_order
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// Cancelling here and again in getOrderData stops a superseded task before
						// it can append its page.
						if (lt != null && lt.getStatus() == AsyncTask.Status.RUNNING) {
							lt.cancel(true);
						}
						getOrderData(LoadTask.TYPE_REFRESH);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						if (lt != null && lt.getStatus() == AsyncTask.Status.RUNNING) {
							lt.cancel(true);
						}
						getOrderData(LoadTask.TYPE_MORE);
					}
				});
		lv_order.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The group position indexes keyList, and that key selects the OrderVO from
				// orderMap.
				final OrderVO orderVo = orderMap.get(keyList.get(groupPosition));
				((BaseActivity) context).setProgressDialog("提示", "加载中...",
						true);
				new AsyncTask<Void, Void, UserVO>() {
					@Override
					protected UserVO doInBackground(Void... params) {

						// The store id must be decimal integer text; it is looked up as a user
						// number, first locally and then over the network.
						UserVO user = UserVO.getUserByNum(Integer
								.parseInt(orderVo.getStoreId()));
						if (user == null) {
							// 本地没有该用户，从网络获取
							user = UserVO.getUserFromNetByPPNum(Integer
									.parseInt(orderVo.getStoreId()));
						}

						return user;
					}

					protected void onPostExecute(UserVO user) {
						((BaseActivity) context).cancelProgressDialog();
						if (user == null) {
							CustomToast.makeText(context, "数据加载失败",
									Toast.LENGTH_SHORT).show();
						} else {

							// Opens the page for the store's user by name; if both lookups return
							// null, only a failure toast is shown.
							UserVO.startActivityFromName(user.getName(),
									context, false);
						}

					};
				}.execute();

				// Returning true marks the click as handled, so tapping a group opens the store
				// instead of expanding or collapsing it.
				return true;
			}
		});
		tvLoadingNotice = (TextView) findViewById(R.id.tv_loading_notice);
	}

	private void setHeaderView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.listview_header, null);
		lv_order.addHeaderView(header, null, false);
		ll_no_data_notice = (LinearLayout) header
				.findViewById(R.id.ll_no_data_notice);
		tv_opear_prompt = (TextView) header.findViewById(R.id.tv_opear_prompt);
		String notice = "您还没有相关订单哦，快去逛逛吧";
		SpannableStringBuilder style = new SpannableStringBuilder(notice);
		// Colors only the text between "快去" and "吧". In this 15-character notice startIndex is
		// 10+2=12 and endIndex is 14, so characters 12 and 13 get the span.
		int startIndex = notice.lastIndexOf("快去") + 2;
		int endIndex = notice.lastIndexOf("吧");
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.square_pupopwindow_text)), startIndex, endIndex,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		SpannableString spannableString = new SpannableString(style);
		tv_opear_prompt.setText(spannableString);
		tv_opear_prompt.setOnClickListener(this);
		// The empty-data notice lives in the non-selectable header and stays hidden until a
		// refresh returns no data.
		ll_no_data_notice.setVisibility(View.GONE);
	}

	private void getOrderData(int type) {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest load
		// changes the list.
		if (lt != null && lt.getStatus() == AsyncTask.Status.RUNNING) {
			lt.cancel(true);
		}
		lt = new LoadTask(type);
		if (Util.isCanUseCustomExecutor()) {
			lt.executeOnExecutor(exec);
		}else{
			lt.execute();
		}
	}

	private void initDate() {
		keyList = new ArrayList<String>();
		orderMap = new HashMap<String, OrderVO>();
		orderAdapter = new UserOrderAdapter(context, keyList, orderMap,
				lv_order);
		lv_order.setAdapter(orderAdapter);
		// The first load is a refresh, so it starts from offset 0.
		getOrderData(LoadTask.TYPE_REFRESH);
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
		case R.id.ib_img:
			break;
		case R.id.tv_opear_prompt:
			// Opens ActivityToFragment with fragment id 8, plus a bundle under "data" holding the
			// web URL and the GPS and UID flags.
			Intent intentWeb = new Intent(context, ActivityToFragment.class);
			Bundle webArgs = new Bundle();

			String url = MyApp.getString(R.string.guang, R.string.guang_test);
			webArgs.putString("com.mb.tb.webUrl", url);
			webArgs.putBoolean("com.mb.tb.isNeedGps", true);
			webArgs.putBoolean("com.mb.tb.isNeedUid", true);
			intentWeb.putExtra("data", webArgs);
			intentWeb.putExtra("fragId", 8);
			context.startActivity(intentWeb);
			break;
		}
	}

	public class LoadTask extends AsyncTask<Void, OrderVO, OrderMessage> {
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		private static final int RET_SUC = 1;
		private static final int RET_NO_DATA = 4;
		private int type;

		/**
		 * Runs on the UI thread because getOrderData constructs it there. It hides the error
		 * notice, and for a refresh clears both collections and notifies the adapter before the
		 * fetch, so the old list disappears at once and cOffsize restarts at 0.
		 */
		public LoadTask(int type) {
			this.type = type;
			nv_loading.setVisibility(View.GONE);
			if (type == TYPE_REFRESH) {
				ll_no_data_notice.setVisibility(View.GONE);
				keyList.clear();
				orderMap.clear();
				orderAdapter.notifyDataSetChanged();
				cOffsize = 0;
			}
		}

		@Override
		protected OrderMessage doInBackground(Void... params) {
			OrderMessage orderMsg = new OrderMessage();
			// Example: after an empty reply cOffsize is -2, so a pull-up returns a RET_NO_DATA
			// message without calling the server, and onPostExecute shows the no-more-data toast.
			if (cOffsize < 0) {
				orderMsg.setTag(new Integer(RET_NO_DATA));
			} else {
				orderMsg = OrderMessage.getOrders(ConnectionService.myInfo()
						.getPengNum(), cOffsize, pageSize, 0, 2);
				if (orderMsg == null) {
					// A null reply is passed through to onPostExecute, which shows the
					// load-failure notice.
					orderMsg = null;
				} else {
					// Only status 1 counts as success; any other status is treated like no data.
					if (orderMsg.getStatus() == 1) {
						orderMsg.setTag(new Integer(RET_SUC));
					} else {
						orderMsg.setTag(new Integer(RET_NO_DATA));
					}
				}
			}
			return orderMsg;
		}

		@Override
		protected void onPostExecute(OrderMessage result) {
			// The dialog and the pull indicator are dismissed first so they end in every outcome,
			// including failure.
			cancelProgressDialog();
			pelv_my_order.onRefreshComplete();
			if (result == null) {
				tvLoadingNotice.setVisibility(View.GONE);
				String notice = "获取数据失败，请稍后再试";
				nv_loading.setText(notice);
				nv_loading.setVisibility(View.VISIBLE);
			} else {
				switch (result.getTag()) {
				case RET_SUC:
					// The next page continues from the offset the server reports, not from a local
					// count of loaded orders.
					cOffsize = result.getOffsize();
					if (tvLoadingNotice.isShown()) {
						tvLoadingNotice.setVisibility(View.GONE);
					}
					ll_no_data_notice.setVisibility(View.GONE);
					List<String> keys = result.getKeys();
					Map<String, OrderVO> orders = result.getOrders();
					// New keys are appended after earlier pages and the map is merged by key, so
					// the adapter sees both in step.
					keyList.addAll(keys);
					orderMap.putAll(orders);
					orderAdapter.notifyDataSetChanged();
					break;
				case RET_NO_DATA:
					cOffsize = -2;
					// An empty refresh shows the header notice; an empty pull-up keeps the current
					// list and only shows a toast.
					if (type == TYPE_REFRESH) {
						tvLoadingNotice.setVisibility(View.GONE);
						ll_no_data_notice.setVisibility(View.VISIBLE);
					} else {
						String notice = "没有更多数据";
						CustomToast.makeText(context, notice,
								Toast.LENGTH_SHORT).show();
					}

					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Shows the loading notice, which every reply to this refresh hides again, then reloads
		// from the start.
		tvLoadingNotice.setVisibility(View.VISIBLE);
		getOrderData(LoadTask.TYPE_REFRESH);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((ThreadPoolExecutor) exec).shutdown();
	}

}
