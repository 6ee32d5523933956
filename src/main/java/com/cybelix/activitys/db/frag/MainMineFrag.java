/*
 * Shows the current user's payment records in a pull-to-refresh list, loaded page by page in the
 * background, and opens a product detail screen when a row is tapped. onCreateView builds the view
 * and a thread pool. initData then binds the shared list to an adapter, wires the click and pull
 * listeners and, on first entry only, starts a refresh. Each pull cancels a still-running
 * GetMineTask and starts a new one: its constructor resets paging on refresh, doInBackground
 * fetches records by index, and onPostExecute appends them and moves curIndex forward. hasMore
 * blocks pull-up loads once the server reports no record.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.db.DBProductDetailActivity;
import com.cybelix.activitys.db.adapter.MineAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.db.GetGoodInfoRequest;
import com.cybelix.net.messages.db.GetGoodInfoResponse;
import com.cybelix.net.messages.db.GetMyPayRequest;
import com.cybelix.net.messages.db.GetMyPayResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MainMineFrag extends Fragment {
	
	private BaseActivity parent;
	private PullToRefreshListView mPull;
	private NoticeView nv_loading;
	private List<GetMyPayResponse> list;
	private MineAdapter adapter;
	
	/**
	 * Index of the last record shown; -1 means none, so the next page starts at index 0.
	 */
	private int curIndex;
	/**
	 * True until the first task is constructed; it decides whether the list is created, whether
	 * initData starts a load, and whether the progress dialog is shown.
	 */
	private boolean isFirstIn;
	private GetMineTask getTask;
	private boolean hasMore;
	
	private Executor exec;
	
	private static final int pageSize=10;
	
	public MainMineFrag(){
		curIndex = -1;
		isFirstIn = true;
		getTask = null;
		hasMore = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.db_main_mine, null);
		parent = (BaseActivity) getActivity();
		// Ten core threads with an unbounded queue, so the pool never grows past ten; core threads
		// may time out, so idle threads end after 10 seconds.
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		
		mPull = (PullToRefreshListView) v.findViewById(R.id.pull_to_refresh_listview);
		nv_loading = (NoticeView) v.findViewById(R.id.nv_loading);
		
		initData();
		
		return v;
	}
	
	private void initData(){
		
		// On a recreated view the existing list is kept and bound to the new adapter, so loaded
		// records survive and no new load is started below.
		if(isFirstIn){
			list = new ArrayList<GetMyPayResponse>();
		}
		adapter = new MineAdapter(parent, list);
		
		mPull.getRefreshableView().setAdapter(adapter);
		mPull.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of list indices, so position 1 is entry 0; any
				// other position is ignored.
				int index = position - 1;
				if(index >= 0 && index < list.size()){
					Intent intent = new Intent(getActivity(), DBProductDetailActivity.class);
					intent.putExtra("com.ixreria.data", list.get(index).getGoodInfo());
					startActivity(intent);
				}
			}
			
		});
		
		mPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// Only a running task is cancelled; cancel(true) also interrupts its thread, and a
				// cancelled task skips onPostExecute, so its partial page is dropped.
				if(getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING){
					getTask.cancel(true);
				}
				getTask = new GetMineTask(GetMineTask.TYPE_REFRESH);
				if(Util.isCanUseCustomExecutor()){
					getTask.executeOnExecutor(exec);
				} else {
					getTask.execute();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// After a page ended with no record, pull-up only closes the indicator and shows a
				// toast instead of querying again.
				if(!hasMore){
					parent.cancelProgressDialog();
					// Posted to the view's queue so the completion runs after this callback
					// returns.
					mPull.post(new Runnable(){
						@Override
						public void run() {
							mPull.onRefreshComplete();
						}
					});
					
					CustomToast.makeText(parent, "没有更多数据", Toast.LENGTH_SHORT).show();
					
				} else {
					if(getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING){
						getTask.cancel(true);
					}
					getTask = new GetMineTask(GetMineTask.TYPE_MORE);
					if(Util.isCanUseCustomExecutor()){
						getTask.executeOnExecutor(exec);
					} else {
						getTask.execute();
					}
				}
			}
			
		});
		
		if(isFirstIn){
			if(getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING){
				getTask.cancel(true);
			}
			getTask = new GetMineTask(GetMineTask.TYPE_REFRESH);
			if(Util.isCanUseCustomExecutor()){
				getTask.executeOnExecutor(exec);
			} else {
				getTask.execute();
			}
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	private class GetMineTask extends AsyncTask<Void, GetMyPayResponse, Integer>{
		
		private int type;
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		
		private List<GetMyPayResponse> myList;
		private int lastIndex;
		
		private static final int RET_NET_ERROR = 1;
		private static final int RET_NO_DATA = 2;
		private static final int RET_SUC = 3;
		
		/**
		 * Runs on the creating thread before doInBackground, so the refresh reset of curIndex and
		 * hasMore is in place before the page is fetched.
		 */
		public GetMineTask(int type){
			this.type = type;
			nv_loading.setVisibility(View.GONE);
			myList = new ArrayList<GetMyPayResponse>();
			if(isFirstIn){
				parent.setProgressDialog("夺宝奇兵","加载中...", true);
				isFirstIn = false;
			}
			if(type == TYPE_REFRESH){
				list.clear();
				adapter.notifyDataSetChanged();
				curIndex = -1;
				hasMore = true;
			}
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// One request per index from curIndex+1 to curIndex+pageSize: from -1 that is indices
			// 0 to 9, and next time 10 to 19.
			lastIndex = curIndex;
			int maxIndex = curIndex + pageSize ;
			for(int i=curIndex+1; i<= maxIndex; i++){
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				GetMyPayResponse payResp = (GetMyPayResponse) ConnectionService.sendNoLogicMessage(new GetMyPayRequest(i));
				// A null reply ends the page as a network error; records published before it are
				// still added in onPostExecute.
				if(payResp == null){
					//网络错误
					return RET_NET_ERROR;
				} else if(!payResp.isHasRecord()){
					//本次以后无数据了
					return RET_NO_DATA;
				} else {
					
					// Each record needs a second request for its good's details, which are then
					// attached to the record.
					GetGoodInfoResponse giresp = (GetGoodInfoResponse) ConnectionService.sendNoLogicMessage(new GetGoodInfoRequest(payResp.getGoodId()));
					if(giresp == null){
						//网络错误
						return RET_NET_ERROR;
					} else {
						payResp.setGoodInfo(giresp);
						UserVO userVo = null;
						if(giresp.getWiner() != null){
							 userVo = UserVO.getUserFromNet(giresp.getWiner(), true);
						}
						// A record is shown only if its good has no winner or the winner lookup
						// returned a user. lastIndex follows shown records only, so if index 9 is
						// skipped, curIndex becomes 8 and the next page begins at 9 again.
						if(giresp.getWiner() == null || userVo != null){
							publishProgress(payResp);
							lastIndex = i;
						}
					}
				}
			}
			return RET_SUC;
		}
		
		@Override
		protected void onProgressUpdate(GetMyPayResponse... resps) {
			// Runs on the UI thread, so myList is only touched there.
			if(resps[0] != null){
				if(resps[0].isHasRecord()){
					myList.add(resps[0]);
				}
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {
			
			parent.cancelProgressDialog();
			mPull.onRefreshComplete();
			
			// curIndex advances to the last shown record even on error or no data, so a later
			// pull-up continues from there.
			curIndex = lastIndex;
			list.addAll(myList);
			adapter.notifyDataSetChanged();
			
			//判断错误情况并显示
			String notice = null;
			switch(ret){
			case RET_NET_ERROR:
				notice = "获取数据失败，请稍后再试";
				break;
			case RET_SUC:
				
				break;
			case RET_NO_DATA:
				// A notice is set only when this page added nothing; a partial last page just
				// clears hasMore.
				if(myList.size() == 0){
					switch(type){
					case TYPE_REFRESH:
						notice = "目前没有您的夺宝记录，快去夺宝吧";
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
				// An empty pull-up shows a toast; every other notice goes into the notice view,
				// which the next task's constructor hides again.
				if(ret == RET_NO_DATA && type == TYPE_MORE){
					CustomToast.makeText(parent, notice, Toast.LENGTH_SHORT).show();
				} else {
					nv_loading.setText(notice);
					nv_loading.setVisibility(View.VISIBLE);
				}
			}
			
		}

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute after a cancel, so the dialog and indicator close
			// while curIndex and the list stay unchanged.
			parent.cancelProgressDialog();
			mPull.onRefreshComplete();
		}
		
	}
	
}
