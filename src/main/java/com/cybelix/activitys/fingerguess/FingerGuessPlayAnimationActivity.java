/*
 * Replays a stored best-of-three finger-guess game. onCreate loads the ReplayVO serialized under
 * the game id's path and closes with a toast when it is missing or has fewer than three moves per
 * side. init binds both players' heads, nicks and stake, plus three view slots per round. play
 * resets those views and queues three showRound steps and one showResult step on a single Handler.
 * The replay button calls play again, and both play and onDestroy empty that Handler's queue, so
 * no step from an earlier run fires later.
 */
package com.cybelix.activitys.fingerguess;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.fg.ReplayVO;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.SerializeManager;
import com.ixreria.util.widget.CustomToast;

/**
 * 猜拳三局两胜的回放动画<br>
 * 只接收 gameId（"com.cybelix.fg.gameId"），回放数据由调用者事先按
 * ConnectionService.genFGDataPath(gameId) 序列化到本地。
 * 三局依次亮出双方的拳，最后显示本局结果、金币和经验。
 */
public class FingerGuessPlayAnimationActivity extends BaseActivity implements View.OnClickListener {

	private static final String EXTRA_GAME_ID = "com.cybelix.fg.gameId";

	/**
	 * 每局亮拳的间隔（毫秒）
	 */
	private static final long ROUND_DELAY = 800;

	/**
	 * Set only in onCreate; init, play, showRound and showResult all assume it is non-null with at
	 * least three moves per side, which the check in onCreate guarantees before any of them runs.
	 */
	private ReplayVO replay;

	private ImageView[] iv_my_ops;
	private ImageView[] iv_to_ops;
	private TextView[] tv_rounds;
	private ImageView iv_result;
	private TextView tv_result;
	private TextView tv_money;
	private TextView tv_exp;

	/**
	 * Created while the activity is constructed on the main thread, so every posted step runs on
	 * the UI thread and may touch views directly.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_guess_two_out_of_three);

		String gameId = getIntent().getStringExtra(EXTRA_GAME_ID);
		if (gameId != null) {
			// When gameId is null nothing is read, replay stays null, and the check below closes
			// the screen.
			replay = (ReplayVO) SerializeManager.readObject(ConnectionService.genFGDataPath(gameId));
		}
		// 没有回放数据（或数据不完整）时无法回放
		if (replay == null || replay.getMyOps() == null || replay.getToOps() == null
				|| replay.getMyOps().length < 3 || replay.getToOps().length < 3) {
			CustomToast.makeText(getApplicationContext(), "本局回放数据不存在", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// init must run before play, because play and the posted steps use the view arrays that
		// init fills.
		init();
		play();
	}

	private void init() {
		findViewById(R.id.iv_x_btn).setOnClickListener(this);
		findViewById(R.id.ib_replay).setOnClickListener(this);

		RecyclingImageView iv_head_left = (RecyclingImageView) findViewById(R.id.iv_head_left);
		RecyclingImageView iv_head_right = (RecyclingImageView) findViewById(R.id.iv_head_right);
		TextView tv_left_name = (TextView) findViewById(R.id.tv_left_name);
		TextView tv_right_name = (TextView) findViewById(R.id.tv_right_name);
		TextView tv_stakes = (TextView) findViewById(R.id.tv_stakes);

		// 左边是自己，右边是对手
		UserVO me = new UserVO(true, replay.getMyself());
		me.getUserInfo().setImageViewRoundCorner(iv_head_left, false);
		tv_left_name.setText(me.getUserInfo().getNick());
		UserVO other = new UserVO(true, replay.getOtherSide());
		other.getUserInfo().setImageViewRoundCorner(iv_head_right, false);
		tv_right_name.setText(other.getUserInfo().getNick());
		tv_stakes.setText(String.format("本局金额：%d", replay.getStakes()));

		// Index 0..2 is the round, matching the positions in getMyOps() and getToOps().
		iv_my_ops = new ImageView[] {
				(ImageView) findViewById(R.id.iv_my_op1),
				(ImageView) findViewById(R.id.iv_my_op2),
				(ImageView) findViewById(R.id.iv_my_op3) };
		iv_to_ops = new ImageView[] {
				(ImageView) findViewById(R.id.iv_to_op1),
				(ImageView) findViewById(R.id.iv_to_op2),
				(ImageView) findViewById(R.id.iv_to_op3) };
		tv_rounds = new TextView[] {
				(TextView) findViewById(R.id.tv_round1),
				(TextView) findViewById(R.id.tv_round2),
				(TextView) findViewById(R.id.tv_round3) };
		iv_result = (ImageView) findViewById(R.id.iv_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_exp = (TextView) findViewById(R.id.tv_exp);
	}

	/**
	 * 从第一局开始重新播放：先盖住所有的拳，再按间隔逐局亮出，最后显示结果
	 */
	private void play() {
		// Drops any steps still queued from an earlier run, so a replay tapped mid-animation does
		// not show old rounds over the new ones.
		handler.removeCallbacksAndMessages(null);
		for (int i = 0; i < 3; i++) {
			iv_my_ops[i].setVisibility(View.INVISIBLE);
			iv_to_ops[i].setVisibility(View.INVISIBLE);
			tv_rounds[i].setText("");
		}
		iv_result.setVisibility(View.INVISIBLE);
		tv_result.setText("");
		tv_money.setText("");
		tv_exp.setText("");

		// Round i appears at ROUND_DELAY * (i + 1): 800, 1600 and 2400 ms. The result follows one
		// interval later, at 3200 ms.
		for (int i = 0; i < 3; i++) {
			// A final copy is needed because the anonymous Runnable cannot capture the changing
			// loop variable.
			final int round = i;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showRound(round);
				}
			}, ROUND_DELAY * (i + 1));
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showResult();
			}
		}, ROUND_DELAY * 4);
	}

	private void showRound(int round) {
		int myOp = replay.getMyOps()[round];
		int toOp = replay.getToOps()[round];
		iv_my_ops[round].setImageResource(fistRes(myOp));
		iv_to_ops[round].setImageResource(fistRes(toOp));
		iv_my_ops[round].setVisibility(View.VISIBLE);
		iv_to_ops[round].setVisibility(View.VISIBLE);
		switch (roundResult(myOp, toOp)) {
		case ReplayVO.RESULT_WIN:
			tv_rounds[round].setText("胜");
			break;
		case ReplayVO.RESULT_PEACE:
			tv_rounds[round].setText("平");
			break;
		case ReplayVO.RESULT_LOSE:
			tv_rounds[round].setText("负");
			break;
		}
	}

	private void showResult() {
		// The headline comes from the stored result, not from a tally of the three rounds shown
		// above. A value outside the three cases leaves the image unchanged and the text empty,
		// though the image is still made visible.
		switch (replay.getResult()) {
		case ReplayVO.RESULT_WIN:
			iv_result.setImageResource(R.drawable.finger_guess_win);
			tv_result.setText("您赢了");
			break;
		case ReplayVO.RESULT_PEACE:
			iv_result.setImageResource(R.drawable.finger_guess_tie);
			tv_result.setText("平局");
			break;
		case ReplayVO.RESULT_LOSE:
			iv_result.setImageResource(R.drawable.finger_guess_lose);
			tv_result.setText("您输了");
			break;
		}
		iv_result.setVisibility(View.VISIBLE);
		tv_money.setText(String.format("金币：%d", replay.getGetMoney()));
		tv_exp.setText(String.format("经验：%d", replay.getGetExp()));
	}

	/**
	 * 出拳代码：1 石头，2 剪刀，3 布
	 */
	private static int fistRes(int op) {
		// Any code other than 1 or 2, including 0 or a negative value, shows the paper image.
		switch (op) {
		case 1:
			return R.drawable.finger_rock;
		case 2:
			return R.drawable.finger_scissors;
		default:
			return R.drawable.finger_paper;
		}
	}

	/**
	 * 一局的胜负（自己的角度）：石头胜剪刀，剪刀胜布，布胜石头
	 */
	static int roundResult(int myOp, int toOp) {
		// Worked cases: rock 1 against scissors 2 gives (2-1+3)%3 = 1, a win; scissors 2 against
		// rock 1 gives (1-2+3)%3 = 2, a loss; paper 3 against rock 1 gives (1-3+3)%3 = 1, a win.
		if (myOp == toOp) {
			return ReplayVO.RESULT_PEACE;
		}
		// 1 胜 2，2 胜 3，3 胜 1
		return (toOp - myOp + 3) % 3 == 1 ? ReplayVO.RESULT_WIN : ReplayVO.RESULT_LOSE;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_x_btn) {
			finish();
		} else if (id == R.id.ib_replay) {
			play();
		}
	}

	@Override
	public void onDestroy() {
		// Cleared before super.onDestroy so no queued round or result step touches the views of a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
