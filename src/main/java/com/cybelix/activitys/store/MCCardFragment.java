/*
 * Lists, under pull-to-refresh, entries fetched for the current user's name, ten per request, each
 * shown as an image, and opens the user detail page for an entry's name on tap. init builds the
 * list and adapter and starts a first refresh. GetLikesTask fetches a page in the background,
 * drops entries whose store info cannot be loaded, and appends the rest on the UI thread when the
 * page succeeds. Paging state lives in two shared fields: offsize, the next offset from the
 * server, and hasMore, which stops load-more once a reply fails or comes back short.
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
import com.cybelix.services.own.http.message.GetStoreInfoMessage;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class MCCardFragment extends Fragment {

	/**
	 * Host activity, cast to BaseActivity for its progress dialog and screen width; set in
	 * onCreateView, before init creates any task that uses it.
	 */
	private BaseActivity parent;
	private Context context;

	private PullToRefreshListView lv_likes;

	private List<CarponMessage.CarponVO> likes;
	private LikesAdapter adapter;

	private int offsize = 0;
	private GetLikesTask glt;
	/**
	 * Set false once a reply fails or returns fewer than 10 entries; load-more then ends without a
	 * request until a refresh sets it true again.
	 */
	private boolean hasMore = true;
	private boolean isFirstIn = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parent = (BaseActivity) getActivity();
		context = parent.getApplicationContext();

		// init runs here, so each time the view is created the list is rebuilt and a refresh is
		// started.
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

		likes = new ArrayList<CarponMessage.CarponVO>();
		adapter = new LikesAdapter();
		lv_likes.setAdapter(adapter);
		lv_likes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View view, int position, long id) {
				// the pull-to-refresh header takes the first position
				Intent intent = new Intent(parent, UserDetailActivity.class);
				intent.putExtra("com.pengim.name", likes.get(position - 1).getMbuname());
				startActivity(intent);
			}
		});
		lv_likes.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Cancelling a running task keeps its page out of the list this refresh is about
				// to clear, since a cancelled AsyncTask skips onPostExecute.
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
		// Same cancel-then-start as a pull-down, used for the first load.
		if (glt != null && glt.getStatus() == AsyncTask.Status.RUNNING) {
			glt.cancel(true);
		}
		glt = new GetLikesTask(GetLikesTask.TYPE_REFRESH);
		glt.execute();
	}

	/**
	 * Loads one page of entries. The constructor touches the adapter, so it must run on the UI
	 * thread; doInBackground fetches and filters, onProgressUpdate buffers, and onPostExecute
	 * appends the buffer or shows a toast for the result code.
	 */
	private class GetLikesTask extends AsyncTask<Void, CarponMessage.CarponVO, Integer> {
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;

		private static final int RET_SUC = 1;
		private static final int RET_FAILED = 2;
		private static final int RET_WRONG_TYPE = 3;
		private static final int RET_NO_DATA = 4;
		private static final int RET_NET_ERROR = 5;

		private int type;
		private List<CarponMessage.CarponVO> myList;

		public GetLikesTask(int type) {
			this.type = type;

			if (isFirstIn) {
				parent.setProgressDialog("会员卡", "加载中...", true);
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
			myList = new ArrayList<CarponMessage.CarponVO>();
			switch (type) {
			case TYPE_REFRESH:
				// A refresh resets both paging fields, so an earlier end of list does not block
				// it.
				offsize = 0;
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

			// Asks for 10 entries at offsize for the current user's name; a null message is
			// reported as a network error.
			CarponMessage msg = CarponMessage.getMessage(ConnectionService.myInfo().getName(), offsize, 10, 1);
			if (msg != null) {
				// A status other than 1 ends paging by clearing hasMore.
				if (msg.getStatus() != 1) {
					hasMore = false;
					return RET_NO_DATA;
				}

				offsize = msg.getNextOff();

				List<CarponMessage.CarponVO> users = msg.getList();
				for (CarponMessage.CarponVO vo : users) {
					// only keep cards whose store info can be loaded
					GetStoreInfoMessage sm = GetStoreInfoMessage.getMessage(vo.getMbuname());
					// An entry is kept only if its store lookup returns a message with status 1;
					// this costs one extra request per entry, all on the background thread.
					if(sm != null && sm.getStatus() == 1){
						System.out.println(((sm == null)?"":sm.getInfo()));
						publishProgress(vo);
					}
				}
				
				// The end test uses the page size the server sent, not the count kept: 10 returned
				// with 3 dropped still leaves hasMore true, while 9 returned ends paging.
				if(msg.getList().size() < 10){
					hasMore = false;
				}
			} else {
				return RET_NET_ERROR;
			}

			return RET_SUC;
		}

		@Override
		protected void onProgressUpdate(CarponMessage.CarponVO... vos) {
			// Runs on the UI thread before onPostExecute, so the buffer is complete when it is
			// appended.
			myList.add(vos[0]);
		}

		@Override
		protected void onPostExecute(Integer ret) {
			parent.cancelProgressDialog();
			lv_likes.onRefreshComplete();

			String notice = null;
			switch (ret) {
			case RET_SUC:
				likes.addAll(myList);
				adapter.notifyDataSetChanged();
				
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
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.mc_coupon_item, null);
			}

			CarponMessage.CarponVO vo = likes.get(position);
			
			RecyclingImageView iv_logo = (RecyclingImageView) convertView.findViewById(R.id.iv_logo);
			
			// Image width is the screen width minus 20 dp converted to pixels.
			int width = (((BaseActivity) getActivity()).getSWidth() - DensityUtil.dip2px(getActivity(), 20.f));
			// Loads the entry's image into the reused view, passing loading_logo for both drawable
			// arguments.
			PictureService.downSetPic(vo.getImage(), vo.genImagePath(), iv_logo, 600, null, null,
					null, width, R.drawable.loading_logo, R.drawable.loading_logo);
			
			return convertView;
		}
	}
}
