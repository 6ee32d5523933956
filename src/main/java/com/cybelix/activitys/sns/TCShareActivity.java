/*
 * Lets the user edit a preset text and post it through TencentConnect.sendText, using an access
 * token passed in the launching Intent. onCreate reads the token and closes at once if it is
 * absent; otherwise it gives the token to the Tencent SDK instance. The OK button runs send(),
 * which checks the text before the network call. Results come back through the ResponseListener
 * callbacks: success records daily task 4 and closes the screen, while an error only shows a toast
 * so the user can retry. The inner BaseUiListener handles SDK UI callbacks and ends the activity
 * on completion, error or cancel.
 */
package com.cybelix.activitys.sns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.sns.TCAccessToken;
import com.cybelix.services.sns.TencentConnect;
import com.cybelix.task.DailyTaskService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import org.json.JSONObject;

public class TCShareActivity extends BaseActivity implements View.OnClickListener, TencentConnect.ResponseListener {

	public static final String TAG = "=====TCShareActivity=====";
	/**
	 * Intent extra key under which the caller must put a serializable TCAccessToken;
	 * TWeiboShareActivity declares the same key string.
	 */
	public static final String EXTRA_TOKEN = "com.cybelix.extra.token";
	private Tencent mTencent;
	private EditText etContent;
	private Context context;
	private TCAccessToken at;
	private TextView tv_share_to;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_share);
		// The application context is used for every toast in this class, including those shown
		// just before finish().
		context = getApplicationContext();
		mTencent = Tencent.createInstance(Constant.TENCENT_CONNECT_APP_ID, context);
		
		tv_share_to = (TextView) findViewById(R.id.tv_share_to);
		tv_share_to.setText("分享到QQ空间");
		
		etContent = (EditText) findViewById(R.id.et_content);
		etContent.setText(Constant.SHARE_CONTENT);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		// Without a token nothing can be sent, so the screen closes. finish() does not stop the
		// rest of onCreate, which is why the token is used only in the else branch.
		at = (TCAccessToken) getIntent().getSerializableExtra(EXTRA_TOKEN);
		if(at == null) {
			this.finish();
		} else {
			Log.d(TAG, String.format("expires_in=[%s], expires_time=[%s]", 
							at.getExpires_in(), at.getExpires_time()));
			mTencent.setAccessToken(at.getAccess_token(), at.getExpires_in());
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
	
	
	
	private BaseUiListener uil = new BaseUiListener();
	private void share() {
		Bundle bundle = new Bundle();
		mTencent.shareToQQ(this, bundle, uil);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (mTencent != null) {
			// Hands activity results to the SDK so it can route them to the IUiListener given to
			// its call.
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private void send() {
		String content = etContent.getText().toString();
		// Empty text and text longer than 140 characters are rejected with a toast; for example,
		// 141 characters hits the second branch, while exactly 140 is sent.
		if (content == null || content.equals("")) {
			CustomToast.makeText(context, "分享内容不能为空", Toast.LENGTH_SHORT).show();
		} else if (content.length() > 140) {
			CustomToast.makeText(context, "分享内容超过140个字", Toast.LENGTH_SHORT).show();
		} else {
			// The reply arrives asynchronously in onSuccess or onError on this activity, using the
			// token and openid read in onCreate.
			TencentConnect.sendText(content, at.getAccess_token(), at.getOpenid(), this);
		}
	}
	
	@Override
	public void onSuccess(JSONObject json) {
		CustomToast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
		// Task id 4 is reported for a successful share, the same id used in
		// BaseUiListener.doComplete.
		DailyTaskService.doTask(4, TCShareActivity.this);
		finish();
	}
	@Override
	public void onError(String errorCode, String desc) {
		Log.d(TAG, String.format("errorCode=[%s] desc=[%s]", errorCode, desc));
		CustomToast.makeText(context, String.format("发送失败,%s", desc), Toast.LENGTH_SHORT).show();
	}
	
	
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// A response that is not a JSONObject leaves json null, so nothing happens and the
			// activity stays open.
			JSONObject json = null;
			if (response instanceof JSONObject) {
				json = (JSONObject) response;
			} 
			if (json != null) {
				Log.d(TAG, "resp=[%s]", json.toString());
				doComplete(json);
			}
		}
		
		protected void doComplete(JSONObject values) {
			CustomToast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
			DailyTaskService.doTask(4, TCShareActivity.this);
			TCShareActivity.this.finish();
		}
		 
		@Override
        public void onError(UiError e) {
			Log.d(TAG, String.format("errorCode=[%d] msg=[%s] detail=[%s]",
					e.errorCode, e.errorMessage, e.errorDetail));
			// The toast shows the code, message and detail inside brackets, and the screen then
			// closes.
			String desc = String.format("[%d %s %s]", e.errorCode, e.errorMessage, e.errorDetail);
			CustomToast.makeText(context, String.format("发送失败,%s", desc), Toast.LENGTH_SHORT).show();
			TCShareActivity.this.finish();
        }
 
		@Override
        public void onCancel() {
			TCShareActivity.this.finish();
        }
	}

}
