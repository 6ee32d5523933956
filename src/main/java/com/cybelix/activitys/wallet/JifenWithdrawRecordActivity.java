/*
 * Shows the user's point-withdrawal records in a pull-to-refresh list, ten per page. Each pull
 * starts a GetRecordTask that shares the activity's curPage, hasMore and listusers. Pulling down
 * resets them and refetches page one, while pulling up requests the next page. The task fetches in
 * the background and passes each parsed record to the UI thread, which appends it to listusers. On
 * success it advances curPage and stores the server's more-pages flag. Once hasMore is false,
 * pull-ups return at once.
 */
package com.cybelix.activitys.wallet;

import android.content.Context;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.wallet.JifenWithdrawRecordAdapter;
import com.cybelix.model.wallet.JifenWithdrawRecordVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.caldetra.util.PhpSign;
import com.ixreria.application.MyApp;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JifenWithdrawRecordActivity extends BaseActivity implements View.OnClickListener {
	
	private Context context;
	
	private PullToRefreshListView listView;
	private List<JifenWithdrawRecordVO> listusers;
	
	
	/**
	 * Count of pages already loaded. The next request asks for curPage + 1, so 0 means page 1
	 * comes next.
	 */
	private int curPage = 0;
	/**
	 * Cleared by the first task's constructor, so only the initial load shows the blocking
	 * progress dialog.
	 */
	private boolean isFirstIn = true;
	private static final int pageSize = 10;
	
	private GetRecordTask getTask = null;
	private JifenWithdrawRecordAdapter adapter;
	
	private static final String mUrl = String.format(
			MyApp.getInstance().getString(R.string.bo_manager_url),
			MyApp.getHttpMainUrl()) + "?credit_withdraw_record";
	
	/**
	 * Set false when the server reports no more pages or a fetch yields no data. Only a refresh
	 * sets it back to true.
	 */
	private boolean hasMore=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jifen_withdraw_record);
		
		context = getApplicationContext();
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		listView = (PullToRefreshListView) findViewById(R.id.elv_record);
		listusers = new ArrayList<JifenWithdrawRecordVO>();
		adapter = new JifenWithdrawRecordAdapter(listusers, this);
		listView.setAdapter(adapter);
		
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
					startGetRecordTask(GetRecordTask.TYPE_REFRESH);
				} else {
					startGetRecordTask(GetRecordTask.TYPE_MORE);
				}
			}

		});
		// The first load uses TYPE_MORE. With curPage 0 and an empty list, it requests page 1
		// without the reset a refresh would do.
		startGetRecordTask(GetRecordTask.TYPE_MORE);
	}
	
	public void startGetRecordTask(int type) {
		// Only a task in the RUNNING state is cancelled. A cancelled task gets onCancelled instead
		// of onPostExecute, so it neither advances curPage nor changes hasMore.
		if (getTask != null) {
			if (getTask.getStatus() == Status.RUNNING) {
				getTask.cancel(true);
			}
		}
		getTask = new GetRecordTask(type);
		if (Util.isCanUseCustomExecutor()) {
			getTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
		}else{
			getTask.execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private class GetRecordTask extends AsyncTask<Void, JifenWithdrawRecordVO, Integer> {
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;

		private static final int RET_NET_ERROR = 1;
		private static final int RET_NO_DATA = 2;
		private static final int RET_SUC = 3;
		private static final int RET_ERROR = 4;
		
		/** 尝试加载数据数量 */
		private int sum = 0;

		/** 通过服务器返回的错误提示信息 */
		private String notice = "";

		/** 获取类型 */
		private int type;

		/** 服务器返回的是否还有更多, applied on the UI thread in onPostExecute */
		private boolean pageHasMore = false;

		/**
		 * The constructor runs on the UI thread before execute, so a refresh clears the list and
		 * resets paging before doInBackground reads curPage and hasMore.
		 */
		public GetRecordTask(int type) {
			this.type = type;
			if (isFirstIn) {
				setProgressDialog("账户记录", "加载中...", true);
				isFirstIn = false;
			}
			if (type == TYPE_REFRESH) {
				listusers.clear();
				adapter.notifyDataSetChanged();
				curPage = 0;
				hasMore=true;
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Past the last page, no request is sent, and onPostExecute turns this code into the
			// no-more-records toast.
			if (!hasMore) {
				return RET_NO_DATA;
			}
			Map<String, String> map = new HashMap<String, String>();
			int reqPage = curPage + 1;
			map.put("page[page]", reqPage + "");
			map.put("page[page_num]", pageSize + "");
			map.put("uid", ConnectionService.myInfo().getPengNum() + "");
			// Only the user number is signed, not the page fields.
			map.put("sign", PhpSign.makeSign(
					ConnectionService.myInfo().getPengNum() + ""));
			String ret = HttpService.getDataPostWithString(mUrl, map);

			if (ret == null) {
				return RET_NET_ERROR;
			} else {
				try {
					JSONObject json = new JSONObject(ret);

					if (json.optString("status").equals("1")) {
						JSONObject data = json.getJSONObject("data");
						if (data != null) {
							/** 判断是否能够继续查看更多 */
							if (data.getJSONObject("page").optString(
									"has_more").equals("1")) {
								pageHasMore = true;
							} else {
								pageHasMore = false;
							}
							JSONArray records = data.getJSONArray("record");
							for (int i = 0; i < records.length(); i++) {
								// A record that fails to parse is skipped, and the rest of the
								// page is still published.
								try {
									JSONObject record = records.getJSONObject(i);
									if (record != null) {
										/** 构造VO */
										JifenWithdrawRecordVO vo = new JifenWithdrawRecordVO();
										vo.setMoney(record
												.optString("money"));
										vo.setStatus(record.optInt("withdraw_status"));
										vo.setAccount(record.optString("pay_user_name"));
										vo.setTime(record.optString("apply_time"));
										vo.setF_reason(record.optString("remark"));
										// Records go through onProgressUpdate because listusers
										// backs the adapter and is changed only on the UI thread.
										publishProgress(vo);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							return RET_SUC;
						} else {// 没有更多记录了。
							return RET_NO_DATA;
						}

					} else {// 错误码为失败时
						notice = json.optString("info");
						return RET_ERROR;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return RET_NET_ERROR;
				}
			}

		}

		@Override
		protected void onProgressUpdate(JifenWithdrawRecordVO... resps) {
			// Counts records appended by this task, so onPostExecute can tell whether anything was
			// loaded.
			sum++;
			JifenWithdrawRecordVO vo = resps[0];
			listusers.add(vo);
		}

		@Override
		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			listView.onRefreshComplete();
			// The adapter is notified once after all progress updates, so a page of ten records
			// redraws the list once.
			adapter.notifyDataSetChanged();
			switch (ret) {
				// After page 1 succeeds, curPage goes from 0 to 1, so the next pull-up asks for
				// page 2. hasMore takes the flag parsed in the background.
				case RET_SUC:
					/** 判断当前拉取页号 */
					curPage++;
					hasMore = pageHasMore;
					break;
				case RET_NET_ERROR:
					notice = "获取记录失败,请稍后再试!";
					break;
				case RET_NO_DATA:
					// With nothing loaded, a refresh reports that no records exist and a pull-up
					// reports that no more exist. Either way, hasMore becomes false.
					if (sum == 0) {// 一条都没加载 总数0
						switch (type) {
						case TYPE_REFRESH:
							notice = "您当前没有积分提现记录！";
							break;
						case TYPE_MORE:
							notice = "没有更多记录了！";
							break;
						}
					}
					hasMore = false;
					break;
			}
			if (!"".equals(notice)) {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			cancelProgressDialog();
			listView.onRefreshComplete();
		}
	}
}
