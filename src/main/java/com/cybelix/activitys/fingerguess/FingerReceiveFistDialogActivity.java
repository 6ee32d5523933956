/*
 * Shows the screen where a challenged player picks rock, scissors or paper for each of three
 * rounds and sends the picks to the server. onCreate reads the game id, stakes and challenger from
 * the Intent and looks up the related message id. It then calls init, which wires every button to
 * onClick, and onClick records each round's pick in ops. The fire button runs fight, which checks
 * ops and starts FightTask off the main thread. Its response updates the stored message status and
 * sets the activity result, then either saves a replay and opens the animation screen, offers the
 * wallet, shows a timeout toast, or opens the result dialog.
 */
package com.cybelix.activitys.fingerguess;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.activitys.wallet.WalletActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.FGDB;
import com.cybelix.model.fg.ReplayVO;
import com.cybelix.net.messages.fingerguess.ReceiveChallangeRequest;
import com.cybelix.net.messages.fingerguess.ReceiveChallangeResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.SerializeManager;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 接受挑战后的选择拳的窗口<br>
 * 挑战唯一标志：gameId
 */
public class FingerReceiveFistDialogActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 本局游戏的唯一标志
	 */
	public static final String EXTRA_GAME_ID = "com.cybelix.gameId";
	/**
	 * 本局游戏的赌注
	 */
	public static final String EXTRA_STAKES = "com.cybelix.stakes";
	/**
	 * 本局挑战发起者的id
	 */
	public static final String EXTRA_CHALLENGER_NAME = "com.cybelix.challenger";	
	public static final String EXTRA_MSG_ID = "com.cybelix.msgId";
	
	/**
	 * 本局游戏的唯一标志(从Intent中获取)。
	 */
	private String gameId;

	/**
	 * 本局挑战发起者的id。
	 */
	private String challenger;

	/**
	 * Application context captured in onCreate and used for toasts, inflating and building
	 * intents; an activity started directly from it needs FLAG_ACTIVITY_NEW_TASK, as done for the
	 * animation screen.
	 */
	private Context context;
	/**
	 * 本局游戏的赌注。
	 */
	private int stakes;
	/**
	 * 发起挑战拳消息的消息id。
	 */
	private String msgId;
	/**
	 * One pick per round, at index 0 to 2: 1 is rock, 2 scissors and 3 paper, matching the
	 * drawables onClick highlights. An entry stays 0 until that round is chosen, and fight rejects
	 * 0.
	 */
	private int[] ops = new int[3];

	private ImageButton ib_jiandao1;
	private ImageButton ib_quantou1;
	private ImageButton ib_bu1;
	private ImageButton ib_jiandao2;
	private ImageButton ib_quantou2;
	private ImageButton ib_bu2;
	private ImageButton ib_jiandao3;
	private ImageButton ib_quantou3;
	private ImageButton ib_bu3;
	private ImageButton ib_choose_fist_btn;
	private ImageView iv_x_btn;
	private TextView et_dizhu;
	/**
	 * Runs FightTask when Util.isCanUseCustomExecutor returns true; otherwise AsyncTask's default
	 * executor is used.
	 */
	private Executor exec;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_receive_fist_dialog);
		context = this.getApplicationContext();
		// With an unbounded LinkedBlockingQueue the pool never grows past its 5 core threads, so
		// the maximum of 10 never takes effect; idle threads end after 10 s.
		exec = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, 
				new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		gameId = this.getIntent().getStringExtra(EXTRA_GAME_ID);
		stakes = this.getIntent().getIntExtra(EXTRA_STAKES, 0);
		challenger = this.getIntent().getStringExtra(EXTRA_CHALLENGER_NAME);
		// The message id comes from FGDB by game id rather than from the Intent; when it is null
		// or empty, updateMessageStatus does nothing.
		msgId = FGDB.getMsgId(gameId);
		
		// Must run after setContentView, so the views exist, and after stakes is read, because
		// init formats stakes into the hint.
		init();
	}
	
	void init(){		
		iv_x_btn = (ImageView) this.findViewById(R.id.iv_x_btn);
		et_dizhu = (TextView) this.findViewById(R.id.et_dizhu);
		// 第一局的三个按钮
		ib_jiandao1 = (ImageButton) this.findViewById(R.id.ib_jiandao1);
		ib_quantou1 = (ImageButton) this.findViewById(R.id.ib_quantou1);
		ib_bu1 = (ImageButton) this.findViewById(R.id.ib_bu1);
		// 第二局的三个按钮
		ib_jiandao2 = (ImageButton) this.findViewById(R.id.ib_jiandao2);
		ib_quantou2 = (ImageButton) this.findViewById(R.id.ib_quantou2);
		ib_bu2 = (ImageButton) this.findViewById(R.id.ib_bu2);
		// 第三局的三个按钮
		ib_jiandao3 = (ImageButton) this.findViewById(R.id.ib_jiandao3);
		ib_quantou3 = (ImageButton) this.findViewById(R.id.ib_quantou3);
		ib_bu3 = (ImageButton) this.findViewById(R.id.ib_bu3);
		// 选好之后单击出拳的按钮
		ib_choose_fist_btn = (ImageButton) this.findViewById(R.id.ib_choose_fist_btn);
		
		// For example, stakes 50 shows "本局金额：50"; a missing extra gives 0.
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
	public void onClick(View v) {
		// Each round's three buttons act like a radio group. The pressed one gets its selected
		// image and the other two are reset, so only one pick per round shows as chosen. A later
		// press overwrites that round's ops entry.
		int id = v.getId();
		if (id == R.id.iv_x_btn) {
			//关闭选拳对话框
			this.finish();
		} else if (id == R.id.ib_jiandao1) {
			ops[0] = 2;
			ib_jiandao1.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou1.setImageResource(R.drawable.finger_rock);
			ib_bu1.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_quantou1) {
			ops[0] = 1;
			ib_quantou1.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao1.setImageResource(R.drawable.finger_scissors);
			ib_bu1.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_bu1) {
			ops[0] = 3;
			ib_bu1.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou1.setImageResource(R.drawable.finger_rock);
			ib_jiandao1.setImageResource(R.drawable.finger_scissors);
		} else if (id == R.id.ib_jiandao2) {
			ops[1] = 2;
			ib_jiandao2.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou2.setImageResource(R.drawable.finger_rock);
			ib_bu2.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_quantou2) {
			ops[1] = 1;
			ib_quantou2.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao2.setImageResource(R.drawable.finger_scissors);
			ib_bu2.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_bu2) {
			ops[1] = 3;
			ib_bu2.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou2.setImageResource(R.drawable.finger_rock);
			ib_jiandao2.setImageResource(R.drawable.finger_scissors);
		} else if (id == R.id.ib_jiandao3) {
			ops[2] = 2;
			ib_jiandao3.setImageResource(R.drawable.finger_scissors_selected);
			ib_quantou3.setImageResource(R.drawable.finger_rock);
			ib_bu3.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_quantou3) {
			ops[2] = 1;
			ib_quantou3.setImageResource(R.drawable.finger_rock_selected);
			ib_jiandao3.setImageResource(R.drawable.finger_scissors);
			ib_bu3.setImageResource(R.drawable.finger_paper);
		} else if (id == R.id.ib_bu3) {
			ops[2] = 3;
			ib_bu3.setImageResource(R.drawable.finger_paper_selected);
			ib_quantou3.setImageResource(R.drawable.finger_rock);
			ib_jiandao3.setImageResource(R.drawable.finger_scissors);
		} else if (id == R.id.ib_choose_fist_btn) {
			fight();
		}
	}
	
	/**
	 * Last task started by fight, kept so that a new send is refused while this one is still
	 * RUNNING.
	 */
	private FightTask fightTask;
	private void fight() {
		// All three picks must be in 1..3. For example, choosing only rounds 1 and 2 leaves ops[2]
		// at 0, so the toast is shown and nothing is sent.
		if ((ops[0] >= 1 && ops[0] <= 3) 
				&& (ops[1] >= 1 && ops[1] <= 3) 
				&& (ops[2] >= 1 && ops[2] <= 3)) {
			// Only a RUNNING task blocks; a finished one is replaced by a new task built from the
			// current gameId and ops.
			if(fightTask != null && fightTask.getStatus() == AsyncTask.Status.RUNNING) {
				/* 若上一次出拳信息尚未发送成功，则本次出拳无效 */
				CustomToast.makeText(context, "上一次出拳尚未发送成功，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				fightTask = new FightTask(gameId, ops);
				if(Util.isCanUseCustomExecutor()) {
					fightTask.executeOnExecutor(exec);
				} else
					fightTask.execute();
					
			}
		} else {
			CustomToast.makeText(context, "请正确选择您的出拳操作", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the three picks with the game id and returns the server's response, or null when
	 * sendNoLogicMessage gives none, which onPostExecute reports as a failed send.
	 */
	private class FightTask extends AsyncTask<Void, Void, ReceiveChallangeResponse>{

		private String gameId;
		private int[] ops;
		
		public FightTask(String gameId, int[] ops) {
			this.gameId = gameId;
			this.ops = ops;
			// The constructor runs on the UI thread inside fight, so the progress dialog is set up
			// before the task starts; onPostExecute cancels it before anything else.
			setProgressDialog("情义猜拳", "正在出拳...", true);
		}
		
		@Override
		protected ReceiveChallangeResponse doInBackground(Void... params) {
			ReceiveChallangeRequest req = new ReceiveChallangeRequest();
			req.setGameId(gameId);
			req.setOp1(ops[0]);
			req.setOp2(ops[1]);
			req.setOp3(ops[2]);
			ReceiveChallangeResponse resp = (ReceiveChallangeResponse) 
					ConnectionService.sendNoLogicMessage(req);
			// 顺便获取双方的个人资料
			if(resp != null &&
					(resp.getRet() == 5 
					|| resp.getRet() == 7
					|| resp.getRet() == 8)) {
				// Only for ret 5, 7 and 8, the codes that lead to showResultDialog, are both
				// players' profiles requested here on the worker thread. This keeps that network
				// work off the UI thread before the dialog builds UserVO objects for the same
				// names.
				String leftName = resp.getLoserName();
				String rightName = resp.getWinerName();
				UserVO.getUserFromNet(leftName, true);
				UserVO.getUserFromNet(rightName, true);
			}
			return resp;
		}

		@Override
		protected void onPostExecute(ReceiveChallangeResponse resp) {
			cancelProgressDialog();
			// A null response only shows a toast; the activity stays open and the picks are kept,
			// so the player can press the fire button again.
			if(resp == null) {
				CustomToast.makeText(context, "出拳失败，请检查当前网络或稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				// 更新消息内容
				updateMessageStatus(resp.getRet());
				// 写Intent参数
				Intent intent = new Intent();
				intent.putExtra("com.ixreria.gameId", gameId);
				intent.putExtra("com.ixreria.ret", resp.getRet());
				// The result is set before the switch, so the caller receives 1001 with the game
				// id and ret whichever branch runs, including branches that keep this activity
				// open.
				setResult(1001, intent);
				switch (resp.getRet()) {
					// For ret 1 to 3, the replay is written to the path derived from the game id,
					// and the animation screen receives only that game id, the same key.
					case 1:
					case 2:
					case 3:
						// 封装对局的回放数据
						ReplayVO replayVO = new ReplayVO();
						replayVO.setGetExp(resp.getExp());
						replayVO.setGetMoney(resp.getMoney());
						replayVO.setMyOps(ops);
						replayVO.setMyself(ConnectionService.myInfo().getName());
						replayVO.setOtherSide(challenger);
						replayVO.setResult(resp.getRet());
						replayVO.setStakes(stakes);
						replayVO.setToOps(new int[]{
										resp.getOp1(), 
										resp.getOp2(), 
										resp.getOp3() });
						// 存储数据到本地
						SerializeManager.writeObject(
									replayVO, 
									ConnectionService.genFGDataPath(gameId));
						// 开启动画展示
						Intent toResultIntent = new Intent(context, FingerGuessPlayAnimationActivity.class);
						toResultIntent.putExtra("com.cybelix.fg.gameId", gameId);
						// Required because the activity is started from the application context,
						// not from an activity.
						toResultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(toResultIntent);
						FingerReceiveFistDialogActivity.this.finish();
						break;
					case 4:
						// For ret 4 the dialog offers the wallet screen, and this activity stays
						// open behind it.
						CustomAlertDialog.Builder bBuilder = getMyAlertDialog();
						bBuilder.setTitle("\u00a0金币不足");
						bBuilder.setMessage("您的金币不足，请充值！");
						bBuilder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, WalletActivity.class);
								startActivity(intent);
							}
							
						});
						bBuilder.setNegativeButton("取消", null);
						bBuilder.create().show();
						break;
					case 6:
						// For ret 6, updateMessageStatus has already stored status 17 before this
						// toast; the activity is not finished here.
						CustomToast.makeText(context, "挑战已超时，不能迎战，系统已清除本局游戏", Toast.LENGTH_SHORT).show();
						break;
					case 5:
					case 7:
					case 8:
						// If building the result dialog throws, the error is printed and the
						// activity is closed, so the player is not left on the pick screen.
						try {
							showResultDialog(resp);
						} catch (Exception e) {
							e.printStackTrace();
							FingerReceiveFistDialogActivity.this.finish();
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Builds a non-cancelable dialog showing the stakes, both avatars and both nicknames. The
	 * winner's name and nick go on the left and the loser's on the right, and the logos beside
	 * them follow ret.
	 */
	private void showResultDialog(final ReceiveChallangeResponse resp) throws Exception {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.finger_result_dialog, null);
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.setCancelable(false);
		// The dialog is shown before setContentView because AlertDialog installs its own layout
		// when first shown, which would replace a view set earlier.
		builder.show();
		builder.setContentView(view);
		
		TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
		ImageView iv_result_left = (ImageView) view.findViewById(R.id.iv_result_left);
		ImageView iv_result_right = (ImageView) view.findViewById(R.id.iv_result_right);
		RecyclingImageView iv_head_left = (RecyclingImageView)view.findViewById(R.id.iv_head_left);
		RecyclingImageView iv_head_right = (RecyclingImageView)view.findViewById(R.id.iv_head_right);
		TextView tv_left_name = (TextView)view.findViewById(R.id.tv_left_name);
		TextView tv_right_name = (TextView)view.findViewById(R.id.tv_right_name);
		ImageButton ib_send_tiaozhan = (ImageButton)view.findViewById(R.id.ib_send_tiaozhan);
		ImageButton ib_x_btn = (ImageButton)view.findViewById(R.id.ib_x_btn);
		
		tv_money.setText(String.format("金额：%d", stakes));
		//Head
		UserVO left = new UserVO(true, resp.getWinerName());
		left.getUserInfo().setImageViewRoundCorner(iv_head_left, false);
		UserVO right = new UserVO(true, resp.getLoserName());
		right.getUserInfo().setImageViewRoundCorner(iv_head_right, false);
		// nick
		tv_left_name.setText(resp.getWinerNick());
		tv_right_name.setText(resp.getLoserNick());
		// Win Lose logo
		switch (resp.getRet()) {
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
			default: break;
		}
		
		// Set listeners
		//1.查看左头像对应用户信息
		iv_head_left.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				String name = resp.getWinerName();
				// Tapping one's own avatar does nothing; any other name opens that user's detail
				// screen.
				if(!name.equals(ConnectionService.myInfo().getName())) {
					Intent intent = new Intent(context, UserDetailActivity.class);
					intent.putExtra("com.pengim.name", name);
					FingerReceiveFistDialogActivity.this.startActivity(intent);
				}
			}
		});
		
		//2.查看右头像对应用户信息
		iv_head_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same rule as the left avatar, applied to the loser's name.
				String name = resp.getLoserName();
				if(!name.equals(ConnectionService.myInfo().getName())) {
					Intent intent = new Intent(context, UserDetailActivity.class);
					intent.putExtra("com.pengim.name", name);
					FingerReceiveFistDialogActivity.this.startActivity(intent);
				}	
			}
		});
		
		//3.发送挑战
		ib_send_tiaozhan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 打开发起挑战窗口，准备发起挑战
				Intent intent = new Intent(context, FingerChooseFistDialogActivity.class);
				// Opens the challenge screen with no extras and closes this activity, so the
				// player can start a fresh challenge.
				startActivity(intent);
				finish();
			}
		});
		
		//4.关闭结果对话框并退出
		ib_x_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is cancelled before finishing, so it is not left showing on a
				// destroyed activity.
				builder.cancel();
				FingerReceiveFistDialogActivity.this.finish();
			}
			
		});
	}
	
	/**
	 * 更新挑战拳交互消息的状态
	 * @param ret
	 */
	private void updateMessageStatus(int ret) {
		// Maps the server code to a stored message status: 6 becomes 17, 1 becomes 14, 2 becomes
		// 15 and 3 becomes 16. For example, ret 2 stores 15. Every other code keeps the -999
		// marker, so nothing is written.
		if(msgId == null || msgId.equals(""))
			return;
		int status = -999;
		switch (ret) {
			case 6:
				status = 17;
				break;
			case 1:
				status = 14;
				break;
			case 2:
				status = 15;
				break;
			case 3:
				status = 16;
				break;
			default: break;
		}
		if(status != -999)
			FGDB.updateStatusByGameId(gameId, status);
	}
}
