/*
 * Shows a paged pull-to-refresh list of pay records for one good, fetching one record per network
 * request on a background task. The good comes from the fragment arguments. onCreateView builds
 * the list and adapter and starts an initial refresh, and each pull-down or pull-up cancels any
 * running task before starting a new one. The fields curIndex, hasMore and isFirstIn are shared
 * with the inner task, which reads curIndex to choose which record indexes to request. Fetched
 * records are added to the adapter's list only in onPostExecute.
 */
package com.cybelix.activitys.db.frag;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.db.adapter.RecordMineAdapter;
import com.cybelix.net.messages.db.GetGoodInfoResponse;
import com.cybelix.net.messages.db.GetGoodMyPayRequest;
import com.cybelix.net.messages.db.GetGoodMyPayResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RecordMineFrag extends Fragment {

	private BaseActivity parent;
	private PullToRefreshListView mPull;
	private NoticeView nv_loading;
	private RecordMineAdapter adapter;
	/**
	 * Index of the last record already shown, where -1 means none, so the next page starts at
	 * index 0.
	 */
	private int curIndex = -1;
	/**
	 * Only the first task created opens the progress dialog.
	 */
	private boolean isFirstIn = true;
	
	private List<GetGoodMyPayResponse> list;
	
	/**
	 * Number of record indexes a single task requests.
	 */
	private static final int pageSize = 10;  //最多获取多少条
	
	private GetGoodInfoResponse goodInfo;

	private GetMineTask getTask = null;
	
	private Executor exec;
	
	/**
	 * Cleared once the server reports no record; a pull-up then only ends the refresh and shows a
	 * toast.
	 */
	private boolean hasMore = true;

	public void setArguments(Bundle data) {
		super.setArguments(data);
		// A null bundle throws a NullPointerException here.
		goodInfo = (GetGoodInfoResponse) data.getSerializable("com.ixreria.data");
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.db_main_mine, null);
		parent = (BaseActivity) getActivity();
		// A recreated fragment gets its arguments back without setArguments being called.
		if (goodInfo == null && getArguments() != null)
			goodInfo = (GetGoodInfoResponse) getArguments().getSerializable("com.ixreria.data");
		// Because the queue is unbounded, the pool never grows past its 10 core threads, and idle
		// threads end after 10 seconds.
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS,
				  new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);

		mPull = (PullToRefreshListView) v
				.findViewById(R.id.pull_to_refresh_listview);
		nv_loading = (NoticeView) v.findViewById(R.id.nv_loading);
		list = new ArrayList<GetGoodMyPayResponse>();
		adapter = new RecordMineAdapter(parent, list);
		mPull.getRefreshableView().setAdapter(adapter);
		mPull.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {}
		});
		mPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Cancelling first stops two tasks from both appending to the list and moving
				// curIndex.
				if (getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING) {

					getTask.cancel(true);

				}
				getTask = new GetMineTask(GetMineTask.TYPE_REFRESH);
				if(Util.isCanUseCustomExecutor()) {
					getTask.executeOnExecutor(exec);
				}else{
					getTask.execute();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh end is posted to the view rather than called directly, so the
				// indicator resets after this callback returns.
				if(!hasMore){
					parent.cancelProgressDialog();
					mPull.post(new Runnable() {

						@Override
						public void run() {
							mPull.onRefreshComplete();		
						}
					});
					CustomToast.makeText(parent, "没有更多数据", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (getTask != null
						&& getTask.getStatus() == AsyncTask.Status.RUNNING) {

					getTask.cancel(true);

				}
				getTask = new GetMineTask(GetMineTask.TYPE_MORE);
				if(Util.isCanUseCustomExecutor()) {
					getTask.executeOnExecutor(exec);
				}else {
					getTask.execute();
				}
		
				
			}
		});

		// Initial load, run as a refresh starting from index 0.
		if (getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING) {

			getTask.cancel(true);

		}
		getTask = new GetMineTask(GetMineTask.TYPE_REFRESH);
		if(Util.isCanUseCustomExecutor()) {
			getTask.executeOnExecutor(exec);
		}else{
			getTask.execute();
		}
		

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private class GetMineTask extends AsyncTask<Void, GetGoodMyPayResponse, Integer> {
		
		public static final int TYPE_MORE = 2;
		public static final int TYPE_REFRESH = 1;
		private int type;
		private List<GetGoodMyPayResponse> myList;
		private int lastIndex;
		private static final int RET_NET_ERROR = 1;
		private static final int RET_NO_DATA = 2;
		private static final int RET_SUC = 3;

		/**
		 * Runs on the UI thread. A refresh empties the list and resets the paging state. lastIndex
		 * starts at curIndex, so curIndex stays the same if no record arrives.
		 */
		public GetMineTask(int type) {
			this.type = type;
			nv_loading.setVisibility(View.GONE);
			myList = new ArrayList<GetGoodMyPayResponse>();
			if (isFirstIn) {
				parent.setProgressDialog("夺宝奇兵", "加载中...", true);
				isFirstIn = false;
			}
			
			if(type == TYPE_REFRESH){
				list.clear();
				adapter.notifyDataSetChanged();
				curIndex = -1;
				hasMore = true;
			}
			lastIndex = curIndex;
		}

		@SuppressWarnings("unused")
		@Override
		protected Integer doInBackground(Void... params) {

			// If curIndex is -1, this requests indexes 0 to 9; if curIndex is 9, it requests 10 to
			// 19.
			int index = curIndex + pageSize;
			for (int i = curIndex + 1; i <= index; i++) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				GetGoodMyPayResponse payResp = (GetGoodMyPayResponse) ConnectionService
						.sendNoLogicMessage(new GetGoodMyPayRequest(goodInfo
								.getGoodId(), i));
				// Records published before a null reply are still kept, because lastIndex already
				// covers them.
				if (payResp == null) {
					
					return RET_NET_ERROR;
				}
				if(!payResp.isHasRecord()){
					return RET_NO_DATA;
				}
				payResp.setGoodInfo(goodInfo);
				// Handed to the UI thread and kept in myList; the shared list is not touched until
				// the task finishes.
				this.publishProgress(payResp);
				lastIndex = i;
			}

			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(GetGoodMyPayResponse... resp) {
			if (resp[0] != null && resp[0].isHasRecord()) {
				myList.add(resp[0]);
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {
			parent.cancelProgressDialog();
			
			mPull.onRefreshComplete();
			
			// For example, if a refresh gets indexes 0 to 3 and index 4 has no record, curIndex
			// becomes 3 and hasMore becomes false.
			list.addAll(myList);
			adapter.notifyDataSetChanged();
			curIndex = lastIndex;
			
			String notice = null;
			switch(ret){
			case RET_NET_ERROR:
				notice = "获取数据失败，请稍后再试";
				break;
			case RET_NO_DATA:
				// A notice is shown only when this task found nothing at all.
				if(myList.size() == 0){
					switch(type){
					case TYPE_REFRESH :
						notice = "目前没有夺宝记录";
						break;
					case TYPE_MORE:
						notice = "没有更多数据";
						break;
					}
				}
				hasMore = false;
				break;
			}
			
			if(notice != null){
				// An empty pull-up shows a toast. Other notices replace the list area with the
				// NoticeView text.
				if(ret == RET_NO_DATA && type == TYPE_MORE){
					CustomToast.makeText(parent, notice, Toast.LENGTH_SHORT).show();
				}else{
					nv_loading.setText(notice);
					nv_loading.setVisibility(View.VISIBLE);
				}
			}
		
		}
		

		@Override
		protected void onCancelled() {
			parent.cancelProgressDialog();
			
			mPull.onRefreshComplete();
		}
	}

}
