/*
 * Lets the user edit their email address, filled from the current user's info in
 * ConnectionService. On confirm, text that is empty, longer than 100 characters or fails the
 * pattern gets an error toast. Valid text is returned to the caller as extra "com.pengim.email"
 * with result code RESULT_EAMIL, and the screen finishes.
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

public class SettingEmailActivity extends BaseActivity implements View.OnClickListener {
	
	private Context context;
	private EditText et_email;
	public static final int RESULT_EAMIL=7;

	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_email);
		
		context = getApplicationContext();
		
		init();
	}

	public void init(){
		intent=new Intent();
		
		et_email=(EditText) findViewById(R.id.et_email);

		et_email.setText(getIntent().getStringExtra("email"));
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		// The field ends up showing the email from the current user's info held by
		// ConnectionService.
		et_email.setText(ConnectionService.myInfo().getUserInfo().getEmail());
		
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.btn_back){
			finish();
		}else if(id==R.id.btn_ok){
			String email=et_email.getText().toString();
			// The text is not trimmed, so surrounding spaces count toward the length and the
			// pattern.
			if((email!=null)&&!email.equals("")){
				int len = email.length();
				if(len>100)
					CustomToast.makeText(context, "邮箱数据超长！",Toast.LENGTH_SHORT).show();
				else if (!email.toString().matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"))
					CustomToast.makeText(context, "邮箱格式错误！",Toast.LENGTH_SHORT).show();
				
				    else{
					// A caller that used startActivityForResult receives result code 7 with this
					// extra.
					intent.putExtra("com.pengim.email", email);
					setResult(RESULT_EAMIL, intent);
					finish();
				}
			}else{
				CustomToast.makeText(context, "邮箱不能为空！",Toast.LENGTH_SHORT).show();
			}
		}
	}

}
