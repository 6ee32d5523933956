/*
 * Shows the player's finger-guess summary (wins, ties, losses, level and experience) and a paged
 * list of past career records. Each onResume starts a MyInfoTask that fetches the summary.
 * CareerTask pages through the history: a refresh first asks the server for the record count, then
 * fetches one record per request by position, and a pull-up continues from careerNext. The
 * careerTotal and careerNext counters are shared between tasks, and careerNext moves forward only
 * after a page succeeds, so the next page starts where the last good one ended. Records with
 * result status 1, 2 or 3 are also written to disk as replay objects keyed by game id.
 */
package com.cybelix.activitys.fingerguess;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.FingerGuessProgressBar;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.FingerGuessMainListAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.ReplayVO;
import com.cybelix.net.messages.fingerguess.GetCareerByPOSRequest;
import com.cybelix.net.messages.fingerguess.GetCareerByPOSResponse;
import com.cybelix.net.messages.fingerguess.GetCareerLengthRequest;
import com.cybelix.net.messages.fingerguess.GetCareerLengthResponse;
import com.cybelix.net.messages.fingerguess.GetFGUserInfoRequest;
import com.cybelix.net.messages.fingerguess.GetFGUserInfoResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.SerializeManager;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FingerGuessMain extends BaseActivity implements View.OnClickListener {
	private Context context;
	private Button btn_bang;
	private RecyclingImageView iv_head;
	private FingerGuessProgressBar pb_experience;
	private TextView tv_lv;
	private TextView tv_win;
	private TextView tv_tie;
	private TextView tv_lose;
	private ImageButton ib_send_challenge;
	private ImageButton ib_find_guess;
	private PullToRefreshListView mPullDownView;
	private ListView lv;
	private FingerGuessMainListAdapter fAdapter;
	private List<GetCareerByPOSResponse> list;
	private NoticeView nv_loading;
	/**
	 * Only the first onResume shows the blocking progress dialog, and MyInfoTask.onPostExecute
	 * dismisses it; later resumes update the header without it.
	 */
	private boolean isFirstIn = true;
	private Executor exec;
	private MyInfoTask myInfoTask;
	/**
	 * Set by each refresh from the server's length reply; pull-up pages clip their end to it.
	 */
	private int careerTotal = 0;
	/**
	 * Position of the next record to fetch. A refresh resets it to 0 and it is set to the task's
	 * fetchEnd only on RET_SUC.
	 */
	private int careerNext = 0;
	/**
	 * At most one career task is tracked; starting a pull cancels a running one first.
	 */
	private CareerTask careerTask = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_guess_main);
		context = getApplicationContext();
		init();
		// The queue is an unbounded LinkedBlockingQueue, so ThreadPoolExecutor never grows past
		// the 10 core threads. allowCoreThreadTimeOut lets even those exit after 10 idle seconds.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		exec = pool;

		// Starts the first page as soon as the views are wired, independent of the summary load in
		// onResume.
		if (careerTask == null || careerTask.getStatus() == AsyncTask.Status.FINISHED) {
			careerTask = new CareerTask(CareerTask.TYPE_REFRESH);
			// When the Util check passes, the task runs on this activity's pool; otherwise
			// execute() uses AsyncTask's default executor.
			if (Util.isCanUseCustomExecutor()) {
				careerTask.executeOnExecutor(exec);
			} else
				careerTask.execute();
		}
	}

	public void init() {
		nv_loading = (NoticeView) findViewById(R.id.nv_loading);
		btn_bang = (Button) findViewById(R.id.btn_bang);
		iv_head = (RecyclingImageView) findViewById(R.id.iv_head);
		pb_experience = (FingerGuessProgressBar) findViewById(R.id.pb_experience);
		tv_lv = (TextView) findViewById(R.id.tv_lv);
		tv_win = (TextView) findViewById(R.id.tv_win);
		tv_tie = (TextView) findViewById(R.id.tv_tie);
		tv_lose = (TextView) findViewById(R.id.tv_lose);
		ib_send_challenge = (ImageButton) findViewById(R.id.ib_send_challenge);
		ib_find_guess = (ImageButton) findViewById(R.id.ib_find_guess);
		mPullDownView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		mPullDownView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old
				// task's records never reach the shared list. Its loop also sees isCancelled and
				// stops between requests.
				if (careerTask != null && careerTask.getStatus() == AsyncTask.Status.RUNNING) {
					careerTask.cancel(true);
				}
				// Building a TYPE_REFRESH task clears the list and resets careerNext right away,
				// in the constructor on the UI thread.
				careerTask = new CareerTask(CareerTask.TYPE_REFRESH);
				if (Util.isCanUseCustomExecutor()) {
					careerTask.executeOnExecutor(exec);
				} else
					careerTask.execute();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (careerTask != null && careerTask.getStatus() == AsyncTask.Status.RUNNING) {
					careerTask.cancel(true);
				}
				// TYPE_MORE keeps the current list and appends from careerNext.
				careerTask = new CareerTask(CareerTask.TYPE_MORE);
				if (Util.isCanUseCustomExecutor()) {
					careerTask.executeOnExecutor(exec);
				} else
					careerTask.execute();

			}
		});

		lv = mPullDownView.getRefreshableView();
		list = new ArrayList<GetCareerByPOSResponse>();
		fAdapter = new FingerGuessMainListAdapter(list, context);
		lv.setAdapter(fAdapter);

		tv_lv.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_bang.setOnClickListener(this);
		ib_send_challenge.setOnClickListener(this);
		ib_find_guess.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the avatar from the locally held user info before the network summary arrives.
		ConnectionService.myInfo().getUserInfo().setImageViewRoundCorner(iv_head, false);
		// Cancels a summary load still running from an earlier resume, so only the newest response
		// fills the header.
		if (myInfoTask != null && myInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			myInfoTask.cancel(true);
		}
		myInfoTask = new MyInfoTask();
		if (isFirstIn)
			setProgressDialog("情义猜拳", "加载中...", true);

		isFirstIn = false;
		if (Util.isCanUseCustomExecutor()) {
			myInfoTask.executeOnExecutor(exec);
		} else
			myInfoTask.execute();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_bang:
			intent = new Intent(context, FingerSideActivity.class);
			startActivity(intent);
			break;
		case R.id.ib_send_challenge:
			intent = new Intent(context, FingerChooseFistDialogActivity.class);
			startActivity(intent);
			break;
		case R.id.ib_find_guess:
			intent = new Intent(context, FingerFindGuesserActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_lv:
			intent = new Intent(context, FingerLvDescriptionDialogActivity.class);
			startActivity(intent);
			break;
		}
	}

	private class MyInfoTask extends AsyncTask<Void, Void, GetFGUserInfoResponse> {
		@Override
		protected GetFGUserInfoResponse doInBackground(Void... params) {
			return (GetFGUserInfoResponse) ConnectionService.sendNoLogicMessage(new GetFGUserInfoRequest());
		}

		@Override
		protected void onPostExecute(GetFGUserInfoResponse resp) {
			cancelProgressDialog();
			if (resp == null) {
				CustomToast.makeText(context, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				tv_win.setText(resp.getWins() + "");
				tv_tie.setText(resp.getPeaces() + "");
				tv_lose.setText(resp.getLoses() + "");
				String level = String.format("LV.%d %s", resp.getLevel(), resp.getTitle());
				tv_lv.setText(level);
				// Float division keeps the fraction. For example, 30 of 120 gives 0.25 * 100 = 25,
				// where integer division would give 0.
				int expProgress = (int) ((float) resp.getCurLevelExp() / resp.getLevelExp() * 100);
				pb_experience.setText(resp.getCurLevelExp(), resp.getLevelExp());
				pb_experience.setProgress(expProgress);
			}
		}
	}

	private class CareerTask extends AsyncTask<Void, GetCareerByPOSResponse, Integer> {
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		public static final int RET_NET_ERROR = 1;
		public static final int RET_NO_MORE = 2;
		public static final int RET_NO_DATA = 3;
		public static final int RET_CANNEL = 4;
		public static final int RET_SUC = 8;

		/**
		 * Records fetched per page; each record is a separate request.
		 */
		public static final int PAGE_SIZE = 6;
		private int type;
		/**
		 * Records gathered by this task only; they join the adapter's list on the UI thread in
		 * onPostExecute, and only on success.
		 */
		private List<GetCareerByPOSResponse> myList;
		/**
		 * Exclusive end position of this page; it becomes careerNext on success.
		 */
		private int fetchEnd;

		/**
		 * The constructor runs on the caller's UI thread, so clearing list and notifying the
		 * adapter here is done before any background work.
		 */
		public CareerTask(int type) {
			this.type = type;
			nv_loading.setVisibility(View.GONE);
			myList = new ArrayList<GetCareerByPOSResponse>();
			if (type == TYPE_REFRESH) {
				list.clear();
				careerNext = 0;
				fAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int start = 0, end = 0;
			switch (type) {
			case TYPE_REFRESH:

				GetCareerLengthResponse resp = (GetCareerLengthResponse) ConnectionService
						.sendNoLogicMessage(new GetCareerLengthRequest());
				if (resp == null) {
					return RET_NET_ERROR;
				} else {
					careerTotal = resp.getLength();
					if (careerTotal == 0) {
						return RET_NO_DATA;
					}
					// The first page is capped by the total. A total of 4 gives end 4; a total of
					// 15 gives end 6.
					if (careerTotal >= PAGE_SIZE) {
						end = PAGE_SIZE;
					} else {
						end = careerTotal;
					}
				}
				break;
			case TYPE_MORE:
				// Example with careerTotal 15: careerNext 12 gives start 12 and end 18, clipped to
				// 15. The next pull has start 15 and end 15, which returns RET_NO_MORE.
				start = careerNext;
				end = start + PAGE_SIZE;
				if (end > careerTotal) {
					end = careerTotal;
				}
				if (start >= end) {
					return RET_NO_MORE;
				}
				break;
			}
			fetchEnd = end;
			// Positions are fetched one at a time, and the cancel check runs before each request.
			for (int i = start; i < end; i++) {
				if (isCancelled()) {
					return RET_CANNEL;
				}
				GetCareerByPOSRequest req = new GetCareerByPOSRequest();
				req.setPos(i);
				final GetCareerByPOSResponse rsp = (GetCareerByPOSResponse) ConnectionService
						.sendNoLogicMessage(req);

				// Null replies and status -1 are dropped, as are records whose opponent fails to
				// load. They still count toward fetchEnd, so a page can show fewer than six rows.
				if (rsp != null && rsp.getStatus() != -1) {
					UserVO user = null;
					// skip records whose opponent can no longer be loaded
					if (rsp.getToWho() != null && !rsp.getToWho().equals("")) {
						user = UserVO.getUserFromNet(rsp.getToWho(), false);
						if (user == null) {
							continue;
						}
					}
					// Only statuses 1 to 3 get a replay file. Records with other statuses are
					// still shown but have no saved replay.
					if (rsp.getStatus() == 1 || rsp.getStatus() == 2 || rsp.getStatus() == 3) {
						ReplayVO replayVO = new ReplayVO();
						replayVO.setGetExp(rsp.getGetExp());
						replayVO.setGetMoney(rsp.getGetMoney());
						replayVO.setMyOps(new int[] { rsp.getMyOp1(), rsp.getMyOp2(), rsp.getMyOp3() });
						replayVO.setMyself(ConnectionService.myInfo().getName());
						replayVO.setOtherSide(rsp.getToWho());
						replayVO.setResult(rsp.getStatus());
						replayVO.setStakes(rsp.getStakes());
						replayVO.setToOps(new int[] { rsp.getToOp1(), rsp.getToOp2(), rsp.getToOp3() });
						SerializeManager.writeObject(replayVO, ConnectionService.genFGDataPath(rsp.getGameId()));
					}
					// Hands each kept record to the UI thread, where onProgressUpdate adds it to
					// myList.
					publishProgress(rsp);
				}
			}
			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(GetCareerByPOSResponse... values) {
			// Each publishProgress call passes exactly one record.
			myList.add(values[0]);
		}

		@Override
		protected void onPostExecute(Integer res) {
			// Stops the pull indicator for every result, including errors.
			mPullDownView.onRefreshComplete();
			String notice = null;
			switch (res) {
			case RET_NET_ERROR:
				notice = "获取数据失败，请稍候再试";
				break;
			case RET_NO_MORE:
				notice = "没有更多猜拳生涯";
				break;
			case RET_NO_DATA:
				notice = "您还没有记录哦，快去发起挑战吧";
				break;
			case RET_SUC:
				list.addAll(myList);
				careerNext = fetchEnd;
				fAdapter.notifyDataSetChanged();
				break;
			}
			if (notice != null) {
				// Running out of pages is only a toast. The empty-list placeholder appears only if
				// nothing was ever loaded.
				if (res == RET_NO_MORE) {
					CustomToast.makeText(context, 	notice, Toast.LENGTH_SHORT).show();
					if (list.size() == 0) {
						nv_loading.setText("您还没有记录哦，快去发起挑战吧");
						nv_loading.setVisibility(View.VISIBLE);
					}
				} else {
					nv_loading.setText(notice);
					nv_loading.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
