/*
 * Lets the user turn points into a cash withdrawal. On creation it reads the current user's saved
 * payout account from preferences and starts two background requests: one fetches the point
 * balance and the point-to-money rate, and the other fetches the user's payout accounts and checks
 * the saved choice against them. A text watcher turns the typed point count into a yuan amount on
 * screen. The withdraw button reads that shown amount back as fen, validates it, and posts it in a
 * background task together with the account id and the point count. Picking another account goes
 * through a separate screen, and its result updates both the fields and the preferences.
 */
package com.cybelix.activitys.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.redbag.PayEntity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.cybelix.services.own.http.redbag.PayManager;
import com.caldetra.util.NumberUtils;
import com.caldetra.util.PhpSign;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.redbag.RedbagAccountActivity;
import com.ixreria.util.SPFSUtils;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyJifenWithdrawActivity extends BaseActivity implements
		View.OnClickListener {
	public static final int REQUEST_WITHDRAW_CODE = 125;
	/**
	 * Set as this screen's result when the user leaves with the back key.
	 */
	public static final int RESULT_WITHDRAW_NO = 12502;
	public static final int RESULT_WITHDRAW_OK = 12501;

	private Context context;
	private LinearLayout ll_account;
	private TextView tv_account, tv_wd_money, tv_jifen_hint;
	private EditText et_money;
	private Button btn_withdraw;
	private WithdrawTask jfWdTask;
	/**
	 * Server address built once by formatting a string resource with the main host; each task
	 * appends its own query action to it.
	 */
	private final String mUrl = String.format(MyApp.getInstance().getString(
			R.string.bo_manager_url), MyApp.getHttpMainUrl());

	/**
	 * Payout account chosen for the current user: loaded in init, checked by the account task and
	 * replaced by the picker's result; an empty id means no account is chosen.
	 */
	private String accountId = "";
	private String accountName = "";

	private String inputMoney;

	/**
	 * Point balance, zero until the balance task returns, so before then the watcher clamps any
	 * typed count down to 0.
	 */
	private int jifen = 0;
	private boolean reduction = false;

	/**
	 * Fen paid per 100 points, 100 until the server's rate arrives; with rate 100, 100 points are
	 * 100 fen, that is 1 yuan.
	 */
	private int rate = 100;//积分与人民币比率---------------------单位：分

	/**
	 * Four decimals keep sub-fen amounts visible, so the withdraw check can see them in the shown
	 * text.
	 */
	private DecimalFormat fmt = new DecimalFormat("0.0000");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.apply_jifen_withdraw);
		context = this;
		init();
	}

	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		ll_account = (LinearLayout) findViewById(R.id.ll_account);
		tv_account = (TextView) findViewById(R.id.tv_account);
		et_money = (EditText) findViewById(R.id.et_money);
		btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
		tv_wd_money = (TextView) findViewById(R.id.tv_wd_money);
		tv_jifen_hint = (TextView) findViewById(R.id.tv_jifen_hint);

		// Preference keys are prefixed with the user's number, so each user keeps a separate
		// account choice.
		accountId = SPFSUtils.getValue(
				"com.pengim.userInfo.redbag", ConnectionService.myInfo()
						.getPengNum() + ".account.id");
		accountName = SPFSUtils.getValue(
				"com.pengim.userInfo.redbag", ConnectionService.myInfo()
						.getPengNum() + ".account.name");

		tv_account.setText(accountName);
		ll_account.setOnClickListener(this);
		btn_withdraw.setOnClickListener(this);

		// Both startup tasks run at once; neither waits for the other.
		if (Util.isCanUseCustomExecutor()) {
			new OperaAccoutsTask().executeOnExecutor(
					ThreadPoolUtil.newCachedThreadPool(), new Void[] {});
			new GetJifenTask().executeOnExecutor(
					ThreadPoolUtil.newCachedThreadPool(), new Void[] {});
		} else {
			new OperaAccoutsTask().execute();
			new GetJifenTask().execute();
		}
		et_money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-numeric text leaves jifenVal at 0, which shows 0.0000元.
				if (s != null && !s.equals("")) {
					int jifenVal = 0;
					try {
						jifenVal = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {

					}
					// Replacing the text fires this watcher again, but the second pass sees
					// exactly jifen and leaves it, so it does not loop.
					if (jifenVal > jifen) {
						jifenVal = jifen;
						et_money
								.setText(new StringBuilder()
										.append(jifenVal).toString());
					}
					// Example: rate 100 and 250 points give 250 fen, shown as 2.5000元; rate 3 and
					// 1 point give 0.03 fen, shown as 0.0003元.
					float trueMoney = rate * jifenVal / 100f;
					tv_wd_money.setText(fmt.format(trueMoney / 100)
							+ "元");
				} else {
					tv_wd_money.setText("0.0000元");
				}
			}
		});
	}

	public static final String WITHDRAWACOUNTNAME = "com.ixreria.sm.withdraw.account.name";
	public static final String WITHDRAWACOUNTID = "com.ixreria.sm.withdraw.account.id";

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_account:
			Intent accountIntent = new Intent(context,
					RedbagAccountActivity.class);
			// 0x7f is the request code that onActivityResult matches.
			startActivityForResult(accountIntent, 0x7f);
			break;
		case R.id.btn_withdraw:
			if (accountName == null || accountName.equals("")
					|| accountId == null || accountId.equals("")) {
				CustomToast.makeText(context, "请添加提现账户",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String jifenStr = et_money.getText().toString();
			if (jifenStr == null || jifenStr.equals("")) {
				CustomToast.makeText(context, "请输入积分数", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (Integer.parseInt(jifenStr) > jifen) {
				CustomToast.makeText(context, "余额不足", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// strip the trailing currency unit before parsing
			String temp = tv_wd_money.getText().toString();
			// Example: 2.5000元 becomes the text 2.5000, and moving the point two places gives
			// 250.00 fen; 0.0003元 gives 0.03, which is not a whole fen.
			BigDecimal moneyFen = new BigDecimal(temp.substring(0,
					temp.length() - 1)).movePointRight(2);
			// The fen amount is read exactly from the displayed yuan text. A value that is not a
			// whole number of fen is refused here, before intValue below would truncate it.
			if (!NumberUtils.isInt(moneyFen.toPlainString())) {
				CustomToast.makeText(context, "提现金额最小单位为0.01元!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			int money = moneyFen.intValue();
			if (money <= 0) {
				CustomToast.makeText(context, "提现金额不能为0！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Only one withdrawal request is tracked, so a still running one is cancelled before
			// its replacement is created.
			if (jfWdTask != null
					&& jfWdTask.getStatus() == AsyncTask.Status.RUNNING) {
				jfWdTask.cancel(true);
			}
			// The constructor opens the progress dialog, which onPostExecute closes.
			jfWdTask = new WithdrawTask(
					money, accountId, jifenStr);
			if (Util.isCanUseCustomExecutor()) {
				jfWdTask.executeOnExecutor(
						ThreadPoolUtil.newCachedThreadPool(), new Void[] {});
			} else {
				jfWdTask.execute();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_WITHDRAW_NO, null);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0x7f:
			// 12701 carries a newly chosen account and 12703 means the saved one was removed;
			// either way the per-user preferences are updated, so the next visit starts with the
			// same choice.
			if (resultCode == 12701) {
				accountId = data.getStringExtra("account.id");
				accountName = data.getStringExtra("account.name");
				SPFSUtils.putValue(
						"com.pengim.userInfo.redbag",ConnectionService.myInfo().getPengNum() + ".account.id", accountId);
				SPFSUtils.putValue(
						"com.pengim.userInfo.redbag",ConnectionService.myInfo().getPengNum()
								+ ".account.name", accountName);
			} else if (resultCode == 12703) {
				accountId = "";
				accountName = "";
				SPFSUtils.cleanDate("com.pengim.userInfo.redbag", ConnectionService.myInfo().getPengNum() + ".account.id");
				SPFSUtils.cleanDate("com.pengim.userInfo.redbag", ConnectionService.myInfo()
								.getPengNum() + ".account.name");
			}
			tv_account.setText(accountName == null ? ""
					: accountName);
			break;
		}
	}

	/**
	 * Returns 1 on success, or 2 with a message in notice; jifen and rate are written from the
	 * background thread, before onPostExecute updates the hints.
	 */
	private class GetJifenTask extends AsyncTask<Void, Void, Integer> {
		private String notice = "";

		@Override
		protected Integer doInBackground(Void... params) {
			String postUrl = (mUrl + "?credit_info");
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", ConnectionService.myInfo().getPengNum()
					+ "");
			map.put("sign", PhpSign.makeSign(ConnectionService.myInfo()
					.getPengNum()
					+ ""));

			String ret = HttpService.getDataPostWithString(postUrl, map);
			if (ret == null) {
				notice = "网络异常，请稍后再试!!";
				return 2;
			}

			try {
				JSONObject json = new JSONObject(ret);
				if (json.optString("status").equals("1")) {
					JSONObject data = json.getJSONObject("data");
					jifen = data.optInt("value");
					rate = data.optInt("rate");
					return 1;
				} else {
					notice = json.optString("info");
					return 2;
				}
			} catch (JSONException e) {

				e.printStackTrace();
				notice = "网络异常，请稍后再试!";
			}

			return 2;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			switch (ret) {
			case 1:// success
				et_money.setHint("当前可用积分为:" + jifen);
				// rate / 100.0 turns fen per 100 points into yuan, so rate 100 shows
				// 100积分=1.0000元.
				tv_jifen_hint.setText("100积分=" + fmt.format(rate / 100.0) + "元 ");
				break;
			default:
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT)
						.show();
				break;
			}

		}
	}

	private List<PayEntity> dataSource;

	/**
	 * Builds the account list fresh for each run and shows a progress dialog from the thread that
	 * creates it.
	 */
	private class OperaAccoutsTask extends AsyncTask<Void, Void, PayManager> {

		public OperaAccoutsTask() {
			dataSource = new ArrayList<PayEntity>();
			((BaseActivity) context).setProgressDialog("提示", "加载中...", true);
		}

		@Override
		protected PayManager doInBackground(Void... params) {
			PayManager manager = PayManager
					.payList(ConnectionService.myInfo().getPengNum());
			return manager;
		}

		@Override
		protected void onPostExecute(PayManager result) {

			super.onPostExecute(result);
			// Once the screen is finishing, no dialog or view is touched.
			if (isFinishing())
				return;
			((BaseActivity) context).cancelProgressDialog();
			if (result == null) {
				CustomToast.makeText(context, "网络异常，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				if (result.getStatus() == 1) {
					dataSource = result.getPayList();
					if (dataSource == null || dataSource.size() == 0) {
						return;
					}
					// keep the saved account if it still exists, otherwise fall back to the first one
					for (int i = 0; i < dataSource.size(); i++) {
						// An empty saved id compares against -1, which no entry matches, so the
						// loop reaches its last index and takes the first account.
						if (dataSource.get(i).getPayId() == (accountId
								.equals("") ? -1 : Integer.parseInt(accountId))) {
							// When the saved id matches, only a changed name is refreshed and
							// stored, and the method returns there.
							if (!accountName
									.equals(dataSource.get(i).getpAccount())) {
								accountName = dataSource.get(i).getpAccount();
								SPFSUtils.putValue(
										"com.pengim.userInfo.redbag",
										ConnectionService.myInfo().getPengNum()
												+ ".account.name", accountName);
							}
							return;
						}
						// Runs only after every entry has been checked without a match.
						if (i == dataSource.size() - 1) {
							accountId = dataSource.get(0).getPayId() + "";
							accountName = dataSource.get(0).getpAccount();
							SPFSUtils.putValue(
									"com.pengim.userInfo.redbag",
									ConnectionService.myInfo().getPengNum()
											+ ".account.id", accountId);
							SPFSUtils.putValue(
									"com.pengim.userInfo.redbag",
									ConnectionService.myInfo().getPengNum()
											+ ".account.name", accountName);
						}
					}
				} else {
					CustomToast.makeText(
							context,
							result.getInfo() == null ? "账号获取失败" : result
									.getInfo(),
									Toast.LENGTH_SHORT).show();
				}
				tv_account.setText(accountName);
			}
		}

	}

	/**
	 * Posts one withdrawal: money in fen, the payout account id, and the point count exactly as
	 * typed.
	 */
	private class WithdrawTask extends AsyncTask<Void, Void, Integer> {
		private int money;
		private String value;
		private String user_pay_id;
		private String notice;

		public WithdrawTask(int money, String user_pay_id, String value) {
			((BaseActivity) context).setProgressDialog("提示", "操作中...", true);
			this.money = money;
			this.value = value;
			this.user_pay_id = user_pay_id;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String postUrl = (mUrl + "?credit_withdraw");
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", ConnectionService.myInfo().getPengNum()+"");
			map.put("money", money + "");
			map.put("user_pay_id", user_pay_id + "");
			map.put("value", value);
			// The signature covers money, user number, account id and points concatenated in this
			// order, so changing any of those values or the order changes the sign.
			map.put("sign", PhpSign.makeSign(money
					+ "" + ConnectionService.myInfo().getPengNum() + user_pay_id
					+ "" + value));

			String ret = HttpService.getDataPostWithString(postUrl, map);
			if (ret == null) {
				notice = "网络异常，请稍后再试!";
				return 2;
			}
			try {
				JSONObject json = new JSONObject(ret);
				if (json.optString("status").equals("1")) {
					return 1;
				} else {
					notice = json.optString("info");
					return 2;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				notice = "网络异常，请稍后再试!";
			}

			return 2;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			}
			((BaseActivity) context).cancelProgressDialog();
			if (result == null) {
				CustomToast.makeText(context, "网络异常，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			} else if (result == 1) {
				CustomToast.makeText(context, "提现成功", Toast.LENGTH_SHORT)
						.show();
				// The balance is reduced locally by the submitted points rather than fetched
				// again, and clearing the input makes the watcher show 0.0000元.
				jifen -= Integer.parseInt(value);
				et_money.setHint("当前可用积分为:" + jifen);
				et_money.setText("");
			} else {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
