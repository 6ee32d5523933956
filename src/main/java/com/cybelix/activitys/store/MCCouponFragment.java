/*
 * Shows the current user's coupons as a pull-to-refresh list of images, loaded ten at a time by
 * GetLikesTask. init wires the adapter and pull handlers and starts a first refresh. Each task is
 * built on the UI thread, where a refresh empties the list. It then fetches a page in the
 * background, looks up each entry's store and publishes only entries whose lookup succeeds, and
 * finally appends them to likes and notifies the adapter. The fields offsize and hasMore carry
 * paging state between tasks, and glt tracks the single current task so that a new pull can cancel
 * or yield to it.
 */
package com.cybelix.activitys.store;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.CarponMessage;
import com.cybelix.services.own.http.message.CarponMessage.CarponVO;
import com.cybelix.services.own.http.message.GetStoreInfoMessage;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class MCCouponFragment extends Fragment{
	
	private BaseActivity parent;
	private Context context;
	private List<CarponVO> likes;
	private PullToRefreshListView lv_likes;
	private LikesAdapter adapter;
	private GetLikesTask glt;
	/**
	 * Offset sent with the next page request; taken from msg.getNextOff() after each successful
	 * page and reset to 0 by a refresh.
	 */
	private int offsize=0;
	/**
	 * Cleared when a page returns fewer than 10 entries or a status other than 1; after that,
	 * TYPE_MORE tasks return RET_NO_DATA without making a request.
	 */
	private boolean hasMore = true;
	/**
	 * Limits the progress dialog to the first task constructed, which is the one started by init.
	 */
	private boolean isFirstIn = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host activity must be a BaseActivity, because it supplies the progress dialog and
		// the screen width used by the adapter.
		parent = (BaseActivity)getActivity();
		context = parent.getApplicationContext();
		View v = inflater.inflate(R.layout.mc_goods, null);
		init(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void init(View v){
		lv_likes = (PullToRefreshListView) v.findViewById(R.id.lv_likes);
		likes = new ArrayList<CarponMessage.CarponVO>();
		adapter = new LikesAdapter();
		lv_likes.setAdapter(adapter);
		lv_likes.setOnItemClickListener(new ItemClickListener());
		lv_likes.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//查看更多
				if(glt!=null&&glt.getStatus()==AsyncTask.Status.RUNNING){
					// A running refresh already loads from the first page, so let it finish.
					if (glt.type == GetLikesTask.TYPE_REFRESH) {
						refreshView.onRefreshComplete();
						return;
					}
					// A cancelled AsyncTask does not run onPostExecute, so the page it collected
					// is never added to likes.
					glt.cancel(true);
				}
				glt = new GetLikesTask(GetLikesTask.TYPE_MORE);
				glt.execute();
			}
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//刷新最新
				if(glt!=null&&glt.getStatus()==AsyncTask.Status.RUNNING){
					glt.cancel(true);
				}
				glt = new GetLikesTask(GetLikesTask.TYPE_REFRESH);
				glt.execute();
			}
		});
		
		// glt can still be running here if the view is created again while an earlier task is in
		// flight.
		if(glt!=null&&glt.getStatus()==AsyncTask.Status.RUNNING){
			glt.cancel(true);
		}
		glt = new GetLikesTask(GetLikesTask.TYPE_REFRESH);
		glt.execute();
	}
	
	private class LikesAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return likes.size();
		}

		@Override
		public Object getItem(int index) {
			return likes.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mc_coupon_item, null);
			}
			
			CarponVO vo = likes.get(index);
			
			RecyclingImageView iv_logo = (RecyclingImageView) convertView.findViewById(R.id.iv_logo);
			// Target image width: getSWidth() minus DensityUtil.dip2px(..., 20).
			int width = ((BaseActivity)MCCouponFragment.this.getActivity()).getSWidth()-DensityUtil.dip2px(MCCouponFragment.this.getActivity(), 20);
			PictureService.downSetPic(vo.getImage(),vo.genImagePath(),iv_logo, 600, null, null, null, width, R.drawable.loading_logo, R.drawable.loading_logo);
			
			return convertView;
		}
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> av, View v, int index, long d) {
			Intent intent = new Intent(parent,UserDetailActivity.class);
			// The click position runs one ahead of likes, so 1 is subtracted: tapping the first
			// coupon gives index 1 and reads likes.get(0).
			intent.putExtra("com.pengim.name", likes.get(index-1).getMbuname());
			startActivity(intent);
		}
	}
	
	private class GetLikesTask extends AsyncTask<Void, CarponVO, Integer>{
		
		/**
		 * Result codes returned by doInBackground and mapped to messages in onPostExecute.
		 */
		private final static int RET_SUC = 1;
		private final static int RET_FAILED = 2;
		private final static int RET_NO_DATA = 4;
		private final static int RET_WRONG_TYPE = 3;
		private final static int RET_NET_ERROR = 5;
		
		public final static int TYPE_REFRESH=1;
		public final static int TYPE_MORE=2;
		
		/**
		 * Entries from the background thread collect here and reach likes only in onPostExecute,
		 * so the adapter's list changes only on the UI thread.
		 */
		private  List<CarponVO> myList;
		/**
		 * Read by the pull-up handler to decide whether to yield to a running refresh.
		 */
		private int type;
		
		public GetLikesTask(int type) {
			this.type = type;
			if(isFirstIn){
				
				parent.setProgressDialog("现金券", "加载中...", true);
			}
			isFirstIn=false;
			// The list is cleared before the request starts, so it stays empty while a refresh
			// loads.
			if(type==TYPE_REFRESH){
				likes.clear();
				adapter.notifyDataSetChanged();
			}
		}


		@Override
		protected Integer doInBackground(Void... params) {
			myList = new ArrayList<CarponVO>();
			switch(type){
			case TYPE_REFRESH:
				offsize = 0;
				hasMore = true;
				break;
			case TYPE_MORE:
				if(!hasMore)
					return RET_NO_DATA;
				break;
			default:
				return RET_WRONG_TYPE;
				
			}
			
			// Asks for 10 entries starting at offsize.
			CarponMessage msg = CarponMessage.getMessage(ConnectionService.myInfo().getName(), offsize, 10,2);
			
			if(msg==null){
				return RET_NET_ERROR;
			}
			if(msg.getStatus()==1){
				offsize = msg.getNextOff();
				// Each entry costs one extra store lookup, and entries whose lookup returns null
				// or a status other than 1 are dropped, so a page can add fewer than 10 rows.
				for(CarponVO vo:msg.getList()){
					//判断店铺是否存在
					GetStoreInfoMessage sm = GetStoreInfoMessage.getMessage(vo.getMbuname());
					if(sm==null||sm.getStatus()!=1)
						continue;
					System.out.println(sm==null?"":sm.getInfo());
					
					// Passes each kept entry to onProgressUpdate on the UI thread.
					publishProgress(vo);
				}
				
				// The end test uses the raw page size, not the kept count: 10 entries with 3
				// dropped still leaves hasMore true.
				if(msg.getList().size()<10){
					hasMore = false;
				}
				
				return RET_SUC;
			}else {
				//没有更多数据
				hasMore = false;
				return RET_NO_DATA;
			}
		}
		
		
		@Override
		protected void onProgressUpdate(CarponVO... values) {
			// publishProgress is called with one entry at a time, so only values[0] is used.
			myList.add(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog and the pull indicator are both closed for every result, before any
			// branching.
			parent.cancelProgressDialog();
			lv_likes.onRefreshComplete();
			String notice=null;
			switch(result){
			case RET_SUC:
				// Both refresh and more append, because a refresh already cleared likes in the
				// constructor.
				likes.addAll(myList);
				adapter.notifyDataSetChanged();
				break;
			case RET_FAILED:
				notice="获取数据失败";
				break;
			
			case RET_NET_ERROR:
				notice="获取数据失败，请检查您的网络或稍后再试";
				break;
			case RET_NO_DATA:
				switch(type){
				case TYPE_REFRESH:
					notice="没有数据";
					break;
				case TYPE_MORE:
					notice="没有更多数据";
					break;
				}
				break;
			
			}
			// notice stays null on success and for RET_WRONG_TYPE, so those results show no toast.
			if(notice!=null){
				
				CustomToast.makeText(context,notice,Toast.LENGTH_SHORT).show();
				
			}
		}
	}
	
	
}
