/*
 * Lists every payment record for one good in a pull-to-refresh list, loaded page by page, and
 * opens the paying user's page when a row is tapped. The good comes from the fragment arguments.
 * onCreateView builds a fresh list, adapter and thread pool each time the view is made, wires the
 * listeners and always starts a refresh. GetAllTask resets paging on refresh in its constructor,
 * fetches records for the good by index in the background, and appends them in onPostExecute while
 * moving curIndex. hasMore blocks pull-up loads once the server reports no record.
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
import com.cybelix.activitys.db.adapter.RecordAllAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.db.GetAllPayRequest;
import com.cybelix.net.messages.db.GetAllPayResponse;
import com.cybelix.net.messages.db.GetGoodInfoResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RecordAllFrag extends Fragment {
	
	private BaseActivity parent;
	private PullToRefreshListView mPull;
	private List<GetAllPayResponse> list;
	private RecordAllAdapter adapter;
	private GetGoodInfoResponse goodInfo;
	
	/**
	 * Index of the last record shown; -1 means none, so the next page starts at index 0.
	 */
	private int curIndex;
	private boolean isFirstIn;
	private GetAllTask getTask;
	private boolean hasMore;
	
	private Executor exec;
	
	private NoticeView nv_loading;
	
	private static final int pageSize=10;
	
	public RecordAllFrag(){
		super();
		curIndex = -1;
		isFirstIn = true;
		getTask = null;
		hasMore = true;
		
	}
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// The arguments must hold a GetGoodInfoResponse under "com.ixreria.data". Every request in
		// doInBackground reads its good id.
		goodInfo = (GetGoodInfoResponse) args.getSerializable("com.ixreria.data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.db_main_mine, null);
		parent = (BaseActivity) getActivity();
		// A recreated fragment gets its arguments back without setArguments being called.
		if (goodInfo == null && getArguments() != null)
			goodInfo = (GetGoodInfoResponse) getArguments().getSerializable("com.ixreria.data");
		// Ten core threads with an unbounded queue, so the pool never grows past ten; idle threads
		// end after 10 seconds.
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		
		nv_loading = (NoticeView) v.findViewById(R.id.nv_loading);
		mPull = (PullToRefreshListView) v.findViewById(R.id.pull_to_refresh_listview);
		
		// A new list is built with each view, so records from an earlier view are dropped and the
		// refresh below reloads from index 0.
		list = new ArrayList<GetAllPayResponse>();
		
		adapter = new RecordAllAdapter(parent, list);
		
		mPull.getRefreshableView().setAdapter(adapter);
		mPull.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of list indices, so position 1 is entry 0; any
				// other position is ignored.
				int index = position - 1;
				if(index >= 0 && index < list.size()){
					String name = list.get(index).getUserName();
					UserVO.startActivityFromName(name, RecordAllFrag.this.parent, false);
				}
			}
			
		});
		
		mPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// Only a running task is cancelled; a cancelled task skips onPostExecute, so its
				// partial page is dropped.
				if(getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING){
					getTask.cancel(true);
				}
				getTask = new GetAllTask(GetAllTask.TYPE_REFRESH);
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
				// toast.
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
					getTask = new GetAllTask(GetAllTask.TYPE_MORE);
					if(Util.isCanUseCustomExecutor()){
						getTask.executeOnExecutor(exec);
					} else {
						getTask.execute();
					}
				}
			}
			
		});
		
		// The refresh starts on every view creation; isFirstIn here only decides whether the
		// progress dialog is shown.
		if(getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING){
			getTask.cancel(true);
		}
		getTask = new GetAllTask(GetAllTask.TYPE_REFRESH);
		if(Util.isCanUseCustomExecutor()){
			getTask.executeOnExecutor(exec);
		} else {
			getTask.execute();
		}
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	private class GetAllTask extends AsyncTask<Void, GetAllPayResponse, Integer>{
		
		private int type;
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		
		private List<GetAllPayResponse> myList;
		private int lastIndex;
		
		private static final int RET_NET_ERROR = 1;
		private static final int RET_NO_DATA = 2;
		private static final int RET_SUC = 3;
		
		/**
		 * Runs on the creating thread before doInBackground, so a refresh has already cleared the
		 * list and reset curIndex and hasMore before fetching.
		 */
		public GetAllTask(int type){
			nv_loading.setVisibility(View.GONE);
			this.type = type;
			myList = new ArrayList<GetAllPayResponse>();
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
			// One request per index from curIndex+1 to curIndex+pageSize: from -1 that is 0 to 9,
			// and next time 10 to 19.
			lastIndex = curIndex;
			int maxIndex = lastIndex + pageSize ;
			for(int i=lastIndex+1; i<= maxIndex; i++){
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				GetAllPayResponse payResp = (GetAllPayResponse) ConnectionService
						.sendNoLogicMessage(new GetAllPayRequest(goodInfo.getGoodId(),i));
				// A null reply ends the page as a network error; records published before it are
				// still added in onPostExecute.
				if(payResp == null){
					//网络错误
					return RET_NET_ERROR;
				} else if(!payResp.isHasRecord()){
					//本次以后无数据了
					return RET_NO_DATA;
				} else {
					// Every record carries the shared good info. It is shown only if its user
					// lookup returns a user, and lastIndex follows shown records only, so a
					// skipped index 9 leaves curIndex at 8 and is requested again on the next
					// page.
					payResp.setGoodInfo(goodInfo);
					
					UserVO userVo = UserVO.getUserFromNet(payResp.getUserName(), true);
					if(userVo != null){
						publishProgress(payResp);
						lastIndex = i;
					}
				}
			}
			return RET_SUC;
		}
		
		@Override
		protected void onProgressUpdate(GetAllPayResponse... resps) {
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
			
			list.addAll(myList);
			// curIndex advances even on error or no data, so a later pull-up continues after the
			// last shown record.
			curIndex = lastIndex;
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
				// An empty pull-up shows a toast; every other notice goes into the notice view,
				// which the next task's constructor hides.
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
