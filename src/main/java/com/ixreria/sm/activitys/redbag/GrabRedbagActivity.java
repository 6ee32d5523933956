/*
 * Popup through which the current user opens a red packet sent by userVo. The constructor shows
 * the sender's avatar and nick, then picks a layout from gType. Type 2 means the packet is gone
 * and only offers its details; type 1 shows the message and a grab button. Grabbing runs GradeTask
 * off the UI thread to call RedBagManager.grabRedbag. On success the task opens
 * RedbagDetailActivity for this packet and dismisses the popup. The context must be a
 * BaseActivity, because the task casts it to show and cancel its progress dialog.
 */
package com.ixreria.sm.activitys.redbag;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.redbag.RedbagMsg;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.redbag.RedBagManager;
import com.cybelix.services.volley.ImageService;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CircleImageView;
import com.ixreria.util.widget.CustomToast;

public class GrabRedbagActivity extends PopupWindow implements View.OnClickListener {

	private UserVO userVo;
	private RedbagMsg redbagMsg;
	
	private Context context;

	/**
	 * Latest grab task; each grab click replaces it, and a still-running one is cancelled first.
	 */
	private GradeTask gradTask;

	private int gradType;
	
		
	public GrabRedbagActivity(Context context, UserVO userVo, RedbagMsg redbagMsg, int gType){
		super(context);

		this.context = context;
		this.userVo = userVo;
		this.redbagMsg = redbagMsg;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView=inflater.inflate(R.layout.redbag_grab, null);
		
		ImageView iv_close = (ImageView) contentView.findViewById(R.id.iv_close);
		
		CircleImageView iv_user_head = (CircleImageView) contentView.findViewById(R.id.iv_user_head);
		ImageService.getInstance(context).setImage(iv_user_head, userVo.getUserInfo().getPhotoUrl(), R.drawable.login_head, R.drawable.login_head);
		iv_close.setOnClickListener(this);
		
		TextView tv_nick = (TextView) contentView.findViewById(R.id.tv_nick);  // 昵称
		tv_nick.setText(userVo.getUserInfo().getNick());
		
		TextView tv_zhufu = (TextView) contentView.findViewById(R.id.tv_zhufu);  // 主福语
		FrameLayout fl_grad = (FrameLayout) contentView.findViewById(R.id.fl_grad); //抢红包按钮
		TextView tv_notice = (TextView) contentView.findViewById(R.id.tv_notice); //小副 文字，拆红包文字
		TextView tv_look = (TextView) contentView.findViewById(R.id.tv_look); // 查看 红包
		FrameLayout fl_redbag_top = (FrameLayout) contentView.findViewById(R.id.fl_redbag_top);
		
		// Only gType 1 and 2 are handled; any other value leaves the layout as inflated, with only
		// the close button wired.
		if(gType == 2){
			// 红包已经被抢完
			tv_zhufu.setText("手太慢了，红包被抢完 了"); 
			fl_grad.setVisibility(View.GONE);
			tv_notice.setVisibility(View.GONE);
			// tv_look gets a listener only in this branch; in type 1 it is hidden instead.
			tv_look.setOnClickListener(this);
			
			fl_redbag_top.setBackgroundResource(R.drawable.redbag_top_no);
		}else if(gType == 1){
			tv_look.setVisibility(View.GONE);
			
			// The grab button is clickable only when the packet can still be grabbed.
			fl_grad.setOnClickListener(this);
			tv_zhufu.setText(redbagMsg.getMsg()); 
		}
		
		// 设置PopupWindow的View
		this.setContentView(contentView);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Makes the popup focusable so it receives key input, such as the back key, instead of the
		// window behind it.
		this.setFocusable(true);
		
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.popuAlphaStyle);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x80000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_close) {
			dismiss();
		} else if (id == R.id.fl_grad) { // 抢红包
			// Cancelling with interruption keeps at most one grab request running for this popup.
			if (gradTask != null && gradTask.getStatus() == AsyncTask.Status.RUNNING) {
				gradTask.cancel(true);
			}
			gradTask = new GradeTask();
			// Runs on a new cached thread pool from ThreadPoolUtil when Util allows a custom
			// executor; otherwise uses AsyncTask's default executor.
			if (Util.isCanUseCustomExecutor()) {
				gradTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
			} else {
				gradTask.execute();
			}
		} else if (id == R.id.tv_look) {
			Intent intent = new Intent(context, RedbagDetailActivity.class);
			// The detail screen reads the packet id under this extra key.
			intent.putExtra("com.ixreria.sm.redbag", redbagMsg.getId());
			context.startActivity(intent);
			
			dismiss();
		}
	}

	private class GradeTask extends AsyncTask<Void, Void, RedBagManager> {
		/**
		 * The constructor runs on the UI thread when the task is created, so the progress dialog
		 * is up before execution starts.
		 */
		public GradeTask() {
			((BaseActivity) context).setProgressDialog("提示", "操作中...", true);
		}
		@Override
		protected RedBagManager doInBackground(Void... params) {
			RedBagManager manager = null;
			// Passes the sender's pengNum, the current user's pengNum and the packet id; a null
			// result is reported as a network failure in onPostExecute.
			manager = RedBagManager.grabRedbag(userVo.getPengNum(), ConnectionService.myInfo().getPengNum(), redbagMsg.getId());
			return manager;
		}

		@Override
		protected void onPostExecute(RedBagManager result) {
			super.onPostExecute(result);
			
			// If the popup was dismissed while the request ran, no UI work is done.
			if(!isShowing()) return;
			
			((BaseActivity) context).cancelProgressDialog();
			if (result == null) {
				CustomToast.makeText(context, "网络异常，操作失败", Toast.LENGTH_SHORT).show();
			} else {
				// Status 1 is success; any other status shows the server's info text, or a generic
				// failure text when that is null.
				if (result.getStatus() != 1) {
					CustomToast.makeText(
							context,
							(result.getInfo() == null ? "操作失败，请稍后再试" : result.getInfo()), Toast.LENGTH_SHORT).show();
				} else {
					CustomToast.makeText(context, "恭喜，成功抢到红包！", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, RedbagDetailActivity.class);
					intent.putExtra("com.ixreria.sm.redbag", redbagMsg.getId());
					context.startActivity(intent);
					
					dismiss();
				}
			}
		}
	}
	
	public interface OnAnimationListener {
		public void animationComplet(boolean show);
	}

	public interface OnItemtClickListener {
		public void OnClick(int position);
	}
}
