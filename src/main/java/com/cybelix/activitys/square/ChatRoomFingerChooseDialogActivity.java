/*
 * Lets the user set a stake and pick rock, scissors or paper for three rounds in one chat room,
 * then sends that play to the server off the main thread. onCreate builds a thread pool, reads the
 * room id from the intent and wires every view to onClick. onClick stores each round's pick in ops
 * and swaps button images, while the quick-pick panel and MyTextChangedListener fill and cap the
 * stake field. fight checks the stake and picks, then starts a FightTask that sends a
 * SendSquareNewRequest through ConnectionService and shows a toast or an alert for the result
 * code.
 */
package com.cybelix.activitys.square;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.wallet.WalletActivity;
import com.cybelix.net.messages.square.SendSquareNewRequest;
import com.cybelix.net.messages.square.SendSquareNewResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ChatRoomFingerChooseDialogActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Intent extra key for the room id; onCreate reads it and falls back to 1 when it is absent.
	 */
	public static final String CHAT_ROOM_ID = "com.cybelix.activitys.square.crfcda.rid";
	
	/**
	 * Being static, this flag belongs to the class rather than one activity instance;
	 * showPullDownBox flips it and sets the stake panel's visibility to match.
	 */
	private static boolean IS_SHOWN_POPWINDOW = false;

	private Context context;
	private ImageView iv_x_btn;
	private EditText et_dizhu;
	private ImageButton ib_arrow;
	private ImageButton ib_jiandao1;
	private ImageButton ib_quantou1;
	private ImageButton ib_bu1;
	private ImageButton ib_jiandao2;
	private ImageButton ib_quantou2;
	private ImageButton ib_bu2;
	private ImageButton ib_jiandao3;
	private ImageButton ib_quantou3;
	private ImageButton ib_bu3;
	private LinearLayout ll_et;
	private TextView ib_choose_fist_btn;
	private PopupWindow popupWindow;

	private LinearLayout ll_choose_dizhu_bg;
	// 相应输入底注的数字
	private TextView tv_1;
	private TextView tv_10;
	private TextView tv_100;
	private TextView tv_500;

	/**
	 * Fetched in onCreate and used only by HiddenSoftInput to close the keyboard over et_dizhu.
	 */
	InputMethodManager imm;

	// 异步任务执行器
	private Executor exec;
	// 拳头剪刀布选择标：1石头，2剪刀，3布
	private int[] ops = new int[3];

	// 出拳请求任务
	private FightTask fightTask;

	/**
	 * Sent as the room id in every FightTask request.
	 */
	private int roomId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatroom_finger_choose_fist_dialog);

		// Application context used for toasts and for the intent that opens WalletActivity.
		context = getApplicationContext();
		// Five core threads, ten at most, ten-second keep-alive; with an unbounded
		// LinkedBlockingQueue, work beyond the core threads waits in the queue, and
		// allowCoreThreadTimeOut lets even core threads exit after ten idle seconds.
		exec = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		roomId = getIntent().getIntExtra(CHAT_ROOM_ID, 1);
		// init calls findViewById, so it must run after setContentView.
		init();
	}

	void init()
	{
		iv_x_btn = (ImageView) findViewById(R.id.iv_x_btn);
		et_dizhu = (EditText) findViewById(R.id.et_dizhu);
		ib_arrow = (ImageButton) findViewById(R.id.ib_arrow);
		ib_jiandao1 = (ImageButton) findViewById(R.id.ib_jiandao1);
		ib_quantou1 = (ImageButton) findViewById(R.id.ib_quantou1);
		ib_bu1 = (ImageButton) findViewById(R.id.ib_bu1);
		ib_jiandao2 = (ImageButton) findViewById(R.id.ib_jiandao2);
		ib_quantou2 = (ImageButton) findViewById(R.id.ib_quantou2);
		ib_bu2 = (ImageButton) findViewById(R.id.ib_bu2);
		ib_jiandao3 = (ImageButton) findViewById(R.id.ib_jiandao3);
		ib_quantou3 = (ImageButton) findViewById(R.id.ib_quantou3);
		ib_bu3 = (ImageButton) findViewById(R.id.ib_bu3);
		ll_et = (LinearLayout) findViewById(R.id.ll_et);
		ib_choose_fist_btn = (TextView) findViewById(R.id.ib_choose_fist_btn);

		ll_choose_dizhu_bg = (LinearLayout) findViewById(R.id.ll_choose_dizhu_bg);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_10 = (TextView) findViewById(R.id.tv_10);
		tv_100 = (TextView) findViewById(R.id.tv_100);
		tv_500 = (TextView) findViewById(R.id.tv_500);

		// The key listener below accepts only the digits 0 to 9, so the field can never hold a
		// sign or decimal point and any non-empty text is plain digits.
		et_dizhu.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_dizhu.addTextChangedListener(new MyTextChangedListener());
		et_dizhu.setKeyListener(new NumberKeyListener() {

			@Override
			public int getInputType()
			{
				return InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars()
			{
				return new char[] { '0', '1', '2', '3', '4', '5', '6', '7',
						'8', '9' };
			}
		});

		// Every clickable view shares this activity as its listener, and onClick tells them apart
		// by view id.
		iv_x_btn.setOnClickListener(this);
		ib_arrow.setOnClickListener(this);
		ib_choose_fist_btn.setOnClickListener(this);
		ib_jiandao1.setOnClickListener(this);
		ib_quantou1.setOnClickListener(this);
		ib_bu1.setOnClickListener(this);
		ib_jiandao2.setOnClickListener(this);
		ib_quantou2.setOnClickListener(this);
		ib_bu2.setOnClickListener(this);
		ib_jiandao3.setOnClickListener(this);
		ib_quantou3.setOnClickListener(this);
		ib_bu3.setOnClickListener(this);
		tv_1.setOnClickListener(this);
		tv_10.setOnClickListener(this);
		tv_100.setOnClickListener(this);
		tv_500.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.iv_x_btn)
		{
			finish();
		} else if (id == R.id.ib_arrow)
		{
			showPullDownBox();
		} else if (id == R.id.ib_jiandao1)
		{
			// Each round writes its slot in ops (1 rock, 2 scissors, 3 paper) and resets the other
			// two images so only the chosen gesture looks selected.
			ops[0] = 2;
			ib_jiandao1
					.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou1.setImageResource(R.drawable.finger_rock);
			ib_bu1.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_quantou1)
		{
			ops[0] = 1;
			ib_quantou1
					.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao1.setImageResource(R.drawable.finger_scissors);
			ib_bu1.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_bu1)
		{
			ops[0] = 3;
			ib_bu1.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou1.setImageResource(R.drawable.finger_rock);
			ib_jiandao1.setImageResource(R.drawable.finger_scissors);
		} else if (id == R.id.ib_jiandao2)
		{
			// Same pattern for round two, writing ops[1].
			ops[1] = 2;
			ib_jiandao2.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou2.setImageResource(R.drawable.finger_rock);
			ib_bu2.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_quantou2)
		{
			ops[1] = 1;
			ib_quantou2.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao2.setImageResource(R.drawable.finger_scissors);
			ib_bu2.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_bu2)
		{
			ops[1] = 3;
			ib_bu2.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou2.setImageResource(R.drawable.finger_rock);
			ib_jiandao2.setImageResource(R.drawable.finger_scissors);
		} else if (id == R.id.ib_jiandao3)
		{
			// Same pattern for round three, writing ops[2].
			ops[2] = 2;
			ib_jiandao3.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou3.setImageResource(R.drawable.finger_rock);
			ib_bu3.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_quantou3)
		{
			ops[2] = 1;
			ib_quantou3.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao3.setImageResource(R.drawable.finger_scissors);
			ib_bu3.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_bu3)
		{
			ops[2] = 3;
			ib_bu3.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou3.setImageResource(R.drawable.finger_rock);
			ib_jiandao3.setImageResource(R.drawable.finger_scissors);
		} else if (id == R.id.ib_choose_fist_btn)
		{
			fight();
		} else if (id == R.id.tv_1)
		{
			// Setting the text passes through MyTextChangedListener; the following showPullDownBox
			// call toggles the panel, closing it when it was open.
			et_dizhu.setText("100");
			showPullDownBox();
		} else if (id == R.id.tv_10)
		{
			et_dizhu.setText("500");
			showPullDownBox();
		} else if (id == R.id.tv_100)
		{
			et_dizhu.setText("1000");
			showPullDownBox();
		} else if (id == R.id.tv_500)
		{
			et_dizhu.setText("5000");
			showPullDownBox();
		}
	}

	// 出拳
	private void fight()
	{
		// 获取用户输入金额
		int money = 0;
		try
		{
			// An empty field also throws NumberFormatException here, so it gets the same toast and
			// nothing is sent.
			money = Integer.parseInt(et_dizhu.getText().toString());
		} catch (NumberFormatException e)
		{
			CustomToast.makeText(context, "金额必须为数字", Toast.LENGTH_SHORT).show();
			return;
		}
		// Upper limit of 10000 matches the cap that MyTextChangedListener enforces while typing.
		if (money > 10000)
		{
			CustomToast.makeText(context, "最大金额不能超过1000000", Toast.LENGTH_SHORT)
					.show();
		} else if (money <= 0)
		{
			CustomToast.makeText(context, "金额必须大于0", Toast.LENGTH_SHORT).show();
		} else
		{
			// The stake is sent times 100; entering 500 sends 50000, and the 10000 maximum becomes
			// 1000000, well inside int range.
			money = money * 100;
			// 校验用户选择的剪刀石头布已选择
			if (ops[0] >= 1 && ops[0] <= 3 && ops[1] >= 1 && ops[1] <= 3
					&& ops[2] >= 1 && ops[2] <= 3)
			{
				// Only a task whose status is RUNNING blocks a new play; a finished task is simply
				// replaced.
				if (fightTask != null
						&& fightTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					CustomToast.makeText(context, "上一次出拳尚未发送成功，请稍后再试",
							Toast.LENGTH_SHORT).show();
				} else
				{
					// The ops array itself is handed over, so the task reads whatever selections
					// the array holds when doInBackground runs.
					fightTask = new FightTask(money, ops);
					// 可用时采用自定义线程池同时执行多个异步任务
					if (Util.isCanUseCustomExecutor())
					{
						// Util.isCanUseCustomExecutor chooses between the activity's own pool and
						// AsyncTask's default execute.
						fightTask.executeOnExecutor(exec, new Void[] {});
					} else
					{
						fightTask.execute(new Void[] {});
					}
				}
			} else
			{
				CustomToast.makeText(context, "请正确选择您的出拳操作",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	// 弹出下拉框
	public void showPullDownBox()
	{
		// 处理点击下拉框事件
		if (IS_SHOWN_POPWINDOW)
		{
			IS_SHOWN_POPWINDOW = false;
			ll_choose_dizhu_bg.setVisibility(View.GONE);
		} else
		{
			IS_SHOWN_POPWINDOW = true;
			ll_choose_dizhu_bg.setVisibility(View.VISIBLE);
		}
	}

	// 任意点击屏幕，均让输入法隐藏
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The keyboard is hidden on every finger press anywhere, and the event is still passed to
		// super so clicks and typing work as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			HiddenSoftInput();
		}
		return super.dispatchTouchEvent(ev);
	}

	// 隐藏输入法
	public void HiddenSoftInput()
	{
		imm.hideSoftInputFromWindow(et_dizhu.getWindowToken(), 0);
	}

	/**
	 * 用于约束情义猜拳出拳的操作，异步执行 功能：请求服务器出拳 接收参数： money 用户下注金额
	 * int参数 ops[] 用户对应的三个拳，int数组，1石头，2剪刀，3布
	 * 返回值：出拳情况，RET_SUC(1)-成功出拳，RET_NO_MONEY(2)-用户出拳金额不足，RET_NET_ERROR(-1)
	 * -网络问题或未知原因导致的错误
	 */
	private class FightTask extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * Stake already multiplied by 100 in fight.
		 */
		private int money;
		private int[] ops;

		/**
		 * Result codes this task maps to user feedback in onPostExecute.
		 */
		public static final int RET_SUC = 1;
		public static final int RET_NET_ERROR = -1;
		public static final int RET_NO_MONEY = 2;

		/**
		 * Configures the activity's progress dialog at construction; onPostExecute cancels it.
		 */
		public FightTask(int money, int[] ops)
		{
			this.money = money;
			this.ops = ops;
			setProgressDialog("情义猜拳", "正在出拳...", true);
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			// Carries the room id, the three picks in round order and the scaled stake.
			SendSquareNewRequest req = new SendSquareNewRequest();
			req.setRoomId(roomId);
			req.setOp1(ops[0]);
			req.setOp2(ops[1]);
			req.setOp3(ops[2]);
			req.setStake(money);
			SendSquareNewResponse resp = (SendSquareNewResponse) ConnectionService
					.sendNoLogicMessage(req);
			// A null response from sendNoLogicMessage is treated as a network failure; otherwise
			// the server's own code is returned unchanged.
			return resp == null ? RET_NET_ERROR : resp.getRet();
		}

		@Override
		protected void onPostExecute(Integer ret)
		{
			cancelProgressDialog();

			String notice = null;
			// Success and network error each set a toast message, no-money shows an alert instead,
			// and any other code leaves notice null so nothing is shown.
			switch (ret)
			{
			case RET_SUC:
				notice = "出拳成功，继续出拳";
				break;
			case RET_NO_MONEY:
				CustomAlertDialog.Builder bBuilder = getMyAlertDialog();
				bBuilder.setTitle("\u00a0金币不足");
				bBuilder.setMessage("您的金币不足，请充值！");
				bBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Confirming the alert opens WalletActivity so the user can top up.
						Intent intent = new Intent(context, WalletActivity.class);
						startActivity(intent);
					}
				});
				// Cancel has no listener and only closes the dialog.
				bBuilder.setNegativeButton("取消", null);
				bBuilder.create().show();
				break;
			case RET_NET_ERROR:
				notice = "出拳失败，请检查当前网络或稍后再试";
			}
			if (notice != null)
			{
				CustomToast.makeText(context, notice, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 用于约束文本框内容变化后的操作
	 */
	private class MyTextChangedListener implements TextWatcher
	{
		/**
		 * pstr holds the last text that passed the cap and is restored when a change goes over it;
		 * str holds the latest non-empty text.
		 */
		String pstr = "";
		String str = "";

		/**
		 * 编辑框的字当改变了之前的内容 CharSequence s 编辑框改变前的字符串 start 编辑框改变前的光标偏移 count 编辑框改变前选中的字符的个数
		 * after 编辑框改变后的字符长度
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
			Log.i("beforeTextChanged", "start = " + start + " count = " + count
					+ " after = " + after);
		}

		/**
		 * 编辑框的字当改变了的时候 CharSequence s 编辑框改变后的字符串 start 编辑框改变后的光标偏移 before
		 * 编辑框改变前选中的字符的个数 count 编辑框改变后的字符长度
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			Log.i("onTextChanged", "start:" + start + " before:" + before
					+ " count:" + count);
			// Empty text counts as 0, so clearing the field is always accepted.
			int num = 0;
			if (s.length() != 0)
			{
				str = s.toString();
				num = Integer.parseInt(str);
			}

			// Example: typing 1 after "1000" gives "10001", which is over the cap, so the field
			// reverts to "1000" and the cursor goes to start (4), its end; that setText fires this
			// method again with 1000, which is accepted.
			if (num > 10000)
			{
				CustomToast.makeText(context, "输入的数字不能超过10000",
						Toast.LENGTH_SHORT).show();
				et_dizhu.setText(pstr);
				et_dizhu.setSelection(start);
			} else
			{
				pstr = s.toString();
			}
		}

		/**
		 * No work is needed after the change; capping is done in onTextChanged.
		 */
		@Override
		public void afterTextChanged(Editable s)
		{
		}

	}
}
