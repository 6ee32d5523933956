/*
 * Wallet account screen showing coin, red-bag and points balances, with rows that open record,
 * payment and points screens. getMyData runs on every onResume, so values refresh each time the
 * user comes back from a child screen. The points request is always rebuilt, cancelling any
 * earlier GetJifenTask. The coin and red-bag requests pick a network or cached variant from
 * isFirst. RedBagBanlanceTask fetches the current user's red-bag balance and writes it into
 * tv_redbag.
 */
package com.cybelix.activitys.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.redbag.RedBagManager;
import com.caldetra.util.task.GetJifenTask;
import com.ixreria.sm.activitys.redbag.RedbagRecordActivity;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Application context, used for intents and toasts so tasks finishing after the screen closes
	 * do not touch the activity context.
	 */
	private Context context;
	private TextView tv_jinbi;
	private TextView tv_redbag;
	private TextView tv_jifen;
	private RelativeLayout ll_jinbi;
	private RelativeLayout ll_redbag;
	private RelativeLayout rl_jifen;
	private RelativeLayout ll_pay;
	/**
	 * Kept so a repeat onResume can cancel the previous points request before starting another.
	 */
	private GetJifenTask getJifenTask;
	/** 是否第一次进入该页面 **/
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wallet_account_layout);
		context = getApplicationContext();
		init();
	}

	private void init() {
		tv_jinbi = (TextView) findViewById(R.id.tv_jinbi);
		tv_redbag = (TextView) findViewById(R.id.tv_redbag);
		tv_jifen = (TextView) findViewById(R.id.tv_jifen);

		ll_jinbi = (RelativeLayout) findViewById(R.id.ll_jinbi);
		ll_redbag = (RelativeLayout) findViewById(R.id.ll_redbag);
		rl_jifen = (RelativeLayout) findViewById(R.id.rl_jifen);
		ll_pay = (RelativeLayout) findViewById(R.id.ll_pay);
		findViewById(R.id.btn_back).setOnClickListener(this);
		ll_jinbi.setOnClickListener(this);
		ll_redbag.setOnClickListener(this);
		rl_jifen.setOnClickListener(this);
		ll_pay.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate picks up balance changes made in the screens this
		// one opens.
		getMyData();

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.ll_jinbi) {
			Intent intent = new Intent(this, WalletRecordExpActivity.class);
			startActivity(intent);
		} else if (id == R.id.ll_redbag) {
			startActivity(new Intent(context, RedbagRecordActivity.class));
		} else if (id == R.id.ll_pay) {
			Intent intent = new Intent(context, PayCenterActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_jifen) {
			Intent intent = new Intent(context, MyJifenActivity.class);
			// The points screen receives the currently displayed text, not a fresh value.
			intent.putExtra("com.cybelix.activitys.wallet.jifen", tv_jifen
					.getText().toString());
			startActivity(intent);
		} else if (id == R.id.btn_back) {
			finish();
		}

	}

	private void getMyData() {
		startGetMyJifenTask();

		// isFirst selects the network variants; when it is false the cache-based variants are used
		// instead.
		if (isFirst) {
			startMoneyTask(tv_jinbi, false);
			startBanlanceTask(tv_redbag);
		} else {
			startMoneyUseCacheTask(tv_jinbi, false);
			startBanlanceUseCacheTask(tv_redbag);
		}

	}

	/** 获取我的积分 */
	private void startGetMyJifenTask() {
		// Calling cancel on a task that has already finished has no effect, so this only matters
		// while a previous request is still running.
		if (getJifenTask != null && !getJifenTask.isCancelled()) {
			getJifenTask.cancel(true);
		}
		getJifenTask = new GetJifenTask(tv_jifen, "",
				1);
		if (Util.isCanUseCustomExecutor()) {
			// A new cached pool is created on each call.
			getJifenTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
		} else {
			getJifenTask.execute();
		}
	}

	private class RedBagBanlanceTask extends AsyncTask<Void, Void, RedBagManager> {

		@Override
		protected RedBagManager doInBackground(Void... params) {
			RedBagManager manager = RedBagManager
					.redbagBalance(ConnectionService.myInfo().getPengNum());
			return manager;
		}

		protected void onPostExecute(RedBagManager result) {
			super.onPostExecute(result);
			// Skips all UI work if the activity is already closing.
			if (isFinishing()) {
				return;
			}
			// A null manager means the request failed; a non-null manager with status other than 1
			// gets a separate generic failure toast.
			if (result == null) {
				CustomToast.makeText(context, "网络异常，获取账户余额失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else if (result.getStatus() == 1) {
				// balance is returned in cents
				float banlance = result.getRedbagBalance() / 100f;
				// Float division keeps the fraction: 1250 becomes "￥12.5" and 1200 becomes
				// "￥12.0".
				tv_redbag.setText("￥" + banlance);
			} else {
				CustomToast.makeText(context, "获取账户余额失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
