/*
 * Shows a grid of gifts from one category and lets the user send a chosen gift, in a chosen
 * quantity, to a named user in a room. onCreate reads the room id and recipient from the intent,
 * then init wires the category list, the gift grid and a per-gift dialog whose plus and minus
 * buttons route through the activity's onClick, which keeps send_count and the count field in
 * step. Pressing send starts sendGiftTask, which reads the quantity from the dialog's field, sends
 * a request through ConnectionService and maps the reply to a local result code. onPostExecute
 * turns that code into a toast, a recharge prompt or removal of the gift from the grid.
 */
package com.cybelix.activitys.square;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.ValidateUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.wallet.WalletActivity;
import com.cybelix.adapter.GiftGridAdapter;
import com.cybelix.adapter.GiftListAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.UserVO;
import com.cybelix.model.gift.LocalGiftCatVO;
import com.cybelix.model.gift.LocalGiftManager;
import com.cybelix.model.gift.LocalGiftVO;
import com.cybelix.net.messages.square.SendGiftNewRequest;
import com.cybelix.net.messages.square.SendGiftNewResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.RecyclingGifDrawable;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class ChatRoomGiftGridActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "=====ChatRoomGiftGridActivity=====";
	/**
	 * Intent extra keys; the room id is read as an int that defaults to 1 when absent, and the
	 * recipient name as a string.
	 */
	public static final String EXTRA_ROOM_ID = "com.gift.ChatRoomGiftGridActivity.id";
	public static final String EXTRA_TO_NAME = "com.gift.ChatRoomGiftGridActivity.toName";
	public static final String EXTRA_CAT_ID = "com.gift.ChatRoomGiftGridActivity.catid";
	private GridView gv_gift;
	private ImageView iv_head;
	private TextView tv_gold;
	private Button btn_cat;
	private ListView lv_cat;
	private GiftListAdapter catAdapter;
	private GiftGridAdapter giftAdapter;
	private List<LocalGiftCatVO> catList;
	private List<LocalGiftVO> gList;
	private int roomId;
	private Context context;
	/**
	 * Starts at the default category; picking a different category replaces gList with that
	 * category's gifts.
	 */
	private int catId = Constant.GIFT_DEFAULT_CAT;
	/**
	 * Keeps the latest send task so that one still running can be cancelled before a new one
	 * starts.
	 */
	private sendGiftTask sgt;
	/**
	 * Points at the count field of the most recently opened gift dialog; both onClick and
	 * sendGiftTask read it.
	 */
	private EditText et_count;
	private String toName;
	private Executor exec;
	/**
	 * Persists between dialogs and is reset to 1 only by the cancel button, so a dialog left
	 * through a successful send reopens with the last count.
	 */
	private int send_count = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gift_grid);
		context = getApplicationContext();
		// Used only when Util.isCanUseCustomExecutor() allows executeOnExecutor; otherwise tasks
		// go through plain execute().
		exec = ThreadPoolUtil.newCachedThreadPool();
		toName = getIntent().getStringExtra(EXTRA_TO_NAME);
		roomId = getIntent().getIntExtra(EXTRA_ROOM_ID, 1);
		init();
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		// Avatar and balance are reloaded on every resume, including the return from
		// WalletActivity.
		ConnectionService.myInfo().getUserInfo().setImageViewRoundCorner(iv_head, false);
		getMyMoney();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called on each resume and again after every send task that finishes while the activity is
	 * alive.
	 */
	private void getMyMoney() {
		startMoneyTask(tv_gold, true);
	}

	private void init() {
		gv_gift = (GridView) findViewById(R.id.gv_gift);
		tv_gold = (TextView) findViewById(R.id.tv_gold);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_cat = (Button) findViewById(R.id.btn_cat);
		lv_cat = (ListView) findViewById(R.id.lv_gift);
		// The category list stays hidden until btn_cat toggles it.
		lv_cat.setVisibility(View.GONE);
		btn_cat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second press hides the list; each opening reloads catList from
				// LocalGiftManager before it is shown.
				if (lv_cat.getVisibility() == View.VISIBLE) {
					lv_cat.setVisibility(View.GONE);
				} else {
					lv_cat.setVisibility(View.VISIBLE);
					catList.clear();
					catList.addAll(LocalGiftManager.getInstance().getGiftCat());
					catAdapter.notifyDataSetChanged();
				}
			}
		});
		catList = new ArrayList<LocalGiftCatVO>();
		catAdapter = new GiftListAdapter(context, catList);
		lv_cat.setAdapter(catAdapter);
		lv_cat.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				lv_cat.setVisibility(View.GONE);
				LocalGiftCatVO gc = catList.get(position);
				// Choosing the category already shown only hides the list and leaves the grid
				// untouched.
				if (catId != gc.getC_id()) {
					catId = gc.getC_id();
					gList.clear();
					gList.addAll(LocalGiftManager.getInstance().getGiftsByCat(catId));
					giftAdapter.notifyDataSetChanged();
				}
			}

		});
		gList = new ArrayList<LocalGiftVO>();
		gList.addAll(LocalGiftManager.getInstance().getGiftsByCat(catId));
		giftAdapter = new GiftGridAdapter(context, gList);
		gv_gift.setAdapter(giftAdapter);
		gv_gift.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View rView, final int position, long id) {
				// When the recipient is the current user, a toast is shown and no dialog opens.
				if (toName.equals(ConnectionService.myInfo().getName())) {
					CustomToast.makeText(context, "不能给自己赠送礼物！", Toast.LENGTH_SHORT).show();
				} else {
					final LocalGiftVO gift = gList.get(position);
					// The same title is reused later as the progress dialog's title while sending.
					final String title = "赠送礼物给[" + new UserVO(true, toName).getUserInfo().getNick() + "]";

					LayoutInflater flater = LayoutInflater.from(ChatRoomGiftGridActivity.this);
					View view = flater.inflate(R.layout.send_gift_dialog, null);
					// The dialog is shown first, then its window gets a transparent background and
					// the inflated view as content.
					final Dialog ad = new Dialog(ChatRoomGiftGridActivity.this);
					ad.setCancelable(true);
					ad.show();
					ad.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					ad.getWindow().setContentView(view);

					TextView tvCat = (TextView) view.findViewById(R.id.tv_gift_type);
					tvCat.setText(title);

					RecyclingImageView ivGift = (RecyclingImageView) view.findViewById(R.id.iv_gift);
					// 显示动态图
					if (gift.getType() == LocalGiftVO.TYPE_GIF) {
						// GIF gifts are decoded from the assets path; on IOException the handler
						// returns at once, so the labels, count field and buttons below are not
						// set up.
						Drawable gifFromAssets;
						try {
							gifFromAssets = new RecyclingGifDrawable(context.getAssets(), gift.getPicpath());
							ivGift.setImageDrawable(gifFromAssets);
						} catch (IOException e) {
							return;
						}
					} else {
						gift.setGiftImage(ivGift);
					}

					TextView tvGiftName = (TextView) view.findViewById(R.id.tv_gift_name);
					// The layout's preset text is used as a format template, with the gift name
					// filled in; the price label below works the same way.
					tvGiftName.setText(String.format(tvGiftName.getText().toString(), gift.getG_name()));

					TextView tvGiftPrice = (TextView) view.findViewById(R.id.tv_gift_info);
					tvGiftPrice.setText(String.format(tvGiftPrice.getText().toString(), gift.getPriceStr()));

					Button bSend = (Button) view.findViewById(R.id.btn_send);
					Button bCancel = (Button) view.findViewById(R.id.btn_cancel);

					final Button btn_reduce = (Button) view.findViewById(R.id.btn_reduce);
					final Button btn_add = (Button) view.findViewById(R.id.btn_add);
					// Reassigned for every dialog, so the activity's onClick always edits the
					// field of the latest dialog.
					et_count = (EditText) view.findViewById(R.id.et_count);
					btn_add.setOnClickListener(ChatRoomGiftGridActivity.this);
					btn_reduce.setOnClickListener(ChatRoomGiftGridActivity.this);

					// Pre-filled from send_count, e.g. 3 if the previous dialog was raised to 3
					// and not cancelled.
					et_count.setText(new StringBuilder(String.valueOf(send_count)).toString());

					// 设置输入格式
					et_count.setInputType(InputType.TYPE_CLASS_NUMBER);
					// Only the digits 0 to 9 are accepted, so signs and decimal points cannot be
					// typed, though the field can still be left empty.
					et_count.setKeyListener(new NumberKeyListener() {
						public int getInputType() {
							return android.text.InputType.TYPE_CLASS_PHONE;
						}

						@Override
						protected char[] getAcceptedChars() {
							char[] numberChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
							return numberChars;
						}
					});

					bCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ad.cancel();
							// Cancelling resets the count so the next dialog opens at 1.
							send_count = 1;
						}
					});
					bSend.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The progress dialog opened here is closed by onPostExecute.
							setProgressDialog(title, "正在赠送", true);

							// A cancelled AsyncTask does not reach onPostExecute, so only the
							// newest task reports back.
							if (null != sgt && sgt.getStatus() == AsyncTask.Status.RUNNING) {
								sgt.cancel(true);
							}
							sgt = new sendGiftTask(gift, ad, position);
							if (Util.isCanUseCustomExecutor()) {
								sgt.executeOnExecutor(exec);
							} else {
								sgt.execute();
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The field is parsed first: empty text, non-digits, or a value too large for int, such as
		// 3000000000, all count as 1.
		String count = et_count.getText().toString().trim();
		int et_num;
		if (count.equals("") || !(ValidateUtil.isRegExp(count, "\\b(^\\d+$)\\b"))) {
			et_num = 1;
		} else {
			try {
				et_num = Integer.parseInt(count);
			} catch (NumberFormatException e) {
				et_num = 1;
			}
		}
		switch (v.getId()) {
		case R.id.btn_reduce:
			// With 5 in the field send_count becomes 5, then 4, and the field shows 4; with 1
			// nothing changes; with an empty field send_count becomes 1 but the field stays empty.
			if (et_count.length() != 0) {
				send_count = et_num;
			} else {
				send_count = 1;
			}
			if (et_count.length() != 0 && send_count > 1) {
				send_count -= 1;
				et_count.setText(new StringBuilder(String.valueOf(send_count)).toString());
			}
			break;
		case R.id.btn_add:
			// With 5 in the field the result is 6; an empty field becomes 1.
			if (et_count.length() != 0) {
				send_count = et_num;
				send_count += 1;
				et_count.setText(new StringBuilder(String.valueOf(send_count)).toString());
			} else {
				send_count = 0;
				send_count += 1;
				et_count.setText(new StringBuilder(String.valueOf(send_count)).toString());
			}
			break;
		}
	}

	/**
	 * Sends one gift request off the main thread and reports an outcome code back on it.
	 */
	private class sendGiftTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Local result codes; the server's codes 2 and 3 are mapped onto RET_NOT_ENOUGH_MONEY and
		 * RET_CAN_NOT_SEND in doInBackground.
		 */
		private static final int RET_SUC = 1;
		private static final int RET_NET_ERROR = 2;
		private static final int RET_NOT_ENOUGH_MONEY = 3;
		/**礼物已下架*/
		private static final int RET_NOT_EXIST = 4;
		/**此礼物不能赠送*/
		private static final int RET_CAN_NOT_SEND = 5;
		/**礼物赠送数量错误*/
		private static final int RET_GIFT_COUNT_ERROR = 99;
		private LocalGiftVO gift;
		private Dialog ad;
		private String msgId = "";
		private String times;
		private int count = 0;
		/**
		 * Index into gList of the chosen gift, used to drop it from the grid when the server
		 * refuses it.
		 */
		private int position;

		private sendGiftTask(LocalGiftVO gift, Dialog ad, int position) {
			this.gift = gift;
			this.ad = ad;
			this.position = position;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int ret;
			SendGiftNewRequest req = new SendGiftNewRequest();
			// The gift id travels as a decimal string.
			req.setGiftId(new StringBuilder(String.valueOf(gift.getG_id())).toString());
			req.setRoomId(roomId);
			req.setToName(toName);
			// The quantity is read from the dialog's field when the task runs, not when the dialog
			// opened.
			String giftCount = et_count.getText().toString().trim();
			// Empty or non-digit text yields RET_GIFT_COUNT_ERROR without any network call; "0" or
			// an int overflow sets count to 0 and ends the same way.
			if (giftCount.equals("") || !(ValidateUtil.isRegExp(giftCount, "\\b(^\\d+$)\\b"))) {
				ret = RET_GIFT_COUNT_ERROR;
			}else{
				try {
					count = Integer.parseInt(giftCount);
				} catch (NumberFormatException e) {
					count = 0;
				}
				if (count <= 0) {
					ret = RET_GIFT_COUNT_ERROR;
				} else {
					req.setGiftCount(count);
					// A null response is reported as a network error.
					SendGiftNewResponse resp = (SendGiftNewResponse) ConnectionService.sendNoLogicMessage(req);
					if (null == resp) {
						ret = RET_NET_ERROR;
					} else {
						// 2: not enough money, 3: gift can no longer be sent
						if (resp.getRet() == 2) {
							ret = RET_NOT_ENOUGH_MONEY;
						}else if (resp.getRet() == 3) {
							ret = RET_CAN_NOT_SEND;
						} else {
							// Any server code other than 2 or 3 is treated as success.
							ret = RET_SUC;
						}
					}
				}

			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (!isFinishing()) {// 防止回调时Activity已经finish()
				cancelProgressDialog();
				// The balance is refreshed whatever the outcome.
				getMyMoney();
				switch (ret) {
				case RET_SUC:
					if (gift.hasAudio()) {
						gift.startAudio(context);
					}
					ad.cancel();
					CustomToast.makeText(context, "赠送成功", Toast.LENGTH_SHORT).show();
					break;
				// The gift dialog is closed and an alert offers to open WalletActivity to
				// recharge.
				case RET_NOT_ENOUGH_MONEY:
					ad.cancel();
					CustomAlertDialog.Builder bBuilder = getMyAlertDialog();
					bBuilder.setTitle("余额不足");
					bBuilder.setMessage("您的余额不足，请充值！");
					bBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(context, WalletActivity.class);
							startActivity(intent);
						}
					});
					bBuilder.setNegativeButton("取消", null);
					Dialog alertDialog = bBuilder.create();
					alertDialog.show();
					break;
				case RET_CAN_NOT_SEND:
					// Removes the entry at the position captured when the dialog opened, then
					// closes the gift dialog.
					gList.remove(position);
					giftAdapter.notifyDataSetChanged();
					CustomToast.makeText(context, "此礼物已下架不能赠送，请选择其他礼物！", Toast.LENGTH_SHORT).show();
					ad.cancel();
					break;
				// Network and count errors leave the gift dialog open so the user can retry or
				// correct the count.
				case RET_NET_ERROR:
					CustomToast.makeText(context, "赠送失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					break;
				case RET_GIFT_COUNT_ERROR:
					CustomToast.makeText(context, "礼物数量必须为大于0的整数，请重新输入！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}
}
