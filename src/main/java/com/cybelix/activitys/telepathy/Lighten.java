/*
 * Shows one user fetched from the server, with three animated bars and a circular heart meter, and
 * lets the viewer spend a candle to light that user or skip to another. onCreate starts
 * GetUserTask, whose constructor resets state through initData before the background lookup
 * computes the bar and heart values from province, city, age and random deductions. onPostExecute
 * then starts toPB for each bar and toHeart; all of them post 5 ms Handler messages tagged
 * MESSAGE_WHAT_PROGRESS, so initData can cancel them. The heart waits until all three done flags
 * are set. MoneyTask on each resume and LightingTask after each light both feed setMoney, which
 * may open the out-of-candles dialog once per activity instance.
 */
package com.cybelix.activitys.telepathy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.MissionListActivity;
import com.cybelix.activitys.wallet.WalletActivity;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.telepathy.GetCandleRequest;
import com.cybelix.net.messages.telepathy.GetCandleResponse;
import com.cybelix.net.messages.telepathy.GetOneRequest;
import com.cybelix.net.messages.telepathy.GetOneResponse;
import com.cybelix.net.messages.telepathy.LightRequest;
import com.cybelix.net.messages.telepathy.LightResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.widget.MyProgress;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.DeterminateCircleProgress;

import java.io.File;

public class Lighten extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "=====Lighten=====";

	/**
	 * Written by GetUserTask.doInBackground off the UI thread, read in its onPostExecute, and
	 * reset to 0 by initData.
	 */
	private int heartPer = 0;
	private int pipeiPer = 0;
	private int jiyuanPer = 0;
	private int	hepaiPer = 0;
	
	private ProgressBar pb_jiyuan;
	private ProgressBar pb_pipei;
	private ProgressBar pb_hepai;
	private TextView tv_pipei;
	private TextView tv_jiyuan;
	private TextView tv_hepai;
	private DeterminateCircleProgress my_pro;
	private ImageView ib_light;
	private ImageView ib_give_up;
	private LinearLayout ll_ib_light;
	private LinearLayout ll_ib_give_up;
	private TextView tv_gold;
	private TextView tv_light;
	private RecyclingImageView iv_photo;
	
	private GetUserTask guTask;
	private UserVO user;
	
	/**
	 * Created with the activity on the main thread, so the animation runnables it runs can update
	 * views.
	 */
	private Handler handler = new Handler();

	/**
	 * Tag set on every animation step, so initData can drop all pending steps with one
	 * removeMessages call.
	 */
	private static final int MESSAGE_WHAT_PROGRESS = 99;
	/**
	 * Added in doInBackground; only jiyuan_default affects the result, because the age rule and
	 * the average later assign hepaiPer and pipeiPer outright.
	 */
	private static final int jiyuan_default = 30;
	private static final int pipei_default = 30;
	private static final int hepai_default = 5;
	/**
	 * Each flag is set by toPB when its bar reaches its target; toHeart keeps rescheduling itself
	 * until all three are true.
	 */
	private boolean isJiyuanDone = false;
	private boolean isHepaiDone = false;
	private boolean isPipeiDone = false;
	private Context context;
	
	/**
	 * Never reset, so the no-candle dialog from setMoney appears at most once per activity
	 * instance.
	 */
	private boolean alreadyNotify = false;

	/**
	 * Dialog kinds for showNoticeDialog, which sets text and buttons only for sn_type_suc,
	 * sn_type_no_money and sn_type_no_candle.
	 */
	private static final int sn_type_no_more = 1;
	private static final int sn_type_suc = 2;
	private static final int sn_type_failed = 3;
	private static final int sn_type_no_money = 4;
	private static final int sn_type_no_candle = 5;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lighten);
		context = getApplicationContext();
		
		pb_jiyuan = (ProgressBar) findViewById(R.id.pb_jiyuan);
		pb_pipei = (ProgressBar) findViewById(R.id.pb_pipei);
		pb_hepai = (ProgressBar) findViewById(R.id.pb_hepai);
		tv_pipei = (TextView) findViewById(R.id.tv_pipei);
		tv_jiyuan = (TextView) findViewById(R.id.tv_jiyuan);
		tv_hepai = (TextView) findViewById(R.id.tv_hepai);
		my_pro = (DeterminateCircleProgress) findViewById(R.id.my_pro);
		ll_ib_light = (LinearLayout) findViewById(R.id.ll_ib_light);
		ll_ib_give_up = (LinearLayout) findViewById(R.id.ll_ib_give_up);
		tv_gold = (TextView) findViewById(R.id.tv_gold);
		// Balance labels stay empty until MoneyTask or LightingTask calls setMoney.
		tv_gold.setText("");
		tv_light = (TextView) findViewById(R.id.tv_light);
		tv_light.setText("");
		iv_photo = (RecyclingImageView) findViewById(R.id.iv_photo);
		findViewById(R.id.btn_help).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		ll_ib_light.setOnClickListener(this);
		ll_ib_give_up.setOnClickListener(this);
		
		// onResume runs after onCreate, so the user lookup and the balance fetch both start when
		// the screen first opens.
		startGetUserTask();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the balances are fetched again after returning from the wallet
		// or mission screens the dialogs open.
		new Lighten.MoneyTask().execute();
	}
	
	private void startGetUserTask(){
		// Cancels a lookup still in progress, so its onPostExecute returns without animating and
		// its onCancelled resets the views instead.
		if (guTask != null && !guTask.isCancelled()){
			guTask.cancel(true);
		}
		guTask = new GetUserTask();
		guTask.execute();	
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.ll_ib_light) {
			new LightingTask().execute();
		} else if (id == R.id.ll_ib_give_up) {
			// Giving up simply loads another user, with a full reset.
			startGetUserTask();
		} else if (id == R.id.btn_help) {
			startActivity(new Intent(this, LightenHelpActivity.class));
		}
	}
	
	private enum PB{
		HEPAI,
		PIPEI,
		JIYUAN
	}
	
	/**
	 * Pending animation messages are removed before the counters reset; otherwise runnables left
	 * from the previous user would keep writing to the bars afterwards.
	 */
	private void initData(){
		handler.removeMessages(MESSAGE_WHAT_PROGRESS);
		MyProgress.DIRECTION = 1;
		heartPer = 0;
		pipeiPer = 0;
		jiyuanPer = 0;
		hepaiPer = 0;
		tv_hepai.setText(new StringBuilder(String.valueOf(hepaiPer)).append("%").toString());
		tv_pipei.setText(new StringBuilder(String.valueOf(pipeiPer)).append("%").toString());
		tv_jiyuan.setText(new StringBuilder(String.valueOf(jiyuanPer)).append("%").toString());
		isJiyuanDone = false;
		isHepaiDone = false;
		isPipeiDone = false;
		pb_jiyuan.setProgress(0);
		pb_hepai.setProgress(0);
		pb_pipei.setProgress(0);
		my_pro.setPercent(0);
		
	}
	
	/**
	 * A single runnable re-posts itself every 5 ms, keeping its count in localPercent. While any
	 * bar is unfinished it only reschedules, then it fills the heart from 0 to percent inclusive:
	 * percent 60 takes 61 steps after the bars finish. setPercent(0) always runs at least once.
	 */
	private void toHeart(final int percent){
		Message msg = Message.obtain(handler, new Runnable() {
			private int localPercent = 0;
			@Override
			public void run() {
				// wait until all three bars have finished before filling the heart
				if (!isHepaiDone || !isPipeiDone || !isJiyuanDone){
					Message waitMsg = Message.obtain(handler, this);
					waitMsg.what = MESSAGE_WHAT_PROGRESS;
					handler.sendMessageDelayed(waitMsg, 5);
					return;
				}
				
				my_pro.setPercent(localPercent);
				localPercent++;
				if (localPercent <= percent) {
					Message msg = Message.obtain(handler, this);
					msg.what = MESSAGE_WHAT_PROGRESS;
					handler.sendMessageDelayed(msg, 5);
				}
			}
		});
		msg.what = MESSAGE_WHAT_PROGRESS;
		handler.sendMessageDelayed(msg, 5);
		
	}
	
	/**
	 * Counts from 0 to percent inclusive, one step per 5 ms message. For percent 48 there are 49
	 * runs showing 0 to 48, and the done flag is set on the run that shows 48.
	 */
	private void toPB(final int percent, final ProgressBar pb, final PB value){
		Message msg = Message.obtain(handler, new Runnable() {
			private int localPercent = 0;
			@Override
			public void run() {
				pb.setProgress(localPercent);
				switch (value) {
				case HEPAI:
					tv_hepai.setText(new StringBuilder(String.valueOf(localPercent)).append("%").toString());
					break;
				case PIPEI:
					tv_pipei.setText(new StringBuilder(String.valueOf(localPercent)).append("%").toString());
					break;
				case JIYUAN:
					tv_jiyuan.setText(new StringBuilder(String.valueOf(localPercent)).append("%").toString());
					break;
				}
				localPercent++;
				if (localPercent > percent){
					switch (value){
					case HEPAI:
						isHepaiDone = true;
						// The final label is taken from the field rather than localPercent; the
						// two match because onPostExecute passes those fields as percent.
						tv_hepai.setText(new StringBuilder(String.valueOf(hepaiPer)).append("%").toString());
						break;
					case PIPEI:
						isPipeiDone = true;
						tv_pipei.setText(new StringBuilder(String.valueOf(pipeiPer)).append("%").toString());
						break;
					case JIYUAN:
						isJiyuanDone = true;
						tv_jiyuan.setText(new StringBuilder(String.valueOf(jiyuanPer)).append("%").toString());
						break;
					}
					return;
				}
				Message msg = Message.obtain(handler, this);
				msg.what = MESSAGE_WHAT_PROGRESS;
				handler.sendMessageDelayed(msg, 5);
			}
		});
		msg.what = MESSAGE_WHAT_PROGRESS;
		handler.sendMessageDelayed(msg, 5);
	}
	
	/**
	 * candle is compared as text, so callers pass String.valueOf of the count; isNotify false
	 * suppresses the dialog for that update only.
	 */
	private void setMoney(String candle, String money, boolean isNotify){
		Log.d(TAG, "candles=[%s] money=[%s]", candle, money);
		tv_gold.setText(money);
		tv_light.setText(candle);
		if (candle.equals("0") && isNotify && !alreadyNotify){
			showNoticeDialog(sn_type_no_candle, null);
			alreadyNotify = true;
		}
	}
	
	/**
	 * The constructor runs on the caller's thread, the UI thread via startGetUserTask, so the
	 * reset and the progress dialog happen before any background work.
	 */
	private class GetUserTask extends AsyncTask<Void, Void, Integer>{
		private static final int RET_SUC = 1;
		private static final int RET_NET_ERROR = 2;
		
		public GetUserTask(){
			initData();
			setProgressDialog("一见钟情", "加载中...", true);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// A null reply returns RET_NET_ERROR, which onPostExecute has no case for, so only the
			// progress dialog is closed.
			GetOneResponse goResp = (GetOneResponse) ConnectionService.sendNoLogicMessage(new GetOneRequest());
			if (goResp == null){
				
				return RET_NET_ERROR;
			}
			String name = goResp.getName();
			// Stored in the shared field that LightingTask later reads to name the user being lit.
			user = UserVO.getUserFromNet(name, true);
			boolean needGet = false;
			
			if (user.isUpdated())
				needGet = true;
			
			// An updated user's file at genPhotoPath(true) is deleted before the photo is set in
			// onPostExecute.
			if (needGet)
				new File(user.getUserInfo().genPhotoPath(true)).delete();
			
			hepaiPer += hepai_default;
			jiyuanPer += jiyuan_default;
			pipeiPer += pipei_default;
			UserVO mine = ConnectionService.myInfo();
			// Same province gives jiyuan 60 and same city 90, before a random 0 to 9 is
			// subtracted: for example, a different province gives 21 to 30.
			if (mine.getUserInfo().getProvince() == user.getUserInfo().getProvince()){
				jiyuanPer += 30;
				if (mine.getUserInfo().getCity() == user.getUserInfo().getCity()){
					jiyuanPer += 30;
				}
			}
			int rand = (int) (Math.random() * 10);
			jiyuanPer -= rand;
			int age = Math.abs(mine.getUserInfo().getAge() - user.getUserInfo().getAge());
			// An age gap of 0 gives 90, a gap of 1 to 9 gives 100 - 5 × gap (gap 4 gives 80, gap 1
			// gives 95), and 10 or more gives 50, before 0 to 9 is subtracted.
			if (age == 0)
				hepaiPer = 90;
			else if (age < 10)
				hepaiPer = 100 - age * 5;
			else
				hepaiPer = 50;
			rand = (int) (Math.random() * 10);
			hepaiPer -= rand;
			// Average of the other two, truncated: jiyuan 85 and hepai 78 give 81, then 0 to 9 is
			// subtracted.
			pipeiPer = (int) (jiyuanPer * 0.5 + hepaiPer * 0.5);
			rand = (int) (Math.random() * 10);
			pipeiPer -= rand;
			// About 0.99 of the mean of the three bars: 85, 78 and 76 give 78, minus 0 to 9; the
			// smallest possible inputs still leave it positive.
			heartPer = (int) (jiyuanPer * 0.33 + hepaiPer * 0.33 + pipeiPer * 0.33);
			rand = (int) (Math.random() * 10);
			heartPer -= rand;
			return RET_SUC;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer ret) {
			// The spinner is closed before the cancellation check, so it never stays up for a
			// cancelled lookup.
			cancelProgressDialog();
			if (isCancelled())
				return;
			switch (ret){
			case RET_SUC:
				// All three bars start together; toHeart begins filling only after the slowest one
				// finishes.
				user.getUserInfo().setImageViewOrg(iv_photo, true);
				toPB(pipeiPer, pb_pipei, PB.PIPEI);
				toPB(hepaiPer, pb_hepai, PB.HEPAI);
				toPB(jiyuanPer, pb_jiyuan, PB.JIYUAN);
				toHeart(heartPer);
				break;
			}
		}

		@Override
		protected void onCancelled() {
			initData();
		}
	}
	
	/**
	 * Lights the current user; with no user loaded, doInBackground returns null and the network
	 * toast is shown.
	 */
	private class LightingTask extends AsyncTask<Void, Void, LightResponse>{
		
		public LightingTask(){
			setProgressDialog("一见钟情", "正在点亮", true);
		}
		@Override
		protected LightResponse doInBackground(Void... params) {
			if (user == null)
				return null;
			LightResponse mResp = (LightResponse) ConnectionService.sendNoLogicMessage(new LightRequest(1, user.getName()));
			return mResp;
		}
		
		@Override
		protected void onPostExecute(LightResponse resp) {
			cancelProgressDialog();
			if (resp == null){
				CustomToast.makeText(context, "网络连接异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				return;
			}
			boolean isNotify = true;
			// Codes 2 and 3 both open the insufficient-balance dialog and suppress the no-candle
			// dialog. Code 1 opens the success dialog, other codes show nothing, and the balances
			// update in every case.
			switch (resp.getRet()){
			case 2:
				isNotify = false;
				showNoticeDialog(sn_type_no_money, null);
				break;
			case 3:
				isNotify = false;
				showNoticeDialog(sn_type_no_money, null);
				break;
			case 1:
				showNoticeDialog(sn_type_suc, null);
				break;
			}
			setMoney(String.valueOf(resp.getCandles()), resp.getMoney(), isNotify);
		}
	}
	
	/**
	 * Fetches the candle and coin balances; notification stays enabled, so a zero candle count can
	 * trigger the no-candle dialog.
	 */
	private class MoneyTask extends AsyncTask<Void, Void, GetCandleResponse>{

		@Override
		protected GetCandleResponse doInBackground(Void... params) {
			GetCandleResponse resp = (GetCandleResponse) ConnectionService.sendNoLogicMessage(new GetCandleRequest());
			return resp;
		}
		
		@Override
		protected void onPostExecute(GetCandleResponse resp) {
			if (resp == null){
				CustomToast.makeText(context, "网络连接异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				return;
			}
			setMoney(String.valueOf(resp.getCandles()), resp.getMoney(), true);
		}
		
	}

	@SuppressWarnings("deprecation")
	private void showNoticeDialog(int type, Object extra){
		LayoutInflater inflater = LayoutInflater.from(Lighten.this);
		View view = inflater.inflate(R.layout.tele_dialog, null);
		// show() comes before setContentView because an AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		final AlertDialog ad = new AlertDialog.Builder(Lighten.this).create();
		ad.setCancelable(true);
		ad.show();
		ad.setContentView(view);
		
		TextView tv_line1 = (TextView) view.findViewById(R.id.tv_line1);
		TextView tv_line2 = (TextView) view.findViewById(R.id.tv_line2);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_img);
		
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		
		switch (type){
		case sn_type_suc:
			iv.setVisibility(View.VISIBLE);
			tv_line1.setText("一见钟情");
			tv_line2.setText("点亮成功，\n对方将与您进行心电感应！");
			btn_ok.setText("下一个");
			btn_cancel.setText("取消");
			btn_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// "Next" loads a fresh user through the same path as giving up.
					Lighten.this.startGetUserTask();
					ad.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ad.dismiss();
				}
			});
			break;
		case sn_type_no_money:
			iv.setVisibility(View.VISIBLE);
			tv_line1.setText("一见钟情");
			tv_line2.setText("您的账户余额不足，\n您可以去每日任务领取蜡烛，或去充值");
			btn_ok.setText("领取蜡烛");
			btn_cancel.setText("去充值");
			btn_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Lighten.this, MissionListActivity.class);
					startActivity(intent);
					ad.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Lighten.this, WalletActivity.class);
					startActivity(intent);
					ad.dismiss();
				}
			});
			break;
		case sn_type_no_candle:
			iv.setVisibility(View.VISIBLE);
			tv_line1.setText("一见钟情");
			tv_line2.setText("您的蜡烛已经用完了，\n您可以去每日任务领取蜡烛，或使用金币继续(每次50金币)");
			btn_ok.setText("领取蜡烛");
			btn_cancel.setText("继续");
			btn_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Lighten.this, MissionListActivity.class);
					startActivity(intent);
					ad.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ad.dismiss();
				}
			});
			break;
		}
	}
	
}
