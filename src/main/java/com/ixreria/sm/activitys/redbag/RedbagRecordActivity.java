/*
 * Shows the signed-in user's red packet records in two tabs, received (1) and sent (2), each with
 * its own pull-to-refresh list, backing list, adapter, page counter, has-more flag and header
 * totals. Tapping a tab calls changHead, which redraws the header from cached totals and, on the
 * first visit only, starts a refresh. Every load is a GetRecordTask that captures its tab when
 * built, fetches one page of 8 records off the UI thread, and appends each record to that tab's
 * list as it is published. The single gRecordTask field holds the latest task, and callers decide
 * whether a running one is cancelled before it is replaced.
 */
package com.ixreria.sm.activitys.redbag;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.redbag.RedbagRecordReceiveAdapter;
import com.cybelix.adapter.redbag.RedbagRecordSendAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.model.redbag.Redbag;
import com.cybelix.model.redbag.RedbagRecord;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.redbag.RedBagManager;
import com.cybelix.services.volley.ImageService;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CircleImageView;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Record screen; it is its own click listener for the back button, both tab buttons and the
 * balance button.
 */
public class RedbagRecordActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	/** 1 表示领 2 表示发 */
	private int currentredbagType = 1;
	private TextView tv_left_content;// 红包数量
	private TextView tv_right_content;// 红包收益

	private TextView tv_myredbagbanlance;
	private TextView tv_send;
	private TextView tv_left_title;
	private TextView tv_right_title;
	private TextView tv_grab;
	private TextView tv_nodata;
	private PullToRefreshListView lv_send;
	private PullToRefreshListView lv_receive;
	/**
	 * Cached totals for each tab, filled by a refresh and shown again by changHead when the user
	 * switches back to that tab.
	 */
	private int receiveCount = 0;// 接受红包数量
	private float receiveMoney = 0;// 接受红包收益
	private int sendCount = 0;// 发红包总数量
	private int sendGold = 0;// 发出红包总金额
	private List<Redbag> dataSend;
	private RedbagRecordSendAdapter adapterSend;
	private List<Redbag> dataReceive;
	private RedbagRecordReceiveAdapter adapterReceive;
	private CircleImageView ivUserhead;
	/**
	 * Pages are 1-based: a refresh sets the tab's page back to 1, and load-more increments it
	 * before requesting.
	 */
	private int sendPage = 1;
	private int receivePage = 2;
	/**
	 * Copied from the last successful reply; while false, load-more returns RET_NONE without any
	 * request.
	 */
	private boolean sendHasMore = false;
	private boolean receiveHasMore = false;
	
	/**
	 * Each tab's initial load, with its progress dialog, runs only on its first visit; later
	 * switches just redraw the header.
	 */
	private boolean isFirstInSend=true;
	private boolean isFirstInReceive=true;
	/** 获取发出/接收红包任务 */
	private GetRecordTask gRecordTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.redbag_record);
		context = this;
		init();
	}

	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		// 用户头像
		ivUserhead = (CircleImageView) findViewById(R.id.iv_user_head);
		// Loads the user's photo into the round head view, using the same drawable while it loads
		// and if it fails.
		ImageService.getInstance(context).setImage(
				ivUserhead,
				ConnectionService.myInfo().getUserInfo().getPhotoUrl(),
				R.drawable.login_head, R.drawable.login_head);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_grab = (TextView) findViewById(R.id.tv_grab);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_left_content = (TextView) findViewById(R.id.tv_left_content);
		tv_left_title = (TextView) findViewById(R.id.tv_left_title);
		tv_right_content = (TextView) findViewById(R.id.tv_right_content);
		tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		lv_send = (PullToRefreshListView) findViewById(R.id.lv_send);
		lv_receive = (PullToRefreshListView) findViewById(R.id.lv_receive);
		tv_myredbagbanlance = (TextView) findViewById(R.id.tv_myredbagbanlance);

		// 领取按钮
		tv_grab.setOnClickListener(this);
		// 发出按钮
		tv_send.setOnClickListener(this);
		// 我的红包按钮
		tv_myredbagbanlance.setOnClickListener(this);
		// 初始化发出红包的数据和adapter
		dataSend = new ArrayList<Redbag>();
		// The adapters hold the same list objects that tasks add to or clear, so every change is
		// followed by notifyDataSetChanged.
		adapterSend = new RedbagRecordSendAdapter(dataSend, context);
		lv_send.setAdapter(adapterSend);
		// 初始化接收红包的数据和adapter
		dataReceive = new ArrayList<Redbag>();
		adapterReceive = new RedbagRecordReceiveAdapter(dataReceive, context);
		lv_receive.setAdapter(adapterReceive);
		// 改变头部状态栏
		changHead(currentredbagType);
		// 查看发出的红包点击监听
		lv_send.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(context, RedbagDetailActivity.class);				
				// The clicked position is one past the adapter index, so position 1 opens the
				// first record; the record id goes to the detail screen as a string.
				intent.putExtra("com.ixreria.sm.redbag", ((Redbag) adapterSend.getItem(arg2-1)).getrId()+"");
				startActivity(intent);
			}
		});
		// 下拉刷新 / 加载更多
		lv_send.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				gRecordTask = new GetRecordTask(1);
				// When Util allows it, the task runs on a new cached pool from ThreadPoolUtil;
				// otherwise it uses AsyncTask's default execute.
				if (Util.isCanUseCustomExecutor()) {
					gRecordTask.executeOnExecutor(ThreadPoolUtil
							.newCachedThreadPool());
				} else {
					gRecordTask.execute();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Load-more for the sent tab; the task itself checks sendHasMore and stops at once
				// if there is no further page.
				gRecordTask = new GetRecordTask(2);
				if (Util.isCanUseCustomExecutor()) {
					gRecordTask.executeOnExecutor(ThreadPoolUtil
							.newCachedThreadPool());
				} else {
					gRecordTask.execute();
				}

			}
		});

		// 查看红包点击监听
		lv_receive.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(context, RedbagDetailActivity.class);	
				intent.putExtra("com.ixreria.sm.redbag", ((Redbag) adapterReceive.getItem(arg2-1)).getrId()+"");
				startActivity(intent);				
			}
		});

		// 下拉刷新 / 加载更多
		lv_receive.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Only one task is kept in gRecordTask, so a running load of this list is cancelled
				// before it is replaced; one of the sent list goes on and ends its own pull.
				if (gRecordTask != null && gRecordTask.currentredbagType == 1
						&& gRecordTask.getStatus() == AsyncTask.Status.RUNNING)
					gRecordTask.cancel(true);
				gRecordTask = new GetRecordTask(1);
				if (Util.isCanUseCustomExecutor()) {
					gRecordTask.executeOnExecutor(ThreadPoolUtil
							.newCachedThreadPool());
				} else {
					gRecordTask.execute();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A running refresh already loads from the first page, so let it finish.
				if (gRecordTask != null && gRecordTask.type == 1
						&& gRecordTask.getStatus() == AsyncTask.Status.RUNNING) {
					// No task will start for this pull, so its indicator must be ended here or it
					// keeps spinning.
					refreshView.onRefreshComplete();
					return;
				}
				if (gRecordTask != null && gRecordTask.currentredbagType == 1
						&& gRecordTask.getStatus() == AsyncTask.Status.RUNNING)
					gRecordTask.cancel(true);
				gRecordTask = new GetRecordTask(2);
				if (Util.isCanUseCustomExecutor()) {
					gRecordTask.executeOnExecutor(ThreadPoolUtil
							.newCachedThreadPool());
				} else {
					gRecordTask.execute();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_sendredbag:
			startActivity(new Intent(context, RedbagSendActivity.class));
			break;
		case R.id.tv_grab:
			// Only a real tab change redraws the header, so tapping the current tab again does
			// nothing.
			if (currentredbagType != 1) {
				currentredbagType = 1;
				changHead(currentredbagType);
			}
			break;
		case R.id.tv_send:
			if (currentredbagType != 2) {
				currentredbagType = 2;
				changHead(currentredbagType);
			}
			break;
		case R.id.tv_myredbagbanlance:
			startActivity(new Intent(context, RedbagBanlanceActivity.class));
			break;
		}

	}

	/**
	 * Switches the header backgrounds, titles and totals and the visible list to the given tab,
	 * then starts the first load of that tab if it has never been loaded.
	 */
	private void changHead(int type) {
		if (type == 1) {
			tv_grab.setBackgroundResource(R.drawable.redbag_record_left_select);
			tv_send.setBackgroundResource(R.drawable.redbag_record_right_unselect);
			tv_left_title.setText("收到红包");
			tv_right_title.setText("收到金额");
			tv_left_content.setText(receiveCount + "");
			// receiveMoney is a float, so 12.5 is printed as "12.5" and 12 as "12.0".
			tv_right_content.setText(receiveMoney + "");
			lv_receive.setVisibility(View.VISIBLE);
			lv_send.setVisibility(View.GONE);
			// 领取红包记录
			if(isFirstInReceive){
				// Any running task, whichever tab it loads, is cancelled before the received tab's
				// first refresh.
				if (gRecordTask != null && gRecordTask.getStatus() == AsyncTask.Status.RUNNING)
					gRecordTask.cancel(true);
				gRecordTask = new GetRecordTask(1);
				if (Util.isCanUseCustomExecutor()) {
					gRecordTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
				} else {
					gRecordTask.execute();
				}
				((BaseActivity) context).setProgressDialog("提示", "加载中...", true);
				isFirstInReceive=false;
			}
		} else {
			tv_grab.setBackgroundResource(R.drawable.redbag_record_left_unselect);
			tv_send.setBackgroundResource(R.drawable.redbag_record_right_select);
			tv_left_title.setText("发出红包");
			tv_right_title.setText("发出金额");
			tv_left_content.setText(sendCount + "");
			tv_right_content.setText(sendGold + "");
			lv_send.setVisibility(View.VISIBLE);
			lv_receive.setVisibility(View.GONE);
			// 发出红包记录
			if (isFirstInSend) {
				// A load of the received list goes on, as it fills that list and ends its pull.
				if (gRecordTask != null && gRecordTask.currentredbagType == 2
						&& gRecordTask.getStatus() == AsyncTask.Status.RUNNING)
					gRecordTask.cancel(true);
				gRecordTask = new GetRecordTask(1);
				if (Util.isCanUseCustomExecutor()) {
					gRecordTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
				} else {
					gRecordTask.execute();
				}
				((BaseActivity) context).setProgressDialog("提示", "加载中...", true);
				isFirstInSend=false;
			}
		}
	}

	/**
	 * Loads one page for one tab; the Integer params are unused, each Redbag is published as
	 * progress, and the result is one of the RET codes below.
	 */
	private class GetRecordTask extends AsyncTask<Integer, Redbag, Integer> {

		private static final int RET_NONE = 1;// 没有数据
		private static final int RET_SUC = 2;// 查询成功
		private static final int RET_FAIL = 3;// 查询失败
		private static final int RET_NO_NET = 0;// 无网络
		private static final int RET_CANCEL = 4;// 用户取消操作
		/** The tab this load is for; a tab tapped while it runs changes only the activity's. */
		private final int currentredbagType = RedbagRecordActivity.this.currentredbagType;

		/**
		 * This touches a view, so tasks must be built on the UI thread; any new load hides the
		 * empty-data hint, and a refresh empties the current tab's list here, where its list reads it.
		 */
		public GetRecordTask(int type) {
			// type is stored before the check below; only a refresh (type 1) empties a list, while
			// load-more keeps the rows it adds to.
			this.type = type;
			tv_nodata.setVisibility(View.GONE);
			if (type == 1) {
				// Field initializers run before the constructor body, so this reads the task's own
				// tab, captured from the activity a moment earlier.
				if (currentredbagType == 1) {
					dataReceive.clear();
					adapterReceive.notifyDataSetChanged();
				} else {
					dataSend.clear();
					adapterSend.notifyDataSetChanged();
				}
			}
		}

		/**
		 * Kept after doInBackground so onPostExecute can read its info message and record entity.
		 */
		private RedBagManager redbagManager;
		private int type;// 1 下拉刷新，2 加载更多

		@Override
		protected Integer doInBackground(Integer... params) {
			// 加载更多
			if (type == 2) {
				if (currentredbagType == 1) {// 领取红包

					if (receiveHasMore == true) {
						// The page moves forward before the request is made; with receivePage at
						// 3, this load asks for page 4.
						receivePage++;
					} else {
						return RET_NONE;
					}

				} else {// 发出红包
					if (sendHasMore == true) {
						sendPage++;
					} else {
						return RET_NONE;
					}
				}

			} else { // 下拉刷新
				// A refresh resets the page to 1; the constructor has already emptied the current
				// tab's list.
				if (currentredbagType == 1) {// 领取红包
					receivePage = 1;
					receiveHasMore = false;
				} else {// 发出红包
					sendPage = 1;
					sendHasMore = false;
				}

			}

			redbagManager = null;
			// A tab value other than 1 or 2 leaves redbagManager null, which is reported as no
			// network.
			switch (currentredbagType) {
			case 1:// 收到的红包
				redbagManager = RedBagManager
						.myReciveRecord(
								ConnectionService.myInfo().getPengNum(),
								currentredbagType == 1 ? receivePage : sendPage,
								8);
				break;
			case 2:// 发出的红包
				redbagManager = RedBagManager.mySendRecord(ConnectionService
						.myInfo().getPengNum(), currentredbagType == 1 ? receivePage : sendPage, 8);
				break;
			}

			// null means no reply, status 2 means the server refused, and an empty or missing list
			// means RET_NONE.
			if (redbagManager == null) {
				return RET_NO_NET;
			} else if (redbagManager.getStatus() == 2) {

				return RET_FAIL;
			} else {

				if (redbagManager.getRedbagRecordEntity().getRedbags() == null
						|| redbagManager.getRedbagRecordEntity().getRedbags()
								.size() == 0) {

					return RET_NONE;
				} else {
					for (int i = 0; i < redbagManager.getRedbagRecordEntity()
							.getRedbags().size(); i++) {
						// 当为收到的红包查询发红包的用户是否存在
						if (currentredbagType == 1) {
							// For a received packet whose sender is not known locally, the sender
							// is fetched from the network here on the background thread before the
							// row is published.
							if (UserVO
									.getUserByNum(((Redbag) redbagManager
											.getRedbagRecordEntity()
											.getRedbags().get(i)).getsUid()) == null) {
								UserVO.getUserFromNetByPPNum(((Redbag) redbagManager
										.getRedbagRecordEntity().getRedbags()
										.get(i)).getsUid());
							}
						}
						// Each record is published on its own, so onProgressUpdate adds rows one
						// at a time on the UI thread.
						publishProgress((Redbag) redbagManager.getRedbagRecordEntity()
								.getRedbags().get(i));
					}
				}
				return RET_SUC;

			}

		}

		@Override
		protected void onProgressUpdate(Redbag... values) {
			// A cancelled task drops its pending rows, so a load that has been replaced cannot add
			// to a list its successor has just cleared.
			if (isCancelled())
				return;
			if (currentredbagType == 1) {
				dataReceive.add(values[0]);
				adapterReceive.notifyDataSetChanged();
			} else {
				dataSend.add(values[0]);
				adapterSend.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {

			// Once the activity is finishing, no dialog, list or toast is touched.
			if (isFinishing())
				return;
			((BaseActivity) context).cancelProgressDialog();

			// Ends the pull animation on the list of the tab this load is for.
			if (currentredbagType == 1) {// 领取红包
				lv_receive.onRefreshComplete();
			} else {// 发出红包
				lv_send.onRefreshComplete();
			}
			switch (ret) {
			case RET_NO_NET:
				CustomToast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
						.show();
				break;
			case RET_NONE:
				// 判断类型
				String msg = "";
				if (type == 2) {// 加载更多

					msg = "没有更多数据";

				} else {// 下拉刷新

					msg = "暂无数据";
					// The empty hint appears only after a refresh that found nothing; an empty
					// load-more only shows a toast.
					tv_nodata.setVisibility(View.VISIBLE);

				}
				CustomToast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				break;
			case RET_FAIL:

				// The server's info text is shown when there is one, otherwise a fixed failure
				// message.
				CustomToast.makeText(
						context,
						redbagManager.getInfo() == null ? "查询失败"
								: redbagManager.getInfo(), Toast.LENGTH_SHORT)
						.show();
				break;
			case RET_SUC:

				RedbagRecord redbagRecord = redbagManager.getRedbagRecordEntity();
				if (redbagRecord == null) {
					Log.e("msg", " 返回的RedbagRecord为null ");
					return;
				}
				// 赋值红包数量和总金额 或者 收到的红包数量和 总收益

				if (currentredbagType == 1) {// 领取红包
					// Stored for the next load-more of this tab.
					receiveHasMore = redbagRecord.isHasMore();
				} else {// 发出红包
					sendHasMore = redbagRecord.isHasMore();
				}
				// Totals are read only on a refresh, since load-more replies are added to the same
				// tab that already holds them.
				if (type == 1) {// 刷新
					// The header shows the tab now shown; another tab's totals are only cached.
					boolean shown = currentredbagType == RedbagRecordActivity.this.currentredbagType;
					if (shown)
						tv_left_content.setText(redbagRecord.getAllCount() + "");
					if (currentredbagType == 1) {
						receiveCount = redbagRecord.getAllCount();
						// The money total is divided by 100 for display, so 1250 becomes 12.5.
						receiveMoney = (float) redbagRecord.getgAllMoney() / 100f;
						if (shown)
							tv_right_content.setText(receiveMoney + "");
					} else {
						sendCount = redbagRecord.getAllCount();
						sendGold = redbagRecord.getsAllGold();
						if (shown)
							tv_right_content.setText(redbagRecord.getsAllGold()
									+ "万");
					}

				}
				break;

			}

		}
	}
}
