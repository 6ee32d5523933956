/*
 * Lets the user edit and post a text share to Douban using the access token handed over by
 * DBAuthActivity. onCreate reads the token from the intent and closes at once if there is none.
 * The OK button runs send, which checks the text and calls DouBan.sendText with this activity as
 * the ResponseListener. onSuccess shows a toast, calls DailyTaskService.doTask(6, this) and
 * closes; onError only shows a toast, so the screen stays open for another try.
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
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.services.sns.DouBan;
import com.cybelix.task.DailyTaskService;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import org.json.JSONObject;

public class DBShareActivity extends BaseActivity implements View.OnClickListener,DouBan.ResponseListener{
	public static final String EXTRA_TOKEN = "com.cybelix.extra.token";
	public static final String TAG = "=====DBShareActivity=====";
	
	private EditText etContent;
	private TextView tv_share_to;
	private Context context;
	private DBAccessToken sat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_share);
		context = getApplicationContext();
		tv_share_to = (TextView)findViewById(R.id.tv_share_to);
		tv_share_to.setText("分享到豆瓣"); 
		etContent = (EditText)findViewById(R.id.et_content);
		etContent.setText(Constant.SHARE_CONTENT);
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		// Without a token nothing can be sent, so a missing extra closes the screen before the
		// user can reach the OK button.
		sat = (DBAccessToken) getIntent().getSerializableExtra(EXTRA_TOKEN);
		if (sat == null){
			finish();
		}else {
			Log.d(TAG, String.format("expires_in=[%d], expires_time=[%d]", sat.getExpires_in(),sat.getExpires_time()));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_ok:
			send();
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
	private void send(){
		String content = etContent.getText().toString();
		if (content == null || content.equals("")){
			CustomToast.makeText(context, "分享内容不能为空", Toast.LENGTH_SHORT).show();
		}else if (content.length() > 300){
			CustomToast.makeText(context, "分享内容超过300个字", Toast.LENGTH_SHORT).show();
		} else {
			DouBan.sendText(content, sat.getAccess_token(),this);
		}
	}
	@Override
	public void onSuccess(JSONObject json) {
		CustomToast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
		DailyTaskService.doTask(6, this);
		finish();
	}
	@Override
	public void onError(String errorCode,String desc) {
		Log.d(TAG, String.format("errorCode=[%s] desc=[%s]",errorCode, desc));

		// The failure description from the response is shown to the user, and the activity is not
		// finished, which keeps the text available to send again.
		CustomToast.makeText(context, String.format("发送失败,%s",desc), Toast.LENGTH_SHORT).show();
	}

}
