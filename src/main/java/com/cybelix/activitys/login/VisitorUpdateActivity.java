/*
 * Upgrades a visitor to a full account by collecting a head picture, an age, a nickname and a
 * confirmed password, then sending them in one update request. The age comes back from
 * DateActivity through onActivityResult. The head picture arrives through the PictureActivity
 * callbacks, which crop it to 640x640 and keep a full copy in head. begin checks the fields in
 * order and stops with a toast at the first one that fails. When all pass, a background task saves
 * a big and a small picture, sends the request, and on a reply stores the hashed password,
 * refreshes own info and copies both pictures to the user's photo paths.
 */
package com.cybelix.activitys.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.MD5;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.DateActivity;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.net.messages.visitor.UpdateRequest;
import com.cybelix.net.messages.visitor.UpdateResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

public class VisitorUpdateActivity extends PictureActivity implements View.OnClickListener {

	private static final String TAG = "=====RegPersonInfoActivity=====";

	private TextView et_age; // 年龄
	private EditText et_nickname;// 昵称
	private EditText et_pwd, et_re_pwd;// 设置密码
	private RecyclingImageView iv_head;
	private Context context;
	private Bitmap head;
	/**
	 * -1 marks that no age has been chosen yet; begin rejects any value of 0 or below, so the user
	 * must pick an age through DateActivity first.
	 */
	private int age = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visitor_update);
		context = this;
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "result_code" + resultCode);
		// Only result code 99 carries an age; any other result code leaves age and the field
		// unchanged.
		if (99 == resultCode) {
			Bundle bundle = data.getExtras();
			age = bundle.getInt("com.pengim.age");
			et_age.setText(age + "");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void init() {
		et_age = (TextView) findViewById(R.id.et_age);
		et_nickname = (EditText) findViewById(R.id.et_nick);
		iv_head = (RecyclingImageView) findViewById(R.id.iv_head);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_re_pwd = (EditText) findViewById(R.id.et_re_pwd);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		et_age.setOnClickListener(this);
		iv_head.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final int vid = v.getId();
		if (vid == R.id.btn_back) {
			finish();
		} else if (vid == R.id.btn_next) {
			begin();
		} else if (vid == R.id.et_age) {
			// 点击年龄选择框
			Intent intent = new Intent(VisitorUpdateActivity.this, DateActivity.class);
			startActivityForResult(intent, 1);
		} else if (vid == R.id.iv_head) {
			// 选择头像
			selectPicture("选择头像");
		}
	}

	@Override
	protected void onPhotograph() {
		// Camera shots go through the same 640x640 crop as gallery picks, written to a freshly
		// generated temporary path.
		tmpPic = ConnectionService.genPhotoPathTmp();
		PictureService.startPhotoZoom(Uri.fromFile(currentPic), 640, 640, this, tmpPic);
	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		tmpPic = ConnectionService.genPhotoPathTmp();
		PictureService.startPhotoZoom(uri, 640, 640, this, tmpPic);
	}

	@Override
	protected void onPhotoResoult(Bitmap bitmap) {
		// A mutable full-size copy is kept as the upload source, while the view only shows a
		// 200x200 rounded version.
		head = bitmap.copy(bitmap.getConfig(), true);
		iv_head.setImageBitmap(PictureService.toRound(PictureService.resizePic(bitmap, 200, 200)));
	}

	@Override
	protected void onPhotoFilter(String savePath) {

	}

	private void begin() {
		if (head == null) {
			CustomToast.makeText(context, "请上传头像", Toast.LENGTH_SHORT).show();
			return;
		}
		if (age <= 0) {
			CustomToast.makeText(context, "请选择正确的年龄", Toast.LENGTH_SHORT).show();
			return;
		}
		final String nick = et_nickname.getText().toString();
		if (nick == null || nick.equals("")) {
			CustomToast.makeText(context, "请填写昵称", Toast.LENGTH_SHORT).show();
			return;
		}
		// check password
		if (!Util.isEditTextFilled(et_pwd)) {
			CustomToast.makeText(context, R.string.toast_null_password, Toast.LENGTH_SHORT).show();
		} else if (!Util.isEditTextFilled(et_re_pwd)) {
			CustomToast.makeText(context, R.string.toast_null_repassword, Toast.LENGTH_SHORT).show();
		} else {
			final String pwd = et_pwd.getText().toString().trim();
			String re_pwd = et_re_pwd.getText().toString().trim();
			if (!pwd.equals(re_pwd)) {
				CustomToast.makeText(context, R.string.toast_check_repassword, Toast.LENGTH_SHORT).show();
			} else {
				// The progress dialog is cancelled in onPostExecute for both the success and the
				// network-error result.
				setProgressDialog("身份升级", "升级中...", true);
				new AsyncTask<Void, Void, Integer>() {

					private static final int RET_SUC = 2;

					private static final int RET_NET_ERROR = 1;

					@Override
					protected Integer doInBackground(Void... arg0) {
						// 保存图片
						String fileNameBig = ConnectionService.genPhotoPathTmp();
						PictureService.pic2File(head, fileNameBig);// 保存大图
						String fileName = ConnectionService.genPhotoPath();
						PictureService.pic2File(PictureService.resizePic(head, 200, 200), fileName);// 保存小图
						UpdateRequest req = new UpdateRequest();
						req.setNick(nick);
						req.setAge(age);
						req.setBigPhoto(PictureService.picUri2bytes(fileNameBig));
						req.setPhoto(PictureService.picUri2bytes(fileName));
						// Only the upper-case MD5 of the password is sent, and that same hash is
						// what gets stored locally as account_password.
						String newPwd = new MD5().getMD5ofStrUpperCase(pwd);
						req.setPwd(newPwd);
						UpdateResponse resp = (UpdateResponse) ConnectionService.sendNoLogicMessage(req);
						// A null reply counts as a network failure, so no preferences or photo
						// files are written in that case.
						if (resp == null) {
							// 网络异常，请重试
							return RET_NET_ERROR;
						} else {
							SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
							editor.putString("account_password", newPwd);
							editor.putBoolean("is_first_reg", false);
							editor.commit();
							// Own info is fetched before its user info is asked for the photo
							// paths that the two pictures are copied to below.
							ConnectionService.getMyInfo();
							// 小图和大图
							PictureService.bytes2picFile(PictureService.picUri2bytes(fileName), ConnectionService.myInfo().getUserInfo().genPhotoPath(false));
							PictureService.bytes2picFile(PictureService.picUri2bytes(fileNameBig), ConnectionService.myInfo().getUserInfo().genPhotoPath(true));
							return RET_SUC;
						}
					}

					@Override
					protected void onPostExecute(Integer result) {
						cancelProgressDialog();
						switch (result) {
						case RET_NET_ERROR: {
							CustomToast.makeText(context, "操作失败，请检查您的网络或稍后再试！", Toast.LENGTH_SHORT).show();
						}
							break;
						case RET_SUC: {
							CustomToast.makeText(context, "恭喜，您已经升级为正式用户！", Toast.LENGTH_SHORT).show();
							finish();
						}
							break;
						}
					}

				}.execute();

			}
		}
	}

}
