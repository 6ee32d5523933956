/*
 * Withdraws red-bag balance to a saved payout account. onCreate takes the balance from the
 * launching intent, or fetches it when it is missing. init loads the account id and name saved for
 * the current user, then starts a task that checks them against the server's account list. A text
 * watcher undoes edits that break the amount rules, and the withdraw button checks the input
 * before sending the amount in cents. The background tasks, the watcher and the click handlers all
 * share the balance and the account fields.
 */
package com.ixreria.sm.activitys.redbag;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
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
import com.cybelix.services.own.http.redbag.PayManager;
import com.cybelix.services.own.http.redbag.RedBagManager;
import com.ixreria.util.SPFSUtils;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class RedbagWithdrawActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private LinearLayout ll_account;
	private TextView tv_account;
	private EditText et_money;
	private Button btn_withdraw;

	/**
	 * Result codes sent back to the caller: the back button and the back key send
	 * RESULT_WITHDRAW_NO, and a successful withdrawal sends RESULT_WITHDRAW_OK.
	 */
	public static final int REQUEST_WITHDRAW_CODE = 125;
	public static final int RESULT_WITHDRAW_OK = 12501;
	public static final int RESULT_WITHDRAW_NO = 12502;
	public static final String WITHDRAWACOUNTID = "com.ixreria.sm.withdraw.account.id";
	public static final String WITHDRAWACOUNTNAME = "com.ixreria.sm.withdraw.account.name";

	/**
	 * Set to a new empty list each time an OperaAccoutsTask is built, then replaced by the
	 * server's pay list.
	 */
	private List<PayEntity> dataSource;
	/**
	 * Holds a PayEntity pay id as a string, or "" when there is no account; OperaAccoutsTask
	 * parses it as an int.
	 */
	private String accountId = "";
	private String accountName = "";

	/**
	 * Balance in yuan; -1 means unknown, and then the input check and the withdraw check refuse
	 * every amount.
	 */
	private float banlance;

	/**
	 * Cleared in beforeTextChanged and set in onTextChanged when the edit must be undone;
	 * afterTextChanged reads it.
	 */
	private boolean reduction = false;
	private String inputMoney;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.redbag_withdraw);

		// The -1 default covers a caller that passed no balance, and it starts the balance request
		// below.
		this.banlance = getIntent().getFloatExtra("banlance", -1);
		this.context = this;
		init();
		if (banlance == -1) {
			// Runs on a new cached thread pool when Util allows it, otherwise on AsyncTask's
			// default executor; the other tasks start the same way.
			if (Util.isCanUseCustomExecutor()) {
				new RedBagBanlanceTask().executeOnExecutor(
						ThreadPoolUtil.newCachedThreadPool(), new Void[] {});
			} else {
				new RedBagBanlanceTask().execute(new Void[] {});
			}
		} else {
			et_money.setHint("当前可用余额为￥" + banlance);
		}

	}

	/**
	 * 初始化各个控件
	 */
	private void init() {
		this.findViewById(R.id.btn_back).setOnClickListener(this);
		this.ll_account = (LinearLayout) findViewById(R.id.ll_account);
		this.tv_account = (TextView) findViewById(R.id.tv_account);
		this.et_money = (EditText) findViewById(R.id.et_money);
		this.btn_withdraw = (Button) findViewById(R.id.btn_withdraw);

		// Keys are prefixed with the user's number, so each user keeps a separate saved account in
		// the same preference file.
		accountId = SPFSUtils.getValue("com.pengim.userInfo.redbag",
				ConnectionService.myInfo().getPengNum() + ".account.id");
		accountName = SPFSUtils
				.getValue("com.pengim.userInfo.redbag",
						ConnectionService.myInfo().getPengNum() + ".account.name");

		tv_account.setText(accountName);

		ll_account.setOnClickListener(this);
		btn_withdraw.setOnClickListener(this);

		// The task's constructor opens the progress dialog, and onPostExecute closes it.
		if (Util.isCanUseCustomExecutor()) {
			new OperaAccoutsTask().executeOnExecutor(
					ThreadPoolUtil.newCachedThreadPool(), new Void[] {});
		} else {
			new OperaAccoutsTask().execute(new Void[] {});
		}
		
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String moneyStr = s.toString();
				// An empty result is ignored, so a field cleared to nothing is allowed.
				if (moneyStr != null && !moneyStr.equals("")) {
					// Example: "1.234" has length 5 and the dot at index 1, so 5-1-1 = 3 > 2 and
					// the edit is undone; "1.23" gives 2 and passes.
					if (moneyStr.startsWith(".")) {
						reduction = true;
					} else if (moneyStr.contains(".")
							&& moneyStr.length() - 1
									- moneyStr.toString().indexOf(".") > 2) {
						reduction = true;
					} else {
						float money = Float.parseFloat(moneyStr);
						// A trailing dot such as "12." parses as 12; the cast keeps the whole-yuan
						// value.
						if (moneyStr.endsWith(".")) {
							money = (int) money;
						}
						if (banlance == -1) {
							reduction = true;
							Toast toast = CustomToast.makeText(context, "获取余额失败请稍后再试",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 10);
							toast.show();
						} else {
							if (money > banlance) {
								reduction = true;
								Toast toast = CustomToast.makeText(context, "余额不足",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 10);
								toast.show();
							} else {
								reduction = false;
							}
						}
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Saves the text from before the change so afterTextChanged can put it back.
				reduction = false;
				inputMoney = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (reduction) {
					// setText runs the watcher again on the old text; that text passed before, so
					// reduction stays false and the recursion stops.
					et_money.setText(inputMoney + "");
				}
				int strLength = et_money.getText().length();
				// Moves the cursor to the end, which setText would otherwise reset.
				et_money.setSelection(strLength);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(RESULT_WITHDRAW_NO, null);
			finish();
			break;
		case R.id.ll_account:
			Intent intent;
			intent = new Intent(context, RedbagAccountActivity.class);
			startActivityForResult(intent, RedbagAccountActivity.REQUEST_CODE);
			break;
		case R.id.btn_withdraw:
			// Both the id and the name must be present; RESULT_ACCOUNT_NO in onActivityResult
			// clears both.
			if (accountName == null || accountName.equals("") || accountId == null || accountId.equals("")) {
				CustomToast.makeText(context, "请添加提现账户", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String moneyStr = et_money.getText().toString();
			if (moneyStr == null || moneyStr.equals("")) {
				CustomToast.makeText(context, "请输入提现金额", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Float moneyFlo = Float.parseFloat(moneyStr);
			// Converts to cents and drops any fraction, e.g. "12.5" becomes 1250; an input of
			// "0.00" gives 0 and is refused below.
			int money = (int) (moneyFlo * 100);
			if (money == 0) {
				CustomToast.makeText(context, "提现金额不能为0", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Compares in yuan against banlance; when it is -1, any positive amount fails here.
			if (moneyFlo > banlance) {
				CustomToast.makeText(context, "余额不足", Toast.LENGTH_SHORT).show();
				return;
			}
			if (Util.isCanUseCustomExecutor()) {
				new WithdrawTask(money, accountId)
						.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool(), new Void[] {});
			} else {
				new WithdrawTask(money, accountId).execute(new Void[] {});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_WITHDRAW_NO, null);
		super.onBackPressed();
	}

	/**
	 * 选择账户结果返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_CODE matches the request started from the account row; RESULT_ACCOUNT_OK carries a
		// chosen account and RESULT_ACCOUNT_NO clears the saved one. Other result codes keep the current account and only refresh
		// the label.
		if (requestCode == RedbagAccountActivity.REQUEST_CODE) {
			if (resultCode == RedbagAccountActivity.RESULT_ACCOUNT_OK) {
				// The chosen account is stored in memory and in preferences, so the next visit
				// loads it in init.
				accountId = data.getStringExtra("account.id");
				accountName = data
						.getStringExtra("account.name");
				SPFSUtils.putValue("com.pengim.userInfo.redbag",
						ConnectionService.myInfo().getPengNum() + ".account.id", accountId);
				SPFSUtils.putValue("com.pengim.userInfo.redbag",
						ConnectionService.myInfo().getPengNum() + ".account.name", accountName);
			} else if (resultCode == RedbagAccountActivity.RESULT_ACCOUNT_NO) {
				accountId = "";
				accountName = "";
				SPFSUtils.cleanDate("com.pengim.userInfo.redbag",
						ConnectionService.myInfo().getPengNum() + ".account.id");
				SPFSUtils.cleanDate("com.pengim.userInfo.redbag",
						ConnectionService.myInfo().getPengNum() + ".account.name");
			}
			// getStringExtra can return null, so an empty label is shown instead.
			tv_account.setText(accountName==null ? "":accountName);
		}
	}

	private class WithdrawTask extends AsyncTask<Void, Void, RedBagManager> {

		private int money;
		private String user_pay_id;

		/**
		 * Built from onClick on the UI thread, so the dialog appears before the request starts.
		 */
		public WithdrawTask(int money, String user_pay_id) {
			((BaseActivity) context).setProgressDialog("提示", "操作中...",
					true);
			this.money = money;
			this.user_pay_id = user_pay_id;
		}

		@Override
		protected RedBagManager doInBackground(Void... params) {
			RedBagManager redBagManager = RedBagManager.redbagWithdraw(
					ConnectionService.myInfo().getPengNum(),
					money, user_pay_id);
			return redBagManager;
		}

		@Override
		protected void onPostExecute(RedBagManager result) {

			super.onPostExecute(result);
			// When the activity is finishing, all UI work is skipped, including closing the
			// dialog.
			if (isFinishing()) {
				return;
			}
			((BaseActivity) context).cancelProgressDialog();
			if (result == null) {
				CustomToast.makeText(context, "网络异常，操作失败", Toast.LENGTH_SHORT)
						.show();
			} else if (result.getStatus() != 1) {
				CustomToast.makeText(
						context,
						result.getInfo() == null ? "提现失败，请稍后再试" : result
								.getInfo(), Toast.LENGTH_SHORT).show();
			} else {
				CustomToast.makeText(context, "提现成功", Toast.LENGTH_SHORT).show();
				// The remaining balance is computed in cents to limit float error: banlance 10.5
				// gives 1050 - 300 = 750, which is 7.5 yuan.
				int banlanceInt = (int) (banlance * 100) - money;
				cBanlance = banlanceInt / 100f;
				setResult(RESULT_WITHDRAW_OK, null);
				finish();
			}
		}

	}

	/**
	 * 账户列表获取类
	 */
	private class OperaAccoutsTask extends AsyncTask<Void, Void, PayManager> {

		private PayEntity payEntity;

		public OperaAccoutsTask() {
			dataSource = new ArrayList<PayEntity>();
			((BaseActivity) context).setProgressDialog("提示", "加载中...", true);
		}

		@Override
		protected PayManager doInBackground(Void... params) {
			PayManager payManager = PayManager.payList(ConnectionService
					.myInfo().getPengNum());
			return payManager;
		}

		@Override
		protected void onPostExecute(PayManager result) {

			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			}
			((BaseActivity) context).cancelProgressDialog();
			if (result == null) {
				CustomToast.makeText(context, "网络异常，请稍后再试",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (result.getStatus() != 1) {
				CustomToast.makeText(
						context,
						result.getInfo() == null ? "账号获取失败" : result
								.getInfo(), Toast.LENGTH_SHORT).show();
			} else {
				dataSource = result.getPayList();
				// With no accounts on the server, the saved account and the label stay as they
				// are.
				if (dataSource == null || dataSource.size() == 0) {
					return;
				}
				for (int i = 0; i < dataSource.size(); i++) {
					// An empty accountId maps to -1 and matches nothing. Example: saved "7" with
					// server ids [3,5]: no match, so on the last index the first entry, id 3, is
					// chosen and saved.
					if (dataSource.get(i).getPayId() == (accountId.equals("") ? -1
							: Integer.parseInt(accountId))) {
						// The id matches, so only a changed display name is written back.
						if (!accountName.equals(dataSource.get(i).getpAccount())) {
							accountName = dataSource.get(i).getpAccount();
							SPFSUtils.putValue(
									"com.pengim.userInfo.redbag",
									ConnectionService.myInfo().getPengNum()
											+ ".account.name", accountName);
						}
						// Returns early, so the label update at the end is not reached on this
						// path.
						return;
					} else {
						// saved account no longer exists: fall back to the first one
						if (i == dataSource.size() - 1) {
							accountId = dataSource.get(0).getPayId() + "";
							accountName = dataSource.get(0).getpAccount();
							SPFSUtils
									.putValue(
											"com.pengim.userInfo.redbag",
											ConnectionService.myInfo()
													.getPengNum()
													+ ".account.id", accountId);
							SPFSUtils.putValue(
									"com.pengim.userInfo.redbag",
									ConnectionService.myInfo().getPengNum()
											+ ".account.name", accountName);
						}
					}

				}
			}
			// Reached after a non-1 status, or after the first-entry fallback, which shows the new
			// name.
			tv_account.setText(accountName);
		}

	}

	/**
	 * 获取账户余额
	 */
	private class RedBagBanlanceTask extends
			AsyncTask<Void, Void, RedBagManager> {

		@Override
		protected RedBagManager doInBackground(Void... params) {
			RedBagManager redBagManager = RedBagManager
					.redbagBalance(ConnectionService.myInfo().getPengNum());
			return redBagManager;
		}

		@Override
		protected void onPostExecute(RedBagManager result) {

			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			}
			if (result == null) {
				CustomToast.makeText(context, "网络异常，获取账户余额失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else if (result.getStatus() != 1) {
				CustomToast.makeText(context, "获取账户余额失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				// The server reports cents; dividing by 100f gives yuan for the hint and the
				// checks.
				banlance = result.getRedbagBalance() / 100f;
				et_money.setHint("当前可用余额为￥" + banlance);
			}
		}

	}

}
