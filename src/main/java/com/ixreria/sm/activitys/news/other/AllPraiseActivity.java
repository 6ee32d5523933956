/*
 * Shows the users who praised one news item, loaded from the server a page at a time into a
 * pull-to-refresh list. onCreate and onNewIntent read the news id from the intent and start a
 * refresh task. Pull-down starts another refresh and pull-up loads the next page. Each
 * NewsPraiseLoadTask clears the shared praisesList on refresh, fetches one page in the background,
 * and adds the users it collected in onPostExecute. The paging fields offsize, requestNum and
 * readNum live on the activity, so each new task continues from where the last one stopped.
 */
package com.ixreria.sm.activitys.news.other;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.PraiseAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.news.n.GetNewsPraiseRequest;
import com.cybelix.net.messages.news.n.GetNewsPraiseResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名: AllPraiseActivity
 * @功能描述: 动态点赞小类
 */
public class AllPraiseActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "=====AllCommentsActivity=====";

	/**
	 * Set true in onResume and false only in onDestroy, so it stays true while the activity is
	 * paused.
	 */
	public static boolean isAcitvityAlive = false;

	public static final String EXTRA_NEWS_ID = "com.news.newsId";
	public static final String EXTRA_COMMENT_COUNT = "com.news.commentCount";
	public static final String EXTRA_IS_FROM_NET = "com.news.isFormNet";

	/**
	 * Static audio state shared across instances, written only through setStartPlayingStatus and
	 * clearAudioPlayingStatus.
	 */
	public static String curAudio;
	public static boolean isPlaying = false;
	private Button btn_back;
	private NoticeView nv_loading;
	private PullToRefreshListView plv_praises;
	private ListView lv_praises;
	private Context context;
	private PraiseAdapter praiseAdapter;
	private NewsPraiseLoadTask praiseTask;
	private List<UserVO> praisesList;

	private String newsId;
	/**
	 * Only the first task after creation or a new intent shows the progress dialog, because the
	 * task constructor clears this flag.
	 */
	private boolean isFirstIn = true;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};

	
	/**
	 * offsize is the server position of the next page, taken from resp.getPos(). A negative value
	 * makes a load-more task stop with RET_NONE. requestNum and readNum come from the same
	 * response, and a refresh resets all three to zero.
	 */
	private int offsize = 0;
    private int requestNum = 0;
    private int readNum = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.allpraise);

		context = this;
		newsId = getIntent().getStringExtra(EXTRA_NEWS_ID);
		init();
	}

	public static void clearAudioPlayingStatus() {
		curAudio = null;
		isPlaying = false;
	}

	public static void setStartPlayingStatus(String audioUri) {
		isPlaying = true;
		curAudio = audioUri;
	}

	public void init() {	
		nv_loading = (NoticeView) findViewById(R.id.nv_loading);
		plv_praises = (PullToRefreshListView) findViewById(R.id.lv_praises);
		lv_praises = plv_praises.getRefreshableView();
		btn_back = (Button) findViewById(R.id.btn_back);

		praisesList = new ArrayList<UserVO>();
		// The adapter is given praisesList itself, so the task edits that list in place and then
		// calls notifyDataSetChanged.
		praiseAdapter = new PraiseAdapter(praisesList, context);
		lv_praises.setAdapter(praiseAdapter);

		btn_back.setOnClickListener(this);
		lv_praises.setOnItemClickListener(itemClickListener);

		plv_praises
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// cancel(true) stops the older task from reaching onPostExecute, so only
						// the newest request fills the list.
						if (praiseTask != null
								&& praiseTask.getStatus() == AsyncTask.Status.RUNNING) {
							praiseTask.cancel(true);
						}
						praiseTask = new NewsPraiseLoadTask(NewsPraiseLoadTask.TYPE_REFRESH);
						praiseTask.execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (praiseTask != null
								&& praiseTask.getStatus() == AsyncTask.Status.RUNNING) {
							// A running refresh already loads from the first page, so let it finish.
							if (praiseTask.type == NewsPraiseLoadTask.TYPE_REFRESH) {
								refreshView.onRefreshComplete();
								return;
							}
							// A running load-more task is dropped and replaced by a new one that
							// starts from the same offsize.
							praiseTask.cancel(true);
						}
						praiseTask = new NewsPraiseLoadTask(NewsPraiseLoadTask.TYPE_MORE);
						praiseTask.execute();
					}
				});
		loadPraise();
	}

	public void onResume() {
		super.onResume();
		isAcitvityAlive = true;
		
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		isAcitvityAlive = false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Resetting the flag shows the dialog again for the new news item, and the refresh task
		// clears the old item's praises.
		isFirstIn = true;
		newsId = getIntent().getStringExtra(EXTRA_NEWS_ID);
		loadPraise();
	}

	private void loadPraise() {
		if (praiseTask != null
				&& praiseTask.getStatus() == AsyncTask.Status.RUNNING) {
			praiseTask.cancel(true);
		}
		praiseTask = new NewsPraiseLoadTask(NewsPraiseLoadTask.TYPE_REFRESH);
		praiseTask.execute();
	}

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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Built on the UI thread, so the constructor can change the list and the adapter directly.
	 * Only doInBackground runs off that thread.
	 */
	private class NewsPraiseLoadTask extends AsyncTask<Integer, UserVO, Integer> {

		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;

		/**
		 * These codes choose what onPostExecute shows: RET_SUC adds rows, RET_NONE shows a toast,
		 * and RET_FAIL and RET_NO_DATA put text in nv_loading.
		 */
		private static final int RET_NONE = 1;
		private static final int RET_SUC = 2;
		private static final int RET_FAIL = 3;
		private static final int RET_CANCEL = 4;
		
		public static final int RET_NO_DATA = 5;

		private int type;
		/**
		 * Users are collected here in the background and merged into praisesList on the UI thread,
		 * so the adapter's list is never changed mid-fetch.
		 */
		private List<UserVO> myComments;

		public NewsPraiseLoadTask(int type) {
			this.type = type;
			if (isFirstIn) {
				setProgressDialog("点赞人", "正在查找", true);
			}
			isFirstIn = false;
			if (type == TYPE_REFRESH) {
				// Clearing at once empties the screen before the first page arrives.
				praisesList.clear();
			}
			myComments = new ArrayList<UserVO>();
			praiseAdapter.notifyDataSetChanged();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			switch (type) {
			case TYPE_REFRESH:
				offsize = 0;
				requestNum = 0;
				readNum = 0;
				break;
			case TYPE_MORE:
				if (offsize < 0) {
					return RET_NONE;
				}
			default:
				break;
			}
			
			// The server's counts decide when paging ends. If the last response said requestNum 20
			// and readNum 15, a pull-up returns "no more data" without sending a request. A
			// refresh has just reset both counts to zero, so it always passes this check.
			if (readNum < requestNum) {
				return RET_NONE;
			}
			
			GetNewsPraiseRequest req = new GetNewsPraiseRequest();
			req.setNewsId(newsId);
			req.setOffsize(offsize);
			
			GetNewsPraiseResponse resp = (GetNewsPraiseResponse) ConnectionService.sendNoLogicMessage(req);
			if (resp == null) {
				return RET_FAIL;
			}
			
			List<UserVO> list = resp.getPraiseList();
			
			// An empty first page means nobody praised the item and is shown in the notice view.
			// An empty later page only ends paging.
			if (type == TYPE_REFRESH && list.size() == 0) {
				return RET_NO_DATA;
			}
			if (list.size() == 0) {
				return RET_NONE;
			}
			
			// Paging state moves forward only after a non-empty page, so a failed or empty fetch
			// can be retried from the same position.
			offsize = resp.getPos();
			requestNum = resp.getRequestNum();
			readNum = resp.getReadNum();
			
			// An entry is kept only if UserVO.getUserFromNet finds the user by name.
			// onProgressUpdate is called directly here, so it runs on this background thread and
			// only fills myComments.
			for (UserVO praise : list) {
				UserVO netUser = UserVO.getUserFromNet(praise.getName(), true);
				if (netUser != null) {
					this.onProgressUpdate(praise);
				}
			}
			
			return RET_SUC;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog and the pull animation are ended for every result code.
			cancelProgressDialog();
			plv_praises.onRefreshComplete();
			String notice = null;
			switch (result) {
			case RET_SUC:
				nv_loading.setVisibility(View.GONE);
				praisesList.addAll(myComments);
				praiseAdapter.notifyDataSetChanged();
				break;
			case RET_NONE:
				notice = "没有更多数据";
				break;
			case RET_FAIL:
				notice = "查询失败，请稍后再试";
				break;
			case RET_NO_DATA:
				notice = "此动态没有点赞";
			default:
				break;
			}
			// "No more data" only needs a passing toast. Failure and no-praise messages stay
			// visible in nv_loading, which a success hides again.
			if (notice != null) {
				if (result == RET_NONE) {
					CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
				} else {
					nv_loading.setText(notice);
					nv_loading.setVisibility(View.VISIBLE);
				}
			}
			
		}

		@Override
		protected void onProgressUpdate(UserVO... values) {
			myComments.add(values[0]);
		}
	}

}
