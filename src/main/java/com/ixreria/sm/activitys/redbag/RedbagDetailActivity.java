/*
 * Shows one red bag's details: the sender's avatar and nickname, the remark, the grabbed and total
 * counts, and the list of grab records. The red bag id comes from the REDBAG_ID extra; without it
 * the activity shows a toast and finishes before building any views. GetRedbagDetailTask loads the
 * detail off the UI thread and fetches from the network any user missing from the cache. It
 * streams each grab record into the list through progress updates, then fills the header in
 * onPostExecute. Tapping the balance text opens RedbagBanlanceActivity.
 */
package com.ixreria.sm.activitys.redbag;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.redbag.RedbagRecordDetailAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.model.redbag.Redbag;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.redbag.RedBagManager;
import com.cybelix.services.volley.ImageService;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CircleImageView;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包记录查询的详细
 * 
 */
public class RedbagDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key that carries the red bag id as a string.
	 */
	public static final String REDBAG_ID = "com.ixreria.sm.redbag";
	private String rid;
	
	private PullToRefreshListView lv_detail;
	/**
	 * Backing list shared with the adapter; only onProgressUpdate adds to it, and it does so on
	 * the UI thread.
	 */
	private List<RedBagManager.GrabRedbagInfo> datasource;
	private RedbagRecordDetailAdapter adapter;
	
	private TextView tv_myredbagbanlance;
	private TextView tv_receiving;
	private TextView tv_received;
	private TextView tv_remark;
	private TextView tv_name;
	private CircleImageView ivUserhead;
	private TextView tv_nodata;
	private Context context;
	
	/**
	 * Sender of the red bag, read from the user cache after loading; when it is null, clicks on
	 * the avatar do nothing.
	 */
	private UserVO userVO;
	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.redbag_detail);
        context = this;
        
        rid = getIntent().getStringExtra(REDBAG_ID);
        // init runs only when an id is present, so no views are bound for a launch that just
        // finishes.
        if (rid != null && !rid.equals("")) {
        	init();
        	if (Util.isCanUseCustomExecutor()) {
        		new GetRedbagDetailTask(rid).executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
			} else {
				new GetRedbagDetailTask(rid).execute();
			}
        }else {
        	CustomToast.makeText(context, "\u6570\u636e\u9519\u8bef", Toast.LENGTH_SHORT).show();
        	finish();
		}

    }
	
	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		ivUserhead = (CircleImageView) findViewById(R.id.iv_user_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_received = (TextView) findViewById(R.id.tv_received);
		tv_receiving = (TextView) findViewById(R.id.tv_receiving);
		tv_myredbagbanlance = (TextView) findViewById(R.id.tv_myredbagbanlance);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_myredbagbanlance.setOnClickListener(this);
		
		
		lv_detail = (PullToRefreshListView) findViewById(R.id.lv_detail);
		datasource = new ArrayList<RedBagManager.GrabRedbagInfo>();
		adapter = new RedbagRecordDetailAdapter(datasource, context);
		lv_detail.setAdapter(adapter);
		lv_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			this.finish();
		} else if (id == R.id.btn_sendredbag) {
		} else if(id == R.id.tv_grab) {
		} else if (id == R.id.tv_send) {
		} else if (id == R.id.tv_myredbagbanlance) {
			startActivity(new Intent(context, RedbagBanlanceActivity.class));
		}
	}
	
	/**
	 * Result codes pass from doInBackground to onPostExecute, which maps each one to a toast or a
	 * header update.
	 */
	private class GetRedbagDetailTask extends AsyncTask<Integer, RedBagManager.GrabRedbagInfo, Integer> {
		
		private static final int RET_NO_NET = 0;
		private static final int RET_NONE = 1;
		private static final int RET_FAIL = 3;
		private static final int RET_CANCEL = 4;
		private static final int RET_SUC = 2;
		private RedBagManager redbagManager;
		private Redbag redbag;
		private String rId;
		/**
		 * Runs on the UI thread where the task is created, so the progress dialog opens before the
		 * request starts.
		 */
		public GetRedbagDetailTask(String rId) {
			super();
			((BaseActivity) context).setProgressDialog("\u63d0\u793a", "\u67e5\u8be2\u4e2d...", true);
			this.rId = rId;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int result = 0;
			// A null response gives RET_NO_NET; a status other than 1 is a server-side failure.
			redbagManager = RedBagManager.redbagDetail(ConnectionService.myInfo().getPengNum(), rId);
			if (redbagManager == null) {
				result = RET_NO_NET;
			} else if (redbagManager.getStatus() != 1) {
				result = RET_FAIL;
			} else {
				redbag = redbagManager.getRedbagEntity();
				if (redbag != null) {
					// A sender missing from the local user cache is fetched from the network here,
					// so onPostExecute can read it from the cache.
					if (UserVO.getUserByNum(redbag.getsUid()) == null) {
						UserVO.getUserFromNetByPPNum(redbag.getsUid());
					}
					//网络访问用户的id并缓存
					
					result = RET_SUC;
					int length = redbagManager.getGrabRedbagInfoList().size();
					for (int i = 0; i < length; i++) {
						// Grabber ids arrive as strings and are parsed to ints for the cache
						// lookup.
						int uid = Integer.parseInt(redbagManager.getGrabRedbagInfoList().get(i).getUid());
						if (UserVO.getUserByNum(uid) == null) {
							UserVO.getUserFromNetByPPNum(uid);
						}
						// Each record is published after its user has been looked up, so rows
						// appear one by one while the loop continues.
						publishProgress(redbagManager.getGrabRedbagInfoList().get(i));
					}
				} else {
					result = RET_FAIL;
				}
			}
			return result;
		}
		
		@Override
		protected void onProgressUpdate(RedBagManager.GrabRedbagInfo... values) {
			// Rows that arrive after cancellation are dropped.
			if (!isCancelled()) {
				datasource.add(values[0]);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {
			
			// No UI updates happen once the activity is finishing; the progress dialog is closed
			// only on this path.
			if (!isFinishing()) {
				((BaseActivity)context).cancelProgressDialog();
				switch (ret) {
				case RET_NO_NET:
					CustomToast.makeText(context, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
					break;
				case RET_FAIL:
					// RET_FAIL is returned only when redbagManager is non-null, so getInfo is safe
					// to call here.
					CustomToast.makeText(context, redbagManager.getInfo() == null ? "\u67e5\u8be2\u5931\u8d25":redbagManager.getInfo(), Toast.LENGTH_SHORT).show();
					break;
				case RET_SUC:
					userVO = UserVO.getUserByNum(redbag.getsUid());
					if (userVO != null) {
						// login_head serves as both the placeholder and the error image for the
						// avatar.
						ImageService.getInstance(context).setImage(ivUserhead, userVO.getUserInfo().getPhotoUrl(),R.drawable.login_head, R.drawable.login_head);
					}
					
					ivUserhead.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (userVO != null) {
								Intent intent = new Intent(context, UserDetailActivity.class);
		                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                		// UserDetailActivity is opened by the user's name, not by their
		                		// number.
		                		intent.putExtra("com.pengim.name", userVO.getName());
		                        context.startActivity(intent);
							}
						}
					});
					
					if (userVO != null) {
						tv_name.setText(userVO.getUserInfo().getNick());
					}
					tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.redbag_square), null);
					
					tv_remark.setText(redbag.getRintro() != null ? redbag.getRintro():"");
					// The grabbed count and the total count come from the red bag entity, not from
					// the size of the list.
					tv_received.setText("\u5df2\u9886"+ redbag.getgTotalCount()+"\u4e2a");
					tv_receiving.setText("\u5171" + redbag.getsTotalCount() + "\u4e2a");
					//显示 抢的列表
					
					
					if (datasource.size() == 0) {
						tv_nodata.setVisibility(View.VISIBLE);
					} else {
						tv_nodata.setVisibility(View.GONE);
					}
					break;
				case RET_NONE:
					String msg = "\u6682\u65e0\u6570\u636e";
					CustomToast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					break;
				case RET_CANCEL:
					break;
				default:
					break;
				}
				
			}
			
		}
		
		
	}


}
