/*
 * Shows a pull-to-refresh list of goods. The list is built by fetching one list of good ids, then
 * the info for each id one at a time on a background task. The fragment creates the shared list
 * once, and the adapter renders it. Each load is a GetDoingTask that empties the list when it is
 * constructed and fills it only in onPostExecute. A pull-down starts a new load and cancels one
 * that is running, so at most one load at a time reaches onPostExecute. Tapping a row sends that
 * row's good to DBProductDetailActivity.
 */
package com.cybelix.activitys.db.frag;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.db.DBProductDetailActivity;
import com.cybelix.activitys.db.adapter.DoingAdapter;
import com.cybelix.net.messages.db.GetDoingRequest;
import com.cybelix.net.messages.db.GetDoingResponse;
import com.cybelix.net.messages.db.GetGoodInfoRequest;
import com.cybelix.net.messages.db.GetGoodInfoResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.widget.NoticeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 夺宝进行中
 */
public class MainDoingFrag extends Fragment {
	
	/**
	 * The adapter and the running task both share `list`. `isFirstIn` stays true only until the
	 * first GetDoingTask is built, which gates both creating the list and showing the progress
	 * dialog.
	 */
	private BaseActivity parent;
	private DoingAdapter adapter;
	private List<GetGoodInfoResponse> list;
	private PullToRefreshListView lv;
	
	private boolean isFirstIn = true;
	
	private GetDoingTask getTask = null;
	
	private Executor exec;
	
	private NoticeView nv_loading;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.db_main_doing, null);
		
		parent = (BaseActivity) getActivity();
		
		// With an unbounded LinkedBlockingQueue the pool never grows past its 10 core threads.
		// Because core threads are allowed to time out, idle threads end after 10 seconds.
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		
		lv = (PullToRefreshListView) v.findViewById(R.id.gv_doing);
		nv_loading = (NoticeView) v.findViewById(R.id.nv_loading);
		
		initData();
		
		return v;
	}
	
	/**
	 * When the view is recreated, isFirstIn is already false, so the existing list is reused by
	 * the new adapter and no load starts until the user pulls down.
	 */
	private void initData() {
		if(isFirstIn) {
			list = new ArrayList<GetGoodInfoResponse>();
			
		}
		adapter = new DoingAdapter(parent, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), DBProductDetailActivity.class);
				// position is shifted by one for the pull-to-refresh header
				intent.putExtra("com.ixreria.data", (Serializable)list.get(position-1));
				startActivity(intent);
			}
		});
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A cancelled task gets onCancelled instead of onPostExecute, so its collected
				// goods are never added after the new task has cleared the list.
				if(getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING) getTask.cancel(true);
				getTask = new GetDoingTask();
				// When the helper allows it, the task runs on this fragment's pool; otherwise it
				// uses AsyncTask's default executor.
				if(Util.isCanUseCustomExecutor()) {
					getTask.executeOnExecutor(exec, new Void[0]);
				}else{
					getTask.execute(new Void[0]);
				}
			}
			
		});
		if(isFirstIn) {
			if(getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING) getTask.cancel(true);
			getTask = new GetDoingTask();
			if(Util.isCanUseCustomExecutor()) {
				getTask.executeOnExecutor(exec, new Void[0]);
			}else{
				getTask.execute(new Void[0]);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	
	/**
	 * The result codes are passed from doInBackground to onPostExecute to choose which notice to
	 * show.
	 */
	private class GetDoingTask extends AsyncTask<Void, GetGoodInfoResponse, Integer> {
		private static final int RET_NET_ERROR = 1;
		private static final int RET_NO_DATA = 2;
		private static final int RET_SUC = 3;
		
		private List<GetGoodInfoResponse> myList;
		
		/**
		 * This runs where the task is created, on the UI thread from the listeners. It hides any
		 * earlier notice and empties the visible list before the fetch begins.
		 */
		public GetDoingTask() {
			nv_loading.setVisibility(View.GONE);
			if(isFirstIn) {
				parent.setProgressDialog("夺宝奇兵", "加载中...", true);
				isFirstIn = false;
			}
			myList = new ArrayList<GetGoodInfoResponse>();
			list.clear();
			adapter.notifyDataSetChanged();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			GetDoingResponse gdresp = (GetDoingResponse) ConnectionService.sendNoLogicMessage(new GetDoingRequest());
			if(gdresp == null) {
				return RET_NET_ERROR;
			}else{
				if(gdresp.getList().size() == 0) {
					return RET_NO_DATA;
				}else{
					// A failed or empty lookup for one id is skipped without ending the load. For
					// example, with ids [4, 7, 9] and a null reply for 7, two goods are shown and
					// the result is still RET_SUC.
					for(int id : gdresp.getList()) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						GetGoodInfoResponse giresp = (GetGoodInfoResponse) ConnectionService.sendNoLogicMessage(new GetGoodInfoRequest(id));
						if(giresp != null && giresp.isHasGood()) {
							publishProgress(giresp);
						}
					}
					return RET_SUC;
				}
			}
		}
		
		@Override
		protected void onProgressUpdate(GetGoodInfoResponse... resps) {
			// Published goods are only gathered here. They reach the adapter's list in a single
			// addAll when the task ends.
			if(resps[0] != null && resps[0].isHasGood()) {
				myList.add(resps[0]);
			}
		}
		
		@Override
		protected void onPostExecute(Integer ret) {
			// The dialog and the pull indicator are dismissed for every result code, not only on
			// success.
			parent.cancelProgressDialog();
			lv.onRefreshComplete();
			String notice = null;
			switch (ret) {
			case RET_NO_DATA:
				notice = "目前没有正在进行的夺宝";
				break;
			case RET_NET_ERROR:
				notice = "获取数据失败，请稍后再试";
				break;
			case RET_SUC:
				list.addAll(myList);
				adapter.notifyDataSetChanged();
				break;
			}
			if(notice != null) {
				nv_loading.setText(notice);
				nv_loading.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onCancelled() {
			parent.cancelProgressDialog();
			lv.onRefreshComplete();
		}
	}
}
