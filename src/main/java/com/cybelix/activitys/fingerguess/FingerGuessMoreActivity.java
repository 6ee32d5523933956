/*
 * Form that reads a number of throws and a coin amount, checks them, and submits one request on a
 * background task. Throws must be from 10 to 50 and coins at least 1000. A failed check shows a
 * toast and returns before any request is made. The response result code picks the message: 1 is
 * success, 2 is not enough coins, and any other code or a null reply gives a generic failure.
 */
package com.cybelix.activitys.fingerguess;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.net.messages.fingerguess.FingerGuessMoreRequest;
import com.cybelix.net.messages.fingerguess.FingerGuessMoreResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.concurrent.Executor;

public class FingerGuessMoreActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private EditText et_times;
	private EditText et_money;
	private TextView tv_cancel;
	private TextView tv_sure;
	private Executor exec;
	private FingerGuessMoreTask fingerGuessMoreTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_guess_more_fist);
		exec = ThreadPoolUtil.newCachedThreadPool();
		context = getApplicationContext();
		et_times = (EditText) findViewById(R.id.et_times);
		et_money = (EditText) findViewById(R.id.et_money);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_sure = (TextView) findViewById(R.id.tv_sure);

		tv_cancel.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_sure:
			String times = et_times.getText().toString();
			// An empty field is caught before parsing so it gets its own prompt rather than the
			// range message.
			if (times == null || times.equals("")) {
				CustomToast.makeText(context, "请填写出拳次数！", Toast.LENGTH_SHORT).show();
				return;
			}
			// parseInt needs the text to be a valid int. Anything else, including digits beyond
			// int range, throws NumberFormatException, which counts as out of range.
			int int_times;
			try {
				int_times = Integer.parseInt(times);
			} catch (NumberFormatException e) {
				int_times = 0;
			}
			// Both limits are inclusive. For example, "9" and "51" are rejected, while "10" and
			// "50" pass.
			if (int_times < 10 || int_times > 50) {
				CustomToast.makeText(context, "出拳次数超出范围！", Toast.LENGTH_SHORT).show();
				return;
			}
			String money = et_money.getText().toString();
			if (money == null || money.equals("")) {
				CustomToast.makeText(context, "请填写金币数量！", Toast.LENGTH_SHORT).show();
				return;
			}
			int int_money;
			try {
				// Text that is not a valid int, such as too many digits, gets the fill-in prompt
				// rather than the minimum message.
				int_money = Integer.parseInt(money);
			} catch (NumberFormatException e) {
				CustomToast.makeText(context, "请填写金币数量！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (int_money < 1000) {
				CustomToast.makeText(context, "金币数量不能小于1000！", Toast.LENGTH_SHORT).show();
				return;
			}
			// A tap while a submission is running is ignored, so repeated taps send only one
			// request.
			if (fingerGuessMoreTask != null && fingerGuessMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
				return;
			}
			fingerGuessMoreTask = new FingerGuessMoreTask(int_times, int_money);
			if (Util.isCanUseCustomExecutor()) {
				fingerGuessMoreTask.executeOnExecutor(exec);
			} else
				fingerGuessMoreTask.execute();
			break;
		}
	}

	private class FingerGuessMoreTask extends AsyncTask<Void, Void, FingerGuessMoreResponse> {
		private int temp_times;
		private int temp_money;

		/**
		 * The constructor runs on the UI thread and opens the progress dialog before the
		 * background request; onPostExecute closes it in every case.
		 */
		public FingerGuessMoreTask(int int_times, int int_money) {
			this.temp_times = int_times;
			this.temp_money = int_money;
			setProgressDialog("淘友汇", "提交中...", true);
		}

		@Override
		protected FingerGuessMoreResponse doInBackground(Void... params) {
			return (FingerGuessMoreResponse) ConnectionService
					.sendNoLogicMessage(new FingerGuessMoreRequest(temp_times, temp_money));
		}

		@Override
		protected void onPostExecute(FingerGuessMoreResponse resp) {
			cancelProgressDialog();
			if (resp == null) {
				CustomToast.makeText(context, "出拳失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			} else {
				// 1 means the throw was accepted and 2 means not enough coins. Any other code gets
				// the same message as a null reply.
				if (resp.getResult() == 1) {
					CustomToast.makeText(context, "出拳成功！", Toast.LENGTH_SHORT).show();
				} else if (resp.getResult() == 2) {
					CustomToast.makeText(context, "金币不足！", Toast.LENGTH_SHORT).show();
				} else {
					CustomToast.makeText(context, "出拳失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
