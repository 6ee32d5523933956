/*
 * Collects a new account's profile (sex, age, area, nickname, avatar, password and an optional
 * recommender), registers it with the server, logs in and opens the main screen. Pressing next
 * runs beginReg, which validates the form, makes up a username and, on a worker thread, asks the
 * server whether that name exists; the answer returns through myHandler as a type 1 message.
 * Status 2 fills in the credentials and starts RegTask, which uploads the profile, saves the
 * account in preferences, logs in and sets a default background; onPost then shows an error toast
 * or opens the main activity. Every step shares the static ConnectionService.regVO, which onCreate
 * resets to defaults.
 */
package com.cybelix.activitys.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.MD5;
import com.ixvolin.util.ValidateUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.CitiesActivity_bak;
import com.cybelix.activitys.DateActivity;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.LoginVO;
import com.cybelix.model.PPBgVO;
import com.cybelix.model.RegVO;
import com.cybelix.net.ClientException;
import com.cybelix.net.messages.GetUserInfoByNameRequest;
import com.cybelix.net.messages.GetUserInfoByNameResponse;
import com.cybelix.net.messages.LoginResponse;
import com.cybelix.net.messages.RegUserRequest;
import com.cybelix.net.messages.RegUserResponse;
import com.cybelix.net.messages.SetBackgroundRequest;
import com.cybelix.net.messages.SetBackgroundResponse;
import com.cybelix.services.CallService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The photo overrides below are hooks of PictureActivity; tapping the avatar calls selectPicture
 * to start that flow.
 */
public class RegPersonInfoActivity extends PictureActivity implements
		View.OnClickListener {
	private static final String TAG = "=====RegPersonInfoActivity=====";

	private Context context;
	private RadioGroup rg_sex;
	/**
	 * Full-size avatar from the cropper; beginReg refuses to go on while it is null.
	 */
	private Bitmap head;
	private TextView et_sex, et_age, et_city;
	private EditText et_recommender;
	/**
	 * Index of the sex last picked in showSexDialog, 0 for male and 1 for female; it is kept
	 * between openings, so the dialog preselects the earlier choice.
	 */
	private int checkItem = 0;
	private EditText et_username, et_nickname, et_pwd, et_re_pwd;
	private RecyclingImageView iv_head;
	private Executor exec;

	/**
	 * Result codes that RegTask and login() return and onPost turns into toasts; only RET_SUC
	 * leads to the main screen.
	 */
	private final static int RET_FAILED = 1;//注册失败
	private final static int RET_SUC = 2;//注册&登录成功
	private final static int RET_NAME_EXISTS = 3;//用户名重复
	private final static int RET_LIMIT = 4;//注册限制
	private final static int RET_LOGIN_FAILED = 5;//注册成功后登录失败
	private final static int RET_LOGIN_PWD = 6;//登录密码错误
	private final static int RET_LOGIN_NONE = 7;//注册成功后登录-未注册
	private final static int RET_LOGIN_FORBIDEN = 8;//登录账号被封
	private final static int RET_LOGIN_DEVICE = 9;//登录设备被封
	private final static int RET_EXPIRED = 10;//账号已过期

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 获得注册登录框架
		setContentView(R.layout.reg_person_info);

		this.context = this;
		
		// Five core threads and an unbounded queue, so the pool never grows past five threads;
		// with core timeout allowed, idle threads end after ten seconds. RegTask uses it only when
		// Util.isCanUseCustomExecutor() is true.
		exec = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);

		// 初始化控件
		init();

		// A fresh RegVO on every creation, so values from an earlier attempt do not carry over;
		// the fields set below are defaults that the form's selections overwrite.
		ConnectionService.regVO = new RegVO();
		// 默认为男
		ConnectionService.regVO.setSex(1);
		ConnectionService.regVO.setSexDesc("男");
		// 默认信息，选择后覆盖
		ConnectionService.regVO.setProvince(0);
		ConnectionService.regVO.setCity(0);
		ConnectionService.regVO.setArea("北京 西城区");
		ConnectionService.regVO.setAge(23);
		ConnectionService.regVO.setNick("android tb");

		// 用户名检查结果回调
		myHandler.addExecuter(1, new BaseHandler.Executer() {

			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if (msgType == 1) {
					switch (msgStatus) {
					case 1:
						// 用户名已被使用，重新生成后再试
						beginReg();
						break;

					case 2:
						// 用户名可用，开始注册
						ConnectionService.regVO.setName(et_username.getText()
								.toString());

						// Only the upper-case digest from MD5.getMD5ofStrUpperCase is stored in
						// regVO and later in preferences; the plain password stays in the field.
						MD5 md5 = new MD5();
						String pwdMD5 = md5
								.getMD5ofStrUpperCase(et_pwd.getText()
										.toString());
						ConnectionService.regVO.setPassword(pwdMD5);
						ConnectionService.regVO.setRecommender(et_recommender
								.getText().toString());
						// Falls back to the default AsyncTask executor when the custom pool can't
						// be used.
						if(Util.isCanUseCustomExecutor()){					
							new RegTask().executeOnExecutor(exec);
						}else{
							new RegTask().execute();
						}
						
						// 请求注册接口
						break;

					// Status 3 carries the error text in msgObj; the progress dialog is closed
					// here because no task follows.
					case 3:
						cancelProgressDialog();
						String errmsg = (String) msgObj;
						CustomToast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
						break;

					default:
						cancelProgressDialog();
						Log.d(TAG, "wrong msgStatus = " + msgStatus);
						break;
					}
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Channels whose name starts with tg_ hide the recommender field; its text stays as typed,
		// usually empty, which RegTask sends as -1.
		boolean isTJ = getChannel().startsWith("tg_");

		if (isTJ) {
			et_recommender.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "result_code" + resultCode);
		// The age and city pickers are both started with request code 1, so the result code tells
		// them apart: 99 carries an age, 2 carries a province, city and area. Any other result
		// code, such as a cancel, changes nothing.
		if (99 == resultCode) {
			int age = data.getExtras().getInt("com.pengim.age");
			ConnectionService.regVO.setAge(age);
			et_age.setText(new StringBuilder().append(age).toString());
		}
		if (2 == resultCode) {
			int province = data.getExtras().getInt("com.pengim.province");
			int city = data.getExtras().getInt("com.pengim.city");
			String area = data.getExtras().getString("com.pengim.area");
			ConnectionService.regVO.setProvince(province);
			ConnectionService.regVO.setCity(city);
			ConnectionService.regVO.setArea(area);
			et_city.setText(area);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void init() {
		et_sex = (TextView) findViewById(R.id.et_sex);
		et_city = (TextView) findViewById(R.id.et_city);
		et_age = (TextView) findViewById(R.id.et_age);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		iv_head = (RecyclingImageView) findViewById(R.id.iv_head);

		et_username = (EditText) findViewById(R.id.et_username);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_re_pwd = (EditText) findViewById(R.id.et_re_pwd);
		
		et_recommender = (EditText) findViewById(R.id.et_recommender);
		// 设置性别
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		// A change in the radio group writes sex 1 for the male button and 2 for any other button
		// straight into regVO, and warns that sex can't be changed after registration.
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Toast toast = CustomToast.makeText(context, "性别在注册成功后不能修改，请谨慎选择！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				if (checkedId == R.id.rb_male) {
					ConnectionService.regVO.setSex(1);
					ConnectionService.regVO.setSexDesc("男");
				} else {
					ConnectionService.regVO.setSex(2);
					ConnectionService.regVO.setSexDesc("女");
				}

			}
		});
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		et_sex.setOnClickListener(this);
		et_age.setOnClickListener(this);
		et_city.setOnClickListener(this);
		iv_head.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_back) {
			this.finish();
		} else if (viewId == R.id.btn_next) {
			beginReg();
		} else if (viewId == R.id.et_age) {
			Intent intent = new Intent(RegPersonInfoActivity.this,
					DateActivity.class);
			// Request code 1 is shared with the city picker; onActivityResult branches on the
			// result code instead.
			startActivityForResult(intent, 1);
		} else if (viewId == R.id.et_city) {
			Intent intent = new Intent(RegPersonInfoActivity.this,
					CitiesActivity_bak.class);
			startActivityForResult(intent, 1);
		} else if (viewId == R.id.et_sex) {
			showSexDialog();
		} else if (viewId == R.id.iv_head) {
			selectPicture("选择头像");
		}

	}

	public void showSexDialog() {
		String title = getString(R.string.title_text);
		AlertDialog.Builder aBuilder = getAlertDialog();
		aBuilder.setTitle(title);
		// The item order fixes the mapping: index 0 is male (sex 1) and index 1 is female (sex 2).
		String[] items = new String[] { "男", "女" };
		aBuilder.setSingleChoiceItems(items, checkItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Tapping an item only updates the label and checkItem; regVO changes when
						// the positive button is pressed.
						switch (which) {
						case 0: // 如果选择的是男
							checkItem = 0;
							et_sex.setText("男");
							break;
						case 1:// 如果选择的是女
							checkItem = 1;
							et_sex.setText("女");
							break;

						default:
							break;
						}
					}
				});
		aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CustomToast.makeText(context, "性别在注册成功后不能修改，请谨慎选择！", Toast.LENGTH_LONG)
						.show();

				// Commits whatever checkItem holds, so confirming without tapping keeps the
				// earlier choice, or male by default.
				if (checkItem == 0) {
					et_sex.setText("男");
					ConnectionService.regVO.setSex(1);
					ConnectionService.regVO.setSexDesc("男");
				} else {
					et_sex.setText("女");
					ConnectionService.regVO.setSex(2);
					ConnectionService.regVO.setSexDesc("女");
				}
			}
		});

		aBuilder.create();
		AlertDialog alert = aBuilder.create();
		alert.show();
	}

	@Override
	protected void onPhotograph() {
		// Each crop writes to a fresh temporary path and asks for a 640 by 640 square taken from
		// the camera file currentPic.
		tmpPic = ConnectionService.genPhotoPathTmp();
		// 剪裁头像
		PictureService.startPhotoZoom(Uri.fromFile(currentPic), 640, 640, this,
				tmpPic);

	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		tmpPic = ConnectionService.genPhotoPathTmp();
		PictureService.startPhotoZoom(uri, 640, 640, this, tmpPic);

	}

	// 获取选择的图片
	@Override
	protected void onPhotoResoult(Bitmap bitmap) {
		// A mutable copy is kept in head as the source for the upload, while the view shows a
		// rounded 200 by 200 version.
		head = bitmap.copy(bitmap.getConfig(), true);
		iv_head.setImageBitmap(PictureService.toRound(PictureService
				.resizePic(bitmap, 200, 200)));
	}

	@Override
	protected void onPhotoFilter(String picPath) {

	}

	private void beginReg() {
		// Checks run in this order: avatar, then nickname (optional; without it the default
		// stays), then the two password fields. Each failure shows a toast and stops.
		if (head == null) {
			CustomToast.makeText(context, R.string.toast_null_head,
					Toast.LENGTH_SHORT).show();
		} else {
			// 补全信息
			if (Util.isEditTextFilled(et_nickname)) {
				ConnectionService.regVO.setNick(et_nickname.getText().toString());
			}
			// 保存头像本地
			String uri = ConnectionService.genPhotoPath();
			PictureService.pic2File(head, uri);
			ConnectionService.regVO.setPhotoUri(uri);

			if (!Util.isEditTextFilled(et_pwd)) {
				CustomToast.makeText(this, R.string.toast_null_password,
						Toast.LENGTH_SHORT).show();
			} else if (!Util.isEditTextFilled(et_re_pwd)) {
				CustomToast.makeText(this, R.string.toast_null_repassword,
						Toast.LENGTH_SHORT).show();
			} else {
				// The user never types the username: it is generated here and shown in the field,
				// and the worker thread and the handler then read it back from there.
				String name = genUserName();
				et_username.setText(name);
				
				// The password must start with 6 to 32 ASCII letters or digits; for example,
				// abc123 passes and abc12 fails.
				if (!ValidateUtil.isRegExp(et_pwd.getText().toString(),
						"\\b(^[a-zA-Z0-9]{6,32})\\b")) {
					CustomToast.makeText(this, R.string.toast_check_password,
							Toast.LENGTH_SHORT).show();
				}

				else if (!et_pwd.getText().toString().trim()
						.equals(et_re_pwd.getText().toString().trim())) {
					CustomToast.makeText(this, R.string.toast_check_repassword,
							Toast.LENGTH_SHORT).show();
				} else {
					// The dialog stays open until the handler or onPost closes it, or until the
					// main screen replaces this activity.
					setProgressDialog("账号注册", "正在注册", true);
					// The name lookup is network work, so it runs off the UI thread and reports
					// back through myHandler.
					new Thread() {
						public void run() {
							GetUserInfoByNameRequest req = new GetUserInfoByNameRequest();
							req.setName(et_username.getText().toString());
							sendGetUserInfoByName(req, RegPersonInfoActivity.this);
						}
					}.start();
				}
			}

		}
	}

	/**
	 * Maps the lookup result to type 1 handler messages: ret 30 gives status 2 (name free) and 29
	 * gives status 1 (name taken). Any other code, a null response or a ClientException gives
	 * status 3 with an error text.
	 */
	private GetUserInfoByNameResponse sendGetUserInfoByName(
			GetUserInfoByNameRequest req, Activity activity) {
		GetUserInfoByNameResponse resp = null;
		try {
			resp = (GetUserInfoByNameResponse) CallService.getInstance()
					.getUserInfoByName(req);
		} catch (ClientException e) { // exception occur
			Log.d(TAG, "ret=" + e.toString());
			HandlerMessage hMsg = new HandlerMessage(1);
			hMsg.setMessageStatus(3);
			hMsg.setObj("注册失败，请稍候再试");
			Message toHandler = myHandler.obtainMessage();
			toHandler.obj = hMsg;
			myHandler.sendMessage(toHandler);
		}
		if (resp == null) {
			Log.d(TAG, "resp==null");
			HandlerMessage hMsg = new HandlerMessage(1);
			hMsg.setMessageStatus(3);
			hMsg.setObj("注册失败，请稍候再试");
			Message toHandler = myHandler.obtainMessage();
			toHandler.obj = hMsg;
			myHandler.sendMessage(toHandler);
			resp = null;
		} else {
			Log.d(TAG, "ret=" + resp.getRet());
			if (resp.getRet() == 30) {
				HandlerMessage hMsg = new HandlerMessage(1);
				hMsg.setMessageStatus(2);
				Message toHandler = myHandler.obtainMessage();
				toHandler.obj = hMsg;
				myHandler.sendMessage(toHandler);
			} else if (resp.getRet() == 29) { // 用户已存在
				HandlerMessage hMsg = new HandlerMessage(1);
				hMsg.setMessageStatus(1);
				hMsg.setObj("用户名已被使用");
				Message toHandler = myHandler.obtainMessage();
				toHandler.obj = hMsg;
				myHandler.sendMessage(toHandler);
			} else {
				HandlerMessage hMsg = new HandlerMessage(1);
				hMsg.setMessageStatus(3);
				hMsg.setObj("注册失败，请稍候再试");
				Message toHandler = myHandler.obtainMessage();
				toHandler.obj = hMsg;
				myHandler.sendMessage(toHandler);
			}
		}
		return resp;
	}

	private class RegTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Starts as a failure, so any server code not matched below ends as RET_FAILED.
			int ret = RET_FAILED; // 注册失败

			// fileNameBig is the full avatar saved by beginReg. A 200 by 200 copy at quality 100
			// goes to a new path, which regVO now holds, and the original file's bytes are sent as
			// the big photo.
			String fileNameBig = ConnectionService.regVO.getPhotoUri();
			String fileName = ConnectionService.genPhotoPath();
			Bitmap head = PictureService
					.resizePic(PictureService.getPicByUri(fileNameBig), 200, 200);
			PictureService.pic2File(head, fileName, 100);
			ConnectionService.regVO.setPhotoUri(fileName); 

			RegUserRequest regReq = new RegUserRequest("10,10"); // 注册请求
			regReq.setName(ConnectionService.regVO.getName());
			regReq.setPassword(ConnectionService.regVO.getPassword());
			regReq.setNick(ConnectionService.regVO.getNick());
			regReq.setSex(ConnectionService.regVO.getSex());
			regReq.setAge(ConnectionService.regVO.getAge());
			regReq.setProvince(ConnectionService.regVO.getProvince());
			regReq.setCity(ConnectionService.regVO.getCity());

			String deviceId = ConnectionService.deviceId;

			regReq.setDeviceId(deviceId);
			regReq.setPhoto(ConnectionService.regVO.getPhotoBytes());
			regReq.setBigPhoto(PictureService.picUri2bytes(fileNameBig));
			regReq.setChannel(getChannel());
			String recommender = ConnectionService.regVO.getRecommender();
			// The recommender defaults to -1 and keeps it for null, empty or non-numeric text; for
			// example, 42 becomes 42 while abc stays -1.
			int rec = -1;
			if (recommender != null && !recommender.equals("")) {
				try {
					rec = Integer.parseInt(recommender);
				} catch (NumberFormatException e) {
				}
			}
			regReq.setRecommender(rec);
			// 发送注册请求
			RegUserResponse resp;

			try {
				resp = (RegUserResponse) CallService.getInstance().regUser(
						regReq);
			} catch (ClientException e) { // exception occur
				Log.d(TAG, "register account ret=" + e.toString());
				return RET_FAILED;
			}
			if (resp == null) {
				Log.d(TAG, "register account resp==null");
				ret = RET_FAILED;
			} else {
				Log.d(TAG, "register account ret=" + resp.getRet());
				// Server ret 1 means success, 2 means the name is taken and 3 means the
				// registration limit, as the mapping below shows.
				if (resp.getRet() == 1) {
					ret = RET_SUC;

					// The credentials are saved before the login and stay saved even if that login
					// fails; commit writes synchronously, here on the background thread.
					SharedPreferences.Editor editor = ConnectionService
							.getPreferences().edit();
					editor.putString("account_name",
							ConnectionService.regVO.getName());
					editor.putString("account_password",
							ConnectionService.regVO.getPassword());
					editor.putString("account_device_id", deviceId);
					editor.putString("account_phone",
							ConnectionService.sysPhone);
					editor.putBoolean("is_first_reg", true);
					editor.commit();
					
					// The login outcome overwrites ret, so an account that registered but can't
					// log in reports a login error instead of success.
					ret = login();
					
					// After a successful login, the bundled drawable is written to a new file and
					// uploaded as the background; the local background record is updated only if a
					// response came back.
					if (ret == RET_SUC) {  //设置默认背景
						String filePath = ConnectionService.genPhotoPath();
						Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.news_city_top_bg);
						PictureService.pic2File(bg, filePath);
						SetBackgroundRequest bgReq = new SetBackgroundRequest();
						bgReq.setPic(PictureService.picUri2bytes(filePath));
						SetBackgroundResponse bgResp = (SetBackgroundResponse)ConnectionService.sendNoLogicMessage(bgReq);
						if(bgResp != null){
							PPBgVO.updateUserBg(new PPBgVO(ConnectionService.regVO.getName(), filePath));
						}
					}

				} else if (resp.getRet() == 2) {
					ret = RET_NAME_EXISTS;
				} else if (resp.getRet() == 3) {
					ret = RET_LIMIT;
				} else {
					Log.d(TAG,
							"wrong RegUserResponse ret = " + resp.getRet());
				}
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			onPost(ret);
		}
	}

	private int login() {
		// Starts as RET_LOGIN_FAILED, which is kept when the response is null.
		int ret = RET_LOGIN_FAILED; // 登录失败
		LoginResponse loginResponse = ConnectionService.login(null, null);

		if (loginResponse != null) {
			switch (loginResponse.getRet()) {
			case 2: // 用户不存在
				ret = RET_LOGIN_NONE;
				break;

			case 5: // 设备被封
				ret = RET_LOGIN_DEVICE;
				break;

			case 3: // 密码错误
				ret = RET_LOGIN_PWD;
				break;

			case 7: // 账号已过期
				ret = RET_EXPIRED;
				break;

			// Server codes 1 and 6 both count as success.
			case 1: // 成功
			case 6:
			{

				ret = RET_SUC;

				// 将生日设置进入对象
				int birthYear = ConnectionService.getPreferences().getInt(
						"account_birth_year", -1);
				ConnectionService.myInfo().getUserInfo()
						.setBirthYear(birthYear);
				int birthMonth = ConnectionService.getPreferences().getInt(
						"account_birth_month", -1);
				ConnectionService.myInfo().getUserInfo()
						.setBirthMonth(birthMonth);
				int birthDay = ConnectionService.getPreferences().getInt(
						"account_birth_day", -1);
				ConnectionService.myInfo().getUserInfo().setBirthDay(birthDay);

				// Adds a LoginVO of type 1 holding the name and password read back from myInfo.
				LoginVO vo = new LoginVO();
				vo.setName(ConnectionService.myInfo().getName());
				vo.setPwd(ConnectionService.myInfo().getPassword());
				vo.setType(1);
				LoginVO.add(vo);

			}
				break;

			case 4: // 账号被封
				ret = RET_LOGIN_FORBIDEN;
				break;

			default:
				Log.d(TAG, "wrong loginResponse ret = " + loginResponse.getRet());
				break;
			}

		}
		return ret;
	}

	private void onPost(Integer ret) {

		// On success the dialog is left alone, because every activity is finished and the main
		// screen starts.
		if (ret != RET_SUC) {
			cancelProgressDialog();
		}
		String notice = null;
		switch (ret) {
		case RET_FAILED:// 注册失败
			notice = "注册失败，请稍候再试";
			break;

		case RET_LOGIN_FAILED: // 注册成功后登录失败
			notice = "登录失败，请稍候再试！";
			break;

		case RET_LOGIN_PWD:// 登录密码错误
			notice = "密码错误";
			break;

		case RET_LOGIN_NONE: // 注册成功后登录-未注册
			notice = "用户不存在";
			break;

		case RET_LOGIN_FORBIDEN: // 登录账号被封
			notice = "本用户已被禁用";
			break;

		case RET_LOGIN_DEVICE: // 登录设备被封
			notice = "本设备已被禁用";
			break;

		case RET_EXPIRED: // 账号已过期
			notice = "账号已过期";
			break;

		case RET_NAME_EXISTS: // 注册用户名已被使用
			notice = "用户名已被使用";
			break;

		case RET_LIMIT: // 注册限制
			notice = "您已经达到用户注册数量上限，无法再次注册！";
			break;

		case RET_SUC: // 注册&登录成功
			BaseActivity.finishAllActivity();
			Intent intent = null;
			// Constant.isSlidingMenu decides which main activity starts.
			if (Constant.isSlidingMenu) {
				intent = new Intent(this, SMMainActivity.class);
			} else {
				intent = new Intent(this, MainActivity.class);
			}
			startActivity(intent);
			break;

		default:
			break;
		}

		if (notice != null) {
			CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
		}
	}

	// 获取渠道
	private String getChannel() {
		String ch = null;
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);

			// Bundle.getInt returns 0 when the key is missing or not an integer, so 0 leads to a
			// read as a string, and a null string then becomes ty01. If metaData itself is null,
			// the exception ends in the catch and Constant.DEFUALT_CHANNEL is used.
			int intC = info.metaData.getInt("CHANNEL");
			if (intC == 0) {
				ch = info.metaData.getString("CHANNEL");
			} else {
				ch = "" + intC;
			}

			if (ch == null) {
				ch = "ty01";
			}

			Log.d(TAG, String.format("channel = %s", ch));
		} catch (Exception e) {
			e.printStackTrace();
			ch = Constant.DEFUALT_CHANNEL;
		}

		return ch;
	}
	
	public static String genUserName(){
		String deviceId = ConnectionService.deviceId;
		String time = "" + System.currentTimeMillis();
		// Digest of deviceId followed by the current milliseconds, so calls in different
		// milliseconds give different names; a null deviceId joins the string as the text null.
		return new MD5().getMD5ofStrUpperCase(deviceId + time);
	}
}
