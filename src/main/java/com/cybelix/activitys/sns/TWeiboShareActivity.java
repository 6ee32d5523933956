/*
 * Follows the same flow as TCShareActivity but with the microblog token. It reads a
 * TWeiboAccessToken from the Intent, closes if none is present, and sends the edited text with
 * TWeibo.sendText. Success records daily task 9 and closes the screen; an error only shows a toast
 * so the text can be changed and resent.
 */
package com.cybelix.activitys.sns;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.sns.TWeiboAccessToken;
import com.cybelix.services.sns.TWeibo;
import com.cybelix.task.DailyTaskService;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import org.json.JSONObject;

public class TWeiboShareActivity extends BaseActivity implements View.OnClickListener, TWeibo.ResponseListener {

	public static final String TAG = "=====TWeiboShareActivity=====";
	/**
	 * Key under which the caller puts a serializable TWeiboAccessToken; TWeiboAuthActivity sets it
	 * before starting this screen.
	 */
	public static final String EXTRA_TOKEN = "com.cybelix.extra.token";
	private EditText etContent;
	private Context context;
	private TWeiboAccessToken at;
	private TextView tv_share_to;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_share);
		context = getApplicationContext();

		
		etContent = (EditText) findViewById(R.id.et_content);
		etContent.setText(Constant.SHARE_CONTENT);
		tv_share_to = (TextView) findViewById(R.id.tv_share_to);
		tv_share_to.setText("分享到腾讯微博");
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		// finish() does not stop onCreate, so the else branch keeps the token from being read when
		// it is null.
		at = (TWeiboAccessToken) getIntent().getSerializableExtra(EXTRA_TOKEN);
		if(at == null) {
			this.finish();
		} else {
			Log.d(TAG, String.format("expires_in=[%s], expires_time=[%s]", 
							at.getExpires_in(), at.getExpires_time()));
		}
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId ==  R.id.btn_ok) {
			send();
		} else if (viewId ==  R.id.btn_back) {
			finish();
		}
	}
	
	
	private void send() {
		String content = etContent.getText().toString();
		// Rejects empty text and text over 140 characters; exactly 140 characters is accepted and
		// sent.
		if (content == null || content.equals("")) {
			CustomToast.makeText(context, "分享内容不能为空", Toast.LENGTH_SHORT).show();
		} else if (content.length() > 140) {
			CustomToast.makeText(context, "分享内容超过140个字", Toast.LENGTH_SHORT).show();
		} else {
			// The reply comes back through onSuccess or onError on this activity.
			TWeibo.sendText(content, at.getAccess_token(), at.getOpenid(), this);
		}
	}
	
	@Override
	public void onSuccess(JSONObject json) {
		CustomToast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
		// Task id 9 separates this share from the id 4 reported by TCShareActivity.
		DailyTaskService.doTask(9, TWeiboShareActivity.this);
		finish();
	}
	@Override
	public void onError(String errorCode, String desc) {
		Log.d(TAG, String.format("errorCode=[%s] desc=[%s]", errorCode, desc));
		CustomToast.makeText(context, String.format("发送失败,%s", desc), Toast.LENGTH_SHORT).show();
	}
	
	

}
