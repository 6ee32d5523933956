/*
 * Shows the signed-in user's shopping cart as an expandable list grouped by store. It loads the
 * cart in the background with a LoadTask, then copies the result into keyList and cartData.
 * CartAdapter shares that list and map, and changes are shown when notifyDataSetChanged is called.
 * Other code posts typed messages to the static activityHandler (34, 35 and 38) to sync the
 * check-all box, adjust the running total allPrice and delete goods. The settle button gathers the
 * checked goods into parallel store and product lists and passes them to OrderActivity.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.adapter.shopping.CartAdapter;
import com.cybelix.adapter.shopping.OrderVO;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.model.shopping.OrderBusiVO;
import com.cybelix.model.shopping.OrderProductVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.message.shopping.CartMessage;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.ActivityToFragment;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** 购物车页面 */
public class CartActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Maps each group key to that group's goods. A key is split on "<tytz>": its second part is
	 * matched against a store UID when deleting, and its first part is passed to OrderBusiVO. The
	 * same map object is handed to CartAdapter, so it must be cleared and refilled in place, never
	 * replaced.
	 */
	private Map<String, List<GoodsVO>> cartData;
	/**
	 * Group keys in display order. The adapter's group check flags are indexed in parallel with
	 * this list, so any removal here must be matched there.
	 */
	private List<String> keyList;
	private ExpandableListView lv_cart;
	private LinearLayout ll_no_data_notice;
	private NoticeView nv_loading;
	public TextView tvLoadingNotice;
	private LoadTask lt;
	private CartAdapter cartAdapter;
	private Context context;
	private TextView tv_opear_prompt;
	private Button btn_back, btn_settle;
	private PullToRefreshExpandableListView pelv_my_cart;
	private RelativeLayout cartBottom;
	public CheckBox checkAll;
	public TextView tvAllPrice;
	private DecimalFormat df;
	/**
	 * Running total of the checked goods. Message handlers and the check-all click change it, and
	 * getCartData resets it to zero.
	 */
	public double allPrice = 0;
	private Executor exec;

	/**
	 * Recreated by each initDate call. The executers registered in setting() live on that new
	 * instance.
	 */
	public static BaseHandler activityHandler;
	/** Activity 是否存活 */
	public static boolean isAcitvityAlive = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart);
		// With an unbounded queue, extra tasks wait in the queue instead of adding threads, so
		// this pool never grows past its 10 core threads. Idle threads, core ones too, end after
		// 10 seconds.
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		// Always shows two decimals, so 12.5 appears as "12.50" and 0 as "0.00".
		df = new DecimalFormat("#0.00");
		context = this;
		isAcitvityAlive = true;
		// The order matters: init finds the views, and setHeaderView creates ll_no_data_notice,
		// which the LoadTask constructor uses. initDate creates activityHandler, which setting()
		// registers executers on.
		init();
		setHeaderView();
		initDate();
		setting();
	}

	private void init() {
		nv_loading = (NoticeView) findViewById(R.id.nv_loading);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_settle = (Button) findViewById(R.id.btn_settle);
		pelv_my_cart = (PullToRefreshExpandableListView) findViewById(R.id.lv_my_cart);
		cartBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		checkAll = (CheckBox) findViewById(R.id.cb_check_all);
		tvAllPrice = (TextView) findViewById(R.id.tv_price_of_all);
		tvLoadingNotice = (TextView) findViewById(R.id.tv_loading_notice);
		lv_cart = pelv_my_cart.getRefreshableView();
		btn_back.setOnClickListener(this);
		btn_settle.setOnClickListener(this);
		checkAll.setOnClickListener(this);
		// The hint is used as the format string. This raw "0.0" text is replaced almost at once by
		// getCartData's "0.00".
		tvAllPrice.setText(String.format(tvAllPrice.getHint().toString(),
				allPrice + ""));
		cartBottom.setVisibility(View.GONE);

	}

	private void setting() {
		pelv_my_cart
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// Pulling down reloads the whole cart through the same path as the first
						// load.
						getCartData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {

					}
				});

		pelv_my_cart.getRefreshableView().setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						return false;
					}
				});
		lv_cart.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return false;
			}
		});
		activityHandler.addExecuter(37,
				new BaseHandler.Executer() {

					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType == 37) {
							switch (msgStatus) {
							default:
								break;
							}
						}
					}
				});
		// 同步“全选”勾选状态
		activityHandler.addExecuter(34,
				new BaseHandler.Executer() {

					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType == 34) {
							switch (msgStatus) {
							case 1:
								// setChecked does not fire the OnClickListener, so this only syncs
								// the box and leaves the cb_check_all branch in onClick, with its
								// total recalculation, untouched.
								checkAll.setChecked((Boolean) msgObj);
								break;
							}
						}
					}
				});
		// 修改总价：1 加价，2 减价，3 购物车已清空
		activityHandler.addExecuter(35,
				new BaseHandler.Executer() {

					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType == 35) {
							// msgObj is parsed from its string form, so a value of 12.5 read as
							// "12.5" is applied. A null msgObj adds or subtracts nothing.
							double changedPrice = 0;
							if (msgObj != null) {
								changedPrice = Double.parseDouble((msgObj + ""));
							}
							switch (msgStatus) {
							case 1:
								// Example: a total of 30 with status 1 and 12.5 becomes 42.5,
								// shown as "42.50".
								allPrice += changedPrice;
								break;
							case 2:
								allPrice -= changedPrice;
								// After a subtraction the cart may be empty, so the empty notice
								// and check-all state are reset here.
								if (keyList.size() == 0) {
									ll_no_data_notice.setVisibility(View.VISIBLE);
									checkAll.setChecked(false);
									cartBottom.setVisibility(View.GONE);
								}
								break;
							case 3:
								ll_no_data_notice.setVisibility(View.VISIBLE);
								cartBottom.setVisibility(View.GONE);
								break;

							}
							// This runs for every status of type 35, including ones with no case.
							tvAllPrice.setText(String.format(
									tvAllPrice.getHint().toString(),
									df.format(allPrice)));
						}

					}
				});
		// 删除商品：msgObj 为 商家UID -> 要删除的商品ID列表
		activityHandler.addExecuter(38,
				new BaseHandler.Executer() {

					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						Log.e("msg", "i am activityHandler");
						if (msgType == 38) {
							// msgObj maps a store UID to the id strings of the goods to delete.
							// Ids are compared as strings, so each GoodsVO id is turned into a
							// string before the contains check.
							Map<String, List<String>> goodOfStore = null;
							if (msgObj != null) {
								goodOfStore = (Map<String, List<String>>) msgObj;
							}
							switch (msgStatus) {
							case 1:
								Iterator<String> iterator = goodOfStore
										.keySet().iterator();
								while (iterator.hasNext()) {
									String UID = iterator.next();
									// Scans every group whose key's second "<tytz>" part equals
									// the UID, then removes the matching goods from that group.
									for (int i = 0; i < keyList.size(); i++) {
										String keyVal = keyList.get(i);
										String[] keyAll = keyVal.split("<tytz>");
										String uid_val = keyAll[1];
										if (uid_val.equals(UID)) {
											String key = keyVal;
											if (!key.equals("")) {
												List<String> deleteGoods = goodOfStore
														.get(UID);
												for (int z = 0; z < deleteGoods
														.size(); z++) {
													List<GoodsVO> goodsList = cartData
															.get(key);
													for (int j = 0; j < goodsList
															.size(); j++) {
														GoodsVO goods = goodsList
																.get(j);
														if (deleteGoods
																.contains(goods
																		.getId()
																		+ "")) {

															// The removed item's line total, taken from
															// getAllPrice, comes out of the running total.
															allPrice = allPrice
																	- Double.parseDouble(goods
																			.getAllPrice());
															goodsList.remove(j);
															// The child check flags for a key are indexed in
															// parallel with that key's goods list, so the flag
															// at the same index is removed to keep the two
															// aligned.
															cartAdapter
																	.getChildrenCheckedByKey(
																			key)
																	.remove(j);
															if (goodsList
																	.size() == 0) {
																// A group left with no goods is removed from keyList
																// and from the group check flags at the same index.
																keyList.remove(i);
																cartAdapter.getGroupCheckSituation()
																		.remove(i);
															}
														}
													}
												}
											}
										}
									}
								}
								cartAdapter.notifyDataSetChanged();
								// With no groups left, the empty-cart notice replaces the bottom
								// bar.
								if (keyList.size() == 0) {
									checkAll.setChecked(false);
									ll_no_data_notice.setVisibility(View.VISIBLE);
									cartBottom.setVisibility(View.GONE);
								}

								tvAllPrice.setText(String.format(
										tvAllPrice.getHint().toString(),
										df.format(allPrice)));
								break;
							}
						}
					}
				});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("msg", "i am onNewIntent");
		// Each new intent delivered to this instance shows the loading text and reloads the cart
		// from scratch.
		tvLoadingNotice.setVisibility(View.VISIBLE);
		getCartData();
	}

	private void setHeaderView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.listview_header, null);
		// Added as a non-selectable header so the empty-cart notice scrolls with the list.
		lv_cart.addHeaderView(header, null, false);
		ll_no_data_notice = (LinearLayout) header
				.findViewById(R.id.ll_no_data_notice);
		tv_opear_prompt = (TextView) header.findViewById(R.id.tv_opear_prompt);
		String notice = "购物车还是空的哦，快去逛逛吧";
		SpannableStringBuilder style = new SpannableStringBuilder(notice);
		// In the notice the match is at index 11, so the span covers indices 11 to 13, which are
		// the two characters of "逛逛".
		int startIndex = notice.lastIndexOf("逛逛");
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.square_pupopwindow_text)), startIndex, startIndex + 2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		SpannableString spannableString = new SpannableString(style);
		tv_opear_prompt.setText(spannableString);
		tv_opear_prompt.setOnClickListener(this);
		// Stays hidden until a load or deletion finds the cart empty.
		ll_no_data_notice.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static flag is cleared here and set again in onCreate.
		isAcitvityAlive = false;

	}

	private void initDate() {
		// The handler must exist before setting() registers its executers on it.
		activityHandler = new BaseHandler();
		keyList = new ArrayList<String>();
		cartData = new HashMap<String, List<GoodsVO>>();
		// The adapter gets the same list and map objects that LoadTask and the handlers change in
		// place.
		cartAdapter = new CartAdapter(context, keyList, cartData, lv_cart);
		lv_cart.setAdapter(cartAdapter);
		getCartData();
	}

	private void getCartData() {
		allPrice = 0;
		tvAllPrice.setText(String.format(tvAllPrice.getHint().toString(),
				df.format(allPrice)));
		checkAll.setChecked(false);
		// A running load is cancelled before a new one starts. A cancelled AsyncTask does not run
		// onPostExecute, so an older result cannot be appended after the new task's constructor
		// clears the data.
		if (lt != null && lt.getStatus() == LoadTask.Status.RUNNING) {
			lt.cancel(true);
		}
		lt = new LoadTask(LoadTask.TYPE_REFRESH);
		// Uses the activity's pool when Util allows it, otherwise the default AsyncTask execute().
		if (Util.isCanUseCustomExecutor()) {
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
			// context is this activity, set in onCreate.
			if (context instanceof SMMainActivity) {
				((SMMainActivity) context).toggle();
			} else {
				finish();
			}
			break;
		case R.id.tv_opear_prompt:
			Intent intentWeb = new Intent(context, ActivityToFragment.class);
			Bundle webArgs = new Bundle();
			// The URL comes from MyApp, chosen between the two string resources.
			String url = MyApp.getString(R.string.guang, R.string.guang_test);
			webArgs.putString("com.mb.tb.webUrl", url);
			webArgs.putBoolean("com.mb.tb.isNeedGps", true);
			webArgs.putBoolean("com.mb.tb.isNeedUid", true);
			intentWeb.putExtra("data", webArgs);
			intentWeb.putExtra("fragId", 8);
			context.startActivity(intentWeb);
			break;
		case R.id.btn_settle:
			Intent intent = new Intent(context, OrderActivity.class);
			List<OrderBusiVO> glist = (List<OrderBusiVO>) new ArrayList();
			List<List<OrderProductVO>> clist = (List<List<OrderProductVO>>) new ArrayList();
			// Groups are visited in HashMap order, not keyList order, so the order of stores sent
			// to OrderActivity may differ from the screen.
			Iterator<String> keyset = cartData.keySet().iterator();
			String key;
			while (keyset.hasNext()) {
				boolean isFristFind = true;
				key = keyset.next();
				List<Boolean> childrenCheckSituation = cartAdapter
						.getChildrenCheckedByKey(key);
				int childrenCheckedSize = childrenCheckSituation.size();
				if (childrenCheckedSize > 0) {
					List<OrderProductVO> checkedGoodList = (List<OrderProductVO>) new ArrayList();
					for (int i = 0; i < childrenCheckedSize; i++) {
						if (childrenCheckSituation.get(i)) {
							GoodsVO goods = (GoodsVO) cartAdapter
									.getChildByKey(key, i);
							// A checked item with status 2 stops the whole settlement with a
							// toast. Nothing is sent even if other items are valid.
							if (goods.getStatus() == 2) {
								CustomToast.makeText(
										context,
										"商品'" + goods.getTitle() + "'已下架,不能进行预订",
										Toast.LENGTH_SHORT).show();
								return;
							}
							// Only the first checked item of a group creates its OrderBusiVO, so
							// each store appears once in glist.
							if (isFristFind) {
								OrderBusiVO gvo = new OrderBusiVO(goods.getUid(),goods.getUname(),key.split("<tytz>")[0]);
								glist.add(gvo);
								isFristFind = false;
							}
							OrderProductVO cvo = new OrderProductVO();
							cvo.setP_count(goods.getAllCount() + "");
							cvo.setP_id(goods.getId() + "");
							cvo.setP_logo(goods.getMainPic());
							cvo.setP_name(goods.getTitle());
							cvo.setP_old_price(goods.getOldPrice());
							cvo.setP_price(goods.getPrice());
							checkedGoodList.add(cvo);
						}
					}
					// A product list is added only when its group produced an OrderBusiVO, which
					// keeps glist and clist index-aligned.
					if (checkedGoodList.size() != 0) {
						clist.add(checkedGoodList);
					}
				}
			}
			// If nothing was checked, no order screen opens.
			if (glist.size() == 0) {
				CustomToast.makeText(context, "没有选中的商品", Toast.LENGTH_SHORT).show();
				return;
			}
			intent.putExtra("group_list", (Serializable) glist);
			intent.putExtra("child_list", (Serializable) clist);
			startActivity(intent);

		break;
		case R.id.cb_check_all:
			boolean isAllChecked = checkAll.isChecked();
			if (isAllChecked) {
				// Checking all takes the adapter's total for the whole cart, and unchecking sets
				// the total to zero, without summing items here.
				allPrice = cartAdapter.getAllPriceOfAllCart();
			} else {
				allPrice = 0;
			}
			tvAllPrice.setText(String.format(tvAllPrice.getHint().toString(),
					df.format(allPrice)));
			List<Boolean> groupCheckSituation = cartAdapter
					.getGroupCheckSituation();
			int i;
			// Every group and child flag is overwritten with the new state before the list
			// redraws.
			for (i = 0; i < groupCheckSituation.size(); i++) {
				groupCheckSituation.set(i, isAllChecked);
			}
			keyset = cartData.keySet().iterator();
			while (keyset.hasNext()) {
				key = keyset.next();
				List<Boolean> childrenCheckSituation = cartAdapter
						.getChildrenCheckedByKey(key);
				for (i = 0; i < childrenCheckSituation.size(); i++) {
					childrenCheckSituation.set(i, isAllChecked);
				}
			}
			cartAdapter.notifyDataSetChanged();
			break;
		}

	}

	public class LoadTask extends AsyncTask<Void, OrderVO, CartMessage> {

		private int type;
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		private static final int RET_NO_DATA = 4;
		private static final int RET_SUC = 1;

		/**
		 * The constructor runs on the thread that creates the task, the UI thread here. For a
		 * refresh it clears the keys, the map and both sets of check flags before the background
		 * work starts, so the list is empty while loading.
		 */
		public LoadTask(int type) {
			super();
			this.type = type;
			nv_loading.setVisibility(View.GONE);
			if (type == TYPE_REFRESH) {
				ll_no_data_notice.setVisibility(View.GONE);
				keyList.clear();
				cartData.clear();
				cartAdapter.getchildrenCheckSituation().clear();
				cartAdapter.getGroupCheckSituation().clear();
				cartAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected CartMessage doInBackground(Void... params) {
			// The network fetch for the current user's number runs off the UI thread.
			CartMessage cartMsg = CartMessage.getMyCart(ConnectionService
					.myInfo().getPengNum());
			if (cartMsg == null) {
				cartMsg = null;
			} else {
				// Any status other than 1 is tagged as no data. Only status 1 leads to filling the
				// cart.
				if (cartMsg.getStatus() != 1) {
					cartMsg.setTag(RET_NO_DATA);
				} else {
					cartMsg.setTag(RET_SUC);
				}
			}
			return cartMsg;
		}

		@Override
		protected void onPostExecute(CartMessage result) {
			cancelProgressDialog();
			pelv_my_cart.onRefreshComplete();
			// A null message means the fetch failed, so the failure notice is shown and the bottom
			// bar is hidden.
			if (result == null) {
				tvLoadingNotice.setVisibility(View.GONE);
				nv_loading.setText("获取数据失败，请稍后再试");
				nv_loading.setVisibility(View.VISIBLE);
				cartBottom.setVisibility(View.GONE);
			} else {
				switch (result.getTag()) {
				case RET_SUC:
					// The data is appended to the collections the constructor emptied, which the
					// adapter already holds.
					keyList.addAll(result.getKeys());
					cartData.putAll(result.getCart());
					cartAdapter.setFrist(true);
					cartAdapter.notifyDataSetChanged();
					tvLoadingNotice.setVisibility(View.GONE);
					cartBottom.setVisibility(View.VISIBLE);
					break;

				// An empty or unsuccessful cart shows the header's notice instead of the bottom
				// bar.
				case RET_NO_DATA:
					tvLoadingNotice.setVisibility(View.GONE);
					ll_no_data_notice.setVisibility(View.VISIBLE);
					cartBottom.setVisibility(View.GONE);
					break;
				}

			}
		}

	}

}
