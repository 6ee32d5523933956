/*
 * Shows the users who have visited the current user, as a list that opens a visitor's profile when
 * tapped. onCreate wires a ListView to MyAdapter over the shared list and starts one GetTask
 * refresh. The task sends a single GetLookRequest and resolves each returned "name,timestamp"
 * entry into a UserVO on its background thread. It publishes each user so onProgressUpdate can
 * append it on the UI thread. onPostExecute closes the progress dialog and shows an empty or error
 * notice, and it clears hasMore once a fetch yields no data.
 */
package com.cybelix.activitys.users;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.look.GetLookRequest;
import com.cybelix.net.messages.look.GetLookResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UserVisitActivity extends BaseActivity implements View.OnClickListener {

	private static final int pageSize = 8;
	private Context context;
	/**
	 * Private pool for GetTask, created in onCreate and shut down in onDestroy.
	 */
	private Executor exec;
	private ListView lv;
	/**
	 * Written only by GetTask.onProgressUpdate and read by MyAdapter and the item click handler,
	 * all on the UI thread, so it needs no locking.
	 */
	private List<UserVO> list;
	/**
	 * Once cleared by a fetch that returned no data, any later GetTask returns RET_NO_DATA without
	 * sending a request.
	 */
	private boolean hasMore = true;
	private NoticeView nv_loading;

	private MyAdapter adapter;

	private int curIndex = 0;

	private boolean isFirstIn = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_visitor);

		exec = new ThreadPoolExecutor(2, 4, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		// The activity itself, kept so the anonymous listener and inner tasks can start activities
		// and show toasts.
		context = this;

		list = new ArrayList<UserVO>();
		lv = (ListView) findViewById(R.id.lv);
		nv_loading = (NoticeView) findViewById(R.id.nv_loading);

		adapter = new MyAdapter();
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position maps straight to list because the adapter serves list.get(position)
				// and the ListView has no header rows.
				UserVO.startActivityFromName(list.get(position).getName(),
						context, false);
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(this);

		// A still-running fetch is cancelled before a new refresh task replaces it in getTask.
		if (getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING) {
			getTask.cancel(true);
		}
		getTask = new GetTask(GetTask.TYPE_REFRESH);

		// When Util.isCanUseCustomExecutor is false, execute() falls back to AsyncTask's default
		// executor instead of exec.
		if (Util.isCanUseCustomExecutor()) {
			getTask.executeOnExecutor(exec);
		} else {
			getTask.execute();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		((ThreadPoolExecutor) exec).shutdown();
		super.onDestroy();
	}

	private GetTask getTask;

	/**
	 * type only selects which notice onPostExecute shows for an empty result; the request itself
	 * is the same for both types.
	 */
	private class GetTask extends AsyncTask<Void, UserVO, Integer> {
		/**
		 * Result codes returned by doInBackground and switched on in onPostExecute; RET_SUC sets
		 * no notice.
		 */
		private static final int RET_NET_ERROR = 1;
		private static final int RET_NO_DATA = 2;
		private static final int RET_SUC = 3;

		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;

		/**
		 * Counts users delivered through onProgressUpdate by this task, so an empty result after
		 * some rows arrived shows no notice.
		 */
		private int sum = 0;
		private int type;

		public GetTask(int type) {
			this.type = type;

			// The dialog is set up when the task is built and closed first thing in onPostExecute.
			setProgressDialog("访客", "加载中...", true);
		}

		@Override
		protected Integer doInBackground(Void... params) {

			if (!hasMore) {
				return RET_NO_DATA;
			}

			GetLookResponse resp = (GetLookResponse) ConnectionService
					.sendNoLogicMessage(new GetLookRequest());
			if (resp == null) {
				return RET_NET_ERROR;
			} else if (resp.getList() == null || resp.getList().size() == 0) {
				return RET_NO_DATA;
			} else {
				List<String> log = resp.getList();
				// each entry is "name,timestamp"
				for (String s : log) {
					// Each entry must hold a comma and a numeric second field: "amy,1400000000000"
					// gives name "amy" and time 1400000000000. An entry without a comma, or with a
					// non-numeric time, throws on the background thread.
					String[] ps = s.split(",");
					String name = ps[0];
					String time = ps[1];

					// Looked up over the network one name at a time; a null result drops that
					// visitor silently, so sum can be lower than the entry count.
					UserVO vo = UserVO.getUserFromNet(name, true);
					if (vo != null) {
						// The timestamp is kept in the user's long temp field; getView passes it
						// to new Date, so it is read as epoch milliseconds.
						vo.getUserInfo().setLongTemp(Long.parseLong(time));
						publishProgress(vo);
					}
				}
				return RET_SUC;
			}
		}

		/**
		 * Runs on the UI thread, which is why the list is mutated and the adapter notified here
		 * rather than in doInBackground.
		 */
		protected void onProgressUpdate(UserVO... values) {
			sum++;

			UserVO user = values[0];
			if (user != null) {
				list.add(user);
				adapter.notifyDataSetChanged();
			}
		}

		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();

			String notice = null;
			switch (ret) {
			case RET_NET_ERROR:
				notice = "获取数据失败，请稍后再试";
				break;

			// hasMore is cleared on every empty result, but a notice is only produced when this
			// task added no users.
			case RET_NO_DATA:
				if (sum == 0) {
					switch (type) {
					case TYPE_REFRESH:
						notice = "您还没有访客";
						break;

					case TYPE_MORE:
						notice = "没有更多";
						break;
					}
				}
				hasMore = false;
				break;
			}
			if (notice != null) {
				// An empty "more" result goes to a short toast; every other notice replaces the
				// list area's NoticeView text and makes it visible.
				if (ret == RET_NO_DATA && type == TYPE_MORE) {
					CustomToast.makeText(context, notice, Toast.LENGTH_SHORT)
							.show();
				} else {
					nv_loading.setText(notice);
					nv_loading.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			// A recycled row is reused as-is, so every field below is set on each call to avoid
			// showing a previous user's values.
			View v = convertView;
			if (v == null) {
				v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.user_visitor_item, null);
			}

			RecyclingImageView head = (RecyclingImageView) v
					.findViewById(R.id.ib_head_img);
			TextView username = (TextView) v.findViewById(R.id.tv_user_name);
			ImageView iv_sex = (ImageView) v.findViewById(R.id.iv_sex_img);
			TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
			TextView tv_signature = (TextView) v
					.findViewById(R.id.tv_signature);
			TextView tv_age = (TextView) v.findViewById(R.id.tv_age);

			final UserVO person = list.get(position);
			username.setText(person.getUserInfo().getNick());
			tv_age.setText(person.getUserInfo().getAge() + "");

			long time = person.getUserInfo().getLongTemp();
			// The "M月d日" pattern shows month and day only, e.g. March 5 becomes "3月5日".
			tv_time.setText(DateTimeUtil.toDateTimeString(new Date(time),
					"M月d日"));

			String sign = person.getUserInfo().getSign();
			// Both null and empty signatures get the placeholder text.
			if (sign == null || sign.equals("")) {
				tv_signature.setText("暂无签名");
			} else {
				tv_signature.setText(sign);
			}

			// Types 1 and 3 show a sex icon and a colored age; any other type shows the business
			// icon and hides the age. Both branches set visibility so recycled rows stay correct.
			if (person.getType() == 1
					|| person.getType() == 3) {
				if (person.getUserInfo().getSex() == 1) {
					iv_sex.setImageResource(R.drawable.tab_icon_boy_2x);
					// Age colors are opaque ARGB ints paired with the matching sex icon.
					tv_age.setTextColor(0xff376fd5);
				} else {
					iv_sex.setImageResource(R.drawable.tab_icon_girl_2x);
					tv_age.setTextColor(0xffec9ec9);
				}
				tv_age.setVisibility(View.VISIBLE);
			} else {
				iv_sex.setImageResource(R.drawable.sm_business_icon);
				tv_age.setVisibility(View.GONE);
			}

			person.getUserInfo().setImageViewRoundCorner(head, false);

			return v;
		}

	}

}
