/*
 * Shows a three-column grid of nearby users, fetched from the server by the device's latitude and
 * longitude, and opens a user's detail screen when a cell is tapped. onCreate sets up the screen
 * and then calls initData. initData attaches UsersAdapter and a click listener to the grid and
 * starts GetUsersTask. The task's result replaces the shared list and refreshes the adapter, which
 * reads that same list to draw each cell. A tap resolves the full user record first locally, then
 * from the network, before navigating.
 */
package com.cybelix.activitys;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.UserVO;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.GetPhotoWallMessage;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.LoctionUtil;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class PhotoWallActivity extends BaseActivity implements OnClickListener {
	private Context context;
	private GridView gv;

	/**
	 * Read once in onCreate; getView uses it to size each square photo.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Filled by GetUsersTask, drawn by the adapter and indexed by grid position in the click
	 * listener. It starts empty, so the grid shows nothing until the load succeeds.
	 */
	private List<GetPhotoWallMessage.UserVO> list;
	private UsersAdapter adapter;

	/**
	 * Used for the list load only when Util.isCanUseCustomExecutor allows executeOnExecutor.
	 */
	private Executor exec;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pw_ac_main);
		context = getApplicationContext();
		exec = ThreadPoolUtil.newCachedThreadPool();

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		gv = (GridView) findViewById(R.id.gv);
		findViewById(R.id.btn_back).setOnClickListener(this);

		// gv must already be found here, because initData attaches the adapter and listener to it.
		initData();
	}

	private void initData() {
		list = new ArrayList<GetPhotoWallMessage.UserVO>();
		adapter = new UsersAdapter();
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> ad_parent, View view,
					int position, long id) {
				// The grid counts list through the adapter, so a clicked position indexes list
				// directly.
				final GetPhotoWallMessage.UserVO vo = list.get(position);
				if (vo != null) {
					setProgressDialog("提示", "加载中...", true);
					new AsyncTask<Void, Void, UserVO>() {
						@Override
						protected UserVO doInBackground(Void... params) {
							// The local lookup runs first, and the network fetch only when it
							// returns null. Both run off the main thread.
							UserVO user = UserVO.getUserByName(vo.getUname());
							if (user == null) {
								user = UserVO.getUserFromNet(vo.getUname(),
										true);
							}

							return user;
						}

						// Runs on the main thread, so the dialog is dismissed before either the
						// toast or the navigation.
						protected void onPostExecute(UserVO user) {
							cancelProgressDialog();
							if (user == null) {
								CustomToast.makeText(context, "数据加载失败",
										Toast.LENGTH_SHORT).show();
							} else {
								// 跳到具体用户的详情界面
								UserVO.startActivityFromName(user.getName(),
										PhotoWallActivity.this, false);
							}
						};
					}.execute();
				}
			}
		});

		if (Util.isCanUseCustomExecutor()) {
			// Runs the load on the cached pool rather than AsyncTask's default executor.
			new GetUsersTask().executeOnExecutor(exec);
		} else {
			new GetUsersTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	private class GetUsersTask extends
			AsyncTask<Void, Void, GetPhotoWallMessage> {
		public GetUsersTask() {
			// The dialog is shown at construction, before execute, so it covers the whole fetch.
			setProgressDialog("照片墙", "加载中...", true);
		}

		@Override
		protected GetPhotoWallMessage doInBackground(Void... params) {
			GetPhotoWallMessage msg = GetPhotoWallMessage.getMessage(
					LoctionUtil.getLatitude(), LoctionUtil.getLongitude());
			return msg;
		}

		@Override
		protected void onPostExecute(GetPhotoWallMessage msg) {
			cancelProgressDialog();
			// Only status 1 counts as success. A null message or any other status keeps the
			// previous list.
			if (msg == null || msg.getStatus() != 1) {
				CustomToast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Clearing first makes each successful load replace the grid's contents instead of
				// appending to them.
				list.clear();
				list.addAll(msg.getList());
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class UsersAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup vg_parent) {
			Holder holder = null;

			// A recycled cell carries its Holder as a tag, so the view lookups run once per
			// inflated cell.
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				convertView = View.inflate(context, R.layout.pw_main_gv_item,
						null);
				holder = new Holder();
				holder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.iv_pic.setImageResource(R.drawable.pw_loading_new);
				holder.tv_area = (TextView) convertView
						.findViewById(R.id.tv_area);
				holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
				holder.iv_sex = (ImageView) convertView
						.findViewById(R.id.iv_sex);
				convertView.setTag(holder);
			}

			GetPhotoWallMessage.UserVO vo = list.get(position);
			if (vo != null) {
				// Three equal squares share the width left after 18dp. For example, 1080px with
				// 18dp as 54px gives (1080 - 54) / 3 = 342px per side.
				int wh = (screenWidth - DensityUtil.dip2px(context, 18)) / 3;
				holder.iv_pic.getLayoutParams().width = wh;
				holder.iv_pic.getLayoutParams().height = wh;
				PictureService.downSetPic(vo.getUhead(), vo.genPath(),
						holder.iv_pic, 200, null, null, null,
						R.drawable.pw_loading_new, R.drawable.pw_loading_new);
				holder.tv_area.setText(vo.getNickname());
				// The format string comes from the TextView's hint, and an age of 0 is shown as
				// 23.
				holder.tv_age.setText(String.format(holder.tv_age.getHint()
						.toString(), vo.getAge() == 0 ? 23 : vo.getAge()));
				// Only 1 picks the boy icon; any other value picks the girl icon.
				if (vo.getSex() == 1) {
					holder.iv_sex.setImageResource(R.drawable.tab_icon_boy_2x);
				} else {
					holder.iv_sex.setImageResource(R.drawable.tab_icon_girl_2x);
				}
			}

			return convertView;
		}
	}

	/**
	 * Caches one cell's child views and is stored as that cell's tag.
	 */
	private static class Holder {
		ImageView iv_pic;
		TextView tv_area;
		TextView tv_age;
		ImageView iv_sex;
	}
}
