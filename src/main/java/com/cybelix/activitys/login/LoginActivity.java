/*
 * Runs four entry paths: account login through LoginTask, registration through
 * RegPersonInfoActivity, QQ login through the Tencent SDK with the result handed to
 * QQCallbackActivity, and visitor login through VisitorTask. VisitorTask registers a generated
 * account and then logs in. Both tasks call ConnectionService off the UI thread and map server
 * codes to this screen's RET_ codes. onPost turns each code into a toast, or on success closes
 * every activity and opens the sliding-menu or plain main screen. The last account saved in
 * preferences prefills the form.
 */
package com.cybelix.activitys.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvolin.util.MD5;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.LoginVO;
import com.cybelix.net.ClientException;
import com.cybelix.net.messages.LoginResponse;
import com.cybelix.net.messages.RegUserRequest;
import com.cybelix.net.messages.RegUserResponse;
import com.cybelix.services.CallService;
import com.cybelix.services.ConnectionService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import org.json.JSONObject;

/**
 * 登录：账号密码登录、注册、QQ登录和游客登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "=====LoginActivity=====";

	/** 密码框中代表"已保存的密码"的内容，ConnectionService.login据此改用保存的密码 */
	private static final String SAVED_PWD = "defaultPassWordppNew123*()";

	/**
	 * True from onCreate or onResume until onPause, so other code can tell whether this screen is
	 * in the foreground.
	 */
	public static boolean isActived = false;

	/**
	 * Local result codes, separate from LoginResponse's. login() produces RET_SUC through
	 * RET_NEED_UPDATE, VisitorTask adds RET_REG_FAILED and RET_REG_LIMIT, and onPost maps each to
	 * a message.
	 */
	private static final int RET_SUC = 1;
	private static final int RET_FAILED = 2;
	private static final int RET_NONE = 3;
	private static final int RET_PWD = 4;
	private static final int RET_FORBIDEN = 5;
	private static final int RET_DEVICE = 6;
	private static final int RET_EXPIRED = 7;
	private static final int RET_NEED_UPDATE = 8;
	private static final int RET_REG_FAILED = 9;
	private static final int RET_REG_LIMIT = 10;

	private Context context;
	private EditText et_username;
	private EditText et_pwd;
	private Tencent mTencent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		context = getApplicationContext();
		isActived = true;
		// Kept for QQLogin and for forwarding onActivityResult, which the SDK needs to deliver the
		// login result.
		mTencent = Tencent.createInstance(Constant.TENCENT_CONNECT_APP_ID, context);

		et_username = (EditText) findViewById(R.id.et_username);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_reg).setOnClickListener(this);
		findViewById(R.id.btn_qq_login).setOnClickListener(this);
		findViewById(R.id.btn_visitor).setOnClickListener(this);

		// 上次登录的账号，密码已保存时密码框显示为已保存
		SharedPreferences sp = ConnectionService.getPreferences();
		// These keys are also written by VisitorTask and QQCallbackActivity, so the form shows
		// whichever account logged in last.
		String name = sp.getString("account_name", "");
		String pwd = sp.getString("account_password", "");
		et_username.setText(name);
		// The box gets SAVED_PWD only when both name and password are stored, so a name without a
		// password leaves it empty.
		if (!name.equals("") && !pwd.equals("")) {
			et_pwd.setText(SAVED_PWD);
		}
		// The saved password belongs to the saved account only, so another name clears it.
		et_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The listener is added after setText(name) above, so the prefill itself does not
				// clear the box; any later edit of the name does.
				if (et_pwd.getText().toString().equals(SAVED_PWD)) {
					et_pwd.setText("");
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		isActived = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isActived = false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_login) {
			if (!Util.isEditTextFilled(et_username)) {
				CustomToast.makeText(this, R.string.toast_null_username, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Util.isEditTextFilled(et_pwd)) {
				CustomToast.makeText(this, R.string.toast_null_password, Toast.LENGTH_SHORT).show();
				return;
			}
			setProgressDialog("登录", "正在登录", true);
			// The name is trimmed but the password is passed as typed, so SAVED_PWD reaches login
			// unchanged.
			new LoginTask().execute(et_username.getText().toString().trim(), et_pwd.getText().toString());
		} else if (id == R.id.btn_reg) {
			startActivity(new Intent(this, RegPersonInfoActivity.class));
		} else if (id == R.id.btn_qq_login) {
			QQLogin();
		} else if (id == R.id.btn_visitor) {
			setProgressDialog("游客登录", "正在登录", true);
			new VisitorTask().execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The QQ login listener gets its callback through the Tencent instance.
		mTencent.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 登录，返回本页的结果码
	 */
	private static int login(String name, String pwd) {
		// Runs on a background thread. A null response becomes RET_FAILED. On success the name and
		// password recorded come from myInfo() rather than the arguments, so login(null, null)
		// from VisitorTask also records the real account as a TYPE_OWN entry.
		LoginResponse resp = ConnectionService.login(name, pwd);
		if (resp == null) {
			return RET_FAILED;
		}
		switch (resp.getRet()) {
		case LoginResponse.RET_SUC:
		case LoginResponse.RET_SUC_DEVICE:
			LoginVO vo = new LoginVO();
			vo.setName(ConnectionService.myInfo().getName());
			vo.setPwd(ConnectionService.myInfo().getPassword());
			vo.setType(LoginVO.TYPE_OWN);
			LoginVO.add(vo);
			return RET_SUC;
		case LoginResponse.RET_NONE:
			return RET_NONE;
		case LoginResponse.RET_WRONG_PWD:
			return RET_PWD;
		case LoginResponse.RET_ACCOUNT_FORBIDEN:
			return RET_FORBIDEN;
		case LoginResponse.RET_DEVICE_FORBIDEN:
			return RET_DEVICE;
		case LoginResponse.RET_EXPIRED:
			return RET_EXPIRED;
		case LoginResponse.RET_NEED_UPDATE:
			return RET_NEED_UPDATE;
		default:
			// Unknown server codes are logged and reported as a generic failure.
			Log.d(TAG, "wrong loginResponse ret = " + resp.getRet());
			return RET_FAILED;
		}
	}

	/**
	 * Runs on the UI thread after either task. Every outcome cancels the dialog. Success shows no
	 * toast, and a code not listed here leaves notice null, so nothing is shown.
	 */
	private void onPost(int ret) {
		cancelProgressDialog();
		String notice = null;
		switch (ret) {
		case RET_SUC:
			// Closing all activities first means only the new main screen remains; finish() below
			// also closes this one.
			BaseActivity.finishAllActivity();
			Intent intent;
			if (Constant.isSlidingMenu) {
				intent = new Intent(this, SMMainActivity.class);
			} else {
				intent = new Intent(this, MainActivity.class);
			}
			startActivity(intent);
			finish();
			break;
		case RET_FAILED:
			notice = "登录失败，请稍候再试！";
			break;
		case RET_NONE:
			notice = "用户不存在";
			break;
		case RET_PWD:
			notice = "密码错误";
			break;
		case RET_FORBIDEN:
			notice = "本用户已被禁用";
			break;
		case RET_DEVICE:
			notice = "本设备已被禁用";
			break;
		case RET_EXPIRED:
			notice = "账号已过期";
			break;
		case RET_NEED_UPDATE:
			notice = "请升级到最新版本后再登录";
			break;
		case RET_REG_FAILED:
			notice = "注册失败，请稍候再试";
			break;
		case RET_REG_LIMIT:
			notice = "您已经达到用户注册数量上限，无法再次注册！";
			break;
		}
		if (notice != null) {
			CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
		}
	}

	private class LoginTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// params[0] is the name and params[1] the password, in the order passed to execute.
			return login(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Integer ret) {
			onPost(ret);
		}
	}

	/**
	 * 游客登录：以生成的账号和密码注册为游客，再登录
	 */
	private class VisitorTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			String name = RegUsernamePwdActivity.genUserName();
			// The password is the upper-case MD5 hex of the name followed by the current time in
			// milliseconds.
			String pwd = new MD5().getMD5ofStrUpperCase(name + System.currentTimeMillis());

			RegUserRequest req = new RegUserRequest(RegUserResponse.ID_VISITOR);
			req.setName(name);
			req.setPassword(pwd);
			req.setNick("游客");
			req.setSex(1);
			req.setDeviceId(ConnectionService.deviceId);
			req.setChannel(getChannel(context));
			req.setRecommender(-1);
			RegUserResponse resp;
			try {
				resp = (RegUserResponse) CallService.getInstance().regUser(req);
			} catch (ClientException e) {
				Log.d(TAG, "visitor reg ret=" + e.toString());
				return RET_REG_FAILED;
			}
			if (resp == null) {
				return RET_REG_FAILED;
			}
			switch (resp.getRet()) {
			case RegUserResponse.RET_SUC:
				// The new name and password are committed under the same keys the form prefills
				// from before login(null, null) runs, which passes no credentials of its own.
				SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
				editor.putString("account_name", name);
				editor.putString("account_password", pwd);
				editor.commit();
				return login(null, null);
			case RegUserResponse.RET_REACH_LIMIT:
				return RET_REG_LIMIT;
			// Any code other than success or the limit, known or not, is shown as a registration
			// failure.
			default:
				return RET_REG_FAILED;
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {
			onPost(ret);
		}
	}

	public void QQLogin() {
		// On success, openid, access_token, expires_in and pay_token go to QQCallbackActivity,
		// with pay_token sent as the refresh token, and EXTRA_IS_BIND false makes it log in rather
		// than bind. Cancelling shows nothing.
		mTencent.login(this, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject json = null;
				if (response instanceof JSONObject) {
					json = (JSONObject) response;
				}
				// Any ret other than 0, or no openid, is a failed login.
				if (json == null || json.optInt("ret") != 0 || json.optString("openid").equals("")) {
					CustomToast.makeText(context, "QQ登录失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(LoginActivity.this, QQCallbackActivity.class);
				intent.putExtra(QQLoginActivity.EXTRA_IS_BIND, false);
				intent.putExtra(QQCallbackActivity.EXTRA_OPEN_ID, json.optString("openid"));
				intent.putExtra(QQCallbackActivity.EXTRA_ACCESS_TOKEN, json.optString("access_token"));
				intent.putExtra(QQCallbackActivity.EXTRA_EXPIRES_IN, json.optString("expires_in"));
				intent.putExtra(QQCallbackActivity.EXTRA_REFRESH_TOKEN, json.optString("pay_token"));
				startActivity(intent);
			}

			@Override
			public void onError(UiError e) {
				// The toast includes the SDK's error code, detail and message.
				CustomToast.makeText(context, String.format("QQ登录失败，errorcode[%d] errorDetail[%s] errorMessage[%s]",
						e.errorCode, e.errorDetail, e.errorMessage), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 渠道：manifest 中 CHANNEL 的 meta-data
	 */
	static String getChannel(Context context) {
		String channel = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 when CHANNEL is absent or not an int, so a string value is
			// read with getString. An int such as 12 becomes "12". A value of 0 also takes the
			// string path, gets null and falls back to the fixed literal. A missing meta-data
			// bundle throws, and the catch returns Constant.DEFUALT_CHANNEL.
			int ichannel = appInfo.metaData.getInt("CHANNEL");
			if (ichannel == 0) {
				channel = appInfo.metaData.getString("CHANNEL");
			} else {
				channel = ichannel + "";
			}
			if (channel == null)
				channel = "ty01";
		} catch (Exception e) {
			e.printStackTrace();
			channel = Constant.DEFUALT_CHANNEL;
		}
		return channel;
	}
}
