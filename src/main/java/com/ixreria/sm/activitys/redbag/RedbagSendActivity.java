/*
 * Screen for sending a red packet: an amount typed in units of ten thousand coins, a packet count
 * for group sends and a blessing text. The text watchers check each edit as it is typed and put
 * back the previous text when an edit breaks a rule; they share the reduction flag and keep the
 * gold and count fields current. onClick checks those fields again and starts SendRedbagTask,
 * which calls RedBagManager off the UI thread. On success a private send also writes a chat log
 * entry, then the screen sets its result and finishes.
 */
package com.ixreria.sm.activitys.redbag;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.DateTimeUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.ChatingVO;
import com.cybelix.model.redbag.RedbagMsg;
import com.cybelix.net.MyConnection;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.redbag.RedBagManager;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

/**
 * 发红包
 * @Title:RedbagSendActivity.java
 */
public class RedbagSendActivity extends BaseActivity implements View.OnClickListener {
	private Context context;

	// 类型为1时为私发，为2时为群发
	private int type;
	// uid为用户id,username为用户名，点对点聊天时用
	private int uid;
	private String uName;
	/**
	 * Stays 0 when the intent carries no room id.
	 */
	private int roomId = 0;

	/**
	 * 红包类型，RedbagMsg REDBAG_POINT type值
	 */
	public final static String REDBAG_TYPE = "com.ixreria.sm.redbag.type";
	/**
	 * Intent extra keys read in onCreate; a missing type means 1, a private send, and a missing
	 * uid means 0.
	 */
	public final static String REDBAG_Id = "com.ixreria.sm.redbag.uid";
	public final static String REDBAG_NAME = "com.ixreria.sm.redbag.username";
	public final static String CHAT_ROOM_ID = "com.ixreria.sm.redbag.roomid";

	private EditText et_count;
	private LinearLayout ll_count;
	private EditText et_content;
	private TextView tv_gold;
	private TextView tv_banlance;
	private EditText et_blessing;
	private Button btn_send;

	/**
	 * Shared by both watchers: beforeTextChanged clears it, onTextChanged sets it when the new
	 * text is rejected, and afterTextChanged then puts back the saved text.
	 */
	private boolean reduction = false;
	/**
	 * For example, 5 here is shown as "50000金币".
	 */
	private int gold = 0;// 红包的金币数（万金）
	/**
	 * Set by the count watcher for group sends; onClick forces it to 1 for private sends.
	 */
	private int count = 0;
	private String info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.redbag_send);

		context = this;

		type = getIntent().getIntExtra(REDBAG_TYPE, 1);
		uid = getIntent().getIntExtra(REDBAG_Id, 0);
		uName = getIntent().getStringExtra(REDBAG_NAME);
		roomId = getIntent().getIntExtra(CHAT_ROOM_ID, 0);

		init();

		startMoneyTask(tv_banlance, true);
	
		// Posted so the focus request runs from the view's message queue after onCreate returns.
		et_content.post(new Runnable() {

			@Override
			public void run() {
				et_content.requestFocus();
			}
		});
	}

	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		et_blessing = (EditText) findViewById(R.id.et_blessing);
		ll_count = (LinearLayout) findViewById(R.id.ll_count);
		tv_gold = (TextView) findViewById(R.id.tv_gold);
		tv_banlance = (TextView) findViewById(R.id.tv_banlance);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);

		// In private mode et_count is never looked up and stays null, so later code touches it
		// only when type is 2.
		if (type == 1) {
			// 私发
			ll_count.setVisibility(View.GONE);
		} else {
			// 群发
			et_count = (EditText) findViewById(R.id.et_count);
			// A count is accepted only if it is exactly 1 while gold is 0, or if it has no leading
			// zero and is at most both gold and 10. With gold 5, "6" is rejected; with gold 20,
			// "11" is rejected and "3" is kept.
			et_count.addTextChangedListener(new TextWatcher() {
				private String inputCount;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int after) {

					String countStr = s.toString().trim();

					if ((countStr != null) && (!countStr.equals(""))) {

						int count = Integer.parseInt(countStr);

						if (gold == 0) {
							if (count == 1) {
								reduction = false;
							} else {
								reduction = true;

								Toast toast = CustomToast.makeText(context,
										"请填写金币数", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 10);
								toast.show();
							}
						} else {
							if (countStr.startsWith("0")) {// 过滤以零开头的出现
								reduction = true;
							} else {
								if (count > gold) {// 不能大于金币数

									reduction = true;
								} else {
									if (count > 10) {// 限制在10个
										reduction = true;

										
									} else {
										reduction = false;
									}

								}
							}
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					reduction = false;
					inputCount = s.toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (reduction) {
						// This setText runs the watcher again: beforeTextChanged clears reduction,
						// so the restored text goes through the else branch and count is set from
						// it.
						et_count.setText("" + inputCount);
					} else {
						et_count.setSelection(et_count.getText().length());
						if ((s.toString() != null)
								&& (!s.toString().equals(""))) {
							count = Integer.parseInt(s.toString());
						} else {
							count = 0;
						}

					}
				}
			});
		}

		// The amount is rejected when cMoney is "-1", when gold * 10000 exceeds cMoney, or when
		// gold is 0 or above 1000. With cMoney "30000", typing 4 gives 40000 and is reverted; 1000
		// is 10,000,000 coins, the upper end the toast names.
		et_content.addTextChangedListener(new TextWatcher() {
			private String inputGold;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int after) {

				String goldStr = s.toString();

				if ((goldStr != null) && (!goldStr.equals(""))) {

					// This local shadows the gold field, which changes only in afterTextChanged
					// once the text is settled.
					int gold = Integer.parseInt(goldStr);

					if (cMoney.equals("-1")) {
						reduction = true;
						Toast toast = CustomToast.makeText(context,
								"获取金币失败请稍后再试", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 10);
						toast.show();
					} else if ((gold * 10000) > Long.parseLong(cMoney)) {
						reduction = true;
						Toast toast = CustomToast.makeText(context, "余额不足",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 10);
						toast.show();
					} else {
						if (gold == 0 || gold > 1000) {
							reduction = true;
							Toast toast = CustomToast.makeText(context,
									"金币数在1到1000万之间", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 10);
							toast.show();
						} else {
							reduction = false;
						}
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				reduction = false;
				inputGold = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (reduction) {
					// The restore re-enters this watcher, so the code below also runs for the
					// restored text.
					et_content.setText("" + inputGold);
				}

				
				
				int strLength = et_content.getText().length();
				
				et_content.setSelection(strLength);

				String val = et_content.getText().toString();

				// 只有群发时才有个数输入框
				if (val != null
						&& et_content.getText().toString().length() == 0
						&& type == 2) {

					et_count.setText("");
					count = 0;

				}

				if (val != null) {
					if (!val.equals("")) {
						int goldInt = Integer.parseInt(val);

						// For example, "12" shows "120000金币".
						tv_gold.setText(goldInt * 10000 + "金币");
						gold = goldInt;
					} else {
						tv_gold.setText("0金币");
						gold = 0;
					}

				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_send) {
			if (gold == 0) {
				CustomToast.makeText(context, "请输入红包金币数", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (type == 2) {
					if (count == 0) {
						CustomToast.makeText(context, "请输入红包个数",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Checked again here because the count watcher compared against the gold of
					// that moment. Count 8 entered with gold 10 stays after gold is edited down to
					// 5, and is caught here.
					if (count > gold || count > 10) {
						CustomToast.makeText(context, "请输入正确的红包个数",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					count = 1;
				}

				info = et_blessing.getText().toString().trim();

				// Util decides between a new cached thread pool and AsyncTask's default execute.
				if (Util.isCanUseCustomExecutor()) {
					new SendRedbagTask()
							.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
				} else {
					new SendRedbagTask().execute();
				}

			}
		}
	}

	private class SendRedbagTask extends AsyncTask<Void, Void, RedBagManager> {

		/**
		 * Runs on the UI thread when onClick creates the task, so the dialog is up before
		 * doInBackground starts.
		 */
		public SendRedbagTask() {
			((BaseActivity) context).setProgressDialog("提示", "操作中...", true);
		}

		@Override
		protected RedBagManager doInBackground(Void... params) {

			// Blocking request on the worker thread; a null result is reported as a network error
			// in onPostExecute.
			RedBagManager manager = RedBagManager.sendRedbag(ConnectionService
					.myInfo().getPengNum(), type, count, uid, gold,
					info == null ? "" : info, roomId);

			return manager;
		}

		@Override
		protected void onPostExecute(RedBagManager result) {
			super.onPostExecute(result);

			// Nothing is shown if the activity is already finishing when the request returns.
			if (!isFinishing()) {
				((BaseActivity) context).cancelProgressDialog();
				if (result == null) {
					CustomToast.makeText(context, "网络异常，操作失败",
							Toast.LENGTH_SHORT).show();
				} else {

					// Only status 1 counts as success; otherwise the server's info is shown, or a
					// generic text when info is null.
					if (result.getStatus() != 1) {
						CustomToast
								.makeText(
										context,
										result.getInfo() == null ? "发送失败，请稍后再试"
												: result.getInfo(),
										Toast.LENGTH_SHORT).show();

					} else {
						CustomToast.makeText(context, "发送成功",
								Toast.LENGTH_SHORT).show();

						// 增加聊天记录
						if (type == 1) {
							ChatingVO vo = new ChatingVO();

							vo.setChatName(uName);
							vo.setMyName(ConnectionService.myInfo().getName());

							ChatingVO.Message messagevo = vo.new Message();
							messagevo.setMsgDirect(2);
							messagevo.setMsgStatus(11);
							messagevo
									.setSeq(MyConnection.GenSequenceId.getSequenceId());
							// An empty or non-numeric server time falls back to the current time;
							// otherwise it is parsed as a long.
							String times = result.getErlangEntity().getsTime();
							String chatTime = null;
							if (times == null || times.equals("")) {
								chatTime = DateTimeUtil
										.toDateTimeStringFromNow();
							} else {
								try {
									long time = Long.parseLong(times);
									chatTime = DateTimeUtil
											.toDateTimeString(time);
								} catch (NumberFormatException e) {
									chatTime = DateTimeUtil
											.toDateTimeStringFromNow();
								}
							}
							messagevo.setMsgTime(chatTime); 
							messagevo.setMsgId(result.getErlangEntity()
									.getId()
									+ "");
							// The message body is built from the packet's intro and id returned by
							// the server.
							String message = RedbagMsg.getRedbagContentStr(
									result.getRedbagEntity().getRintro(),
									result.getRedbagEntity().getrId());
							messagevo.setMsgType(19);
							messagevo.setMessage(message);
							vo.setLastMessage(messagevo);
							vo.insertLog();

						}

						// SEND_REDBAG_RESPONSE_OK lets the caller tell a successful send apart from a back press.
						setResult(RedbagActivity.SEND_REDBAG_RESPONSE_OK, null);
						// Reached only on success; after a failure the screen stays open with its
						// inputs kept, so the user can send again.
						finish();
					}
				}
			}

		}

	}

}
