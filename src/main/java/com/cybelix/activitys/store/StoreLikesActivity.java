/*
 * Shows a paged list of users who liked a store, loading ten at a time in a background task and
 * drawing them with an inner adapter. The activity and the task share the page cursor, the hasMore
 * flag and the likes list. A refresh resets the cursor and clears the list, while a pull-up
 * continues from the cursor. Each result is resolved to a user and staged in the task's own list
 * on the UI thread. Staged users are appended to likes only when the task ends successfully, after
 * which the adapter is notified and the like count is shown.
 */
package com.cybelix.activitys.store;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.DateTimeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.UserVO;
import com.cybelix.services.own.http.message.StoreLikeListMessage;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 关注列表
 * 
 *
 */
public class StoreLikesActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key for the store id, read as an int; a missing extra yields 0.
	 */
	public static final String EXTRA_STORE_ID = "com.ixreria.store.storeId";
	
	private Context context;
	private int storeId;
	private List<UserVO> likes;
	private LikesAdapter adapter;
	private PullToRefreshListView lv_likes;
	private NoticeView nv_loading;
	private TextView tv_like_num;
	
	
	/**
	 * Only one load task is tracked. Starting a new one cancels a running one, except when a
	 * pull-up meets a running refresh.
	 */
	private GetLikesTask glt;
	private int page = 1;
	private boolean hasMore = true;
	/**
	 * Lets only the first task created show the blocking progress dialog; later pulls rely on the
	 * list's own refresh indicator.
	 */
	private boolean isFirstIn = true;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bs_like_list);
		
		context = getApplicationContext();
		
		lv_likes = (PullToRefreshListView) findViewById(R.id.lv_likes);
		tv_like_num = (TextView) findViewById(R.id.tv_like_num);
		
		nv_loading = (NoticeView) findViewById(R.id.nv_loading);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		initData();
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that initData reads the new store id rather than the one
		// from the original launch.
		setIntent(intent);
		
		initData();
	}
	
	/**
	 * Rebuilds the list state, adapter and listeners from the current intent and then starts a
	 * refresh, so it serves both the first launch and onNewIntent.
	 */
	private void initData() {
		storeId = getIntent().getIntExtra(EXTRA_STORE_ID, 0);
		likes = new ArrayList<UserVO>();
		adapter = new LikesAdapter();
		lv_likes.setAdapter(adapter);
		lv_likes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh header takes position 0
				UserVO vo = likes.get(position - 1);
				UserVO.startActivityFromName(vo.getName(), StoreLikesActivity.this, false);
			}
		});
		lv_likes.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (glt != null && glt.getStatus() == AsyncTask.Status.RUNNING) {
					glt.cancel(true);
				}
				glt = new GetLikesTask(GetLikesTask.TYPE_REFRESH);
				glt.execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (glt != null && glt.getStatus() == AsyncTask.Status.RUNNING) {
					// A running refresh already loads from the first page, so let it finish.
					if (glt.type == GetLikesTask.TYPE_REFRESH) {
						refreshView.onRefreshComplete();
						return;
					}
					glt.cancel(true);
				}
				glt = new GetLikesTask(GetLikesTask.TYPE_MORE);
				glt.execute();
			}
		});
		// Cancels any load still running for an earlier intent before the initial refresh starts.
		if (glt != null && glt.getStatus() == AsyncTask.Status.RUNNING) {
			glt.cancel(true);
		}
		glt = new GetLikesTask(GetLikesTask.TYPE_REFRESH);
		glt.execute();
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.bs_like_list_item, null);
			}
			RecyclingImageView iv_pic = (RecyclingImageView) convertView.findViewById(R.id.iv_photo);
			TextView tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
			ImageView iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			TextView tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
			TextView tv_like_time = (TextView) convertView.findViewById(R.id.tv_like_time);

			UserVO user = likes.get(position);
			tv_nick.setText(user.getUserInfo().getNick());
			// The view's hint text is used as a format string, so the layout's hint decides how
			// the signature is shown.
			tv_sign.setText(String.format(tv_sign.getHint().toString(), user.getUserInfo().getSign()));
			// The like time in milliseconds was stored in the user info's long temp field by the
			// load task.
			String time = DateTimeUtil.toDateTimeString(new Date(user.getUserInfo().getLongTemp()), "yyyy-MM-dd HH:mm");
			tv_like_time.setText(time);
			// Type 2 users get a business icon instead of a sex icon; sex values other than 1 or 2
			// set no image.
			if (user.getType() == 2) {
				iv_sex.setImageResource(R.drawable.sm_business_icon);
			} else {
				switch (user.getUserInfo().getSex()) {
				case 1:
					iv_sex.setImageResource(R.drawable.tab_icon_boy_2x);
					break;
				case 2:
					iv_sex.setImageResource(R.drawable.tab_icon_girl_2x);
					break;
				default:
					break;
				}
			}
			user.getUserInfo().setImageViewOrg(iv_pic, false);
			return convertView;
		}
	}


	/**
	 * Loads one page of likes off the UI thread and returns a RET_ code. onPostExecute maps that
	 * code to a list update, a toast or the notice view.
	 */
	private class GetLikesTask extends AsyncTask<Void, UserVO, Integer> {
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		
		private static final int RET_SUC = 1;
		private static final int RET_FAILED = 2;
		private static final int RET_WRONG_TYPE = 3;
		private static final int RET_NO_DATA = 4;
		private static final int RET_NET_ERROR = 5;

		private List<UserVO> myList;
		private int type;
		private int likeNum;

		/**
		 * Runs on the UI thread when created, so a refresh clears the visible list here, before
		 * any network call.
		 */
		public GetLikesTask(int type) {
			this.type = type;
			if (isFirstIn) {
				setProgressDialog("收藏", "加载中...", true);
			}
			isFirstIn = false;
			if (type == TYPE_REFRESH) {
				likes.clear();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			myList = new ArrayList<UserVO>();
			switch (type) {
			case TYPE_REFRESH:
				// A refresh always restarts at page 1 and assumes more pages exist until a short
				// page shows otherwise.
				page = 1;
				hasMore = true;
				break;
			case TYPE_MORE:
				if (!hasMore) {
					return RET_NO_DATA;
				}
				break;
			default:
				return RET_WRONG_TYPE;
			}
			
			// Requests ten entries per page; the same 10 is checked below to decide whether this
			// was the last page.
			StoreLikeListMessage resp = StoreLikeListMessage.getMessage(page, 10, storeId, 1);
			if (resp == null) {
				return RET_NET_ERROR;
			}
			if (resp.getStatus() == 1) {
				likeNum = resp.getLikeNum();
				// The server supplies the next page number, so the following pull-up continues
				// from there.
				page = resp.getNextPage();
				List<StoreLikeListMessage.StoreLikeVO> list = resp.getList();
				for (StoreLikeListMessage.StoreLikeVO vo : list) {
					// Each like is resolved to a full user with one more network call. Likes whose
					// user comes back null are skipped, so fewer than ten rows may appear even
					// when more pages remain.
					UserVO user = UserVO.getUserFromNet(vo.getName(), true);
					if (user != null) {
						user.getUserInfo().setLongTemp(vo.getDtime());
						publishProgress(user);
					}
				}
				// Example: a page of 7 entries marks the end, so the next pull-up returns
				// RET_NO_DATA without making a request.
				if (list.size() < 10) {
					hasMore = false;
				}
				return RET_SUC;
			} else {
				// Any status other than 1 is treated as no data and stops further paging.
				hasMore = false;
				return RET_NO_DATA;
			}
		}

		@Override
		protected void onProgressUpdate(UserVO... values) {
			// publishProgress delivers each user here on the UI thread; users stay staged until
			// onPostExecute appends them.
			myList.add(values[0]);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			cancelProgressDialog();
			// Stops the pull indicator for every result, failures included.
			lv_likes.onRefreshComplete();
			String errorMsg = null;
			switch (result) {
			case RET_SUC:
				nv_loading.setVisibility(View.GONE);
				likes.addAll(myList);
				adapter.notifyDataSetChanged();
				// The hint is a format string filled with the total like count from this response.
				tv_like_num.setText(String.format(tv_like_num.getHint().toString(), likeNum));
				break;
			case RET_FAILED:
				errorMsg = "获取数据失败";
				break;
			case RET_WRONG_TYPE:
				
				break;
			case RET_NO_DATA:
				switch (type) {
				case TYPE_REFRESH:
					errorMsg = "没有数据";
					break;
				case TYPE_MORE:
					errorMsg = "没有更多数据";
					break;
				default:
					break;
				}
				break;
			case RET_NET_ERROR:
				errorMsg = "获取数据失败，请稍后再试";
				break;
			default:
				break;
			}
			
			if (errorMsg != null) {
				// Empty results show only a brief toast and leave the list as it is. Other errors
				// show their message in the notice view over the list area.
				if (result == RET_NO_DATA) {
					CustomToast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				} else {
					nv_loading.setText(errorMsg);
					nv_loading.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
