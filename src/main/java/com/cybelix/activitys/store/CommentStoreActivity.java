/*
 * Shows a paged list of comments on a store, whose int id is read from the launching intent, and
 * lets the user open a commenter's profile or go on to write a comment. Each load runs in a
 * GetLikesTask: TYPE_REFRESH clears the list and starts again at page 1, and TYPE_MORE appends the
 * next page while hasMore stays true. The page and hasMore fields carry state from one task to the
 * next. Only one task is held in glt, so every trigger cancels a running one before starting its
 * own. A successful compose result triggers a fresh reload.
 */
package com.cybelix.activitys.store;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.DateTimeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.star.StarAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.message.StoreCommentListMessage;
import com.cybelix.services.own.http.message.StoreCommentListMessage.StoreCommentVO;
import com.cybelix.widget.MyGridView;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.List;

public class CommentStoreActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Intent key for the store id; a missing extra gives 0.
	 */
	public final static String EXTRA_STORD_ID = "com.ixreria.store.goodsId";
	
	private PullToRefreshListView lv_comment;
	private TextView tv_comment_num;
	private NoticeView nv_loading;
	
	private CommentAdapter commentAdapter;
	/**
	 * Backing list read directly by CommentAdapter. A refresh clears it in the task constructor,
	 * and rows are only added in onPostExecute on the main thread.
	 */
	private List<StoreCommentVO> commentList;
	
	private int storeId;
	
	/**
	 * The single load task; each trigger cancels it first if it is still RUNNING, then replaces
	 * it.
	 */
	private GetLikesTask glt;
	
	private Context context;
	
	/**
	 * Next page to request: a refresh resets it to 1, and each successful reply replaces it with
	 * the server's next-page value.
	 */
	private int page = 1;
	
	/**
	 * Only the first task ever constructed shows the progress dialog; later loads use the
	 * pull-to-refresh indicator instead.
	 */
	private boolean isFirstIn = true;
	/**
	 * Cleared when the server answers with a non-1 status; while false, a TYPE_MORE task returns
	 * RET_NO_DATA without touching the network.
	 */
	private boolean hasMore = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_comment);

		context = getApplicationContext();

		lv_comment = (PullToRefreshListView) findViewById(R.id.lv_likes);
		tv_comment_num = (TextView) findViewById(R.id.tv_like_num);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_op).setOnClickListener(this);
		
		nv_loading = (NoticeView) findViewById(R.id.nv_loading);
		
		initData();
		
		
	}
	
	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// Replacing the intent makes initData read the new store id rather than the one from the
		// first launch.
		setIntent(newIntent);
		
		initData();
	}
	
	/**
	 * Rebuilds the list and adapter on each call and ends by starting a refresh, so a reused
	 * activity shows the new store's comments from page 1.
	 */
	private void initData() {
		storeId = getIntent().getIntExtra(EXTRA_STORD_ID, 0);
		
		commentList = new ArrayList<StoreCommentVO>();
		commentAdapter = new CommentAdapter();
		lv_comment.setAdapter(commentAdapter);
		lv_comment.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is shifted down by one before indexing commentList, so
				// position 1 opens the author of the first comment.
				UserVO.startActivityFromName(commentList.get(position-1).getUname(),
						CommentStoreActivity.this, false);
			}
			
		});
		lv_comment.setOnRefreshListener(new OnRefreshListener2<ListView>() {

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
				if (glt != null && glt.getStatus() == AsyncTask.Status.RUNNING)  {
					// A running refresh already loads from the first page, so let it finish.
					if (glt.type == GetLikesTask.TYPE_REFRESH) {
						refreshView.onRefreshComplete();
						return;
					}
					// A running load-more is replaced by a new one; a cancelled AsyncTask gets
					// onCancelled instead of onPostExecute, so its rows are never added.
					glt.cancel(true);
				}
				glt = new GetLikesTask(GetLikesTask.TYPE_MORE);
				glt.execute();
			}
			
		});
		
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
		case R.id.btn_op:
			// The user cannot comment on a store whose id equals their own number; a toast is
			// shown instead of opening the compose screen.
			if (storeId == ConnectionService.myInfo().getPengNum()) {
				CustomToast.makeText(this, "\u4e0d\u80fd\u8bc4\u8bba\u81ea\u5df1\u7684\u5e97\u94fa", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, CommentStoreComposeActivity.class);
				intent.putExtra(CommentStoreComposeActivity.EXTRA_ID, storeId);
				startActivityForResult(intent, CommentStoreComposeActivity.REQUEST_CODE);
			}
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
		case CommentStoreComposeActivity.REQUEST_CODE:
			switch (resultCode) {
			// This is the compose activity's own constant (value 1), matching what it passes to
			// setResult, not the platform's Activity.RESULT_OK.
			case CommentStoreComposeActivity.RESULT_OK:
				if (glt != null && glt.getStatus() == AsyncTask.Status.RUNNING) {
					glt.cancel(true);
				}
				glt = new GetLikesTask(GetLikesTask.TYPE_REFRESH);
				glt.execute();
				break;
			}
			break;
		}
	}
	
	/**
	 * Progress values are single comments handed to the main thread; the result is one of the RET_
	 * codes.
	 */
	private class GetLikesTask extends AsyncTask<Void, StoreCommentVO, Integer> {
		private static final int RET_SUC = 1;
		private static final int RET_FAILED = 2;
		private static final int RET_WRONG_TYPE = 3;
		private static final int RET_NO_DATA = 4;
		private static final int RET_NET_ERROR = 5;
		
		private List<StoreCommentVO> myList;
		private int type;
		private int likeNum;
		
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		
		/**
		 * Runs on the caller's (main) thread, so for a refresh the old rows disappear at once,
		 * before any network work starts.
		 */
		public GetLikesTask(int type) {
			this.type = type;
			if (isFirstIn) setProgressDialog("\u8bc4\u8bba", "\u52a0\u8f7d\u4e2d...", true);
			isFirstIn = false;
			if (type == TYPE_REFRESH) {
				commentList.clear();
				commentAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// A fresh list for each run, filled only through publishProgress so that commentList
			// is never touched off the main thread.
			myList = new ArrayList<StoreCommentVO>();
			
			switch (type) {
			case TYPE_REFRESH:
				page = 1;
				hasMore = true;
				break;
			case TYPE_MORE:
				if (!hasMore) return RET_NO_DATA;
				break;
			default:
				return RET_WRONG_TYPE;
			}
			
			// Asks for 10 comments per page. For example, a refresh requests page 1, and if the
			// reply names 2 as the next page, the following load-more requests page 2.
			StoreCommentListMessage msg = StoreCommentListMessage.getMessage(page, 10, storeId);
			if (msg == null) return RET_NET_ERROR;
			
			// Status 1 means success; any other status is treated as the end of the data and stops
			// later load-more calls.
			if (msg.getStatus() == 1) {
				likeNum = msg.getCommentNum();
				page = msg.getNextPage();
				for (StoreCommentVO vo : msg.getList()) {
					// Each author is fetched from the network first, and only comments whose
					// author lookup returns non-null are published.
					UserVO userVo = UserVO.getUserFromNet(vo.getUname(), true);
					if (userVo != null) {
						publishProgress(vo);
					}
				}
			} else {
				hasMore = false;
				return RET_NO_DATA;
			}
			return RET_SUC;
		}
		
		@Override
		protected void onProgressUpdate(StoreCommentVO... vos) {
			// Runs on the main thread after each publishProgress and collects rows so they are
			// added to the list together in onPostExecute.
			myList.add(vos[0]);
		}
		
		@Override
		protected void onPostExecute(Integer ret) {
			// The dialog and the pull indicator are ended for every result code, including
			// RET_WRONG_TYPE.
			cancelProgressDialog();
			lv_comment.onRefreshComplete();
			String notice = null;
			switch (ret) {
			case RET_WRONG_TYPE:
				
				break;
			case RET_SUC:
				nv_loading.setVisibility(View.GONE);
				
				commentList.addAll(myList);
				commentAdapter.notifyDataSetChanged();
				// The count view's hint text serves as the format string, filled with the total
				// comment count from the server.
				tv_comment_num.setText(String.format(tv_comment_num.getHint().toString(), likeNum));
				
				break;
			case RET_NO_DATA:
				switch(type) {
				case TYPE_REFRESH:
					notice = "\u6ca1\u6709\u6570\u636e";
					break;
				case TYPE_MORE:
					notice = "\u6ca1\u6709\u66f4\u591a";
					break;
				}
				break;
			case RET_FAILED:
				notice = "\u83b7\u53d6\u6570\u636e\u5931\u8d25";
				break;
			case RET_NET_ERROR:
				notice = "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
				break;
			}
			if (notice != null) {
				// Running out of further pages gives a brief toast and leaves the list in view;
				// every other notice is shown in the notice view.
				if (ret == RET_NO_DATA && type == TYPE_MORE) {
					CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
				} else {
					nv_loading.setText(notice);
					nv_loading.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	private class ViewHolder {
        public RecyclingImageView iv_photo;
		TextView tv_nick;
		TextView tv_content;
		TextView tv_time;
	}
	/**
	 * Reads commentList directly, so every change to that list needs notifyDataSetChanged.
	 */
	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is supplied, and child views are cached
			// in the tag so later binds skip the lookups.
			if (v == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.store_comment_item, null);
				holder.iv_photo = (RecyclingImageView) v.findViewById(R.id.iv_photo);
				holder.tv_nick = (TextView) v.findViewById(R.id.tv_nick);
				holder.tv_content = (TextView) v.findViewById(R.id.tv_content);
				holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			StoreCommentVO vo = commentList.get(position);
			UserVO user = UserVO.getUserByName(vo.getUname());
			
			user.getUserInfo().setImageViewOrg(holder.iv_photo, false);
			holder.tv_nick.setText(user.getUserInfo().getNick());
			holder.tv_content.setText(vo.getMessage());
			
			// dtime is taken as milliseconds since the epoch and formatted with the pattern M-dd
			// HH:mm.
			String time = DateTimeUtil.toDateTimeString(
					new java.sql.Date(vo.getDtime()), "M-dd HH:mm");
			holder.tv_time.setText(time);
			
			// The star grid is looked up on every bind rather than held in the ViewHolder, and
			// gets a new StarAdapter built from the comment's level.
			MyGridView gv_star = (MyGridView) v.findViewById(R.id.gv_star);
			
			int stars = vo.getLevel();
			StarAdapter sa = new StarAdapter(CommentStoreActivity.this, stars);
			
			gv_star.setAdapter(sa);
			
			return v;
			
			
		}
	}
}
