/*
 * Shows one business owner's message square: a list of SquareVO entries read by sequence number
 * through BOSyncService, with ad views and a top-goods banner above it. While the activity is
 * resumed, a Handler reruns GetMessageTask every 2000 ms. That task compares the service's latest
 * sequence with cSeq and starts GetMessageWithBETask to append the missing range from local
 * storage. Pulling the list down runs PullDownGetMessageTask, which prepends up to 11 earlier
 * entries. init() also starts GetStoreIsShowGoods, which may chain into TopGoodsTask; tapping the
 * banner runs LoadGoodsInfo and opens ProductActivity.
 */
package com.cybelix.activitys.business;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.ExpressionUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.store.ProductActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.BusinessSomeOneSquareAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.AdVO;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.model.business.SquareVO;
import com.cybelix.model.business.StoreVO;
import com.cybelix.net.messages.mb.GetBOMessageResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.services.bo.BOSyncService;
import com.cybelix.services.own.http.message.GetGoodsInfoMessage;
import com.cybelix.services.own.http.message.GetStoreInfoMessage;
import com.cybelix.services.own.http.message.TopGoodsMessage;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @desc 商家广场
 */
public class BusinessSomeOneSquareActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "=====BusinessSomeOneSquareActivity=====";
	/**
	 * Extra key read in onCreate and onNewIntent; both call getExtras() directly, so the starting
	 * intent must carry extras.
	 */
	public static final String EXTRA_BO_NAME = "com.mb.tb.boname";

	/**
	 * Request code for the compose screen; onActivityResult passes every code, this one included,
	 * to the superclass.
	 */
	public static final int REQUEST_CODE_COMPOSE = 1001;
	public static final int RESULT_CODE_TOP_AD_OK = 8001;

	/**
	 * What-code on every polling message, so stopGetHandler can drop all pending ones with a
	 * single removeMessages call.
	 */
	private static final int WHAT_GET = 1;
	/**
	 * Stays true until the next GetMessageTask range load is constructed; that load then clears
	 * the list and scrolls to the bottom. onNewIntent sets it again when the owner changes.
	 */
	private boolean isFirstIn = true;

	private UserVO bo;
	/**
	 * Highest sequence number already requested for display; -1 means nothing has been loaded for
	 * the current owner.
	 */
	private Long cSeq = -1L;

	/**
	 * Non-null only between startGetHandler and stopGetHandler; the polling runnable checks it to
	 * decide whether to reschedule itself.
	 */
	private Handler handler;
	private PullToRefreshListView mPullDownView;
	private ListView lv;
	private NoticeView nv_loading;
	private ImageView ivBottom;
	/**
	 * Set on every scroll when the last visible row is among the last two of the list; read when
	 * scrolling stops to hide or show the jump-to-bottom button.
	 */
	private boolean isToBottom = true;

	private AdImageTask ait;
	private AdTextTask att;

	private RelativeLayout rlAdText;
	private RecyclingImageView iv_ad;
	private RecyclingImageView iv_head;
	private TextView tvBoTitle;
	private TextView tv_msg;
	/**
	 * The three task fields let callers check getStatus() so that a second task of the same kind
	 * is not started while one runs.
	 */
	private PullDownGetMessageTask pdTask;
	private GetMessageTask gmTask;
	private GetMessageWithBETask beTask;

	/**
	 * Captured once in onCreate; the width is used to scale the image ad's height.
	 */
	private int screenWidth, screenHeight;
	/**
	 * Backing list of the adapter; tasks change it only in onPostExecute, on the UI thread, then
	 * call notifyDataSetChanged.
	 */
	private List<SquareVO> list;
	private BusinessSomeOneSquareAdapter adapter;

	private Context context;
	private Executor exec;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_some_one_square);
		context = this;
		// With an unbounded LinkedBlockingQueue, work beyond 10 busy threads waits in the queue
		// instead of growing the pool. allowCoreThreadTimeOut lets even core threads exit after 10
		// idle seconds.
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		// 取得屏幕大小
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// A missing extra leaves boName null, and getUserByName then decides what bo becomes.
		String boName = getIntent().getExtras().getString(EXTRA_BO_NAME);
		bo = UserVO.getUserByName(boName);
		init();
		// 设置动画渐变
		if (Build.VERSION.SDK_INT >= 11) {
			resetTransition();
		}
	}

	LayoutTransition transitioner;

	@TargetApi(11)
	private void resetTransition() {
		transitioner = new LayoutTransition();
		((ViewGroup) findViewById(R.id.parent))
				.setLayoutTransition(transitioner);
		// Child add, remove and visibility changes under the parent animate over 300 ms.
		transitioner.setDuration(300);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes the next GetMessageTask show the loading dialog again.
		isFalse = true;
		String boName = intent.getExtras().getString(EXTRA_BO_NAME);
		// The same owner keeps the current list and cSeq. A different owner resets cSeq and
		// isFirstIn so the next poll loads from scratch, and init() builds a new empty list and
		// adapter.
		if (!boName.equals(bo.getName())) {
			bo = UserVO.getUserByName(boName);
			cSeq = -1L;
			isFirstIn = true;
			init();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tells the sync service which owner is on screen; cleared in onPause, so it is set only
		// while the activity is resumed.
		BOSyncService.getInstance().setDefaultBO(bo.getName());
		startGetHandler();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopGetHandler();
		BOSyncService.getInstance().setDefaultBO(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private FrameLayout ll_ad;
	private RecyclingImageView iv_ad_pic;
	private TextView tv_title;
	private TextView tv_price;
	private TextView tv_like;

	/**
	 * Runs from onCreate and again for each new owner; every call rebinds views, replaces list and
	 * adapter, re-registers listeners and restarts the store check.
	 */
	private void init() {
		nv_loading = (NoticeView) findViewById(R.id.nv_loading);

		ll_ad = (FrameLayout) findViewById(R.id.ll_ad);
		// The banner stays hidden until TopGoodsTask confirms there are goods to show.
		ll_ad.setVisibility(View.GONE);
		iv_ad_pic = (RecyclingImageView) findViewById(R.id.iv_ad_pic);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_like = (TextView) findViewById(R.id.tv_likes);

		iv_ad = (RecyclingImageView) findViewById(R.id.iv_ad);
		rlAdText = (RelativeLayout) findViewById(R.id.rlAdText);
		iv_head = (RecyclingImageView) findViewById(R.id.iv_head);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		ivBottom = (ImageView) findViewById(R.id.iv_bottom);
		tvBoTitle = (TextView) findViewById(R.id.tvBoTitle);
		tvBoTitle.setText(bo.getUserInfo().getNick());
		bo.getUserInfo().setImageViewRoundCorner(iv_head, false);
		tv_msg.setText("没有置顶信息");
		mPullDownView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		lv = mPullDownView.getRefreshableView();

		mPullDownView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull made while a pull-down task is running starts no second task.
				if (pdTask == null || pdTask.getStatus() != AsyncTask.Status.RUNNING) {
					pdTask = new PullDownGetMessageTask();
					if (Util.isCanUseCustomExecutor()) {
						pdTask.executeOnExecutor(exec);
					} else {
						pdTask.execute();
					}
				}
			}
		});

		list = new ArrayList<SquareVO>();
		adapter = new BusinessSomeOneSquareAdapter(this, list);
		lv.setAdapter(adapter);

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, the button is hidden near the bottom; elsewhere it shows
				// with the plain icon.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (isToBottom) {
						ivBottomGone();
					} else {
						ivBottomVisible(false);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.d(TAG, "firstVisibleItem[%d], visibleItemCount[%d], totalItemCount[%d]",
						firstVisibleItem, visibleItemCount, totalItemCount);
				// Example: 20 items, first visible 12 and 7 visible gives last index 18, and 18 >=
				// 18 sets true; first visible 10 with 7 visible gives 16, which is false.
				if (totalItemCount > 0
						&& 	firstVisibleItem + visibleItemCount -1 >= totalItemCount- 2) {
					isToBottom = true;
				} else {
					isToBottom = false;
				}
				Log.d(TAG, "scroll isToBottom = %b", isToBottom);
			}
		});

		// Ad views stay hidden until an ad task fills them and shows them.
		hideAllAd();

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_new).setOnClickListener(this);

		iv_ad.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		tv_msg.setOnClickListener(this);
		rlAdText.setOnClickListener(this);
		ll_ad.setOnClickListener(this);
		findViewById(R.id.iv_hide_ad).setOnClickListener(this);

		// Also resets the button icon to the plain one.
		ivBottomGone();
		ivBottom.setOnClickListener(this);

		// Checks whether the store allows a top-goods banner on this screen.
		if (Util.isCanUseCustomExecutor()) {
			new GetStoreIsShowGoods().executeOnExecutor(exec);
		} else {
			new GetStoreIsShowGoods().execute();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_new) {
			// 新信息
			Intent intent = new Intent(context, BusinessComposeActivity.class);
			intent.putExtra("com.business.square.compose.boName",
					bo.getName());
			startActivityForResult(intent, REQUEST_CODE_COMPOSE);
		} else if (id == R.id.iv_ad) {
			// 图片广告
			String url = imageAd.getUrl();
			if (url != null && !url.equals("")) {
				Intent intent = new Intent(this, BusinessWebFrameActivity.class);
				intent.putExtra("com.mb.tb.webUrl", url);
				intent.putExtra("com.mb.tb.isBottom", true);
				startActivity(intent);

				// 广告统计
				AdVO.postAdStatictis(ConnectionService.myInfo().getPengNum(),
						imageAd.getAd_id(), "click");
			}
		} else if (id == R.id.iv_head) {
			// Your own account opens PersonalInfoActivity; any other name opens
			// UserDetailActivity.
			startActivityFromName(bo.getName());
		} else if (id == R.id.tv_business_name) {
			// 发消息
			Intent intent = new Intent(context, BusinessComposeActivity.class);
			intent.putExtra("com.business.square.compose.boName",
					bo.getName());
			// The owner is added as atName only when the viewer is someone else.
			if (!bo.getName().equals(ConnectionService.myInfo().getName())) {
				intent.putExtra("com.business.square.compose.atName",
						bo.getName());
			}
			startActivity(intent);
		} else if (id == R.id.tv_msg || id == R.id.rlAdText) {

			// 文字广告
			String url = textAd.getUrl();
			if (url != null && !url.equals("")) {
				Intent intent = new Intent(this, BusinessWebFrameActivity.class);
				intent.putExtra("com.mb.tb.webUrl", url);
				intent.putExtra("com.mb.tb.isBottom", true);
				startActivity(intent);
				// 广告统计
				AdVO.postAdStatictis(ConnectionService.myInfo().getPengNum(),
						textAd.getAd_id(), "click");
			} else {
				if (bo.getName().equals(ConnectionService.myInfo().getName())) {
					CustomToast.makeText(context, "不能和自己聊天",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(this, ChatMainActivity.class);
				intent.putExtra("com.pengim.chat.name",
						bo.getName());
				startActivity(intent);
			}
		} else if (id == R.id.iv_bottom) {
			// Scrolls to the last row and hides the button, since the user is now at the bottom.
			lvToPosition(list.size() - 1);
			ivBottomGone();
		} else if (id == R.id.ll_ad) {
			// topGoods was set by TopGoodsTask; the progress dialog opened here is closed in
			// LoadGoodsInfo.onPostExecute.
			String goodsId = String.valueOf(topGoods.getId());
			((BaseActivity) context).setProgressDialog("商品", "加载中...", true);
			if (Util.isCanUseCustomExecutor()) {
				new LoadGoodsInfo(goodsId).executeOnExecutor(exec);
			} else {
				new LoadGoodsInfo(goodsId).execute();
			}
		} else if (id == R.id.iv_hide_ad) {
			// Hides the banner for now; a later TopGoodsTask then keeps it hidden, because
			// needShow is false while topGoods is set and the banner is not visible.
			ll_ad.setVisibility(View.GONE);
		}
	}

	private void hideAllAd() {
		hideImageAd();
		hideTextAd();
	}

	private void hideImageAd() {
		iv_ad.setVisibility(View.GONE);
	}

	private void hideTextAd() {
		rlAdText.setVisibility(View.GONE);
	}

	private void showImageAd() {
		iv_ad.setVisibility(View.VISIBLE);
	}

	private void showTextAd() {
		rlAdText.setVisibility(View.VISIBLE);
	}

	private void ivBottomGone() {
		ivBottom.setVisibility(View.GONE);
		// Restores the plain icon so the next show does not still flag new messages.
		ivBottom.setImageResource(R.drawable.down1);
	}

	private void ivBottomVisible(Boolean isNew) {
		ivBottom.setVisibility(View.VISIBLE);
		// The down2 icon marks new entries that arrived below the visible area.
		if (isNew) {
			ivBottom.setImageResource(R.drawable.down2);
		} else {
			ivBottom.setImageResource(R.drawable.down1);
		}
	}

	private void lvToPosition(final int position) {
		// Posted so that setSelection runs after the adapter change has been laid out.
		lv.post(new Runnable() {
			@Override
			public void run() {
				lv.setSelection(position);
			}
		});
	}

	/**
	 * Sends one message at once; its runnable starts GetMessageTask unless one is running, then
	 * reposts itself every 2000 ms until handler becomes null.
	 */
	private void startGetHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		Message msg = Message.obtain(handler, new Runnable() {
			public void run() {

				// After stopGetHandler, a runnable that is already executing neither starts a task
				// nor reschedules.
				if (handler != null) {
					boolean isRun = false;
					if (gmTask != null && gmTask.getStatus() == AsyncTask.Status.RUNNING) {
						isRun = true;
					}
					if (!isRun) {
						gmTask = new GetMessageTask();
						if (Util.isCanUseCustomExecutor()) {
							gmTask.executeOnExecutor(exec);
						} else {
							gmTask.execute();
						}
					}

					// A fresh message with the same runnable and WHAT_GET keeps it removable by
					// stopGetHandler.
					Message msg = Message.obtain(handler, this);
					msg.what = WHAT_GET;
					handler.sendMessageDelayed(msg, 2000);
				}
			}
		});
		msg.what = WHAT_GET;
		handler.sendMessage(msg);
	}

	private void stopGetHandler() {
		// Expects handler to be non-null, which holds when onPause follows onResume.
		handler.removeMessages(WHAT_GET);
		handler = null;
		if (gmTask != null && gmTask.getStatus() == AsyncTask.Status.RUNNING) {
			gmTask.cancel(true);
		}
		if (pdTask != null && pdTask.getStatus() == AsyncTask.Status.RUNNING) {
			pdTask.cancel(true);
		}

		// Ends the refresh indicator, since a cancelled pull-down task does not reach
		// onPostExecute.
		mPullDownView.onRefreshComplete();
	}

	private void startActivityFromName(String name) {
		if (name.equals(ConnectionService.myInfo().getName())) {
			Intent intent = new Intent(context, PersonalInfoActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(context, UserDetailActivity.class);
			intent.putExtra("com.pengim.name", name);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Reads the owner's latest sequence number in the background and, on the UI thread, picks the
	 * range of entries that are not yet loaded.
	 */
	private class GetMessageTask extends AsyncTask<Void, Void, Long> {
		public GetMessageTask() {
			// isFalse limits the loading dialog to the first poll after onCreate or onNewIntent.
			if (isFalse) {
				((BaseActivity) context).setProgressDialog("商家广场", "加载中...",
						true);
				isFalse = false;
			}
		}

		@Override
		protected Long doInBackground(Void... params) {
			return BOSyncService.getInstance().getSeq(bo.getName());
		}

		@Override
		protected void onPostExecute(Long syncSeq) {
			((BaseActivity) context).cancelProgressDialog();
			long bSeq, eSeq;
			// Null or -1 means the owner has no entries; the notice is shown and cSeq stays
			// unchanged, so later polls check again.
			if (syncSeq == null || syncSeq == -1) {
				nv_loading.setText("没有发言哦");
				nv_loading.setVisibility(View.VISIBLE);
				return;
			}
			// Skips this round while a range load runs, so two loads never cover the same range.
			if (beTask != null && beTask.getStatus() == Status.RUNNING) {
				return;
			}
			synchronized (cSeq) {
				// Example: first poll with syncSeq 25 sets cSeq 25 and loads 15..25, eleven
				// entries; a later syncSeq 28 loads 26..28 and sets cSeq 28; syncSeq <= cSeq loads
				// nothing.
				if (cSeq >= syncSeq) {
					return;
				} else if (cSeq == -1) {
					// 第一次获取
					cSeq = syncSeq;
					bSeq = cSeq - 10;
					eSeq = cSeq;
				} else {
					bSeq = cSeq + 1;
					eSeq = syncSeq;
					cSeq = eSeq;
				}
			}

			// Clamps to sequence 1: a first poll with syncSeq 4 gives bSeq -6, which becomes 1, so
			// 1..4 are loaded.
			bSeq = (bSeq > 0 ? bSeq : 1);
			if (bSeq > eSeq) {
				return;
			}
			nv_loading.setVisibility(View.GONE);
			beTask = new GetMessageWithBETask();
			// Started with plain execute(), not the custom pool, so range loads follow the default
			// AsyncTask executor.
			beTask.execute(bSeq, eSeq);
		}
	}

	/**
	 * Reads each sequence number in an inclusive range from local storage, gathers the entries in
	 * myList, and merges them into list only on success.
	 */
	private class GetMessageWithBETask extends
			AsyncTask<Long, GetBOMessageResponse, Integer> {
		private static final int RET_NET_ERROR = 1;
		private static final int RET_SUC = 2;
		private static final int RET_CANCELLED = 3;

		private boolean isClear = false;
		private boolean isFirstToBottom = false;
		List<SquareVO> myList = new ArrayList<SquareVO>();

		public GetMessageWithBETask() {
			Log.d(TAG, "lv.getLastVisiblePosition()=[%d], list.size()=[%d]",
					lv.getLastVisiblePosition(), list.size());

			// Decided on the UI thread before loading: the first load clears and scrolls; later
			// loads scroll only when the last visible position is past list.size().
			if (isFirstIn) {
				isFirstToBottom = true;
				isClear = true;
			} else if (lv.getLastVisiblePosition() > list.size()) {
				isFirstToBottom = true;
			} else {
				isFirstToBottom = false;
			}
			isFirstIn = false;
			Log.d(TAG, "isFirstToBottom = %b", isFirstToBottom);
		}

		@Override
		protected Integer doInBackground(Long... params) {

			long bSeq = params[0];
			long eSeq = params[1];
			Log.d(TAG, "bSeq=[%d], eSeq=[%d]", bSeq, eSeq);
			// Missing entries are skipped; cancellation is checked before each read and ends with
			// RET_CANCELLED.
			for (long i = bSeq; i <= eSeq; i++) {
				if (isCancelled()) {
					return RET_CANCELLED;
				}
				Log.d(TAG, "read seq = [%d]", i);
				GetBOMessageResponse vo = BOSyncService.getInstance()
						.getMessageFromLocal(bo.getName(), i);
				if (vo != null) {
					// Records the sequence number of each entry shown for this owner with the sync
					// service.
					BOSyncService.getInstance().putCurBOSeq(vo.getSeq(),
							vo.getBoName());
					publishProgress(vo);
					try {
						// A 10 ms pause between published entries.
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(GetBOMessageResponse... vos) {
			// Entries go to myList in ascending order; if the jump button is showing, it switches
			// to the new-message icon.
			GetBOMessageResponse vo = vos[0];
			myList.add(new SquareVO(vo));
			if (ivBottom.getVisibility() == View.VISIBLE) {
				ivBottomVisible(true);
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (isCancelled()) {
				return;
			}
			switch (ret) {
			case RET_NET_ERROR:
				nv_loading.setText("获取信息失败");
				nv_loading.setVisibility(View.VISIBLE);
				break;
			case RET_SUC:
				synchronized (list) {
					// Only the first load after entering or switching owners replaces the list;
					// later loads append.
					if (isClear) {
						list.clear();
					}
					list.addAll(myList);
					adapter.notifyDataSetChanged();
				}
				Log.d(TAG, "isFirstToBottom = %b", isFirstToBottom);
				if (isFirstToBottom) {
					lvToPosition(list.size() - 1);
				}
				break;
			default:
				break;
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Pages backwards: it takes up to 11 entries before the first shown sequence number and
	 * prepends them.
	 */
	private class PullDownGetMessageTask extends
			AsyncTask<Void, GetBOMessageResponse, Integer> {
		private static final int RET_NET_ERROR = 1;
		private static final int RET_SUC = 2;
		private static final int RET_CANCELLED = 3;
		private static final int RET_NO_RUN = 4;

		private List<SquareVO> myList = new ArrayList<SquareVO>();
		private int cIndex;

		public PullDownGetMessageTask() {
			// Records the first visible row so the user's place can be restored after rows are
			// inserted above it.
			isToBottom = false;
			nv_loading.setVisibility(View.GONE);
			cIndex = lv.getFirstVisiblePosition();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Log.d(TAG, "pdTask begin");
			// With nothing shown there is no sequence number to page back from; RET_NO_RUN falls
			// to the default branch.
			if (list == null || list.size() == 0) {
				return RET_NO_RUN;
			}
			// Example: first seq 30 reads 29 down to 19; first seq 5 reads 4 down to 1; first seq
			// 1 gives eSeq 0 and bSeq 1, so RET_NO_RUN.
			long eSeq = list.get(0).getSeq() - 1;
			long bSeq = eSeq - 10;
			bSeq = (bSeq > 0 ? bSeq : 1);
			if (bSeq > eSeq) {
				return RET_NO_RUN;
			}

			Log.d(TAG, "bSeq=[%d], eSeq=[%d]", bSeq, eSeq);
			for (long i = eSeq; i >= bSeq; i--) {
				if (isCancelled()) {
					return RET_CANCELLED;
				}
				Log.d(TAG, "read seq = [%d]", i);
				GetBOMessageResponse resp = BOSyncService.getInstance()
						.getMessageAnd2Local(bo.getName(), i);
				if (resp != null) {
					publishProgress(resp);
				}
			}
			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(GetBOMessageResponse... vos) {
			GetBOMessageResponse vo = vos[0];
			SquareVO squareVO = new SquareVO(vo);

			// Reads arrive newest first, so inserting at index 0 keeps myList ascending. Each
			// insert shifts the saved row by one: cIndex 3 with 11 entries becomes 14.
			myList.add(0, squareVO);

			cIndex++;

		}

		@Override
		protected void onPostExecute(Integer ret) {
			// Ends the refresh indicator whatever the outcome.
			mPullDownView.onRefreshComplete();
			if (isCancelled()) {
				return;
			}
			switch (ret) {
			case RET_NET_ERROR:
				CustomToast.makeText(context, "获取信息失败",
						Toast.LENGTH_SHORT).show();
				break;
			case RET_SUC:
				synchronized (list) {
					list.addAll(0, myList);
					adapter.notifyDataSetChanged();
				}
				Log.d(TAG, "cIndex=[%d]", cIndex);
				lvToPosition(cIndex);
				break;
			default:
				break;
			}

			// Shows the empty notice after a pull on an empty square.
			if (list.size() == 0) {
				nv_loading.setText("没有发言哦");
				nv_loading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			mPullDownView.onRefreshComplete();
		}
	}

	private AdVO.ImageAd imageAd;
	/**
	 * Exceptions from the fetch are printed and give null, in which case nothing is shown.
	 */
	private class AdImageTask extends AsyncTask<Void, Void, AdVO.ImageAd> {
		@Override
		protected AdVO.ImageAd doInBackground(Void... params) {
			AdVO.ImageAd vo = null;
			try {
				vo = AdVO.getImageAdFromNet();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return vo;
		}

		@Override
		protected void onPostExecute(AdVO.ImageAd vo) {
			if (vo != null) {
				imageAd = vo;
				
				Bitmap bm = PictureService.getPicByUri(vo.getPath());
				// Sets the view height from the picture scaled to the screen width before
				// assigning the bitmap.
				iv_ad.getLayoutParams().height = PictureService.getHeightFitScreenWidth(vo.getPath(), screenWidth);
				iv_ad.setImageBitmap(bm);
				showImageAd();
				// The text-ad row takes the image's average color as background and its
				// complementary color for the text.
				int color = PictureService.getBitmapAverageColor(bm);
				int ccolor = PictureService.getComplementaryColor(color);
				rlAdText.setBackgroundColor(color);
				tv_msg.setTextColor(ccolor);

				// 广告统计
				AdVO.postAdStatictis(ConnectionService.myInfo().getPengNum(),
						vo.getAd_id(), "show");
			}
		}
	}

	private class AdTextTask extends AsyncTask<Void, Void, AdVO.TextAd> {
		@Override
		protected AdVO.TextAd doInBackground(Void... params) {
			AdVO.TextAd vo = null;
			try {
				vo = AdVO.geTextAdFromNet(String.valueOf(bo.getPengNum()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return vo;
		}

		@Override
		protected void onPostExecute(AdVO.TextAd vo) {
			if (vo != null) {
				textAd = vo;
				// The pattern matches bracketed tokens such as [x], which ExpressionUtil uses to
				// build the spannable text.
				String zhengze = "\\[[^\\]]+\\]";
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(context, vo.getText(), zhengze);
				tv_msg.setText(spannableString);
				showTextAd();

				// 广告统计
				AdVO.postAdStatictis(ConnectionService.myInfo().getPengNum(),
						vo.getAd_id(), "show");
			}
		}
	}

	private AdVO.TextAd textAd = null;
	private GoodsVO topGoods = null;

	/**
	 * status 1 with a store whose getSpaceShow() is 1 starts TopGoodsTask, and other values hide
	 * the banner. A status other than 1 toasts the message info; a null message or store changes
	 * nothing.
	 */
	private class GetStoreIsShowGoods extends
			AsyncTask<Void, Void, GetStoreInfoMessage> {
		@Override
		protected GetStoreInfoMessage doInBackground(Void... params) {
			return GetStoreInfoMessage.getMessage(bo.getName(), 0, 0);
		}

		@Override
		protected void onPostExecute(GetStoreInfoMessage sm) {
			if (null != sm) {
				if (sm.getStatus() != 1) {
					CustomToast.makeText(context, "dfdfd   " + sm.getInfo(),
							Toast.LENGTH_SHORT).show();
				} else {
					StoreVO store = sm.getStore();

					if (null != store) {
						int isShow = store.getSpaceShow();
						if (isShow == 1) {

							if (Util.isCanUseCustomExecutor()) {
								new TopGoodsTask().executeOnExecutor(exec);
							} else {
								new TopGoodsTask().execute();
							}
						} else {
							ll_ad.setVisibility(View.GONE);
						}

					}
				}
			}

		}
	}

	private class TopGoodsTask extends
			AsyncTask<Void, Void, TopGoodsMessage> {
		private boolean needShow = true;

		/**
		 * needShow is false once goods are loaded but the banner is hidden, for example after the
		 * close button; the task then fetches nothing and keeps the banner hidden.
		 */
		public TopGoodsTask() {
			if (topGoods != null && ll_ad.getVisibility() != View.VISIBLE) {
				needShow = false;
			} else {
				needShow = true;
			}
		}

		@Override
		protected TopGoodsMessage doInBackground(Void... params) {
			if (!needShow) {
				return null;
			} else {
				return TopGoodsMessage
						.getMessage(String.valueOf(bo.getPengNum()));
			}
		}

		@Override
		protected void onPostExecute(TopGoodsMessage msg) {
			// Any failure, or a skipped fetch, hides the banner.
			if (msg != null && msg.getStatus() == 1) {
				topGoods = msg.getTopGoods();
				// 显示商品
				PictureService.downSetPic(topGoods.getMainPic(),
						topGoods.genPicPath(topGoods.getMainPic()), iv_ad_pic,
						150, null, null, null, R.drawable.loading_logo,
						R.drawable.loading_logo);

				tv_title.setText(topGoods.getTitle());
				// The hint strings of these views serve as format templates for price and like
				// count.
				tv_price.setText(String.format(tv_price.getHint().toString(),
						topGoods.getPrice()));
				tv_like.setText(String.format(tv_like.getHint().toString(),
						topGoods.getLikeNum()));
				ll_ad.setVisibility(View.VISIBLE);
			} else {
				ll_ad.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gates the loading dialog; set by onNewIntent and cleared by the first GetMessageTask
	 * constructed after it.
	 */
	private boolean isFalse = true;

	/**
	 * Fetches goods details by id for the banner tap: status 1 with goods opens ProductActivity,
	 * status 2 toasts the server info, and null toasts a failure.
	 */
	public class LoadGoodsInfo extends
			AsyncTask<Void, Void, GetGoodsInfoMessage> {
		private String goodsId;

		public LoadGoodsInfo(String goodsId) {
			super();
			this.goodsId = goodsId;
		}

		@Override
		protected GetGoodsInfoMessage doInBackground(Void... params) {
			GetGoodsInfoMessage msg = GetGoodsInfoMessage.getMessage(goodsId);
			return msg;
		}

		@Override
		protected void onPostExecute(GetGoodsInfoMessage msg) {
			// The progress dialog opened in onClick is closed here before any result is handled.
			if (context instanceof BaseActivity) {
				((BaseActivity) context).cancelProgressDialog();
			}
			if (msg == null) {
				CustomToast.makeText(context, "获取商品数据失败",
						Toast.LENGTH_SHORT).show();
			} else {
				switch (msg.getStatus()) {
				case 1:
					GoodsVO goods = msg.getGoods();
					if (goods != null) {
						Intent intent = new Intent(context,
								ProductActivity.class);
						intent.putExtra("com.ixreria.store.goods", goods);
						context.startActivity(intent);
					}
					break;
				case 2:
					CustomToast.makeText(context, msg.getInfo(),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}
}
