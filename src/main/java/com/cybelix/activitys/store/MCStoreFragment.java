/*
 * Shows a paged, pull-to-refresh list of the stores the user has liked. GetLikesTask does all
 * loading: a refresh task clears the list and restarts from page 1, while a "more" task continues
 * from page. In the background it requests one page of 10 like entries, then fetches each store's
 * info and publishes it. onProgressUpdate gathers these into the task's own myList, and
 * onPostExecute appends them to likes in one step and shows any notice. page, hasMore and
 * likeCount are fragment fields shared by successive tasks. glt holds the current task; starting a
 * new one cancels a running one, except that a pull-up yields to a running refresh.
 */
package com.cybelix.activitys.store;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.star.StarAdapter;
import com.cybelix.model.business.StoreVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.LOCBaidu;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.GetStoreInfoMessage;
import com.cybelix.services.own.http.message.LikeMessage;
import com.cybelix.services.own.http.message.LikeStoreMessage;
import com.cybelix.services.own.http.message.StoreLikeListMessage;
import com.cybelix.widget.MyGridView;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 关注的商家
 */
public class MCStoreFragment extends Fragment {
	private BaseActivity parent;
	private Context context;
	
	private LikesAdapter adapter;
	private GetLikesTask glt;
	
	private PullToRefreshListView lv_likes;
	private NoticeView nv_loading;
	
	/**
	 * Backing list for the adapter; it is cleared, appended to and shrunk only on the UI thread.
	 */
	private List<StoreVO> likes;
	/**
	 * Next page to request: reset to 1 on refresh, then set from the server's next-page value
	 * after each successful page.
	 */
	private int page = 1;
	/**
	 * Becomes false once a page returns fewer than 10 entries or a status other than 1; after
	 * that, "more" tasks skip the network call.
	 */
	private boolean hasMore = true;
	/**
	 * Only the first task created shows the blocking progress dialog; later refreshes rely on the
	 * pull indicator.
	 */
	private boolean isFirstIn = true;
	private int likeCount = 0;
	
	private Executor exec;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parent = (BaseActivity)getActivity();
		context = parent.getApplicationContext();
		// Pool with 5 core threads, 10 maximum and a 10-second keep-alive; because its
		// LinkedBlockingQueue is unbounded, it never grows past the 5 core threads.
		exec = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		
		View v = inflater.inflate(R.layout.mc_goods, null);
		init(v);
		
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	private void init(View v) {
		lv_likes = (PullToRefreshListView) v.findViewById(R.id.lv_likes);
		nv_loading = (NoticeView) v.findViewById(R.id.nv_loading);
		
		likes = new ArrayList<StoreVO>();
		adapter = new LikesAdapter();
		lv_likes.setAdapter(adapter);
		lv_likes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, final View view, int position, long id) {
				Intent intent = new Intent(parent, UserDetailActivity.class);
				// The click position is shifted down by one to index likes, so the row reported at
				// position 1 opens likes.get(0).
				intent.putExtra("com.pengim.name", likes.get(position - 1).getUname());
				startActivity(intent);
			}
		});
		
		lv_likes.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A running task is cancelled first, so only one task loads at a time; per
				// AsyncTask rules, a cancelled task's onPostExecute is not run, so its collected
				// myList is dropped.
				if(glt != null && glt.getStatus() == AsyncTask.Status.RUNNING) {
					glt.cancel(true);
				}
				glt = new GetLikesTask(GetLikesTask.TYPE_REFRESH);
				// Uses the fragment's pool when Util.isCanUseCustomExecutor allows, otherwise the
				// default execute.
				if(Util.isCanUseCustomExecutor()) {
					glt.executeOnExecutor(exec);
				}else{
					glt.execute();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(glt != null && glt.getStatus() == AsyncTask.Status.RUNNING) {
					// A running refresh already loads from the first page, so let it finish.
					if (glt.type == GetLikesTask.TYPE_REFRESH) {
						refreshView.onRefreshComplete();
						return;
					}
					// A running "more" task is replaced by a new "more" task.
					glt.cancel(true);
				}
				glt = new GetLikesTask(GetLikesTask.TYPE_MORE);
				if(Util.isCanUseCustomExecutor()) {
					glt.executeOnExecutor(exec);
				}else{
					glt.execute();
				}
			}
		});
		
		// On the first init, glt is null, so this only starts the initial refresh.
		if(glt != null && glt.getStatus() == AsyncTask.Status.RUNNING) {
			glt.cancel(true);
		}
		glt = new GetLikesTask(GetLikesTask.TYPE_REFRESH);
		if(Util.isCanUseCustomExecutor()) {
			glt.executeOnExecutor(exec);
		}else{
			glt.execute();
		}
	}
	
	/**
	 * 执行任务获取收藏的商家
	 */
	private class GetLikesTask extends AsyncTask<Void, StoreVO, Integer> {
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		
		/**
		 * Result codes that onPostExecute maps to notices.
		 */
		private static final int RET_SUC = 1;
		private static final int RET_FAILED = 2;
		private static final int RET_WRONG_TYPE = 3;
		private static final int RET_NO_DATA = 4;
		private static final int RET_NET_ERROR = 5;
		
		private int type;
		
		private List<StoreVO> myList;
		
		/**
		 * The constructor runs on the thread that creates the task, here the UI thread. Showing
		 * the dialog and clearing likes therefore happen immediately, before any background work.
		 */
		public GetLikesTask(int type) {
			this.type = type;
			if(isFirstIn) {
				parent.setProgressDialog("收藏商品", "加载中...", true);
			}
			isFirstIn = false;
			//先清除原来的
			if(type == TYPE_REFRESH) {
				likes.clear();
				adapter.notifyDataSetChanged();
			}
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// Each run collects into a fresh list, so a cancelled run cannot leak stores into a
			// later one.
			myList = new ArrayList<StoreVO>();
			switch(type) {
			case TYPE_REFRESH:
				page = 1;
				hasMore = true;
				break;
			case TYPE_MORE:
				// The previous page was the last one, so this returns without a request.
				if(!hasMore) {
					return RET_NO_DATA;
				}
				break;
			default:
				return RET_WRONG_TYPE;
			}
			// Requests 10 entries per page for the user's number.
			StoreLikeListMessage msg = StoreLikeListMessage.getMessage(page, 10, 
					ConnectionService.myInfo().getPengNum(), 2);
			if(msg == null) {
				return RET_NET_ERROR;
			}else {
				if(msg.getStatus() == 1) {
					likeCount = msg.getLikeNum();
					// The next page comes from the server rather than being incremented locally.
					page = msg.getNextPage();
					for(StoreLikeListMessage.StoreLikeVO vo : msg.getList()) {
						GetStoreInfoMessage sm = GetStoreInfoMessage.getMessage(vo.getName());
						// Stores whose info lookup is null or not status 1 are left out, so a page
						// can add fewer than 10 rows.
						if(sm != null && sm.getStatus() == 1) {
							System.out.println(sm == null ? "" : sm.getInfo());
							publishProgress(sm.getStore());
						}
					}
					// Example: with 23 likes, the pages hold 10, 10 and 3 entries; the third sets
					// hasMore to false, so the next pull-up returns RET_NO_DATA without a request.
					if(msg.getList().size() < 10) {
						hasMore = false;
					}
					return RET_SUC;
				}else{
					// A status other than 1 is treated as no data and also stops further paging.
					hasMore = false;
					return RET_NO_DATA;
				}
			}
		}
		@Override
		protected void onProgressUpdate(StoreVO ... vos) {
			// Stores are buffered in myList instead of likes, so the list updates once in
			// onPostExecute.
			myList.add(vos[0]);
		}
		@Override
		protected void onPostExecute(Integer ret ) {
			// The dialog and the pull indicator are closed for every result code.
			parent.cancelProgressDialog();
			lv_likes.onRefreshComplete();
			String notice = null;
			// ret is never null because doInBackground always returns one of the constants.
			switch (ret) {
			case RET_SUC:
				nv_loading.setVisibility(View.GONE);
				
				likes.addAll(myList);
				adapter.notifyDataSetChanged();
				break;
			case RET_FAILED:
				notice = "获取数据失败";
				break;
			case RET_WRONG_TYPE:
				break;
			case RET_NET_ERROR:
				notice = "获取数据失败,请稍后再试";
				break;
			case RET_NO_DATA:
				switch(type) {
				case TYPE_REFRESH:
					notice = "暂无关注商家";
					break;
				case TYPE_MORE:
					notice = "没有更多数据";
					break;
				}
				break;
			}
			if(notice != null) {
				// "No more data" after a pull-up is only a toast, so the list stays visible; every
				// other notice is shown in nv_loading instead.
				if(type == TYPE_MORE && ret == RET_NO_DATA) {
					CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
				}else{
					nv_loading.setText(notice);
					nv_loading.setVisible();
				}
			}
		}
	}
	
	private class LikesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return likes.size();
		}
		@Override
		public Object getItem(int position) {
			return likes.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,	ViewGroup parent) {
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.mc_store_item, null);
			}
			final StoreVO vo = likes.get(position);
			
			RecyclingImageView iv_logo = (RecyclingImageView) convertView.findViewById(R.id.iv_logo);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_loc = (TextView) convertView.findViewById(R.id.tv_loc);
			MyGridView gv_star = (MyGridView) convertView.findViewById(R.id.gv_star);
			
			PictureService.downSetPic(vo.getLogo0_0(), StoreVO.genPicPath(vo.getLogo0_0(), "logo_0_0",vo.getUname()), 
					iv_logo, 200, null, null, null, R.drawable.loading_logo,  R.drawable.loading_logo);
			tv_name.setText(vo.getNickname());
			// The location line shows the distance description, then a comma, then the address.
			String distance = LOCBaidu.getDistanceDescStr(vo.getDistance());
			tv_loc.setText(distance + "," + vo.getAddress());
			// Text sizes are set in code on every bind.
			tv_loc.setTextSize(13);
			tv_name.setTextSize(15);
			convertView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDelete(vo.getUid(),vo.getUname(), position);
				}
		 	});
			
			int stars = vo.getLevel();
			StarAdapter sa = new StarAdapter(context, stars);
			gv_star.setAdapter(sa);
			return convertView;
		}
	}
	private void alertDelete(final int storeId, final String storeName,  
	        final int position) {
		// The StoreVO is captured now, so the later removal targets this object even if rows shift
		// while the unlike request runs.
		final StoreVO item = likes.get(position);
		CustomAlertDialog.Builder aBuilder = parent.getMyAlertDialog();
		aBuilder.setTitle("删除收藏商家");
		aBuilder.setMessage("您确定删除收藏的商家吗？");
		aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				parent.setProgressDialog("删除收藏商家", "正在删除", true);
 				new AsyncTask<Void, Void, LikeMessage>() {
 					protected LikeMessage doInBackground(Void... params) {
 						return LikeStoreMessage.unLike(ConnectionService.myInfo().getPengNum(), 
 								ConnectionService.myInfo().getName(), storeId, storeName);
 					};
 					
 					@Override
 					protected void onPostExecute(LikeMessage msg) {
 						parent.cancelProgressDialog();
 						if(msg == null) {
							CustomToast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
 						}else{
 							switch (msg.getStatus()) {
							case 1:
								CustomToast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
								// Removes the captured object rather than an index.
								likes.remove(item);
								adapter.notifyDataSetChanged();
								break;
							default:
								CustomToast.makeText(context, msg.getInfo(), Toast.LENGTH_SHORT).show();
								break;
							}
 						}
 					}
 				}.execute();
 			}
 		});
 		aBuilder.setNegativeButton("取消", null);
 		aBuilder.create().show();
 	}
}
