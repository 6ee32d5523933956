/*
 * Lets the user give points to another user. On resume, GetJifenTask is started with the amount
 * field and an available-points label. The confirm button checks the amount against the available
 * figure read back from that field's hint, and checks that both user-number fields match. Only
 * then does DonateJifenTask post a signed request. Its result handler clears the three fields on
 * success and otherwise shows a toast picked from the result code or from the server's info text.
 */
package com.cybelix.activitys.wallet;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.caldetra.util.PhpSign;
import com.caldetra.util.task.GetJifenTask;
import com.ixreria.application.MyApp;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DonateJifenActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Built once when the class loads. The manager URL resource is a format string filled with the
	 * app's main host, and the query selects the point-giving action.
	 */
	private static final String mUrl = String.format(
			MyApp.getInstance().getString(R.string.bo_manager_url),
			MyApp.getHttpMainUrl()) + "?credit_give";
	private TextView et_money, tv_toUserId, tv_sure_toUserId;
	
	private Context context;
	private GetJifenTask getJifenTask;
	private DonateJifenTask donateJifenTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.donate_jifen);
		
		context = getApplicationContext();
		
		et_money = (TextView) findViewById(R.id.et_money);
		tv_toUserId = (TextView) findViewById(R.id.et_toUserId);
		tv_sure_toUserId = (TextView) findViewById(R.id.et_sure_toUserId);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
		
		et_money.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void startGetMyJifenTask() {
		// Each resume replaces the previous fetch and cancels it first if it is still live, so
		// only one fetch tied to et_money is outstanding.
		if (getJifenTask != null && !getJifenTask.isCancelled()) {
			getJifenTask.cancel(true);
		}
		getJifenTask = new GetJifenTask(et_money, "当前可用积分:", 2);
		// Where the custom executor is allowed, tasks run on a cached thread pool instead of
		// AsyncTask's default serial executor, so this fetch does not queue behind other tasks.
		if (Util.isCanUseCustomExecutor()) {
			getJifenTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
		}else{
			getJifenTask.execute();
		}
	}
	
	private void startDonateJifenTask() {
		// Checks run in a fixed order and stop at the first failure, each with its own toast:
		// amount present, numeric, at least 1, within the available figure, recipient filled,
		// confirmation filled, and both user numbers equal.
		if (et_money.getText().toString() != null && !et_money.getText().toString().equals("")) {
			int current;
			try {
				current = Integer.parseInt(et_money.getText().toString());
			} catch (NumberFormatException e) {
				CustomToast.makeText(context, "积分不足！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (current < 1) {
				CustomToast.makeText(context, "积分不能为0！", Toast.LENGTH_SHORT).show();
				return;
			}
			String temp = et_money.getHint().toString();
			// The upper-bound check runs only when the hint is non-empty. With no hint, any amount
			// of 1 or more passes.
			if (!temp.equals("") && temp != null) {
				// substring(7) skips the seven-character label passed to GetJifenTask. A hint of
				// that label followed by 120 gives maxJifen 120, so an amount of 150 is refused.
				int maxJifen = Integer.parseInt(temp.substring(7));
				if (current > maxJifen) {
					CustomToast.makeText(context, "积分不足！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			if (tv_toUserId.getText().toString() != null && !tv_toUserId.getText().toString().equals("")) {
				if (tv_sure_toUserId.getText().toString() != null && !tv_sure_toUserId.getText().toString().equals("")) {
					if (tv_toUserId.getText().toString().equals(tv_sure_toUserId.getText().toString())) {
						if (donateJifenTask != null && !donateJifenTask.isCancelled()) {
							donateJifenTask.cancel(true);
						}
						donateJifenTask = new DonateJifenTask();
						if (Util.isCanUseCustomExecutor()) {
							donateJifenTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
						}else{
							donateJifenTask.execute();
						}
					}else{
						CustomToast.makeText(context, "两次输入的用户号不同！", Toast.LENGTH_SHORT).show();
					}
				}else{
						CustomToast.makeText(context, "请确认用户号！", Toast.LENGTH_SHORT).show();
				}
			}else{
				CustomToast.makeText(context, "请填写用户号！", Toast.LENGTH_SHORT).show();
			}
		}else{
			CustomToast.makeText(context, "请填写积分数！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_sure:
			startDonateJifenTask();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startGetMyJifenTask();//获取当前积分
	}
	
	/**
	 * Runs the donation off the UI thread. A null reply or unparsable JSON becomes RET_NET_ERROR.
	 * A status other than "1" becomes RET_ERROR, with the server's info kept in notice.
	 */
	private class DonateJifenTask extends AsyncTask<Void, Void, Integer> {
		private static final int RET_NET_ERROR = 1;
		private static final int RET_NO_DATA = 2;
		private static final int RET_SUC = 3;
		private static final int RET_ERROR = 4;

		/** 通过服务器返回的错误提示信息 */
		private String notice = "";

		@Override
		protected Integer doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("dianzhu_id", ConnectionService.myInfo().getPengNum()
					+ "");
			map.put("uid", tv_sure_toUserId.getText().toString());// 转到用户uid
			map.put("value", et_money.getText().toString());// 转账金额
			// The sign covers the sender number, recipient and amount concatenated in that order,
			// so changing any of those values or their order after signing changes the signature.
			map.put("sign", PhpSign.makeSign(map.get("dianzhu_id") + map.get("uid") + map.get("value")));
			String ret = HttpService.getDataPostWithString(mUrl, map);
			if (ret == null) {
				return RET_NET_ERROR;
			} else {
				try {
					JSONObject json = new JSONObject(ret);
					if (json.optString("status")
							.equals("1")) {
						return RET_SUC;
					} else {// 错误码为失败时
						notice = json.optString("info");
						return RET_ERROR;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return RET_NET_ERROR;
				}
			}
		}


		@Override
		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			// RET_ERROR has no case, so the server's info text stays in notice and is shown as-is.
			// An empty info shows no toast.
			switch (ret) {
			case RET_NET_ERROR:
			case RET_NO_DATA:
				notice = "赠送失败,请稍后再试！";
				break;
			
			case RET_SUC:
				notice = "赠送成功！";
				// Only success clears the inputs, so after a failure the user can resubmit without
				// retyping.
				et_money.setText("");
				tv_toUserId.setText("");
				tv_sure_toUserId.setText("");
				break;
			}
			if (!"".equals(notice)) {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}
	}
	
}
