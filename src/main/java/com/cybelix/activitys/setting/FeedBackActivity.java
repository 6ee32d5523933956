/*
 * Collects a feedback message, checks its length on the main thread, and posts it with the user's
 * number in a background task, showing the server's reply as a toast. The text watcher and the
 * send button share tv_notice: the watcher shows or hides it on every edit, so a notice left by
 * the last send attempt is replaced as soon as the text changes. The StatisticsService callbacks
 * only close the progress dialog, toast and possibly finish; the send button itself goes through
 * the AsyncTask.
 */
package com.cybelix.activitys.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.cybelix.services.StatisticsService;
import com.cybelix.services.own.http.message.BaseHttpMessage;
import com.ixreria.util.widget.CustomToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener, StatisticsService.CallbackListener {
	
	private TextView tv_notice;
	private EditText et_feedback;
	private static final String TAG = "=====FeedBackActivity=====";
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		// Toasts, including those shown after the request returns, use this application context
		// rather than the activity.
		context = getApplicationContext();
		init();
	}
	
	
	/**
	 * 初始化所有布局元素
	 */
	private void init(){
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		
		// The watcher runs on every edit, so it keeps the notice in step with the current text
		// length.
		et_feedback.addTextChangedListener(mTextWatcher);
		
	}
	
	
	@Override
	public void onClick(View view) {
		int btnId = view.getId();
		
		switch(btnId){
			case R.id.btn_back:
				finish();
				break;
				
			case R.id.btn_send:
				final String message = et_feedback.getText().toString(); 
				// The checks run in order and only the first failing one is shown: empty, then
				// under 5 characters, then over 200. For example, 4 characters gives the too-short
				// notice, while exactly 200 is accepted even though the watcher already shows its
				// limit notice at 200.
				if(message == null || message.equals("")){
					CustomToast.makeText(context, "", Toast.LENGTH_SHORT).show();
					tv_notice.setText("反馈内容不能为空");
					tv_notice.setVisibility(View.VISIBLE);
				}else if(message.length() < 5){
					tv_notice.setText("反馈内容不能少于五个字");
					tv_notice.setVisibility(View.VISIBLE);
				}else if(message.length() > 200){
					tv_notice.setText("最多输入200个字，请精简您的输入");
					tv_notice.setVisibility(View.VISIBLE);
				}else{
					tv_notice.setVisibility(View.GONE);
					// The dialog is cancelled at the start of onPostExecute, whatever the reply,
					// so it cannot stay on screen after the request ends.
					setProgressDialog("意见反馈", "正在发送", true);
					new AsyncTask<Void, Void, String>(){
						
						
						@Override
						protected String doInBackground(Void... voids) {
							// The request goes to the shared base URL with a feedback query; uid
							// is the current user's number converted to a string by concatenation.
							String url = BaseHttpMessage.mUrl + "?feedback";
							Map<String, String> params = new HashMap<String, String>();
							params.put("content", message);
							params.put("uid", ConnectionService.myInfo().getPengNum() + "");
							// Runs off the main thread; a null result is handled below as a failed
							// request.
							String ret = HttpService.getDataPostWithString(url, params);
							return ret;
						}
						
						@Override
						protected void onPostExecute(String ret) {
							cancelProgressDialog();
							// A null reply gets a generic failure toast and the typed text is
							// kept.
							if(ret == null){
								CustomToast.makeText(FeedBackActivity.this.context, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}else{
								try {
									JSONObject json = new JSONObject(ret);
									int status = json.optInt("status");
									String info = json.optString("info");
									json.optString("data");
									// Only status 1 clears the input; the server's info text is
									// toasted for any status, so a rejected message stays in the
									// box for editing.
									if(status == 1){
										et_feedback.setText("");
									}
									CustomToast.makeText(FeedBackActivity.this.context, info, Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									// A reply that is not valid JSON is only printed as a stack
									// trace, with no toast; the dialog has already been cancelled.
									e.printStackTrace();
								}
						
							}
						}
					}.execute();
				}
				break;
		}
	}
	
	private TextWatcher mTextWatcher = new TextWatcher(){

		private String content = null;
	    
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	    	content = s.toString();
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
	            int count) {
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	    	// Length is counted in chars; at 200 or more the limit notice appears, and below that
	    	// the notice is hidden, which also clears any message the send button set.
	    	if(s.length() >= 200){
	    		tv_notice.setText("最多输入200字，已经达到输入上限");
	    		tv_notice.setVisibility(View.VISIBLE);
	    	}else{
	    		tv_notice.setVisibility(View.GONE);
	    	}
	    }
	};

	@Override
	public void onCancel() {
		cancelProgressDialog();
	}

	@Override
	public void onSuccess(Object ret) {
		cancelProgressDialog();
		CustomToast.makeText(context, "发送成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onError(int errorCode, String errorMsg) {
		cancelProgressDialog();
		CustomToast.makeText(context, "发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}
}
