/*
 * Shows a grid of users' photos, loaded once each time the view is created, and the isLogined
 * argument decides both whether the login, register and visit buttons are shown and what a photo
 * tap does. onCreateView reads the arguments, measures the screen and calls initData. initData
 * builds an empty list and adapter, then starts GetUsersTask to fetch the wall for the current
 * latitude and longitude. The task fills the shared list on the UI thread and notifies the
 * adapter, which sizes each cell from the screen width. Button taps, and photo taps when isLogined
 * is true, go to the host activity if it implements OnMyButtonClickListener.
 */
package com.ixreria.sm.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.constant.Constant;
import com.cybelix.model.UserVO;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.GetPhotoWallMessage;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.LoctionUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PhotoWallFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Built from Constant.GUIDE_VERSION, so each guide version gets a key of its own.
	 */
	public static final String KEY_IS_FIRST_IN = "isFirstToLoginPW"
			+ Constant.GUIDE_VERSION;

	public static final String EXTRA_IS_LOGINED = "com.ixreria.pw.isLogined";

	private GridView gv;

	private BaseActivity parent;

	private UsersAdapter adapter;

	private Executor exec;

	/**
	 * Filled only in GetUsersTask.onPostExecute on the UI thread; the adapter and the item click
	 * listener both index into it.
	 */
	private List<GetPhotoWallMessage.UserVO> list;

	private BaseHandler myhandler;

	private int screenWidth;

	private int screenHeight;

	private LinearLayout ll_button;
	
	private boolean isLogined = false;
	
	/**
	 * Implemented by the host activity, if at all; every call site checks instanceof first, so
	 * with any other host the buttons do nothing.
	 */
	public static interface OnMyButtonClickListener {
		public void onVisitClick();
		public void onRegClick();
		public void onLoginClick();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pw_main, null);

		parent = ((BaseActivity) getActivity());
		// Pool for GetUsersTask with 2 core threads that exit after 10 seconds idle. With an
		// unbounded LinkedBlockingQueue, ThreadPoolExecutor never starts threads beyond the 2 core
		// ones.
		exec = new ThreadPoolExecutor(2, 4, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);

		Display display = parent.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		gv = (GridView) v.findViewById(R.id.gv);

		ll_button = (LinearLayout) v.findViewById(R.id.ll_button);
		// With no arguments, isLogined keeps its current value, which is false by default.
		if(getArguments() != null) {
			isLogined = getArguments().getBoolean(EXTRA_IS_LOGINED);
		}
		if(isLogined) {
			ll_button.setVisibility(View.VISIBLE);
		} else {
			ll_button.setVisibility(View.GONE);
		}
		v.findViewById(R.id.btn_login).setOnClickListener(this);
		v.findViewById(R.id.btn_reg).setOnClickListener(this);
		v.findViewById(R.id.btn_visit).setOnClickListener(this);
		// initData needs gv and isLogined, so it runs after both are set.
		initData();
		return v;
	}

	private void initData() {
		list = new ArrayList<GetPhotoWallMessage.UserVO>();
		adapter = new UsersAdapter();
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> ad_parent, View view,
					int position, long id) {
				// When isLogined is true, a photo tap goes to the host's login handler. Otherwise
				// the user is looked up on a background thread, first with UserVO.getUserByName
				// and then from the network, with a progress dialog shown until the lookup ends. A
				// null result shows a load-failure toast instead of opening the user.
				final GetPhotoWallMessage.UserVO vo = list.get(position);
				if( vo != null ) {
					if(isLogined){
						go2Login();
					} else {
						parent.setProgressDialog("提示", "加载中...", true);
						new AsyncTask<Void,Void,UserVO>() {
							@Override
							protected UserVO doInBackground(Void... params) {
								UserVO user = UserVO.getUserByName(vo.getUname());
								if(user == null) {
									user = UserVO.getUserFromNet(vo.getUname(), true);
								}
								return user;
							}
							@Override
							protected void onPostExecute(UserVO user) {
								parent.cancelProgressDialog();
								if(user == null) {
									CustomToast.makeText(parent, "数据加载失败", Toast.LENGTH_SHORT).show();
								} else {
									UserVO.startActivityFromName(user.getName(), parent, false);
								}
							}
						}
						.execute();
					}
				}
			}
		});
		// When Util.isCanUseCustomExecutor returns true, the task runs on the pool above;
		// otherwise it runs on AsyncTask's default executor.
		if(Util.isCanUseCustomExecutor()) {
			new GetUsersTask().executeOnExecutor(exec,
					new Void[] {});
		} else {
			new GetUsersTask().execute(
					new Void[] {});
		}
		
	}

	public void setArguments(Bundle args) {
		super.setArguments(args);
		// args must not be null here.
		isLogined = args.getBoolean(EXTRA_IS_LOGINED);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private class GetUsersTask extends
			AsyncTask<Void, Void, GetPhotoWallMessage> {

		/**
		 * The constructor runs on the caller's thread before execute, so the dialog is up before
		 * the fetch starts; it appears only when isLogined is true.
		 */
		public GetUsersTask() {
			if(isLogined) {
				parent.setProgressDialog("照片墙", "加载中...", true);
			}
		}

		@Override
		protected GetPhotoWallMessage doInBackground(Void... params) {
			return GetPhotoWallMessage.getMessage(LoctionUtil.getLatitude(),
					LoctionUtil.getLongitude());
		}

		@Override
		protected void onPostExecute(GetPhotoWallMessage msg) {
			parent.cancelProgressDialog();
			// Only a non-null message with status 1 replaces the list; any other result keeps the
			// old items and shows a toast.
			if (msg != null && msg.getStatus() == 1) {
				list.clear();
				list.addAll(msg.getList());
				adapter.notifyDataSetChanged();
			} else {
				CustomToast.makeText(parent, "数据加载失败", Toast.LENGTH_SHORT).show();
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
			Holder holder;
			// Recycled views reuse the Holder tag, so the lookups and the placeholder image run
			// only on first inflation.
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				convertView = View.inflate(parent, R.layout.pw_main_gv_item,
						null);
				holder = new Holder();
				holder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.iv_pic.setImageResource(R.drawable.pw_loading_new);
				holder.tv_area = (TextView) convertView
						.findViewById(R.id.tv_area);
				holder.tv_age = (TextView) convertView
						.findViewById(R.id.tv_age);
				holder.iv_sex = (ImageView) convertView
						.findViewById(R.id.iv_sex);
				convertView.setTag(holder);
			}
			final GetPhotoWallMessage.UserVO vo = list.get(position);
			if (vo != null) {
				// Three columns: the 18dp margin is converted to pixels and subtracted before
				// dividing. For example, with screenWidth 1080 and 18dp as 54px, each cell is
				// (1080 - 54) / 3 = 342px square.
				int len = (screenWidth - DensityUtil.dip2px(getActivity(), 18)) / 3;

				holder.iv_pic.getLayoutParams().width = len;
				holder.iv_pic.getLayoutParams().height = len;
				PictureService.downSetPic(vo.getUhead(), vo.genPath(),
						holder.iv_pic, 200,
						null, null, null, R.drawable.pw_loading_new,
						R.drawable.pw_loading_new);
				holder.tv_area.setText(vo.getNickname());
				// The age label's hint is used as the format string, and an age of 0 is shown as
				// 23.
				holder.tv_age.setText(String.format(holder.tv_age.getHint()
						.toString(), vo.getAge() == 0 ? 23 : vo.getAge()));
				// Sex 1 shows the boy icon; every other value shows the girl icon.
				if (vo.getSex() == 1) {
					holder.iv_sex.setImageResource(R.drawable.tab_icon_boy_2x);
				} else {
					holder.iv_sex.setImageResource(R.drawable.tab_icon_girl_2x);
				}
			}
			return convertView;
		}

	}

	private static class Holder {
		ImageView iv_pic;

		TextView tv_area;

		TextView tv_age;

		ImageView iv_sex;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.btn_login) {
			if(parent instanceof OnMyButtonClickListener) {
				((OnMyButtonClickListener)parent).onLoginClick();
			}
		}else if(viewId == R.id.btn_reg) {
			if(parent instanceof OnMyButtonClickListener) {
				((OnMyButtonClickListener)parent).onRegClick();
			}
		}else if(viewId == R.id.btn_visit) {
			if(parent instanceof OnMyButtonClickListener) {
				((OnMyButtonClickListener)parent).onVisitClick();
			}
		}
	}
	
	/**
	 * Same path as the login button, reused for photo taps when isLogined is true.
	 */
	private void go2Login() {
		if(parent instanceof OnMyButtonClickListener) {
			((OnMyButtonClickListener)parent).onLoginClick();
		}
	}
	
}
