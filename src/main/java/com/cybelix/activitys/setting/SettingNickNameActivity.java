/*
 * Lets the user edit their nickname, filled from the current user's info held by
 * ConnectionService. On confirm, the trimmed text must be non-empty and at most 60 bytes, and must
 * not contain Constant.pp_10000_NICK. Otherwise an error toast is shown. Valid text is returned
 * under EXTRA_NICK with result code RESULT_NICK, and the screen finishes.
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
import com.cybelix.constant.Constant;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.widget.CustomToast;

public class SettingNickNameActivity extends BaseActivity implements View.OnClickListener {
	
	private Context context;
	private EditText et_nickname;
	public static final int RESULT_NICK=6;
	public final static String EXTRA_NICK="com.pengim.setting.nick";
	
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_nickname);
		
		context = getApplicationContext();
		
		init();
	}

	public void init(){
		intent=new Intent();
		
		et_nickname=(EditText) findViewById(R.id.et_nickname);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		et_nickname.setText(ConnectionService.myInfo().getUserInfo().getNick());
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.btn_back){
			finish();
		}else if(id==R.id.btn_ok){
			// Trimmed first, so input made only of spaces counts as empty.
			String nick=et_nickname.getText().toString().trim();
			if((nick!=null)&&!nick.equals("")){
				// The limit is in bytes of the default charset, not in characters. With UTF-8 each
				// Chinese character takes 3 bytes, so 20 characters (60 bytes) pass and 21 fail.
				int len=nick.getBytes().length;
				if(len>60)
					CustomToast.makeText(context, "昵称超长！",Toast.LENGTH_SHORT).show();
				else if(nick.trim().indexOf(Constant.pp_10000_NICK)!=-1)
					CustomToast.makeText(context, "昵称不合法，请更换！",Toast.LENGTH_SHORT).show();
				else{
					// A caller that used startActivityForResult receives result code 6 with the
					// trimmed nickname under this key.
					intent.putExtra(EXTRA_NICK, nick);
					setResult(RESULT_NICK, intent);
					finish();
				}
			}else{
				CustomToast.makeText(context, "昵称不能为空！",Toast.LENGTH_SHORT).show();
			}
		}
	}

}
