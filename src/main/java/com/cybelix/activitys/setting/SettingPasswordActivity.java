/*
 * Collects the old password and a new one entered twice, checks them in a fixed order, and hands
 * both back to the calling screen as result data rather than changing anything itself. init
 * decides from the stored login records whether the old-password field is shown at all, and that
 * choice, kept in isQQ, later decides whether the old password goes back hashed or as typed.
 * onClick stops at the first failed rule with a toast, so only one message appears per tap.
 */
package com.cybelix.activitys.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvolin.util.MD5;
import com.ixvolin.util.ValidateUtil;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.LoginVO;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.StringUtil;
import com.ixreria.util.widget.CustomToast;

/**
 * 修改密码界面
 */
public class SettingPasswordActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String EXTRA_OLD_PASSWORD = "com.pengim.oldpassword";
	
	public static final String EXTRA_NEW_PASSWORD = "com.pengim.newpassword";
	/**
	 * Result code passed to setResult on success, so the caller can tell this reply apart from
	 * others by its value.
	 */
	public static final int RESULT_PASSWORD = 10;
	
	private Context context;
	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_repwd;
	
	private boolean isQQ = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_pwd);
		context = this.getApplicationContext();
		init();
	}
	
	public void init() {
		et_old_pwd = (EditText)findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText)findViewById(R.id.et_new_pwd);
		et_repwd = (EditText)findViewById(R.id.et_repwd);
		
		this.findViewById(R.id.btn_ok).setOnClickListener(this);
		this.findViewById(R.id.btn_back).setOnClickListener(this);
		
		// 1: own account, 2: QQ account
		LoginVO ownvo = LoginVO.getLoginVOByNameAndType(ConnectionService.myInfo().getName(), 1);
		LoginVO qqvo = LoginVO.getLoginVOByNameAndType(ConnectionService.myInfo().getName(), 2);
		// When the name has only a type 2 login record, its stored password is copied into the
		// hidden old-password field, so the user never types it and the old-password checks below
		// run against that stored value.
		if (ownvo == null && qqvo != null) {
			isQQ = true;
			et_old_pwd.setText(qqvo.getPwd());
			et_old_pwd.setVisibility(View.GONE);
		} else {
			isQQ = false;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_ok:
				String srcPwd = et_old_pwd.getText().toString();
				String destPwd = et_new_pwd.getText().toString();
				String destRePwd = et_repwd.getText().toString();
				if (srcPwd == null || srcPwd.equals("")) {
					CustomToast.makeText(context, "原密码不能为空！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (StringUtil.hasDWord(srcPwd)) {
					CustomToast.makeText(context, "密码不能使用汉字！", Toast.LENGTH_SHORT).show();
					break;
				}
				// The old password is accepted if the saved account_password preference equals
				// either its getMD5ofStrUpperCase digest or the text itself, so both a hashed and
				// a plain stored value pass.
				if (!ConnectionService.getPreferences().getString("account_password", "").equals(new MD5().getMD5ofStrUpperCase(srcPwd))
						&& !ConnectionService.getPreferences().getString("account_password", "").equals(srcPwd)) {
					CustomToast.makeText(context, "原密码错误！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (destPwd == null || destPwd.equals("")) {
					CustomToast.makeText(context, "新密码不能为空！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (StringUtil.hasDWord(destPwd)) {
					CustomToast.makeText(context, "密码不能使用汉字！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (destRePwd == null || destRePwd.equals("")) {
					CustomToast.makeText(context, "重复密码不能为空！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (StringUtil.hasDWord(destRePwd)) {
					CustomToast.makeText(context, "密码不能使用汉字！", Toast.LENGTH_SHORT).show();
					break;
				}
				// Only the repeated entry is checked against the pattern, but the equality check
				// further down means an accepted new password meets it too; for example "abc123"
				// passes while "abc12" is one character short of the six minimum.
				if (!ValidateUtil.isRegExp(destRePwd, "\\b(^[a-zA-Z0-9]{6,32})\\b")) {
					CustomToast.makeText(context, R.string.toast_check_password, Toast.LENGTH_SHORT).show();
					break;
				}
				// Compared as typed, before any hashing, so text identical to the old password is
				// refused.
				if (srcPwd.equals(destPwd)) {
					CustomToast.makeText(context, "新密码不能与原密码相同！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (!destRePwd.equals(destPwd)) {
					CustomToast.makeText(context, "新密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
					break;
				}
				Intent intent = new Intent(context, PersonalInfoActivity.class);
				intent.putExtra(EXTRA_NEW_PASSWORD, new MD5().getMD5ofStrUpperCase(destPwd));
				// A hidden old password came from the stored record and is returned unchanged; a
				// typed one is returned as its uppercase MD5 digest, the same form the new
				// password is always sent in.
				if (isQQ) {
					intent.putExtra(EXTRA_OLD_PASSWORD, srcPwd);
				} else {
					intent.putExtra(EXTRA_OLD_PASSWORD, new MD5().getMD5ofStrUpperCase(srcPwd));
				}
				setResult(RESULT_PASSWORD, intent);
				finish();
		}
	}

}
