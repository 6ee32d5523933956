/*
 * Shows a pull-to-refresh list of the users who liked one goods item, whose id arrives as an
 * intent extra, and opens a user's page when a row is tapped. initData reads the id, builds a
 * fresh list and adapter, wires the pull handlers and starts a refresh; it runs on create and
 * again on each new intent. GetLikesTask fetches pages of ten in the background and resolves each
 * name to a full user. The results reach the shared list, on the UI thread, only when the whole
 * page succeeds. The page offset is shared by all tasks, and a running task is cancelled before a
 * new one is started in its place.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.UserVO;
import com.cybelix.services.own.http.message.GoodsLikesMessage;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class LikesActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the goods id whose likes are listed; initData reads it on each create
	 * or new intent.
	 */
	public static final String EXTRA_GOODS_ID = "com.ixreria.store.goodsId";
	
	private Context context;
	private PullToRefreshListView lv_likes;
	private TextView tv_like_num;
	
	private String goodsId;
	private List<UserVO> likes;
	private LikesAdapter adapter;
	
	/**
	 * Offset of the next page to request. A refresh resets it to 0, each good reply replaces it
	 * with the server's next offset, and a failed status sets it to -2 so later load-more tasks
	 * stop before any request.
	 */
	private int offsize = 0;
	private GetLikesTask glt;
	/**
	 * Only the first task created shows the progress dialog; later tasks show none.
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
		findViewById(R.id.btn_back).setOnClickListener(this);
        
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// setIntent must come first so initData reads the goods id from the new intent rather than
    	// the one that started the activity.
    	setIntent(intent);
    	
    	initData();
    }
    
    private void initData(){
    	goodsId = getIntent().getStringExtra(EXTRA_GOODS_ID);
    	
    	// A new list and adapter each time, so a new intent drops the rows of the previous goods
    	// item.
    	likes = new ArrayList<UserVO>();
    	adapter = new LikesAdapter();
    	lv_likes.setAdapter(adapter);
		lv_likes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// the pull-to-refresh header takes the first position
				UserVO vo = likes.get(position - 1);
				UserVO.startActivityFromName(vo.getName(), LikesActivity.this, false);
			}
		});
		lv_likes.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Cancelling a running task keeps it from appending its page to the list this
				// refresh is about to clear, since a cancelled AsyncTask skips onPostExecute.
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
					// A running load-more is cancelled before a new one starts, so only one task
					// can append results.
					glt.cancel(true);
				}
				glt = new GetLikesTask(GetLikesTask.TYPE_MORE);
				glt.execute();
			}
		});
		// Same cancel-then-start as a pull-down, so a new intent arriving mid-load does not mix
		// pages from two goods items.
		if (glt != null && glt.getStatus() == AsyncTask.Status.RUNNING) {
			glt.cancel(true);
		}
		glt = new GetLikesTask(GetLikesTask.TYPE_REFRESH);
		glt.execute();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * Loads one page of likers. The constructor touches the adapter, so it must run on the UI
	 * thread; doInBackground fetches and resolves users, onProgressUpdate buffers each one, and
	 * onPostExecute either appends the buffer or shows a toast for the result code.
	 */
	private class GetLikesTask extends AsyncTask<Void, UserVO, Integer> {
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;

		private static final int RET_SUC = 1;
		private static final int RET_FAILED = 2;
		private static final int RET_WRONG_TYPE = 3;
		private static final int RET_NO_DATA = 4;
		private static final int RET_NET_ERROR = 5;
		
		private int type;
		/**
		 * Total like count from the last reply, written into the header text on success.
		 */
		private int likeNum;
		private List<UserVO> myList;
		
		public GetLikesTask(int type) {
			this.type = type;
			
			if (isFirstIn) {
				setProgressDialog("收藏", "加载中...", true);
			}
			isFirstIn = false;
			
			// A refresh empties the visible list at once, before any network call.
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
				// A refresh always starts from offset 0, which also clears the -2 end marker.
				offsize = 0;
				break;
			case TYPE_MORE:
				if (offsize < 0) {
					return RET_NO_DATA;
				}
				break;
			default:
				return RET_WRONG_TYPE;
			}
			
			// Requests up to 10 users starting at offsize; a null message is reported as a network
			// error.
			GoodsLikesMessage msg = GoodsLikesMessage.getMessage(goodsId, offsize, 10);
			if (msg != null) {
				// Any status other than 1 ends paging: offsize becomes -2, so a following pull-up
				// returns RET_NO_DATA without sending a request.
				if (msg.getStatus() != 1) {
					offsize = -2;
					return RET_NO_DATA;
				}
				
				likeNum = msg.getLikeNum();
				try {
					// the server returns the next offset in the info field
					offsize = Integer.parseInt(msg.getInfo());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					// An unparsable offset is reported as no data, and offsize keeps its previous
					// value because the assignment never happened.
					return RET_NO_DATA;
				}
				
				List<GoodsLikesMessage.LikesUser> users = msg.getLikeUsers();
				for (GoodsLikesMessage.LikesUser vo : users) {
					// Each name is looked up again for a full user; a null result is skipped, so a
					// page can show fewer rows than names. The like time is stored in the user's
					// temp string for the adapter to show.
					UserVO user = UserVO.getUserFromNet(vo.getName(), true);
					if (user != null) {
						user.getUserInfo().setStrTemp(vo.getTime());
						// publishProgress hands the user to the UI thread, where it is only
						// buffered, so a cancelled or failed page adds nothing to the list.
						publishProgress(user);
					}
				}
			} else {
				return RET_NET_ERROR;
			}

			return RET_SUC;
		}
		
		@Override
		protected void onProgressUpdate(UserVO... vos) {
			// Runs on the UI thread before onPostExecute, so the buffer is complete when it is
			// appended.
			myList.add(vos[0]);
		}
		
		@Override
		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			lv_likes.onRefreshComplete();

			String notice = null;
            switch (ret) {
            case RET_SUC:
				likes.addAll(myList);
				adapter.notifyDataSetChanged();
				
				// The count view's hint is used as the format pattern, with likeNum filled in.
				tv_like_num.setText(String.format(tv_like_num.getHint().toString(), likeNum));
            	break;
            case RET_FAILED:
            	notice = "获取数据失败";
            	break;
            case RET_NET_ERROR:
            	notice = "获取数据失败，请检查您的网络或稍后再试";
            	break;
            case RET_NO_DATA:
            	// The no-data message depends on whether this task was a refresh or a load-more.
            	switch (type) {
				case TYPE_REFRESH:
					notice = "没有数据";
					break;
				case TYPE_MORE:
					notice = "没有更多数据";
					break;
				}
            	break;
            case RET_WRONG_TYPE:
            	break;
            }
            
            if (notice != null) {
            	CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only new rows are inflated; a recycled view passed back by the list is filled again.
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
			// The sign view's hint serves as the format pattern for the user's signature.
			tv_sign.setText(String.format(tv_sign.getHint().toString(), user.getUserInfo().getSign()));
			tv_like_time.setText(user.getUserInfo().getStrTemp());
			
			// type 2 is a business account
			if (user.getType() == 2) {
				iv_sex.setImageResource(R.drawable.sm_business_icon);
			} else {
				// Sex 1 and 2 each pick an icon; other values set none.
				switch (user.getUserInfo().getSex()) {
				case 1:
					iv_sex.setImageResource(R.drawable.tab_icon_boy_2x);
					break;
				case 2:
					iv_sex.setImageResource(R.drawable.tab_icon_girl_2x);
					break;
				}
			}
			
			user.getUserInfo().setImageViewOrg(iv_pic, false);

			return convertView;
		}
	}

}
