/*
 * Lists one store's goods in a pull-to-refresh list and lets the user search, delete, pin, add and
 * edit them. GetGoodsTask posts page requests to the server and hands each parsed GoodsVO to the
 * UI thread. When the task finishes, those goods go into the shared list that backs the adapter.
 * Delete and pin requests arrive through sendDeleteGood and sendTopGoods, which post to the
 * handler; it runs a network task and then edits the same list in place. nextPage, keyWord and
 * isFirstIn are shared by every load, so a refresh, a load-more and a search all read and change
 * the same paging state.
 */
package com.cybelix.activitys.setting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.BusinessSpListAdapter;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.cybelix.services.own.http.message.ToTopMessage;
import com.ixreria.application.MyApp;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessSpManageActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Built once when the class loads, by formatting the string resource with the main HTTP URL.
	 * Each request then adds its own query suffix, such as "?drop_goods" or "?goods_list".
	 */
	private static final String mUrl = String.format(MyApp.getInstance()
			.getString(R.string.bo_manager_url), MyApp.getHttpMainUrl());
	public static final int REQUEST_CODE_EDIT_GOOD = 1001;
	private static final int WHAT_DELETE = 1;
	private static final int WHAT_ADD = 2;
	private static final int WHAT_TO_TOP = 3;
	private Executor exec;
	private Context context;
	private EditText et_search;
	private LinearLayout ll_head, ll_container, ll_search,
			ll_search_clickable;
	private Button ib_search_ok;
	private ImageButton ib_x;
	private ListView lv_sp;
	/**
	 * Null means no filter; the load task sends an empty keyword in that case.
	 */
	private String keyWord = null;
	private PullToRefreshListView mPullView;
	private NoticeView nv_loading;
	private BusinessSpListAdapter adapter;
	/**
	 * The same list object is handed to the adapter, so every change here must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	private List<GoodsVO> list;
	private InputMethodManager imm;
	/**
	 * The store whose goods are shown. It comes from the intent extra, or from the current user
	 * when the extra is absent, and is sent as "uid" on every request.
	 */
	public int storePengNum;
	private GetGoodsTask ggt;

	/** 删除商品 */
	public void sendDeleteGood(long goodId) {
		// msg.obj autoboxes the long to a Long, which is the type the handler casts back to.
		// Passing any other boxed type would fail there.
		Message msg = handler.obtainMessage();
		msg.what = WHAT_DELETE;
		msg.obj = goodId;
		handler.sendMessage(msg);
	}

	/** 置顶商品 */
	public void sendTopGoods(int position) {
		Message msg = handler.obtainMessage();
		msg.what = WHAT_TO_TOP;
		msg.obj = position;
		handler.sendMessage(msg);
	}

	/**
	 * The handler is created with the activity, so its messages are handled on the main thread,
	 * where the AsyncTasks below must be started and list may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_ADD:
				break;
			case WHAT_DELETE:
				final long goodId = (Long) msg.obj;
				setProgressDialog("删除商品", "正在删除", true);
				new AsyncTask<Void, Void, Integer>() {
					private static final int RET_SUC = 1;
					private static final int RET_FAILED = 2;
					private static final int RET_NET_ERROR = 3;
					// Kept as the message if the JSON cannot be parsed; otherwise it is replaced
					// by the server's "info" text before status is checked.
					private String info = "删除商品失败";

					protected Integer doInBackground(Void... params) {
						final String url = mUrl + "?drop_goods";
						final Map<String, String> map = new HashMap<String, String>();
						map.put("uid", storePengNum + "");
						map.put("goods_id", goodId + "");
						final String ret = HttpService.getDataPostWithString(
								url, map);
						// A null body counts as a network error. A body that parses but has a
						// status other than 1, or that fails to parse, falls through to
						// RET_FAILED.
						if (ret == null) {
							return RET_NET_ERROR;
						} else {
							try {
								final JSONObject json = new JSONObject(ret);
								final int status = json.optInt("status");
								info = json.optString("info");
								if (status == 1) {
									return RET_SUC;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						return RET_FAILED;
					}

					protected void onPostExecute(Integer ret) {
						cancelProgressDialog();
						final String notice;
						switch (ret) {
						case RET_SUC:
							// Removes only the first good whose id matches; if none matches, the
							// list is left unchanged but success is still reported.
							for (int i = 0; i < list.size(); i++) {
								GoodsVO gv = list.get(i);
								if (gv.getId() == goodId) {
									list.remove(i);
									adapter.notifyDataSetChanged();
									break;
								}
							}
							// When the last good is gone, the empty-state prompt replaces the list
							// and the search bar is hidden.
							if (list.size() ==0){
								NoData();
								ll_search.setVisibility(View.GONE);
							}
							notice = "删除成功";
							break;
						case RET_FAILED:
							notice = info;
							break;
						case RET_NET_ERROR:
							notice = "删除商品失败，请检查您的网络或稍后再试";
							break;
						default:
							return;
						}
						if (notice != null) {
							CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
				break;
			case WHAT_TO_TOP:
				final int index = (Integer) msg.obj;
				if (index == 0) {
					CustomToast.makeText(context, "商品已置顶，无需再次操作", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The good is read before the task starts so its id can be sent from the
					// background thread.
					final GoodsVO vo = list.get(index);
					setProgressDialog("置顶商品", "正在置顶", true);
					new AsyncTask<Void, Void, ToTopMessage>() {

						protected ToTopMessage doInBackground(Void... params) {
							return ToTopMessage.getMessage(storePengNum + "",
									vo.getId() + "");
						}

						protected void onPostExecute(ToTopMessage msg) {
							cancelProgressDialog();
							if (msg == null) {
								CustomToast.makeText(context, "置顶失败，请稍后再试",
										Toast.LENGTH_SHORT).show();
							} else if (msg.getStatus() != 1) {
								CustomToast.makeText(context, msg.getInfo(), Toast.LENGTH_SHORT)
										.show();
							} else {
								// On success the good moves from its old index to the front and
								// takes the sort value returned by the server. The list then shows
								// it first without a reload.
								GoodsVO goods = list.remove(index);
								goods.setSort(msg.getSort());
								list.add(0, goods);
								adapter.notifyDataSetChanged();
							}
						}
					}.execute();
				}
				break;
			default:
				break;
			}
		}
	};
	private SpannableString spannableString = null;
	private TextView tv_notice;
	private boolean noData = false;
private ImageView iv_search_icon;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_sp_manage);
		/* 初始化 Executor */
		context = getApplicationContext();
		// Five core and ten maximum threads. Because the LinkedBlockingQueue has no bound, extra
		// tasks queue up instead of adding threads past the core five. Idle core threads are
		// allowed to stop after 10 seconds.
		exec = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		storePengNum = getIntent().getIntExtra("extra.store.pengnum",
				ConnectionService.myInfo().getPengNum());
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		/* 初始化 view */
		mPullView = (PullToRefreshListView) findViewById(R.id.lv_sp);
		lv_sp = mPullView.getRefreshableView();
		ll_search_clickable = (LinearLayout) findViewById(R.id.ll_search_clickable);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		et_search = (EditText) findViewById(R.id.et_search);
		ib_x = (ImageButton) findViewById(R.id.ib_x);
		ib_search_ok = (Button) findViewById(R.id.ib_search_ok);
		iv_search_icon = (ImageView)findViewById(R.id.iv_search_icon);
		iv_search_icon.setVisibility(View.GONE);
		nv_loading = (NoticeView) findViewById(R.id.nv_loading);
		ll_head = (LinearLayout) findViewById(R.id.ll_head);
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		ll_container.setVisibility(View.GONE);
		/* 设置监听器 */
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_add)).setOnClickListener(this);
		ll_search_clickable.setOnClickListener(this);
		ib_x.setOnClickListener(this);
		ib_search_ok.setOnClickListener(this);
		if(et_search!=null&&et_search.getText().length()>0){
			ib_x.setVisibility(View.VISIBLE);
		}
		et_search.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length()>0){
					ib_x.setVisibility(View.VISIBLE);
				}else{
					ib_x.setVisibility(View.GONE);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable s) {
			}
		});
		mPullView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					// A pull-down always wins: any running load is cancelled and a fresh load from
					// page 1 starts.
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (ggt != null
								&& ggt.getStatus() == AsyncTask.Status.RUNNING) {
							ggt.cancel(true);
						}
						ggt = new GetGoodsTask(GetGoodsTask.TYPE_REFRESH);
						// When Util.isCanUseCustomExecutor() is true, the task runs on exec;
						// otherwise it uses AsyncTask's default executor.
						if (Util.isCanUseCustomExecutor()) {
							ggt.executeOnExecutor(exec);
						} else {
							ggt.execute();
						}
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (ggt != null
								&& ggt.getStatus() == AsyncTask.Status.RUNNING) {
							// A running refresh already loads from the first page, so let it finish.
							if (ggt.type == GetGoodsTask.TYPE_REFRESH) {
								refreshView.onRefreshComplete();
								return;
							}
							// A running load-more is replaced by a new one. The cancelled task
							// never reaches onPostExecute, so its goods are not merged.
							ggt.cancel(true);
						}
						ggt = new GetGoodsTask(GetGoodsTask.TYPE_MORE);
						if (Util.isCanUseCustomExecutor()) {
							ggt.executeOnExecutor(exec);
						} else {
							ggt.execute();
						}
					}

				});
		// The list and adapter must exist before the first load starts, because the task's
		// onPostExecute writes into them.
		list = new ArrayList<GoodsVO>();
		adapter = new BusinessSpListAdapter(list, this);
		mPullView.setAdapter(adapter);
		if (ggt != null && ggt.getStatus() == AsyncTask.Status.RUNNING) {
			ggt.cancel(true);
		}
		ggt = new GetGoodsTask(GetGoodsTask.TYPE_REFRESH);
		if (Util.isCanUseCustomExecutor()) {
			ggt.executeOnExecutor(exec);
		} else {
			ggt.execute();
		}
	}
	/**
	 * Switches to the empty state: hides the header, shows a large add image with the highlighted
	 * prompt, and makes the prompt text tappable as an add button. The noData flag tells the next
	 * finished load to restore the NoticeView defaults before using it.
	 */
	private void NoData(){
		noData = true;
		ll_head.setVisibility(View.GONE);
		nv_loading.setImageResource(R.drawable.photo_add);
		nv_loading.setImageWidth(DensityUtil.dip2px(context, 80));
		nv_loading.setImageHeight(DensityUtil.dip2px(context, 80));
		tv_notice = nv_loading.getTextView();
		if(spannableString == null){
			ininNoDataStr();
		}
		tv_notice.setTextColor(getResources().getColor(R.color.gray2));
		tv_notice.setText(spannableString);
		tv_notice.setTextSize(15);
		tv_notice.setOnClickListener(this);
		nv_loading.setVisibility(View.VISIBLE);
		iv_search_icon.setVisibility(View.GONE);
	}
	/**
	 * Highlights the last "添加商品" in the theme colour. In this string it starts at index 10, so the
	 * span covers indexes 10 to 14. The 4 is that phrase's length.
	 */
	private void ininNoDataStr() {
		String str = "您还没有商品哦,快来添加商品吧";
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
		int start = str.lastIndexOf("添加商品");
		stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.theme_color)), start, start + 4,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableString = new SpannableString(stringBuilder);
	}
	/**
	 * True makes the next GetGoodsTask constructor show a progress dialog once. A search sets it
	 * back to true so the search also shows the dialog.
	 */
	private boolean isFirstIn=true;
	/**
	 * Page to request next. A refresh resets it to 1, a successful response sets it from
	 * "next_page", and a status other than 1 sets it to -2. Any negative value makes a load-more
	 * stop before sending a request.
	 */
	private int nextPage = 1;

	private class GetGoodsTask extends AsyncTask<Void, GoodsVO, Integer> {
		private int type;
		private static final int RET_NO_DATA = 4;
		private static final int RET_WRONG_TYPE = 3;
		private static final int RET_FAILED = 2;
		private static final int RET_SUC = 1;
		private static final int RET_NET_ERROR = 5;
		private List<GoodsVO> myList;
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;

		/**
		 * Runs on the thread that creates the task, which here is always the UI thread, so showing
		 * the dialog is allowed.
		 */
		public GetGoodsTask(int type) {
			this.type = type;
			if (isFirstIn) {
				setProgressDialog("商品列表", "加载中...", true);
				isFirstIn = false;
			}
		}

		protected Integer doInBackground(Void... params) {
			myList = new ArrayList<GoodsVO>();
			switch (type) {
			case TYPE_REFRESH:
				nextPage = 1;
				break;
			case TYPE_MORE:
				if (nextPage < 0) {
					return RET_NO_DATA;
				}
				break;
			default:
				return RET_WRONG_TYPE;
			}
			final String url = mUrl + "?goods_list";
			final Map<String, String> map = new HashMap<String, String>();
			map.put("uid", storePengNum + "");
			map.put("page", nextPage + "");
			// Pages hold 10 goods each.
			map.put("pagenum", "10");
			map.put("keyword", keyWord==null?"":keyWord);
			final String jsonStr = HttpService.getDataPostWithString(url, map);
			if (jsonStr == null || jsonStr.equals("")) {
				return RET_NET_ERROR;
			}
			try {
				final JSONObject json = new JSONObject(jsonStr);
				final int status = json.optInt("status");
				// A status other than 1 is treated as "no data", not as an error. It also ends
				// paging by making nextPage negative.
				if (status != 1) {
					nextPage = -2;
					return RET_NO_DATA;
				}
				// getJSONObject throws when "info" is absent, which sends the task to RET_FAILED.
				// nextPage is updated before "data" is checked, so an absent "data" still advances
				// paging.
				final JSONObject info = json.getJSONObject("info");
				nextPage = info.optInt("next_page");
				final JSONArray data = json.optJSONArray("data");
				if (data != null) {
					for (int i = 0; i < data.length(); i++) {
						final JSONObject good = data.getJSONObject(i);
						final long id = good.optLong("id");
						final String title = good.optString("title");
						final String desc = good.optString("desc");
						final String price = good.optString("price");
						final long sort = good.optLong("sort");
						final String mainPic = good.optString("img10");
						final List<String> picList = new ArrayList<String>();
						final GoodsVO vo = new GoodsVO();
						vo.setId(id);
						vo.setUid(good.optString("uid"));
						vo.setTitle(title);
						vo.setDesc(desc);
						vo.setPrice(price);
						vo.setSort(sort);
						vo.setMainPic(mainPic);
						vo.setPicList(picList);
						vo.setOldPrice(good.optString("old_price"));
						vo.setUrl(good.optString("url"));
						vo.setUname(good.optString("uname"));
						vo.setLikeNum(good.optLong("count"));
						vo.setuNickName(good
								.optString("nickname"));
						// Picture parsing has its own catch, so a bad "imgs" entry only drops
						// pictures; the good is still published. Empty strings are skipped.
						try {
							final JSONArray pics = good.optJSONArray("imgs");
							if (pics != null) {
								for (int j = 0; j < pics.length(); j++) {
									final String pic = pics.getString(j);
									if (pic != null && !pic.equals("")) {
										picList.add(pic);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Goods are handed over one at a time. onProgressUpdate runs on the UI
						// thread and collects them in myList; they are merged only in
						// onPostExecute.
						publishProgress(vo);
					}
				} else {
					return RET_NO_DATA;
				}
				return RET_SUC;
			} catch (JSONException e) {
			}
			return RET_FAILED;
		}

		protected void onProgressUpdate(GoodsVO... values) {
			myList.add(values[0]);
		}

		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			mPullView.onRefreshComplete();
			final String notice;
			switch (ret) {
			case RET_SUC:
				nv_loading.setVisibility(View.GONE);
				// A refresh clears the old goods first, so the new page replaces them; a load-more
				// appends.
				if (type == TYPE_REFRESH) {
					list.clear();
					adapter.notifyDataSetChanged();
				}
				list.addAll(myList);
				adapter.notifyDataSetChanged();
				hasData();
				notice = null;
				break;
			case RET_FAILED:
				notice = "获取数据失败";
				break;
			case RET_WRONG_TYPE:
				notice = null;
				break;
			case RET_NET_ERROR:
				notice = "获取数据失败，请稍后再试";
				break;
			case RET_NO_DATA:
				switch (type) {
				case TYPE_REFRESH:
					notice = "没有数据";
					break;

				case TYPE_MORE:
					notice = "没有更多数据";
					break;
				default:
					notice = null;
					break;
				}
				break;
			default:
				return;
			}
			// Undoes NoData's image and text settings so that any notice below uses the
			// NoticeView's normal look.
			if(noData == true){
				noData = false;
				nv_loading.setDefaultDrawable();
				nv_loading.setDefaultSetting();
			}
			if (notice != null) {
				// "No data" on a load-more is only a toast. On a refresh with a keyword set, it
				// shows "该商品不存在" and returns before ll_container is shown. Without a keyword, the
				// empty state appears. Any other notice is shown as text in the NoticeView.
				if(ret==RET_NO_DATA){
					if(type ==TYPE_MORE){
						CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
					}else{
						if(keyWord!=null){
							CustomToast.makeText(context, "该商品不存在", Toast.LENGTH_SHORT).show();
							return;
						}
						NoData();
					}
				}else{
				nv_loading.setText(notice);
				nv_loading.setVisibility(View.VISIBLE);
				}
			}
			ll_container.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the header and search icon whenever the list has goods again.
	 */
	private void hasData() {
		ll_head.setVisibility(View.VISIBLE);
		iv_search_icon.setVisibility(View.VISIBLE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:

			finish();
			break;
		case R.id.btn_add:
		case R.id.ll_add:
		// The empty-state prompt opens the same add screen as the add buttons, passing the store
		// number so the new good belongs to it.
		case R.id.tv_notice:
			Intent intent = new Intent(this, BusinessAddSpActivity.class);
			intent.putExtra("extra.store.pengnum", storePengNum);
			startActivityForResult(intent, REQUEST_CODE_EDIT_GOOD);
			break;
		case R.id.ll_search_clickable:
			// Toggles the search bar. On hiding, the keyword is cleared only when the list is
			// empty, so a filtered list stays filtered until a new search.
			if (ll_search.getVisibility() == View.GONE) {
				ll_search.setVisibility(View.VISIBLE);
			} else {
				ll_search.setVisibility(View.GONE);
				if(list != null && list.size()>0){
					
				}else{
				keyWord = null;
				et_search.setText("");
				}
			}
			break;
		case R.id.ib_x:
			// The length check is always true. The text and keyword are cleared, but no reload
			// happens until the next search or refresh.
			if (et_search.getText().length() >= 0) {
				et_search.setText("");
				keyWord = null;
			}
			break;
		case R.id.ib_search_ok:
			// An empty box gives an empty keyword rather than null, so a refresh with no results
			// then shows the "not found" toast instead of the empty state.
			keyWord = et_search.getText().toString();
			isFirstIn=true;
			if (ggt != null && ggt.getStatus() == AsyncTask.Status.RUNNING) {
				ggt.cancel(true);
			}
			ggt = new GetGoodsTask(GetGoodsTask.TYPE_REFRESH);
			if (Util.isCanUseCustomExecutor()) {
				ggt.executeOnExecutor(exec);
			} else {
				ggt.execute();
			}
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is read from the extras whatever the result code is. A missing good in the
		// extras ignores the result.
		if (requestCode == REQUEST_CODE_EDIT_GOOD && data != null) {
			boolean isModify = data.getBooleanExtra("com.mb.tb.isModify", false);
			GoodsVO vo = (GoodsVO) data
					.getSerializableExtra("com.mb.tb.goods");
			if (vo == null) {
				return;
			}
			// An edit replaces the good with the same id at the same position and returns at once.
			// If no id matches, the loop ends and only the loading view is hidden.
			if (isModify) {
				for (int i = 0; i < list.size(); i++) {
					GoodsVO ogood = list.get(i);
					if (vo.getId() == ogood.getId()) {
						list.remove(i);
						list.add(i, vo);
						adapter.notifyDataSetChanged();
						return;
					}
				}
			} else {
				// A new good goes to the top, the list scrolls to it, and the header is shown in
				// case the empty state was showing.
				list.add(0, vo);
				adapter.notifyDataSetChanged();
				lv_sp.setSelection(0);
				hasData();
			}
			nv_loading.setVisibility(View.GONE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Every touch-down anywhere hides the keyboard first; the event is still passed on through
	 * normal dispatch.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			HiddenSoftInput();
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	public void HiddenSoftInput() {
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

	/**
	 * Orders goods by descending sort. For sorts 5 and 3, (5 - 3) * -1 = -2, so the good with sort
	 * 5 comes first.
	 */
	public class ComparatorGoods implements Comparator<GoodsVO> {
		public int compare(GoodsVO good1, GoodsVO good2) {
			return (int) ((good1.getSort() - good2.getSort()) * -1);
		}

	}
}
