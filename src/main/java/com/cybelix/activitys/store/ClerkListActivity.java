/*
 * Shows the clerks of a store, passed in through the launching intent as a ClerksParcelable under
 * CLERKS_KEY, and lets the user open a chat with one of them. onCreate binds a ClerkAdapter to the
 * clerks list and starts LoadClerkTask through loadClerk. The task removes entries matching the
 * current user from the parcelable in the background, then copies what remains into clerks. The
 * adapter and the activity share that one list instance, so the task only has to add and notify.
 * onNewIntent clears the list and loads again from the new intent's parcelable.
 */
package com.cybelix.activitys.store;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.clerk.ClerkVO;
import com.cybelix.model.clerk.ClerksParcelable;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.volley.ImageService;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺店员列表
 */
public class ClerkListActivity extends BaseActivity implements
		OnClickListener {
	private Context context;
	private ListView lv_Clerk;
	
	/**
	 * Last load task started; loadClerk checks its status so a second load is not started while
	 * one is running.
	 */
	private LoadClerkTask lct;
	private ClerkAdapter clerkAdapter;
	public static final String CLERKS_KEY = "clerks.key";
	ClerksParcelable clerksP;
	private List<ClerkVO> clerks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_clerk_list);
		context = this;
		clerks = new ArrayList<ClerkVO>();
		clerkAdapter = new ClerkAdapter(clerks, context);
		lv_Clerk = (ListView) findViewById(R.id.lv_clerks);
		lv_Clerk.setAdapter(clerkAdapter);
		// getExtras() must be non-null and hold the parcelable, because every later read of
		// clerksP assumes it.
		clerksP =(ClerksParcelable) getIntent().getExtras().get(CLERKS_KEY);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		lv_Clerk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((BaseActivity) context).setProgressDialog("提示", "跳转中...",
						true);
				// Prepares the tapped clerk before the chat opens: if no local user exists under
				// the clerk's name, the clerk is fetched from the network by cid. Either way the
				// chat screen receives the clerk's cName.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						ClerkVO clerk = clerks.get(position);
						if (!UserVO.isNameExists(clerk.getcName())) {
							// 首先在本地数据库中搜索uid，若获取不到再从网络获取
							UserVO.getUserFromNetByPPNum(clerk.getCid());
						}
						return clerk.getcName();
					}

					@Override
					protected void onPostExecute(String uname) {
						((BaseActivity) context).cancelProgressDialog();
						Intent intent = new Intent(context,
								ChatMainActivity.class);
						intent.putExtra("com.pengim.chat.name",
								uname);
						startActivity(intent);
					}
				}.execute();
			};
		});
		
		loadClerk();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Old entries are cleared before the new parcelable is read, so LoadClerkTask's addAll
		// does not append to the previous store's clerks.
		clerks.clear();
		clerksP =(ClerksParcelable) intent.getExtras().get(CLERKS_KEY);
		loadClerk();
	
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void loadClerk(){
		// A new task is created when there is none yet or the previous one is not running, because
		// an AsyncTask instance cannot be executed twice.
		if (lct == null || lct.getStatus() != Status.RUNNING) {
			lct = new LoadClerkTask();
			// Util decides between a fresh cached thread pool via executeOnExecutor and
			// AsyncTask's default executor.
			if(Util.isCanUseCustomExecutor()){
				lct.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
			}else{
				lct.execute();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	private class LoadClerkTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The constructor runs on the caller's thread, so the progress dialog appears as soon as
		 * loadClerk creates the task, before doInBackground starts.
		 */
		private LoadClerkTask() {
			setProgressDialog("店员", "加载中...", true);
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Drops entries whose cid equals the signed-in user's number, so the user is not
			// offered a chat with themselves; the list inside clerksP is edited in place.
			if(clerksP.getClerks()!=null){
				for (int i = 0; i < clerksP.getClerks().size(); i++) {
					if(clerksP.getClerks().get(i).getCid()==ConnectionService.myInfo().getPengNum()){
						clerksP.getClerks().remove(i);
					}
				}
			}
				
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(isFinishing()){
				return;
			}
			cancelProgressDialog();
			// A null list is reported as a load failure and an empty one as no contactable clerks;
			// only otherwise is the shared list filled and the adapter redrawn.
			if (clerksP.getClerks() == null) {
				CustomToast.makeText(context, "获取店员失败", Toast.LENGTH_SHORT)
						.show();
				
			} else if (clerksP.getClerks().size() == 0) {
				CustomToast
				.makeText(context, "没有可供联系的店员", 
						Toast.LENGTH_SHORT).show();

			} else {
				clerks.addAll(clerksP.getClerks());
				clerkAdapter.notifyDataSetChanged();
			}
		}

		

	}

	/**
	 * Read-only view over the activity's clerks list; positions double as item ids.
	 */
	private class ClerkAdapter extends BaseAdapter {
		private List<ClerkVO> list;
		private LayoutInflater inflater;
		private Context context;

		private ClerkAdapter(List<ClerkVO> list, Context context) {
			this.list = list;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ClerkVO getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.store_clerk_item, null);
				holder = new ViewHolder();
				holder.tv_nick = (TextView) convertView
						.findViewById(R.id.tv_nick);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.iv_delete = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				// Status label and delete icon are hidden once, at inflation, because this list
				// offers no management actions; recycled rows keep that state.
				holder.tv_status.setVisibility(View.GONE);
				holder.iv_delete.setVisibility(View.GONE);
				convertView.setTag(holder);
			}
			final ClerkVO clerk = getItem(position);
			Log.e("msg", "   clerk.getcNick()="+clerk.getcNick());
			// The loading logo is set as background first, so a recycled row starts from the
			// placeholder while ImageService loads this clerk's head URL.
			holder.iv_photo.setBackgroundResource(R.drawable.loading_logo);
			ImageService.getInstance(context).setImage(holder.iv_photo,
					clerk.getHeadUrl(), R.drawable.loading_logo,
					R.drawable.loading_logo);
			holder.tv_nick.setText(clerk.getcNick());

			return convertView;
		}

		

	}

	static class ViewHolder {
		ImageView iv_photo, iv_delete;
		TextView tv_nick, tv_status;
	}
}
