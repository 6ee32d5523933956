/*
 * Shows the finger-guessing leaderboard in a pull-to-refresh list. onCreate builds a thread pool
 * and wires the views, then starts a GetBoardTask that shows a progress dialog. A pull starts
 * another task without the dialog, but only when none is running. Each task clears the shared
 * list, fetches the board in the background, and posts leaders one at a time to the UI thread,
 * which appends them. When it finishes, it shows a notice if the request failed or the board was
 * empty.
 */
package com.cybelix.activitys.fingerguess;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.FingerGuessBoardListAdapter;
import com.cybelix.model.fg.LeaderVO;
import com.cybelix.net.messages.fingerguess.v2.GetLeaderBoardRequest;
import com.cybelix.net.messages.fingerguess.v2.GetLeaderBoardResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FingerGuessBoardActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView ptr;
	private FingerGuessBoardListAdapter adapter;
	private GetBoardTask gbTask;
	private Context context;
	private List<LeaderVO> list;
	private NoticeView nv_loading;
	private ListView lv;
	private Executor exec;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_guess_ranking_list);
		context = getApplicationContext();
		// The queue is unbounded, so ThreadPoolExecutor never grows past the 5 core threads;
		// allowCoreThreadTimeOut lets even those end after 10 idle seconds.
		exec = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		init();

		if (gbTask != null && gbTask.getStatus() == AsyncTask.Status.RUNNING) {
			gbTask.cancel(true);
		}
		gbTask = new GetBoardTask(true);
		// Util.isCanUseCustomExecutor decides whether the task runs on the pool above or through
		// plain execute().
		if (Util.isCanUseCustomExecutor())
			gbTask.executeOnExecutor(exec);
		else
			gbTask.execute();
	}

	public void init() {
		nv_loading = (NoticeView) findViewById(R.id.nv_loading);
		ptr = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Starts a fetch only when no task is running; otherwise it ends the pull
				// indicator at once, so the indicator does not wait for a task this pull did not
				// start.
				if (gbTask == null || gbTask.getStatus() != AsyncTask.Status.RUNNING) {
					gbTask = new GetBoardTask(false);
					if (Util.isCanUseCustomExecutor())
						gbTask.executeOnExecutor(exec);
					else
						gbTask.execute();
				} else {
					ptr.onRefreshComplete();
				}
			}
		});
		lv = ptr.getRefreshableView();

		list = new ArrayList<LeaderVO>();
		adapter = new FingerGuessBoardListAdapter(context, list);
		lv.setAdapter(adapter);

		findViewById(R.id.btn_back).setOnClickListener(this);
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

	private class GetBoardTask extends AsyncTask<Void, LeaderVO, Integer> {
		private List<LeaderVO> myLeaders;

		/**
		 * The constructor runs on the thread that creates the task, here the UI thread, so it can
		 * clear the list and hide the old notice before the fetch begins.
		 */
		public GetBoardTask(boolean needProgressDialog) {
			nv_loading.setVisibility(View.GONE);
			if (needProgressDialog)
				setProgressDialog("拳王榜", "加载中. . .", true);
			list.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			GetLeaderBoardResponse resp = (GetLeaderBoardResponse) ConnectionService
					.sendNoLogicMessage(new GetLeaderBoardRequest());
			if (resp == null)
				return RET_NET_ERROR;

			myLeaders = resp.getLeaderList();
			if (myLeaders.size() == 0)
				return RET_NO_DATA;

			// Each leader is published separately; onProgressUpdate runs on the UI thread and
			// appends it, so rows appear one by one.
			for (LeaderVO leader : myLeaders) {
				publishProgress(leader);
			}

			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(LeaderVO... vo) {
			// Closing the dialog and the refresh indicator on every row means the first row
			// already ends the loading state.
			cancelProgressDialog();
			ptr.onRefreshComplete();
			list.add(vo[0]);
			adapter.notifyDataSetChanged();
		}

		/**
		 * Result codes passed from doInBackground to onPostExecute.
		 */
		private static final int RET_SUC = 1;
		private static final int RET_NET_ERROR = 2;
		private static final int RET_NO_DATA = 3;

		@Override
		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			ptr.onRefreshComplete();
			String notice = null;
			// RET_SUC leaves the notice null, so the NoticeView hidden by the constructor stays
			// hidden.
			switch (ret) {
			case RET_NO_DATA:
				notice = "没有拳王榜信息";
				break;
			case RET_NET_ERROR:
				notice = "获取数据失败,请稍后再试";
				break;
			case RET_SUC:
				break;
			}
			if (notice != null) {
				nv_loading.setText(notice);
				nv_loading.setVisibility(View.VISIBLE);
			}
		}
	}
}
