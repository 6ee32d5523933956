/*
 * Lets the user edit the personal signature, prefilled from the current user info, and returns the
 * accepted text to the caller as result data under the key com.pengim.sign with result code 5.
 */
package com.cybelix.activitys.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.widget.CustomToast;

/**
 * 修改个性签名
 */
public class SettingSignatureActivity extends BaseActivity implements View.OnClickListener  {
	
	public static final int RESULT_SIGNATURE = 5;
	private Context context;
	private EditText et_signature;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_signature);
		context = this.getApplicationContext();
		init();
	}
	
	public void init() {
		et_signature = (EditText)findViewById(R.id.et_signature);
		String sign = ConnectionService.myInfo().getUserInfo().getSign();
		et_signature.setText(sign);
		this.findViewById(R.id.btn_ok).setOnClickListener(this);
		this.findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_ok:
				String signature = et_signature.getText().toString();
				// Text equal to the signature_hint string counts as empty, the same as blank
				// input.
				if (signature == null || signature.equals("") || signature.equals(getString(R.string.signature_hint))) {
					CustomToast.makeText(context, "个性签名不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					// The limit is on bytes in the platform default charset, not characters; under
					// UTF-8, 80 Chinese characters take 240 bytes and pass while 81 take 243 and
					// are refused, yet 240 ASCII letters also fit.
					if (signature.getBytes().length > 240) {
						CustomToast.makeText(context, "个性签名超长！", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(context, PersonalInfoActivity.class);
						intent.putExtra("com.pengim.sign", signature);
						setResult(RESULT_SIGNATURE, intent);
						finish();
					}
				}
		}
	}
	
}
