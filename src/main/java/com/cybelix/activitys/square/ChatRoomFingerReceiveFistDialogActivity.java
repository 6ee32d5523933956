/*
 * Lets the user answer a rock-paper-scissors challenge in a chat room by picking three moves and
 * sending them to the server. onCreate reads the game, stakes, room and challenger from the
 * launching Intent, and init wires each button to onClick, which records each row's pick in ops
 * and swaps that row's images so only the picked one looks selected. The confirm button calls
 * fight, which checks all three picks and starts a FightTask off the UI thread. Its onPostExecute
 * turns certain server results into a replay file on disk and opens the playback screen.
 */
package com.cybelix.activitys.square;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.fingerguess.FingerChooseFistDialogActivity;
import com.cybelix.activitys.fingerguess.FingerGuessPlayAnimationActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.FGDB;
import com.cybelix.model.fg.ReplayVO;
import com.cybelix.net.messages.square.ReceiveChallangeNewRequest;
import com.cybelix.net.messages.square.ReceiveChallangeNewResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.SerializeManager;
import com.ixreria.util.widget.CustomToast;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ChatRoomFingerReceiveFistDialogActivity extends BaseActivity implements OnClickListener
{
	public final static String EXTRA_GAME_ID = "com.cybelix.ChatRoomFingerReceiveFistDialogActivity.gameId";
	public final static String EXTRA_MSG_ID = "com.cybelix.ChatRoomFingerReceiveFistDialogActivity.msgId";
	public final static String EXTRA_STAKES = "com.cybelix.ChatRoomFingerReceiveFistDialogActivity.stakes";
	public final static String EXTRA_ROOMID = "com.cybelix.ChatRoomFingerReceiveFistDialogActivity.roomid";
	public final static String EXTRA_CHALLENGER_NAME = "com.cybelix.ChatRoomFingerReceiveFistDialogActivity.challenger";

	/**
	 * Pool created in onCreate; FightTask runs on it only when Util.isCanUseCustomExecutor()
	 * returns true.
	 */
	private Executor exec;
	/**
	 * Most recently started send; fight checks its status so a second send cannot start while one
	 * is running.
	 */
	private FightTask fightTask;

	private Context context;
	private int gameId;
	private String msgId;
	private int stakes;
	private int roomId;
	private String challenger;

	private TextView et_dizhu;
	private ImageButton ib_choose_fist_btn, ib_jiandao1, ib_jiandao2, ib_jiandao3, ib_quantou1,
			ib_quantou2, ib_quantou3, ib_bu1, ib_bu2, ib_bu3;
	private ImageView iv_x_btn;

	/**
	 * One move per row, slots 0..2 for rows 1..3, with 1 rock, 2 scissors and 3 paper as set in
	 * onClick; the initial 0 means the row was never picked, which fight rejects.
	 */
	private int[] ops = new int[3];

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_receive_fist_dialog);
		context = getApplicationContext();
		// Because the LinkedBlockingQueue is unbounded, extra tasks wait in the queue once five
		// threads are busy instead of growing the pool toward ten; allowCoreThreadTimeOut lets
		// even those five end after 10 idle seconds.
		exec = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		// Missing int extras default to 0 and a missing challenger name to null; these values are
		// used as they are.
		gameId = getIntent().getIntExtra(EXTRA_GAME_ID, 0);
		stakes = getIntent().getIntExtra(EXTRA_STAKES, 0);
		challenger = getIntent().getStringExtra(EXTRA_CHALLENGER_NAME);
		roomId = getIntent().getIntExtra(EXTRA_ROOMID, 0);
		// The message id is looked up in FGDB by the game id's string form, so game 42 is looked
		// up as "42".
		msgId = FGDB.getMsgId(gameId + "");
		init();
	}

	void init()
	{
		iv_x_btn = (ImageView) findViewById(R.id.iv_x_btn);
		et_dizhu = (TextView) findViewById(R.id.et_dizhu);
		ib_jiandao1 = (ImageButton) findViewById(R.id.ib_jiandao1);
		ib_quantou1 = (ImageButton) findViewById(R.id.ib_quantou1);
		ib_bu1 = (ImageButton) findViewById(R.id.ib_bu1);
		ib_jiandao2 = (ImageButton) findViewById(R.id.ib_jiandao2);
		ib_quantou2 = (ImageButton) findViewById(R.id.ib_quantou2);
		ib_bu2 = (ImageButton) findViewById(R.id.ib_bu2);
		ib_jiandao3 = (ImageButton) findViewById(R.id.ib_jiandao3);
		ib_quantou3 = (ImageButton) findViewById(R.id.ib_quantou3);
		ib_bu3 = (ImageButton) findViewById(R.id.ib_bu3);
		ib_choose_fist_btn = (ImageButton) findViewById(R.id.ib_choose_fist_btn);
		// Shows the stake as a hint rather than as text.
		et_dizhu.setHint(String.format("本局金额：%d", stakes));

		iv_x_btn.setOnClickListener(this);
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
	}

	@Override
	public void onClick(View v)
	{
		// Each row's three buttons act as one choice: a click writes that row's slot in ops and
		// resets the other two images to unselected, so another click in the same row just
		// replaces the pick.
		switch (v.getId())
		{
		case R.id.iv_x_btn:
			finish();
			break;
		case R.id.ib_jiandao1:
			ops[0] = 2;
			ib_jiandao1.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou1.setImageResource(R.drawable.finger_rock);
			ib_bu1.setImageResource(R.drawable.finger_paper);
			break;
		case R.id.ib_quantou1:
			ops[0] = 1;
			ib_quantou1.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao1.setImageResource(R.drawable.finger_scissors);
			ib_bu1.setImageResource(R.drawable.finger_paper);
			break;
		case R.id.ib_bu1:
			ops[0] = 3;
			ib_bu1.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou1.setImageResource(R.drawable.finger_rock);
			ib_jiandao1.setImageResource(R.drawable.finger_scissors);
			break;
		case R.id.ib_jiandao2:
			ops[1] = 2;
			ib_jiandao2.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou2.setImageResource(R.drawable.finger_rock);
			ib_bu2.setImageResource(R.drawable.finger_paper);
			break;
		case R.id.ib_quantou2:
			ops[1] = 1;
			ib_quantou2.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao2.setImageResource(R.drawable.finger_scissors);
			ib_bu2.setImageResource(R.drawable.finger_paper);
			break;
		case R.id.ib_bu2:
			ops[1] = 3;
			ib_bu2.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou2.setImageResource(R.drawable.finger_rock);
			ib_jiandao2.setImageResource(R.drawable.finger_scissors);
			break;
		case R.id.ib_jiandao3:
			ops[2] = 2;
			ib_jiandao3.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou3.setImageResource(R.drawable.finger_rock);
			ib_bu3.setImageResource(R.drawable.finger_paper);
			break;
		case R.id.ib_quantou3:
			ops[2] = 1;
			ib_quantou3.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao3.setImageResource(R.drawable.finger_scissors);
			ib_bu3.setImageResource(R.drawable.finger_paper);
			break;
		case R.id.ib_bu3:
			ops[2] = 3;
			ib_bu3.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou3.setImageResource(R.drawable.finger_rock);
			ib_jiandao3.setImageResource(R.drawable.finger_scissors);
			break;
		case R.id.ib_choose_fist_btn:
			fight();
			break;
		default:
			break;
		}
	}

	/**
	 * 发起出拳
	 */
	private void fight()
	{
		// All three slots must be in 1..3; a row left at its initial 0 fails here, and only a
		// toast is shown, with no request sent.
		if ((ops[0] < 1 || ops[0] > 3) || (ops[1] < 1 || ops[1] > 3)
				|| (ops[2] < 1 || ops[2] > 3))
		{
			CustomToast.makeText(context, "请正确选择您的出拳操作", Toast.LENGTH_SHORT).show();
			return;
		}

		// Only a RUNNING task blocks a new send; a finished one is simply replaced by a new task.
		if (fightTask != null
				&& fightTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			CustomToast.makeText(context, "上一次出拳尚未发送成功，请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The task gets the ops field array itself, so it reads whatever the array holds when
			// doInBackground builds the request.
			fightTask = new FightTask(gameId, ops);
			// Uses this activity's own pool when allowed, otherwise AsyncTask's default executor.
			if (Util.isCanUseCustomExecutor())
				fightTask.executeOnExecutor(exec);
			else
				fightTask.execute();
		}
	}

	/**
	 * Sends the three picks for one game and handles the server's answer back on the UI thread.
	 */
	private class FightTask extends
			AsyncTask<Void, Void, ReceiveChallangeNewResponse>
	{
		private int gameId;
		private int[] ops;

		public FightTask(int gameId, int[] ops)
		{
			this.gameId = gameId;
			this.ops = ops;
			// The progress dialog is set up here, on the UI thread where fight runs, and
			// onPostExecute always calls cancelProgressDialog before looking at the reply.
			setProgressDialog("挑战猜拳", "正在出拳...", true);
		}

		@Override
		protected ReceiveChallangeNewResponse doInBackground(Void... params)
		{
			// Combines the task's game id and picks with the activity's roomId, then blocks this
			// background thread on sendNoLogicMessage; the cast expects the reply to be a
			// ReceiveChallangeNewResponse.
			ReceiveChallangeNewRequest req = new ReceiveChallangeNewRequest();
			req.setGameId(gameId);
			req.setChatroomId(roomId);
			req.setOp1(ops[0]);
			req.setOp2(ops[1]);
			req.setOp3(ops[2]);
			return (ReceiveChallangeNewResponse) ConnectionService
					.sendNoLogicMessage(req);
		}

		@Override
		protected void onPostExecute(ReceiveChallangeNewResponse resp)
		{
			cancelProgressDialog();
			// A null reply is reported as a send failure, and any ret other than 1 as a finished
			// game; with ret 1, only res 1, 2 or 4 lead on, and other res values leave this screen
			// open with no message.
			if (resp == null)
			{
				CustomToast.makeText(context, "出拳失败，请检查当前网络或稍后再试",
						Toast.LENGTH_SHORT).show();
			}
			else if (resp.getRet() != 1)
			{
				CustomToast.makeText(context, "猜拳已结束，下次请早点来！",
						Toast.LENGTH_SHORT).show();
			}
			else if (resp.getRet() == 1)
			{
				switch (resp.getRes())
				{
				case 1:
				case 2:
				case 4:
					// 将猜拳回放数据序列化到本地
					ReplayVO replay = new ReplayVO();
					replay.setGetExp(resp.getAdd_exp());
					replay.setGetMoney(resp.getAdd_money());
					replay.setMyOps(ops);
					replay.setMyself(ConnectionService.myInfo().getName());
					replay.setOtherSide(challenger);
					replay.setResult(resp.getRes());
					replay.setStakes(stakes);
					replay.setToOps(new int[] {resp.getOp1(), resp.getOp2(), resp.getOp3()});
					SerializeManager.writeObject(replay, ConnectionService.genFGDataPath(gameId + ""));
					
					Intent intent = new Intent(context, FingerGuessPlayAnimationActivity.class);
					// The playback screen receives the same game id string, which leads it to the
					// same replay file path.
					intent.putExtra("com.cybelix.fg.gameId", gameId+"");
					// NEW_TASK is needed because the Intent is started from the application
					// context rather than from an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					// Closes this picker so going back does not return to an already answered
					// challenge.
					finish();
					break;
				}
			}
		}
	}

	/**
	 * Builds a non-cancelable result dialog with the winner's avatar and nick on the left and the
	 * loser's on the right; ret 5 marks left win, 8 left loss, 7 a tie, and any other ret keeps
	 * the layout's default images.
	 */
	private void showResultDialog(final ReceiveChallangeNewResponse resp)
			throws Exception
	{
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.finger_result_dialog,
				null);
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.setCancelable(false);
		builder.show();
		// The custom view is set after show(), once the dialog window exists.
		builder.setContentView(view);
		TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
		ImageView iv_result_left = (ImageView) view.findViewById(R.id.iv_result_left);
		ImageView iv_result_right = (ImageView) view.findViewById(R.id.iv_result_right);
		RecyclingImageView iv_head_left = (RecyclingImageView) view.findViewById(R.id.iv_head_left);
		RecyclingImageView iv_head_right = (RecyclingImageView) view.findViewById(R.id.iv_head_right);
		TextView tv_left_name = (TextView) view.findViewById(R.id.tv_left_name);
		TextView tv_right_name = (TextView) view.findViewById(R.id.tv_right_name);
		ImageButton ib_send_tiaozhan = (ImageButton) view.findViewById(R.id.ib_send_tiaozhan);
		ImageButton ib_x_btn = (ImageButton) view.findViewById(R.id.ib_x_btn);
		tv_money.setText(String.format("金额：%d", stakes));

		// Avatars are loaded by user name through UserVO into the round-corner image views.
		new UserVO(true, resp.getWinerName()).getUserInfo().setImageViewRoundCorner(iv_head_left, false);
		new UserVO(true, resp.getLoserName()).getUserInfo().setImageViewRoundCorner(iv_head_right, false);
		tv_left_name.setText(resp.getWinerNick());
		tv_right_name.setText(resp.getLoserNick());
		switch (resp.getRet())
		{
		case 5:
			iv_result_left.setImageResource(R.drawable.finger_guess_win);
			iv_result_right.setImageResource(R.drawable.finger_guess_lose);
			break;
		case 8:
			iv_result_left.setImageResource(R.drawable.finger_guess_lose);
			iv_result_right.setImageResource(R.drawable.finger_guess_win);
			break;
		case 7:
			iv_result_left.setImageResource(R.drawable.finger_guess_tie);
			iv_result_right.setImageResource(R.drawable.finger_guess_tie);
			break;
		}
		iv_head_left.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Tapping an avatar opens that user's detail page, except when the avatar is the
				// current user.
				String name = resp.getWinerName();
				if (!name.equals(ConnectionService.myInfo().getName()))
				{
					Intent intent = new Intent(context,
							UserDetailActivity.class);
					intent.putExtra("com.pengim.name", name);
					startActivity(intent);
				}
			}
		});
		iv_head_right.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String name = resp.getLoserName();
				if (!name.equals(ConnectionService.myInfo().getName()))
				{
					Intent intent = new Intent(context,
							UserDetailActivity.class);
					intent.putExtra("com.pengim.name", name);
					startActivity(intent);
				}
			}
		});
		ib_send_tiaozhan.setOnClickListener(new OnClickListener()
		{
					
			@Override
			public void onClick(View v) {
				// Starting a new challenge also closes this screen.
				Intent intent = new Intent(context, FingerChooseFistDialogActivity.class);
				startActivity(intent);
				finish();
			}
		});
		ib_x_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The dialog is cancelled before finish so it does not outlive the activity.
				builder.cancel();
				finish();
			}
		});
	}
}
