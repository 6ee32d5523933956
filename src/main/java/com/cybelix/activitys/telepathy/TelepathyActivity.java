/*
 * Runs a guessing round in which the player picks, from a grid of users, the one marked as the
 * round's right user. InitTelepathyTask loads the stored round record for msgId and fetches each
 * listed user into cList, which backs the grid adapter. A tap sends a light request off the main
 * thread, then updates the tile, the stored click, the try count and the round status, and may
 * show a result dialog. Candle and money balances refresh on every resume and after each guess.
 * "Next" buttons post message type 30 with status 1 to myHandler, whose executer picks the first
 * open round and reloads.
 */
package com.cybelix.activitys.telepathy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.users.MissionListActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.activitys.wallet.WalletActivity;
import com.cybelix.adapter.TelepathyGridAdapter;
import com.cybelix.model.TelepathyVO;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.telepathy.GetCandleRequest;
import com.cybelix.net.messages.telepathy.GetCandleResponse;
import com.cybelix.net.messages.telepathy.LightRequest;
import com.cybelix.net.messages.telepathy.LightResponse;
import com.cybelix.net.messages.telepathy.SendRightRequest;
import com.cybelix.net.messages.telepathy.SendRightResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one round; it needs a non-empty EXTRA_MSG_ID string in the starting intent.
 */
public class TelepathyActivity extends BaseActivity implements OnClickListener {

	public static final String EXTRA_MSG_ID = "com.cybelix.telepathy.msgId";

	private static final String TAG = "=====TelepathyActivity=====";
	
	/**
	 * Dialog kinds understood by showNoticeDialog; each selects its texts and button actions.
	 */
	private static final int sn_type_no_more = 1;
	private static final int sn_type_suc = 2;
	private static final int sn_type_failed = 3;
	private static final int sn_type_no_money = 4;
	private static final int sn_type_no_candle = 5;
	
	/**
	 * Static, so it is shared by every instance; startInitTask cancels the previous task before
	 * replacing it.
	 */
	private static InitTelepathyTask itTask;
	
	private Context context;
	private TextView tv_balance, tv_candle, tv_game_description;
	private GridView gv_telepathy;

	private List<UserVO> cList;
	private TelepathyGridAdapter telepathyGridAdapter;

	private Handler handler = new Handler();
	/**
	 * Keeps the no-candle dialog to at most one showing per activity instance.
	 */
	private boolean alreadyNotify = false;
	/**
	 * curMoney is the reward last shown in the success dialog, so showSucDialog can show it again.
	 */
	private int noticeIndex = 0, curMoney;
	private String[] notices = new String[]{
			"提示：浏览头像，用心感应一下是谁对您一见钟情",
			"提示：点击头像，查看您感应的是否正确",
			"提示：每轮最多可以感应4次",
			"提示：感应成功后，您可以查看对方资料，进行后续的联系",
			"提示：感应失败时会同时扣除蜡烛对此用户一见钟情，此用户将与您进行心电感应",
			"提示：每天为您赠送一定数量的蜡烛",
			"提示：蜡烛数量为0时，可以去每日任务领取蜡烛，每天仅限一次",
			"提示：蜡烛数量为0时，继续感应将扣除50金币每次"};
	
	private int times;
	private String msgId;

	/**
	 * Null until the first InitTelepathyTask has run doInBackground; grid taps only happen once
	 * cList is filled, which comes after that.
	 */
	private TelepathyVO tvo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telepathy);
		this.context = this;

		// Executer for message type 30: status 1 means "go to the next round", and other statuses
		// are ignored.
		myHandler.addExecuter(30, new BaseHandler.Executer() {
			@Override
			public void execute(int messageType, int messageStatus, Object messageObj) {
				if(messageType == 30) {
					switch(messageStatus) {
					case 1:
						// Takes the first open round for the current user's name; with none left,
						// the no-more dialog is shown instead of a reload.
						List<TelepathyVO> list = TelepathyVO.getOpenList(ConnectionService.myInfo().getName());
						if(list != null && list.size() > 0) {
							msgId = list.get(0).getMsgId();
							startInitTask();
						} else {
							showNoticeDialog(sn_type_no_more, null);
						}
						break;
					}
				}
			}
		});

		tv_balance = (TextView)findViewById(R.id.tv_balance);
		tv_candle = (TextView)findViewById(R.id.tv_candle);
		tv_game_description = (TextView)findViewById(R.id.tv_game_description);
		gv_telepathy = (GridView)findViewById(R.id.gv_telepathy);
		findViewById(R.id.btn_help).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		cList = new ArrayList<UserVO>();
		telepathyGridAdapter = new TelepathyGridAdapter(this, cList);
		gv_telepathy.setAdapter(telepathyGridAdapter);
		gv_telepathy.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final UserVO user = cList.get(position);
				// only an unopened candle in a running round can be clicked
				if(user.getUserInfo().getTelepathyStatus() != 1 || tvo.getStatus() != 1) {
					return;
				}
				setProgressDialog("心电感应", "感应中...", true);
				// For the right user, SendRightRequest goes first and its response is attached to
				// the type-2 light response, so onPostExecute can read the reward; any other user
				// gets a type-1 light request.
				new AsyncTask<Void, Void, LightResponse>() {
					@Override
					protected LightResponse doInBackground(Void... params) {
						LightResponse resp;
						if(user.getName().equals(tvo.getMrRight())) {
							SendRightResponse srResp = (SendRightResponse) ConnectionService.sendNoLogicMessage(new SendRightRequest(user.getName()));
							resp = (LightResponse) ConnectionService.sendNoLogicMessage(new LightRequest(2, user.getName()));
							if(resp != null) {
								resp.setRightResp(srResp);
							}
						} else {
							resp = (LightResponse) ConnectionService.sendNoLogicMessage(new LightRequest(1, user.getName()));
						}
						return resp;
					}
					
					@Override
					protected void onPostExecute(LightResponse resp) {
						cancelProgressDialog();
						// A null response is treated as a network failure: only a toast, with no
						// change to the tile, count or balances.
						if(resp == null) {
							CustomToast.makeText(context, "网络连接异常，请检查您的网络", Toast.LENGTH_SHORT).show();
						} else {
							boolean isNotify = true, isOver = false;
							// ret 1 means the guess was accepted, and 2 or 3 means the balance is
							// too low; other values only refresh the balances below.
							switch(resp.getRet()) {
								case 1:
									isOver = true;
									// The try count is raised and stored before the outcome is
									// decided, because the failure check below reads it.
									tvo.addTimes();
									TelepathyVO.updateTimes(msgId, tvo.getTimes());
									// status 3: guessed right, status 2: wrong guess / round failed
									if(user.getName().equals(tvo.getMrRight())) {
										user.getUserInfo().setTelepathyStatus(3);
										// Clicks are stored with a 1-based position, so tile 0 is
										// saved as 1.
										TelepathyVO.updateClick(msgId, position + 1, 3);
										TelepathyVO.updateStatus(msgId, 3);
										tvo.setStatus(3);
									} else {
										user.getUserInfo().setTelepathyStatus(2);
										TelepathyVO.updateClick(msgId, position + 1, 2);
										// Example: a third wrong guess gives times 3, so the round
										// stays open and no dialog appears; a fourth gives 4, so
										// status 2 is stored and the failed dialog shows.
										if(tvo.getTimes() >= 4) {
											TelepathyVO.updateStatus(msgId, 2);
											tvo.setStatus(2);
										} else {
											isOver = false;
										}
									}
									telepathyGridAdapter.notifyDataSetChanged();
									if(isOver) {
										switch(tvo.getStatus()) {
											case 2:
												showNoticeDialog(sn_type_failed, null);
												break;
											case 3:
												// Reward comes from the attached send-right response
												// and falls back to 0 when there is none.
												showNoticeDialog(sn_type_suc, resp.getRightResp() != null ? resp.getRightResp().getMoney() : 0);
												break;
										}
									}
									break;
									
								case 2:
								case 3:
									// With too little balance the no-money dialog covers the case,
									// so setMoney is told not to add the no-candle dialog.
									isNotify = false;
									showNoticeDialog(sn_type_no_money, null);
									break;
							}
							// Balances from the server are shown after every non-null response,
							// whatever the ret value.
							setMoney(resp.getCandles() + "", resp.getMoney(), isNotify);
						}
					}
				}.execute();
			}
		});

		// A missing or empty id closes the screen, since the init task can only load a round by
		// id.
		msgId = getIntent().getStringExtra(EXTRA_MSG_ID);
		if(msgId == null || msgId.equals("")) {
			finish();
		}
		
		// doNotice starts the hint rotation, which runs until onDestroy clears the handler.
		startInitTask();
		doNotice();
	}
	
	/**
	 * Reward dialog: shows the amount, opens the right user's details, or posts message 30 to load
	 * the next open round.
	 */
	private void showRightDialog(int money, final int toMoney) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.guess_jiangli_dialog, null);
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.setCancelable(true);
		builder.show();
		builder.setContentView(view);

		TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
		tv_money.setText(money+"");
		
		Button btnInfo = (Button) view.findViewById(R.id.btn_info);
		Button btnNext = (Button) view.findViewById(R.id.btn_next);
		btnInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserDetailActivity.class);
				intent.putExtra("com.pengim.name", tvo.getMrRight());
				context.startActivity(intent);
			}
		});
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message toHandler = myHandler.obtainMessage();
				HandlerMessage hMsg = new HandlerMessage(30);
				hMsg.setMessageStatus(1);
				toHandler.obj = hMsg;
				myHandler.sendMessage(toHandler);
				builder.dismiss();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Balances are fetched again on every resume, so they update after returning from the
		// mission or wallet screens.
		new MoneyTask().execute();
	}

	@Override
	protected void onDestroy() {
		// Drops the pending hint runnable; without this, the rotation would keep reposting after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_back) {
			finish();
		} else if(id == R.id.btn_help) {
			startActivity(new Intent(this, TeleHelpActivity.class));
		}
	}

	/**
	 * The no-candle dialog needs the count to be exactly "0", isNotify to be true and no earlier
	 * showing; for example, a ret 2 response with 0 candles shows only the no-money dialog.
	 */
	private void setMoney(String candle, String money, boolean isNotify) {
		Log.d(TAG, "candles=[%s] money=[%s]", candle, money);
		tv_balance.setText(money);
		tv_candle.setText(candle);
		if(candle.equals("0") && isNotify && !alreadyNotify) {
			showNoticeDialog(sn_type_no_candle, null);
			alreadyNotify = true;
		}
	}
	
	/**
	 * Cancelling the earlier load keeps a slower, older task from running onPostExecute and
	 * overwriting the grid with the wrong round.
	 */
	private void startInitTask() {
		if(itTask != null && !itTask.isCancelled()) {
			itTask.cancel(true);
		}
		itTask = new InitTelepathyTask();
		itTask.execute();
	}

	private void doNotice() {
		// cycles through the hint texts every 5 seconds
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Wraps the index past the eight hints, so after index 7 it goes back to 0; each
				// run reposts itself 5000 ms later.
				if(noticeIndex >= notices.length) {
					noticeIndex = 0;
				}
				String notice = notices[noticeIndex];
				tv_game_description.setText(notice);
				noticeIndex++;
				handler.postDelayed(this, 5000);
			}
		});
	}

	/**
	 * Shows the success dialog again with the last reward stored in curMoney.
	 */
	public void showSucDialog() {
		showNoticeDialog(sn_type_suc, curMoney);
	}
	
	/**
	 * Builds a fresh dialog from tele_dialog each call; the switch fills its two text lines, image
	 * visibility, button labels and button actions for the given kind.
	 */
	private void showNoticeDialog(int type, Object extra) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.tele_dialog, null);
		final AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setCancelable(true);
		ad.show();
		ad.setContentView(view);

		TextView tv_line1 = (TextView)view.findViewById(R.id.tv_line1);
		TextView tv_line2 = (TextView)view.findViewById(R.id.tv_line2);
		ImageView iv = (ImageView)view.findViewById(R.id.iv_img);
		Button btn_ok = (Button)view.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button)view.findViewById(R.id.btn_cancel);
		
		switch(type) {
			case sn_type_no_candle:
				iv.setVisibility(View.VISIBLE);
				tv_line1.setText("心电感应");
				tv_line2.setText("您的蜡烛已经用完了，\n您可以去每日任务领取蜡烛，或使用金币继续(每次50金币)");
				btn_ok.setText("领取蜡烛");
				btn_cancel.setText("继续");
				
				btn_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TelepathyActivity.this, MissionListActivity.class);
						startActivity(intent);
						ad.dismiss();
					}
				});
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
					}
				});
				break;
				
			case sn_type_no_more:
				iv.setVisibility(View.VISIBLE);
				tv_line1.setText("心电感应");
				tv_line2.setText("缘分之门暂时关闭，\n没有对您一见钟情的TA了。");
				btn_ok.setText("去一见钟情TA");
				btn_cancel.setText("等待冥冥中的TA");
				
				btn_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Goes to the Lighten screen and closes this one, since no rounds are left
						// to play here.
						startActivity(new Intent(TelepathyActivity.this, Lighten.class));
						finish();
					}
				});
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
					}
				});
				break;
				
			case sn_type_no_money:
				iv.setVisibility(View.VISIBLE);
				tv_line1.setText("心电感应");
				tv_line2.setText("您的账户余额不足，\n您可以去每日任务领取蜡烛，或去充值");
				btn_ok.setText("领取蜡烛");
				btn_cancel.setText("去充值");
				
				btn_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TelepathyActivity.this, MissionListActivity.class);
						startActivity(intent);
						ad.dismiss();
					}
				});
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TelepathyActivity.this, WalletActivity.class);
						startActivity(intent);
						ad.dismiss();
					}
				});
				break;
	
			case sn_type_failed:
				iv.setVisibility(View.GONE);
				tv_line1.setText("感应失败，\n您错失对您一见钟情的人。");
				tv_line2.setText("只能等待下次机缘，\n缘深缘浅，冥冥中自有安排。");
				btn_ok.setText("感应下一份缘分");
				btn_cancel.setText("不了伤心中，歇会");
				
				btn_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Posts message type 30 with status 1, which the executer from onCreate
						// handles by loading the next open round or showing the no-more dialog.
						Message toHandler = myHandler.obtainMessage();
						HandlerMessage hMsg = new HandlerMessage(30);
						hMsg.setMessageStatus(1);
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
						ad.dismiss();	
					}
				});
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
						finish();
					}
				});
				break;
	
			case sn_type_suc:
				// For this kind, extra must be an Integer (callers pass an int that is autoboxed);
				// it is kept in curMoney for showSucDialog.
				curMoney = (Integer) extra;
				
				iv.setVisibility(View.GONE);
				String line1 = "恭喜您感应成功，\n系统奖励您%d金币。";
				tv_line1.setText(String.format(line1, curMoney));
				tv_line2.setText("TA在一见钟情点亮了您，\n期待与您开启缘分之门。");
				btn_ok.setText("查看TA的资料");
				btn_cancel.setText("感应下一份缘分");
				
				btn_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the profile of the round's right user; the dialog stays open.
						UserVO.startActivityFromName(tvo.getMrRight(), TelepathyActivity.this, false);
					}
				});
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Message toHandler = myHandler.obtainMessage();
						HandlerMessage hMsg = new HandlerMessage(30);
						hMsg.setMessageStatus(1);
						toHandler.obj = hMsg;
						myHandler.sendMessage(toHandler);
						ad.dismiss();
					}
				});
				break;
		}
	}
	
	/**
	 * The constructor runs on the caller's thread, so it can show the progress dialog; the
	 * background part reads the round record, and onPostExecute hides the dialog and fills the
	 * grid.
	 */
	private class InitTelepathyTask extends AsyncTask<Void, Void, List<UserVO>> {

		public InitTelepathyTask() {
			setProgressDialog("心电感应", "加载中...", true);
			times = 0;
		}

		@Override
		protected List<UserVO> doInBackground(Void... arg0) {
			tvo = TelepathyVO.getVO(msgId);
			times = tvo.getTimes();

			List<UserVO> list = new ArrayList<UserVO>();
			for(int i=0; i<tvo.getNames().size(); i++) {
				// Users the network lookup returns as null are skipped; each kept user gets the
				// stored click status at the same index of getCs.
				UserVO user = UserVO.getUserFromNet(tvo.getNames().get(i), true);
				if(user != null) {
					user.getUserInfo().setTelepathyStatus(tvo.getCs().get(i));
					list.add(user);
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<UserVO> list) {
			cancelProgressDialog();
			// The list is refilled in place because the adapter holds this same list object, and
			// notifyDataSetChanged redraws the grid.
			cList.clear();
			cList.addAll(list);
			telepathyGridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches candle and money counts; a null response shows the network toast, otherwise setMoney
	 * runs with isNotify true.
	 */
	private class MoneyTask extends AsyncTask<Void, Void, GetCandleResponse> {
		@Override
		protected GetCandleResponse doInBackground(Void... arg0) {
			GetCandleResponse resp = (GetCandleResponse) ConnectionService.sendNoLogicMessage(new GetCandleRequest());
			return resp;
		}

		@Override
		protected void onPostExecute(GetCandleResponse resp) {
			if(resp == null) {
				CustomToast.makeText(context, "网络连接异常，请检查您的网络", Toast.LENGTH_SHORT).show();
			} else {
				setMoney(resp.getCandles() + "", resp.getMoney(), true);
			}
		}
	}
}
