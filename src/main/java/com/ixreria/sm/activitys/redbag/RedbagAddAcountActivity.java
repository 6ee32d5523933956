/*
 * Collects an account, a holder name and a mobile number, checks them, and sends them in the
 * background to add a new payment account or edit an existing one. The launching intent picks the
 * mode, and edit mode prefills the fields from a PayEntity passed in the intent. A successful save
 * returns the saved entity and the caller's list position through setResult and closes the screen.
 * The back button returns RESULT_NO. The task reads operaType and payEntity from the activity, so
 * init must run before any submit.
 */
package com.ixreria.sm.activitys.redbag;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.redbag.PayEntity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.redbag.PayManager;
import com.ixreria.util.CheckInput;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

public class RedbagAddAcountActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et_account, et_name, et_phone;
	private Button btn_next;
	private Context context;
	/**
	 * Intent extra keys the caller uses to pass the list position, the mode and the entity to
	 * edit.
	 */
	public static final String OPEAR_POSITION = "com.ixreria.sm.redbag.Oposition";
	public static final String OPEAR_TYPE = "com.ixreria.sm.redbag.OType";
	public static final String OPEAR_ACCOUNT = "com.ixreria.sm.redbag.OAccount";
	public static final int REQUEST_CODE = 124;
	/**
	 * This hides Activity.RESULT_OK, so callers must compare against this class's value of 12401
	 * rather than the platform constant.
	 */
	public static final int RESULT_OK = 12401;
	public static final int RESULT_NO = 12402;

	private int operaType = 0;// 1 为添加，2为编辑
	private OperaAccoutsTask oAccountTask;
	/**
	 * In edit mode this comes from the intent. In add mode it stays null until a successful save
	 * fills it from the server reply.
	 */
	private PayEntity payEntity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.redbag_addaccount);
		context = this;
		init();
	}

	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		et_account = (EditText) findViewById(R.id.et_account);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);

		// ************************ 选择操作类型为编辑 *****************************
		operaType = getIntent().getIntExtra(OPEAR_TYPE, 1);
		if (operaType == 2) {
			payEntity = (PayEntity) getIntent().getSerializableExtra(
					OPEAR_ACCOUNT);
			// Without an entity there is nothing to edit, so the screen closes before touching the
			// fields and sets no result.
			if (payEntity == null) {
				CustomToast.makeText(context, "账户数据有误", Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			}
			et_account.setText(payEntity.getpAccount());
			et_name.setText(payEntity.getpUserName());
			et_phone.setText(payEntity.getMobile());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_back) {
			setResult(RESULT_NO);
			finish();
		} else if (vid == R.id.btn_next) {
			String account = et_account.getText().toString();
			// Fields are checked in order: account, then name, then phone. The first empty one
			// shows its own message and stops the submit. Whitespace-only text passes this check.
			if (account != null && !account.equals("")) {
				String name = et_name.getText().toString();
				if (name != null && !name.equals("")) {
					String phone = et_phone.getText().toString();
					if (phone != null && !phone.equals("")) {
						if (!CheckInput.isPhoneNum(phone)) {
							CustomToast.makeText(context, "请填写正确手机号",
									Toast.LENGTH_SHORT).show();
						} else {
							// A submission still running is cancelled so that only the newest one
							// can post a result. A cancelled AsyncTask skips onPostExecute.
							if (oAccountTask != null
									&& oAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
								oAccountTask.cancel(true);
								oAccountTask = null;
							}
							oAccountTask = new OperaAccoutsTask(account, name,
									phone);
							if (Util.isCanUseCustomExecutor())
								oAccountTask.executeOnExecutor(ThreadPoolUtil
										.newCachedThreadPool());
							else
								oAccountTask.execute();
						}
					} else {
						CustomToast.makeText(context, "请填写账号绑定手机号",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					CustomToast.makeText(context, "请填写姓名", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				CustomToast.makeText(context, "请填写账号", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_NO);
		finish();
	}

	/**
	 * The constructor shows the progress dialog, so the task must be created on the UI thread.
	 */
	private class OperaAccoutsTask extends AsyncTask<Void, Void, PayManager> {

		private String accountName;// 账号
		private String userName;// 用户名
		private String phone;// 绑定手机号

		public OperaAccoutsTask(String accountName, String userName,
				String phone) {
			this.accountName = accountName;
			this.userName = userName;
			this.phone = phone;
			((BaseActivity) context).setProgressDialog("提示", "操作中...", true);
		}

		@Override
		protected PayManager doInBackground(Void... params) {
			// Adding sends 0 as the pay id. Editing sends the existing entity's pay id.
			PayManager payManager = PayManager.payAddOrEdit(ConnectionService
					.myInfo().getPengNum(), 1,
					accountName, userName,
					operaType == 1 ? 0
							: payEntity.getPayId(), phone);
			return payManager;
		}

		@Override
		protected void onPostExecute(PayManager result) {
			super.onPostExecute(result);

			// If the screen is already closing, the dialog and messages are skipped.
			if (!isFinishing()) {
				((BaseActivity) context).cancelProgressDialog();
				if (result == null) {
					CustomToast.makeText(context, "网络异常，请稍后再试",
							Toast.LENGTH_SHORT).show();
				} else if (result.getStatus() != 1) {
					// The server's info text is shown if present. Otherwise a mode-specific
					// failure message is shown.
					CustomToast.makeText(
							context,
							result.getInfo() == null ? (operaType == 1 ? "添加失败"
									: "修改失败") : result.getInfo(),
							Toast.LENGTH_SHORT).show();
				} else {
					// When adding, the first returned entry becomes the entity. When editing, only
					// mobile, account and name are copied, so the existing pay id is kept. Both
					// paths expect a non-empty list.
					if (payEntity == null) {
						payEntity = result.getPayList().get(0);
					} else {
						payEntity.setMobile(result.getPayList().get(0)
								.getMobile());
						payEntity.setpAccount(result.getPayList().get(0)
								.getpAccount());
						payEntity.setpUserName(result.getPayList().get(0)
								.getpUserName());
					}
					CustomToast
							.makeText(context,
									operaType == 1 ? "添加成功" : "修改成功",
									Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("payEntity", payEntity);
					// Echoes the caller's position back, or -1 if none was given, so the caller
					// can tell which row to update.
					intent.putExtra("position", getIntent().getIntExtra(
							OPEAR_POSITION, -1));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}

}
