/*
 * Loads goods page by page through a pull-to-refresh list, requesting one index at a time. Each
 * index is resolved to a good id, then to the good's info, then, if the good has a winner, to that
 * user. `curIndex` and `hasMore` are shared between GetDoneTask and the listeners. A refresh task
 * resets them, a pull-up task continues from `curIndex + 1`, and a reply with no good at an index
 * sets `hasMore` false. Starting a load cancels one that is running, except that a pull-up leaves
 * a running refresh in place. Each finished load appends whatever it gathered, even when it stops
 * early.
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
import com.cybelix.activitys.db.adapter.DoneAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.db.GetDoneRequest;
import com.cybelix.net.messages.db.GetDoneResponse;
import com.cybelix.net.messages.db.GetGoodInfoRequest;
import com.cybelix.net.messages.db.GetGoodInfoResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 夺宝已完成
 */
public class MainDoneFrag extends Fragment {

	/**
	 * Each load requests at most this many consecutive indexes.
	 */
	private final static int pageSize = 6;
	
	private BaseActivity parent;
	private DoneAdapter adapter;
	private List<GetGoodInfoResponse> list;
	private PullToRefreshListView lv;
	
	private boolean isFirstIn = true;
	
	private GetDoneTask getTask = null;
	
	/**
	 * This is the last index whose good was published. At -1, the next load starts from index 0.
	 */
	private int curIndex = -1;
	/**
	 * Once this is false, pull-ups end at once with a toast until a refresh sets it back to true.
	 */
	private boolean hasMore = true;
	
	private Executor exec;
	
	private NoticeView nv_loading;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.db_main_done, null);
		
		parent = (BaseActivity) getActivity();
		
		// With an unbounded queue this pool runs at most 10 threads, and these time out after 10
		// idle seconds.
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		
		lv = (PullToRefreshListView) v.findViewById(R.id.gv_done);
		nv_loading = (NoticeView) v.findViewById(R.id.nv_loading);
		
		initData();
		
		return v;
	}
	
	private void initData() {
		if(isFirstIn) {
			list = new ArrayList<GetGoodInfoResponse>();
			
		}
		adapter = new DoneAdapter(parent, list);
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
				// The indicator is reset in a posted Runnable, so it runs after this callback
				// returns.
				if(!hasMore) {
					parent.cancelProgressDialog();
					lv.post(new Runnable() {
						
						public void run() {
							lv.onRefreshComplete();
						}
					});
					
					CustomToast.makeText(parent, "没有更多数据", Toast.LENGTH_SHORT).show();
				}else{
					// A running refresh already loads from the first page, so let it finish.
					if (getTask != null && getTask.type == GetDoneTask.TYPE_REFRESH && getTask.getStatus() == AsyncTask.Status.RUNNING) {
						refreshView.onRefreshComplete();
						return;
					}
					// The only load that can still be running here is an earlier pull-up, which is
					// replaced by this one.
					if(getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING) getTask.cancel(true);
					getTask = new GetDoneTask(GetDoneTask.TYPE_MORE);
					if(Util.isCanUseCustomExecutor()) {
						getTask.executeOnExecutor(exec, new Void[0]);
					}else{
						getTask.execute(new Void[0]);
					}
				}
			}
			
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING) getTask.cancel(true);
				getTask = new GetDoneTask(GetDoneTask.TYPE_REFRESH);
				if(Util.isCanUseCustomExecutor()) {
					getTask.executeOnExecutor(exec, new Void[0]);
				}else{
					getTask.execute(new Void[0]);
				}
			}
			
		});
		// The first creation of the view loads the first page. A recreated view reuses the
		// retained list without loading.
		if(isFirstIn) {
			if(getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING) getTask.cancel(true);
			getTask = new GetDoneTask(GetDoneTask.TYPE_REFRESH);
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
	
	
	private class GetDoneTask extends AsyncTask<Void, GetGoodInfoResponse, Integer> {
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		private static final int RET_NET_ERROR = 1;
		private static final int RET_NO_DATA = 2;
		private static final int RET_SUC = 3;
		/**
		 * The pull-up listener reads this to tell whether a running load is a refresh.
		 */
		private int type;
		
		private List<GetGoodInfoResponse> myList;
		
		/**
		 * Only TYPE_REFRESH clears the list and resets paging. TYPE_MORE keeps both, so its goods
		 * are appended after the existing rows.
		 */
		public GetDoneTask(int type) {
			this.type = type;
			nv_loading.setVisibility(View.GONE);
			myList = new ArrayList<GetGoodInfoResponse>();
			if(isFirstIn) {
				parent.setProgressDialog("夺宝奇兵", "加载中...", true);
				isFirstIn = false;
			}
			if(type == TYPE_REFRESH) {
				list.clear();
				adapter.notifyDataSetChanged();
				curIndex = -1;
				hasMore = true;
			}
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// For example, with curIndex -1 the loop asks for indexes 0 to 5, and if all six are
			// published the next pull-up asks for 6 to 11. If index 5 is skipped, curIndex stays 4
			// and the next load starts again at 5.
			for(int i=curIndex+1, maxIndex=curIndex+pageSize;i<=maxIndex;i++) {
				try {
					// cancel(true) only cuts this pause short; the loop stops below, before the next
					// good it would keep.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				GetDoneResponse gdresp = (GetDoneResponse) ConnectionService.sendNoLogicMessage(new GetDoneRequest(i));
				// Any failure ends the whole page early. The goods published before it still get
				// appended in onPostExecute.
				if(gdresp == null) return RET_NET_ERROR;
				// An index with no good marks the end of the data, and onPostExecute turns that
				// into hasMore = false.
				if(!gdresp.isHasGood()) return RET_NO_DATA;
				GetGoodInfoResponse giresp = (GetGoodInfoResponse) ConnectionService.sendNoLogicMessage(new GetGoodInfoRequest(gdresp.getGoodId()));
				if(giresp == null) return RET_NET_ERROR;
				if(!giresp.isHasGood()) return RET_NO_DATA;
				// `user` is assigned only for the null test. A good with no winner is kept without
				// any user lookup.
				UserVO user;
				// skip goods whose winner cannot be loaded
				if(giresp.getWiner() != null && (user = UserVO.getUserFromNet(giresp.getWiner(), true)) == null) continue;
				// A cancelled load leaves curIndex to the load that replaced it.
				if(isCancelled()) break;
				publishProgress(giresp);
				// curIndex advances only after a good is published, and it is written from the
				// background thread.
				curIndex = i;
			}
			return RET_SUC;
		}
		
		@Override
		protected void onProgressUpdate(GetGoodInfoResponse... resps) {
			if(resps[0] != null && resps[0].isHasGood()) {
				myList.add(resps[0]);
			}
		}
		
		@Override
		protected void onPostExecute(Integer ret) {
			parent.cancelProgressDialog();
			lv.onRefreshComplete();
			// Goods are appended before the result code is checked, so a page cut short by an
			// error or by the end of the data still shows what it got.
			list.addAll(myList);
			adapter.notifyDataSetChanged();
			String notice = null;
			switch (ret) {
			case RET_NO_DATA:
				// The notice appears only when this load found nothing. For example, a pull-up
				// that gets two goods and then reaches the end shows no message but still sets
				// hasMore to false.
				if(myList.size() == 0) {
					switch(type) {
					case TYPE_REFRESH:
						notice = "目前没有已完成的夺宝";
						break;
					case TYPE_MORE:
						notice = "没有更多数据";
						break;
					}
				}
				hasMore = false;
				break;
			case RET_NET_ERROR:
				notice = "获取数据失败，请稍后再试";
				break;
			}
			if(notice != null) {
				// An end of data reached by a pull-up is shown as a toast, which keeps the list
				// visible. Every other notice replaces the list with the notice view.
				if(ret == RET_NO_DATA && type == TYPE_MORE) {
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
			lv.onRefreshComplete();
		}
	}
}
