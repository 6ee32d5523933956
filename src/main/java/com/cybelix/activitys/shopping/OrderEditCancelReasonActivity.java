/*
 * Lets the user type a reason and cancel one order, whose key arrives as the ORDER_KEY intent
 * extra. Pressing complete starts a background task that sends the current user's number, the
 * order key and the reason through OrderMessage. When the reply arrives, the task dismisses the
 * progress dialog and shows the server's info text. On status 1 it also posts the key and reason
 * to OrderManageActivity.activityHandler and closes this screen. Only one cancel task is kept in
 * cot, and starting a new one cancels a running one.
 */
package com.cybelix.activitys.shopping;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.message.shopping.OrderMessage;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.util.widget.CustomToast;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OrderEditCancelReasonActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra name that callers use to pass the key of the order being cancelled; it is read
	 * once in onCreate, so orderKey is null if the extra is absent.
	 */
	public static final String ORDER_KEY = "order_key";
	private Button btn_back, btn_complete;
	private EditText et_cancel_reason;
	private Context context;
	private String orderKey;
	private Executor exec;
	private cancleOrderTask cot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_order_edit_cancel_reason);
		orderKey = getIntent().getStringExtra(ORDER_KEY);
		context = this;
		// With an unbounded LinkedBlockingQueue the pool never grows past its 10 core threads,
		// because extra threads are only added when the queue is full; the core timeout lets idle
		// threads exit after 10 seconds.
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		init();
	}

	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_complete = (Button) findViewById(R.id.btn_complete);
		et_cancel_reason = (EditText) findViewById(R.id.et_cancel_reason);
		btn_back.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			break;
		case R.id.btn_back:
			if (context instanceof SMMainActivity) {
				((SMMainActivity) context).toggle();
			} else {
				finish();
			}
			break;
		case R.id.btn_complete:
			String cancelReason = et_cancel_reason.getText().toString();
			// An empty reason is rejected with a toast before any dialog is shown or request is
			// sent.
			if (cancelReason != null && !cancelReason.equals("")) {
				((BaseActivity) context).setProgressDialog("取消订单", "操作中...",
						true);
				// cancel(true) on a running task keeps its onPostExecute from running, so only the
				// newest request reports back.
				if (cot != null && cot.getStatus() == AsyncTask.Status.RUNNING) {
					cot.cancel(true);
				}
				cot = new cancleOrderTask(cancelReason, orderKey);
				// When allowed, the task runs on the private pool; otherwise execute() uses
				// AsyncTask's default executor.
				if (Util.isCanUseCustomExecutor()) {
					cot.executeOnExecutor(exec);
				}else{
					cot.execute();
				}
				
			} else {
				CustomToast.makeText(context, "请编辑取消原因", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	/**
	 * Holds the reason and key captured at click time, so later edits to the text field don't
	 * change a request in flight.
	 */
	private class cancleOrderTask extends
			AsyncTask<Void, Void, OrderMessage> {
		private String cancelReason;
		private String orderKey;

		private cancleOrderTask(String cancelReason, String orderKey) {
			super();
			this.cancelReason = cancelReason;
			this.orderKey = orderKey;
		}

		@Override
		protected OrderMessage doInBackground(Void... params) {

			return OrderMessage.bussinessCancleOrder(ConnectionService
					.myInfo().getPengNum(), orderKey, cancelReason);
		}

		@Override
		protected void onPostExecute(OrderMessage msg) {
			((BaseActivity) context).cancelProgressDialog();
			// A null reply means no usable response; only the generic failure toast is shown and
			// the screen stays open.
			if (msg == null) {
				CustomToast.makeText(context, "操作失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				switch (msg.getStatus()) {
				case 1:
					HandlerMessage hMsg = new HandlerMessage(36);
					Message toHandler = OrderManageActivity.activityHandler
							.obtainMessage();
					hMsg.setMessageStatus(1);
					// The receiver gets the key and the reason joined by the "<tytz>" separator in
					// a single string.
					hMsg.setObj(orderKey + "<tytz>" + cancelReason);
					toHandler.obj = hMsg;
					OrderManageActivity.activityHandler.sendMessage(toHandler);
					finish();
					break;
				default:
					break;
				}
				// Runs for every non-null reply, including status 1 after finish(), so the
				// server's info text is shown either way.
				CustomToast.makeText(context, msg.getInfo(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
