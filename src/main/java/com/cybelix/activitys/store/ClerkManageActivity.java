/*
 * Lists the signed-in user's store clerks, lets the user delete one after a confirmation, add new
 * ones through ClerkAddActivity, and open a clerk's profile by tapping the row. getClerksTask
 * fetches the list using the user's own number, clears and refills the clerks list that
 * ClerkAdapter renders, and decides whether the header, the list or a notice is shown.
 * DeleteClerkTask removes one clerk on the server and, on success, from the shared list. A
 * successful add reported through onActivityResult starts getClerksTask again. gct and dct keep a
 * new fetch or delete from starting while the previous one of the same kind is running.
 */
package com.cybelix.activitys.store;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.clerk.ClerkVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.store.BindingStoreManage;
import com.cybelix.services.volley.ImageService;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺店员管理
 */
public class ClerkManageActivity extends BaseActivity implements
		OnClickListener {
	private Context context;
	private ListView lv_clerks;
	private LinearLayout ll_head;
	private NoticeView nv_loading;
	private getClerksTask gct;
	private DeleteClerkTask dct;
	private ClerkAdapter clerkAdapter;
	/**
	 * Assigned only by initNoticeView; null until the no-clerks prompt has been shown.
	 */
	private TextView tv_notice;
	/* ll_container用于动态改变布局是否可见 */
	private LinearLayout ll_container;
	private List<ClerkVO> clerks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_clerk_manage);
		context = this;

		clerks = new ArrayList<ClerkVO>();
		clerkAdapter = new ClerkAdapter(clerks, context);
		lv_clerks = (ListView) findViewById(R.id.lv_clerks);
		lv_clerks.setAdapter(clerkAdapter);
		nv_loading = (NoticeView) findViewById(R.id.nv_loading);
		ll_head = (LinearLayout) findViewById(R.id.ll_head);
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		// Hidden until the first fetch returns a non-null result, so an empty list area is not
		// shown while loading.
		ll_container.setVisibility(View.GONE);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_add_clerk).setOnClickListener(this);
		lv_clerks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((BaseActivity) context).setProgressDialog("提示", "加载中...",
						true);
				// Looks the tapped clerk up by cid in local storage first and falls back to the
				// network; if both give null, a failure toast is shown instead of opening the
				// user.
				new AsyncTask<Void, Void, UserVO>() {
					@Override
					protected UserVO doInBackground(Void... params) {
						ClerkVO clerk = clerks.get(position);
						UserVO user = UserVO.getUserByNum(clerk.getCid());
						if (user == null) {
							// 首先在本地数据库中搜索uid，若获取不到再从网络获取
							user = UserVO.getUserFromNetByPPNum(clerk.getCid());
						}
						return user;
					}

					@Override
					protected void onPostExecute(UserVO user) {
						((BaseActivity) context).cancelProgressDialog();
						if (user == null) {
							CustomToast.makeText(context, "数据加载失败",
									Toast.LENGTH_SHORT).show();
						} else {
							UserVO.startActivityFromName(user.getName(),
									context, false);
						}
					}
				}.execute();
			};
		});

		// Same single-run guard and executor choice as the reload in onActivityResult.
		if (gct == null || gct.getStatus() != Status.RUNNING) {
			gct = new getClerksTask();
			if(Util.isCanUseCustomExecutor()){
				gct.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
			}else{
				gct.execute();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a running fetch is cancelled; a cancelled AsyncTask gets onCancelled instead of
		// onPostExecute, so its results do not reach the views after destruction.
		if (gct != null && gct.getStatus() == Status.RUNNING) {
			gct.cancel(true);
			gct = null;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.tv_add_clerk || id == tv_notice.getId()) {
			Intent intent = new Intent(context, ClerkAddActivity.class);
			// Request code 1984 is matched in onActivityResult together with result code 1985.
			startActivityForResult(intent, 1984);
		}
	}

	private void initNoticeView() {
		// Turns the loading NoticeView into an add-a-clerk prompt and hides the list header
		// ll_head.
		ll_head.setVisibility(View.GONE);
		nv_loading.setImageResource(R.drawable.notice_add_clerk);
		tv_notice = nv_loading.getTextView();
		String notice = "您还没有店员哦,快来添加吧";
		SpannableStringBuilder style = new SpannableStringBuilder(notice);
		// Colours just the word 添加 in the theme colour: it begins at index 10 of the 13-character
		// notice, so the span covers indices 10 to 12.
		int index = notice.lastIndexOf("添加");
		// 设置文字的前景色
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.theme_color)), index, index + 2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		SpannableString spannableString = new SpannableString(style);
		tv_notice.setTextColor(getResources().getColor(R.color.gray2));
		tv_notice.setText(spannableString);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_notice
				.getLayoutParams();
		// topMargin is in pixels, while setTextSize(15) is in scaled pixels.
		lp.topMargin = 15;
		tv_notice.setLayoutParams(lp);
		tv_notice.setTextSize(15);
		// Makes the prompt itself open ClerkAddActivity through onClick.
		tv_notice.setOnClickListener(this);
		nv_loading.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when ClerkAddActivity answered with 1985 and add.clerk.success is true; a
		// fetch that is already running is left to finish instead of starting another.
		if (requestCode == 1984 && resultCode == 1985) {
			Boolean result = data.getBooleanExtra("add.clerk.success",
					false);
			if (result) {
				if (gct != null && gct.getStatus() == Status.RUNNING) {
					return;
				}
				gct = new getClerksTask();
				if(Util.isCanUseCustomExecutor()){
					gct.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
				}else{
					gct.execute();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class getClerksTask extends AsyncTask<Void, Void, BindingStoreManage> {
		/**
		 * Runs on the UI thread when created, so the previous list and any notice are cleared and
		 * the progress dialog is shown before the fetch begins.
		 */
		private getClerksTask() {
			setProgressDialog("店员", "加载中...", true);
			nv_loading.setVisibility(View.GONE);
			clerks.clear();
			clerkAdapter.notifyDataSetChanged();
		}

		@Override
		protected BindingStoreManage doInBackground(Void... params) {
			// The user's own number is sent as a string to select the store.
			BindingStoreManage bs = BindingStoreManage.getInstance()
					.getClerksForNet(
							ConnectionService.myInfo().getPengNum() + "");
			return bs;
		}

		@Override
		protected void onPostExecute(BindingStoreManage result) {
			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			}
			cancelProgressDialog();
			// With no result, the generic failure notice is shown and ll_container keeps its
			// current visibility.
			if (result == null) {
				nv_loading.setDefaultDrawable();
				nv_loading.setText("获取数据失败，请稍后再试");
				nv_loading.setVisibility(View.VISIBLE);
			} else {
				switch (result.getStatus()) {
				// Status 1 with clerks shows the header and fills the list; with an empty list
				// nothing is added and no notice appears.
				case 1:
					if(result.getClerks().size()>0){
						ll_head.setVisibility(View.VISIBLE);
						clerks.addAll(result.getClerks());
						clerkAdapter.notifyDataSetChanged();
					}
					
					break;
				// Status 2 carries a message in getInfo(); text containing 暂时没有店员 switches to the
				// add-clerk prompt, and any other text is shown as it is.
				case 2:
					if (result.getInfo().contains("暂时没有店员")) {
						initNoticeView();
					} else {
						nv_loading.setDefaultDrawable();
						nv_loading.setText(result.getInfo());
						nv_loading.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
				// Reached for every non-null result, including unknown statuses.
				ll_container.setVisibility(View.VISIBLE);
			}
		}

		
	}

	// 删除店员
	private class DeleteClerkTask extends AsyncTask<Void, Void, BindingStoreManage> {
		/**
		 * Number of the signed-in user, as passed from the delete confirmation.
		 */
		private String sId;
		private ClerkVO clerk;

		private DeleteClerkTask(String sId, ClerkVO clerk) {
			setProgressDialog("店员", "删除中...", true);
			this.sId = sId;
			this.clerk = clerk;
		}

		@Override
		protected BindingStoreManage doInBackground(Void... params) {
			BindingStoreManage bs = BindingStoreManage.getInstance()
					.deleteClerk(sId, clerk.getCid() + "");
			return bs;
		}

		@Override
		protected void onPostExecute(BindingStoreManage result) {
			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			}
			cancelProgressDialog();
			if (result == null) {
				CustomToast.makeText(context, "删除失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				switch (result.getStatus()) {
				case 1:
					// List.remove(Object) takes out the first element equal to the captured clerk;
					// once none remain, the add-clerk prompt replaces the list.
					clerks.remove(clerk);
					if (clerks.size() == 0) {
						initNoticeView();
					}
					clerkAdapter.notifyDataSetChanged();
					CustomToast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
							.show();
					break;
				// Status 2 shows the server's getInfo() text as a toast and leaves the list
				// unchanged.
				case 2:
					CustomToast.makeText(context, result.getInfo(),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}

		
	}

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
				convertView.setTag(holder);
			}
			final ClerkVO clerk = getItem(position);
			holder.iv_photo.setBackgroundResource(R.drawable.loading_logo);
			ImageService.getInstance(context).setImage(holder.iv_photo,
					clerk.getHeadUrl(), R.drawable.loading_logo,
					R.drawable.loading_logo);
			holder.tv_nick.setText(clerk.getcNick());
			// Status 1 marks a clerk still awaiting verification, so the label is shown instead of
			// the delete icon; both branches set both views because rows are recycled.
			if (clerk.getStatus() == 1) {
				holder.tv_status.setText("等待验证");
				holder.tv_status.setVisibility(View.VISIBLE);
				holder.iv_delete.setVisibility(View.GONE);
			} else {
				holder.tv_status.setVisibility(View.GONE);
				holder.iv_delete.setVisibility(View.VISIBLE);
			}
			// A fresh listener on each bind captures this row's clerk, so a recycled view deletes
			// the clerk it currently shows.
			holder.iv_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
					aBuilder.setMessage("您确定删除该店员吗？");
					aBuilder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Pressing OK starts a delete only if none is running; a
									// confirmation made while a delete is running does nothing.
									if (dct == null
											|| dct.getStatus() != Status.RUNNING) {
										dct = new DeleteClerkTask(
												ConnectionService.myInfo()
														.getPengNum() + "",
												clerk);
										if(Util.isCanUseCustomExecutor()){
											dct.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
										}else{
											dct.execute();
										}
									}
								}
							});
					aBuilder.setNegativeButton("取消",
							null);
					aBuilder.create().show();
					
					
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView iv_photo, iv_delete;
		TextView tv_nick, tv_status;
	}
}
