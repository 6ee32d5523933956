/*
 * Finishes QQ authorization in QQTask on a background thread. It starts from a web callback Uri
 * holding a code or from an openId and tokens passed directly, and fills openId, token, expiresIn
 * and refreshToken. With isBind it binds that QQ to the current account. Otherwise it looks up the
 * account tied to the openId, registers a new one through regQQ if there is none, stores the
 * credentials, logs in, binds a newly registered account, and records a TYPE_QQ LoginVO.
 * onPostExecute shows the outcome, opens the main screen on login success, and always finishes.
 */
package com.cybelix.activitys.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.MD5;
import com.pengim.R;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.LoginVO;
import com.cybelix.model.tencent.UserInfo;
import com.cybelix.net.ClientException;
import com.cybelix.net.messages.LoginResponse;
import com.cybelix.net.messages.RegUserRequest;
import com.cybelix.net.messages.RegUserResponse;
import com.cybelix.net.messages.sns.BindQQRequest;
import com.cybelix.net.messages.sns.BindQQResponse;
import com.cybelix.net.messages.sns.GetUserQQRequest;
import com.cybelix.net.messages.sns.GetUserQQResponse;
import com.cybelix.services.CallService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.HttpService;
import com.cybelix.services.PictureService;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import java.util.Map;

/**
 * QQ授权之后：绑定QQ到当前账号，或用QQ登录（QQ没有对应账号时先用QQ注册）。
 * 授权结果来自QQLoginActivity的回调地址（com.cybelix.qq.authUri，带code），或直接给出openId和令牌。
 * QQ账号的密码是openId的MD5，也作为请求中的key。
 */
public class QQCallbackActivity extends BaseActivity {
	private static final String TAG = "=====QQCallbackActivity=====";

	/**
	 * EXTRA_AUTH_URI carries a Parcelable Uri; the other extras are strings, supplied for example
	 * by LoginActivity's QQ login.
	 */
	public static final String EXTRA_AUTH_URI = "com.cybelix.qq.authUri";
	public static final String EXTRA_OPEN_ID = "com.ixreria.qq.openId";
	public static final String EXTRA_ACCESS_TOKEN = "com.ixreria.qq.accessToken";
	public static final String EXTRA_EXPIRES_IN = "com.ixreria.qq.expiresIn";
	public static final String EXTRA_REFRESH_TOKEN = "com.ixreria.qq.refreshToken";

	/**
	 * Local outcome codes returned by QQTask and regQQ and mapped to messages in onPostExecute.
	 */
	private static final int RET_AUTH_FAILED = 1;
	private static final int RET_NET_ERROR = 2;
	private static final int RET_BIND_SUC = 3;
	private static final int RET_ALREADY_BIND = 4;
	private static final int RET_LOGIN_SUC = 5;
	private static final int RET_LOGIN_FAILED = 6;
	private static final int RET_REG_FAILED = 7;

	private Context context;
	private boolean isBind;
	/**
	 * Filled from the intent in onCreate, possibly overwritten in doInBackground, then read by
	 * regQQ and saveQQLogin on the same background thread.
	 */
	private String openId, token, expiresIn, refreshToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_qq_call);
		context = getApplicationContext();

		isBind = getIntent().getBooleanExtra(QQLoginActivity.EXTRA_IS_BIND, false);
		openId = getIntent().getStringExtra(EXTRA_OPEN_ID);
		token = getIntent().getStringExtra(EXTRA_ACCESS_TOKEN);
		expiresIn = getIntent().getStringExtra(EXTRA_EXPIRES_IN);
		refreshToken = getIntent().getStringExtra(EXTRA_REFRESH_TOKEN);

		((TextView) findViewById(R.id.tv_notice)).setText(isBind ? "正在绑定QQ..." : "正在使用QQ登录...");
		// The Uri extra is null when only an openId was given; doInBackground then skips the code
		// exchange.
		new QQTask().execute((Uri) getIntent().getParcelableExtra(EXTRA_AUTH_URI));
	}

	private class QQTask extends AsyncTask<Uri, Void, Integer> {
		@Override
		protected Integer doInBackground(Uri... params) {
			Uri authUri = params[0];
			// 网页授权：用code换令牌，再取openId
			if ((openId == null || openId.equals("")) && authUri != null) {
				String code = authUri.getQueryParameter(HttpService.T_CODE);
				if (code == null || code.equals("")) {
					return RET_AUTH_FAILED;
				}
				Map<String, String> tk = HttpService.getTToken(code);
				// A null map means the exchange itself failed (network error); an empty access
				// token means authorization was refused.
				if (tk == null) {
					return RET_NET_ERROR;
				}
				token = tk.get(HttpService.T_ACCESS_TOKEN);
				expiresIn = tk.get(HttpService.T_EXPIRES_IN);
				refreshToken = tk.get(HttpService.T_REFRESH_TOKEN);
				if (token == null || token.equals("")) {
					return RET_AUTH_FAILED;
				}
				openId = HttpService.getTOpenId(token);
			}
			// After either path, a non-empty openId and a non-null token are required before any
			// server request.
			if (openId == null || openId.equals("") || token == null) {
				return RET_AUTH_FAILED;
			}
			// The key is derived only from openId, so the same QQ always yields the same key and
			// can log back into a QQ-registered account without a stored password.
			String key = new MD5().getMD5ofStrUpperCase(openId);

			if (isBind) {
				BindQQRequest req = new BindQQRequest();
				req.setOpenId(openId);
				req.setToken(token);
				req.setKey(key);
				BindQQResponse resp = (BindQQResponse) ConnectionService.sendNoLogicMessage(req);
				if (resp == null) {
					return RET_NET_ERROR;
				}
				switch (resp.getRet()) {
				case BindQQResponse.RET_SUC:
					// A successful bind records the QQ entry under the current account's own name
					// and password from myInfo().
					saveQQLogin(ConnectionService.myInfo().getName(), ConnectionService.myInfo().getPassword());
					return RET_BIND_SUC;
				case BindQQResponse.RET_ALEADY_BIND:
					return RET_ALREADY_BIND;
				// Any other bind code is reported as a network error.
				default:
					return RET_NET_ERROR;
				}
			}

			// 快速登录：查QQ对应的账号
			GetUserQQRequest req = new GetUserQQRequest();
			req.setOpenId(openId);
			req.setToken(token);
			req.setKey(key);
			GetUserQQResponse resp = (GetUserQQResponse) ConnectionService.sendNoLogicMessage(req);
			if (resp == null) {
				return RET_NET_ERROR;
			}
			String name;
			String pwd;
			// Code 1 with a non-empty name means the QQ already belongs to an account; anything
			// else leads to registration.
			if (resp.getRet() == 1 && resp.getName() != null && !resp.getName().equals("")) {
				name = resp.getName();
				// 绑定到自有账号时用本机保存的该账号密码，否则是QQ账号的密码
				pwd = key;
				LoginVO own = LoginVO.getLoginVOByNameAndType(name, LoginVO.TYPE_OWN);
				if (own != null && own.getPwd() != null && !own.getPwd().equals("")) {
					pwd = own.getPwd();
				}
			} else {
				name = RegUsernamePwdActivity.genUserName();
				pwd = key;
				int ret = regQQ(name, pwd, key);
				// regQQ's error codes, RET_NET_ERROR or RET_REG_FAILED, are returned as they are.
				if (ret != RET_LOGIN_SUC) {
					return ret;
				}
			}

			// Committed before login(null, null), which passes no credentials of its own, in the
			// same way as LoginActivity's visitor path.
			SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
			editor.putString("account_name", name);
			editor.putString("account_password", pwd);
			editor.commit();
			LoginResponse lresp = ConnectionService.login(null, null);
			if (lresp == null || (lresp.getRet() != LoginResponse.RET_SUC && lresp.getRet() != LoginResponse.RET_SUC_DEVICE)) {
				return RET_LOGIN_FAILED;
			}
			// Only an account registered in this run gets bound here. The bind response is
			// ignored, so login still counts as successful if the bind fails.
			if (resp.getRet() != 1) {
				// 新注册的账号登录后绑定这个QQ，下次快速登录即可找到
				BindQQRequest breq = new BindQQRequest();
				breq.setOpenId(openId);
				breq.setToken(token);
				breq.setKey(key);
				ConnectionService.sendNoLogicMessage(breq);
			}
			saveQQLogin(name, pwd);
			return RET_LOGIN_SUC;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			// Every outcome finishes this screen, including after the main screen is started;
			// login success shows no toast.
			String notice = null;
			switch (ret) {
			case RET_AUTH_FAILED:
				notice = "QQ授权失败";
				break;
			case RET_NET_ERROR:
				notice = "操作失败，请检查您的网络或稍后再试！";
				break;
			case RET_BIND_SUC:
				notice = "QQ绑定成功";
				break;
			case RET_ALREADY_BIND:
				notice = "该QQ已经绑定了其他账号";
				break;
			case RET_LOGIN_FAILED:
				notice = "QQ登录失败";
				break;
			case RET_REG_FAILED:
				notice = "注册失败，请稍候再试";
				break;
			case RET_LOGIN_SUC:
				BaseActivity.finishAllActivity();
				Intent intent;
				if (Constant.isSlidingMenu) {
					intent = new Intent(QQCallbackActivity.this, SMMainActivity.class);
				} else {
					intent = new Intent(QQCallbackActivity.this, MainActivity.class);
				}
				startActivity(intent);
				break;
			}
			if (notice != null) {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	}

	/**
	 * 用QQ资料注册一个新账号，成功时返回RET_LOGIN_SUC
	 */
	private int regQQ(String name, String pwd, String key) {
		// Defaults to the nick QQ用户 and sex 1 when profile data is missing; only the gender 女
		// gives sex 2. The photo is read only when downLoadFile returns 0, and the same bytes go
		// to both photo fields, or null if nothing was downloaded.
		String nick = "QQ用户";
		int sex = 1;
		byte[] photo = null;
		UserInfo info = HttpService.getTUserInfo(token, openId);
		if (info != null) {
			if (!info.getNickname().equals("")) {
				nick = info.getNickname();
			}
			if (info.getGender().equals("女")) {
				sex = 2;
			}
			String photoPath = ConnectionService.genPhotoPath();
			if (HttpDownloader.downLoadFile(info.getFigureurl(), photoPath) == 0) {
				photo = PictureService.picUri2bytes(photoPath);
			}
		}
		RegUserRequest req = new RegUserRequest(RegUserResponse.ID_QQ);
		req.setName(name);
		req.setPassword(pwd);
		req.setNick(nick);
		req.setSex(sex);
		req.setDeviceId(ConnectionService.deviceId);
		req.setPhoto(photo);
		req.setBigPhoto(photo);
		req.setChannel(LoginActivity.getChannel(context));
		req.setRecommender(-1);
		RegUserResponse resp;
		try {
			resp = (RegUserResponse) CallService.getInstance().regUser(req);
		} catch (ClientException e) {
			Log.d(TAG, "qq reg ret=" + e.toString());
			return RET_NET_ERROR;
		}
		if (resp == null) {
			return RET_NET_ERROR;
		}
		// An exception or null response is a network error; any code other than success is a
		// registration failure.
		return resp.getRet() == RegUserResponse.RET_SUC ? RET_LOGIN_SUC : RET_REG_FAILED;
	}

	/**
	 * 保存QQ登录信息（openId和令牌）
	 */
	private void saveQQLogin(String name, String pwd) {
		LoginVO vo = new LoginVO();
		vo.setName(name);
		vo.setPwd(pwd);
		vo.setType(LoginVO.TYPE_QQ);
		vo.setOpenid(openId);
		vo.setToken(token);
		vo.setRefresh_token(refreshToken == null ? "" : refreshToken);
		// LoginVO keeps the lifetime in seconds and needs a number there.
		vo.setExp_value(expiresIn != null && expiresIn.matches("\\d+") ? expiresIn : "0");
		LoginVO.add(vo);
	}
}
