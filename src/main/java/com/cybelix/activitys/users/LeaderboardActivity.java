/*
 * Shows a ranking of users that is loaded in the background and can be switched between a send tab
 * and a receive tab, and between day, month and year periods. The static fields IS_SEND and
 * dmy_param hold the current tab and period. btnFilter turns them into a request string in
 * dmy_task, cancels any running BoardLoadTask, clears the list and starts a new task.
 * BoardLoadTask sends a GetLeaderBoardRequest, resolves each returned entry into a UserVO and adds
 * the users one at a time to currentList, which BoardTabAdapter displays. The title area opens a
 * popup whose day, month and year rows also call btnFilter, and tapping a row opens a profile
 * screen.
 */
package com.cybelix.activitys.users;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.adapter.BoardTabAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.leaderboard.GetLeaderBoardRequest;
import com.cybelix.net.messages.leaderboard.GetLeaderBoardResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜列表页面
 */
public class LeaderboardActivity extends BaseActivity {
	private static final String TAG = "=====LeaderboardActivity=====";

	private static final String YEAR = "年";
	private static final String MONTH = "月";
	private static final String DAY = "日";
	/**
	 * 人员查询到的List
	 */
	private List<UserVO> currentList = null;

	private ListView lv_board_tab;
	private BoardTabAdapter tabAdapter;
	private Context context;

	public static BaseHandler handler;
	private Button ib_tab1, ib_tab2;
	/**
	 * task命令
	 */
	private static String dmy_task = "";
	/**
	 * 当前请求的命令
	 */
	private static String id_dmy = "";
	/**
	 * 日，月，年
	 */
	private static String dmy_param = "";
	/**
	 * true 送礼 <br/>
	 * false 收礼
	 */
	public static boolean IS_SEND = true;

	private LinearLayout ll_board, ll_title_middle;
	/**
	 * 窗口是否展开
	 */
	public static boolean isWindowShown = false;

	/**
	 * Public static copies of the View visibility constants that the tab handlers use to switch
	 * the two highlight images.
	 */
	public static int visibility = View.VISIBLE, gones = View.GONE;

	private ImageView iv_light1, iv_light2, ib_select_btn;

	LinearLayout ll_day, ll_month, ll_year;

	TextView tv_day, tv_month, tv_year;

	ImageView iv_board_day, iv_board_month, iv_board_year;

	private PopupWindow popupWindow;
	/**
	 * 排行榜请求异步任务
	 */
	public BoardLoadTask blTask;
	/**
	 * 当前选中项
	 */
	private int currentIndex;

	/** 送礼年排行 */
	private static final int SEND_Y = 3;
	/** 送礼日排行 */
	private static final int SEND_D = 1;
	/** 送礼月排行 */
	private static final int SEND_M = 2;
	/** 收礼年排行 */
	private static final int REC_Y = 6;
	/** 收礼日排行 */
	private static final int REC_D = 4;
	/** 收礼月排行 */
	private static final int REC_M = 5;
	/**
	 * 年排行筛选文字
	 */
	private static final String FILT_BTN_YEAR = "排行(年)";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leader_board);
		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		lv_board_tab = (ListView) findViewById(R.id.lv_board_tab);
		ll_board = (LinearLayout) findViewById(R.id.ll_board);
		ib_tab1 = (Button) findViewById(R.id.ib_tab1);
		ib_tab2 = (Button) findViewById(R.id.ib_tab2);
		iv_light1 = (ImageView) findViewById(R.id.iv_light1);
		iv_light2 = (ImageView) findViewById(R.id.iv_light2);

		// The first load is the send-tab year ranking, which is the value btnFilter also picks for
		// IS_SEND true and YEAR. These fields are static, so they are reset here; otherwise they
		// would keep the values left by an earlier instance of this screen.
		dmy_task = "27,5";
		dmy_param = YEAR;
		IS_SEND = true;
		context = getApplicationContext();
		currentList = new ArrayList<UserVO>();
		lv_board_tab = (ListView) findViewById(R.id.lv_board_tab);
		ib_select_btn = (ImageView) findViewById(R.id.ib_select_btn);
		ll_title_middle = (LinearLayout) findViewById(R.id.ll_title_middle);

		ll_title_middle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The arrow icon changes only when the popup is not already marked as shown. The
				// dismiss listener set in showBottomMenu resets both the flag and the icon.
				if (!isWindowShown) {
					isWindowShown = true;
					ib_select_btn
							.setImageResource(R.drawable.sm_title_bar_pd_check);
				}
				showBottomMenu();
			}
		});
		/**
		 * 送礼/收礼
		 */
		ib_tab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				iv_light1.setVisibility(visibility);

				iv_light2.setVisibility(gones);

				// Switching tab keeps the current period: the branches below re-run btnFilter with
				// whatever dmy_param holds, so MONTH on this tab requests "27,3". If dmy_param
				// matches none of the three values, nothing is reloaded.
				IS_SEND = true;

				if (dmy_param != null && dmy_param.equals(DAY)) {
					btnFilter(DAY);
				} else if (dmy_param != null && dmy_param.equals(MONTH)) {
					btnFilter(MONTH);
				} else if (dmy_param != null && dmy_param.equals(YEAR)) {
					btnFilter(YEAR);
				}
			}
		});
		ib_tab2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				iv_light1.setVisibility(gones);
				iv_light2.setVisibility(visibility);
				// Same as the other tab, but with IS_SEND false btnFilter picks the receive
				// strings, so MONTH requests "27,8".
				IS_SEND = false;

				if (dmy_param != null && dmy_param.equals(DAY)) {
					btnFilter(DAY);
				} else if (dmy_param != null && dmy_param.equals(MONTH)) {
					btnFilter(MONTH);
				} else if (dmy_param != null && dmy_param.equals(YEAR)) {
					btnFilter(YEAR);
				}
			}
		});

		// The adapter is built on the same currentList instance, so rows that the task adds or
		// clears appear after notifyDataSetChanged.
		tabAdapter = new BoardTabAdapter(currentList, this);
		lv_board_tab.setAdapter(tabAdapter);
		lv_board_tab.setOnItemClickListener(new MyItemClickListener());

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						// IS_SEND is static and outlives this activity, so it is put back to the
						// send tab on leaving.
						IS_SEND = true;
					}
				});

		setProgressDialog("送礼年排行", "正在查询", true);

		// The first load repeats btnFilter's order of steps: cancel the old task, clear the list,
		// start a new task with dmy_task. A new activity starts with blTask null, so the cancel
		// matters only if init runs again.
		if (blTask != null && !blTask.isCancelled()) {
			blTask.cancel(true);
		}
		currentList.clear();
		blTask = new BoardLoadTask();
		blTask.execute(dmy_task);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the list position that onPause saved from the selected item.
		lv_board_tab.setSelection(currentIndex);
	}

	@Override
	protected void onPause() {
		super.onPause();
		currentIndex = lv_board_tab.getSelectedItemPosition();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling makes the loop in doInBackground stop at its next isCancelled check.
		// AsyncTask then calls onCancelled instead of onPostExecute.
		if (blTask != null && !blTask.isCancelled()) {
			blTask.cancel(true);
		}
	}


	/**
	 * 加载tabList
	 */
	private class BoardLoadTask extends AsyncTask<String, UserVO, Integer> {
		/**
		 * Result codes passed from doInBackground to onPostExecute; RET_SUC needs no handling
		 * there because rows are already added during progress updates.
		 */
		private static final int RET_NONE = 1;
		private static final int RET_SUC = 2;
		private static final int RET_FAIL = 3;
		private static final int RET_CANCEL = 4;

		@Override
		protected Integer doInBackground(String... params) {

			int ret = RET_SUC;

			// id_dmy is static and is written here on the background thread. onPostExecute reads
			// it to choose the empty-result message, so a newer task started in the meantime can
			// overwrite it.
			id_dmy = params[0];// 排行榜命令

			GetLeaderBoardResponse resp = (GetLeaderBoardResponse) ConnectionService
					.sendNoLogicMessage(new GetLeaderBoardRequest(id_dmy));

			// A null response counts as a failure and shows the retry message.
			if (resp == null) {
				ret = RET_FAIL;
				return ret;
			}

			List<GetLeaderBoardResponse.Leaderboard> list = resp.getList();

			// An empty ranking returns RET_NONE, and onPostExecute then shows a message for the
			// requested tab and period.
			if (list.size() == 0) {
				ret = RET_NONE;
				return ret;
			}

			for (GetLeaderBoardResponse.Leaderboard lb : list) {
				// Checked on each entry so that a task replaced by btnFilter stops early instead
				// of resolving the rest of the list.
				if (isCancelled()) {

					ret = RET_CANCEL;
					return ret;
				}
				{ // person
					String name = lb.getName();
					String number = lb.getNumber();
					Log.i(TAG, "person[name=" + name + "]");
					// Entries for which getUserFromNet returns null are skipped, so the list shown
					// can be shorter than the response.
					UserVO user = UserVO.getUserFromNet(name, true);
					if (null != user) {
						// The number string from the response is stored as the user's total for
						// the adapter to show.
						user.setTotal_money(number);
						publishProgress(user);
					}
				}
			}
			return ret;
		}

		@Override
		protected void onProgressUpdate(UserVO... values) {
			// The first published user already closes the progress dialog, so rows appear one by
			// one instead of after the whole loop.
			cancelProgressDialog();
			// A cancelled task adds no more rows, so it cannot mix its users into the list a newer
			// task is filling.
			if (!isCancelled()) {
				currentList.add(values[0]);
				tabAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			switch (ret) {
			case RET_NONE:
				// The message is chosen by an exact match on the request string; a string that
				// matches none of these shows no message.
				if (id_dmy != null && id_dmy.equals("27,1")) {
					CustomToast.makeText(context, "今日无人送礼", Toast.LENGTH_SHORT)
							.show();
				} else if (id_dmy != null
						&& id_dmy.equals("27,3")) {
					CustomToast.makeText(context, "本月无人送礼", Toast.LENGTH_SHORT)
							.show();
				} else if (id_dmy != null
						&& id_dmy.equals("27,5")) {
					CustomToast.makeText(context, "本年度无人送礼",
							Toast.LENGTH_SHORT).show();
				} else if (id_dmy != null
						&& id_dmy.equals("27,6")) {
					CustomToast.makeText(context, "今日没有人收到礼物",
							Toast.LENGTH_SHORT).show();
				} else if (id_dmy != null
						&& id_dmy.equals("27,8")) {
					CustomToast.makeText(context, "本月无人收到礼物",
							Toast.LENGTH_SHORT).show();
				} else if (id_dmy != null
						&& id_dmy.equals("27,10")) {
					CustomToast.makeText(context, "本年度无人收到礼物",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case RET_FAIL:
				CustomToast.makeText(context, "查询失败，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			case RET_CANCEL:
				currentList.clear();
			default:
				break;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			// Empties the shared list and refreshes the adapter when the task is cancelled.
			currentList.clear();
			tabAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 列表项点击跳转用户详情
	 */
	private final class MyItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// arg2 is the row position, used as an index into currentList, the adapter's data. The
			// current user's own name opens the personal info screen; any other name is passed to
			// UserDetailActivity under "com.pengim.name".
			String cname = currentList.get(arg2).getName();

			if (cname.equals(ConnectionService.myInfo().getName())) {
				Intent intent = new Intent(LeaderboardActivity.this,
						PersonalInfoActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(LeaderboardActivity.this,
						UserDetailActivity.class);
				intent.putExtra("com.pengim.name", cname);
				startActivity(intent);
			}
		}
	}

	/**
	 * 高亮日/月/年的图标和文字
	 * 
	 * @param img_d
	 * @param t1
	 */
	public void lightImageText(ImageView img_d, TextView t1) {
		// Highlights only when the image and the text belong to the same period; any other pair of
		// views is left unchanged.
		if (img_d.getId() == R.id.iv_board_day && t1.getId() == R.id.tv_day) {
			img_d.setImageResource(R.drawable.sm_day_broad_l);
			t1.setTextColor(this.getResources().getColor(R.color.sm_greenblue));
		} else if (img_d.getId() == R.id.iv_board_month
				&& t1.getId() == R.id.tv_month) {
			img_d.setImageResource(R.drawable.sm_month_broad_l);
			t1.setTextColor(this.getResources().getColor(R.color.sm_greenblue));
		} else if (img_d.getId() == R.id.iv_board_year
				&& t1.getId() == R.id.tv_year) {
			img_d.setImageResource(R.drawable.board_filter_year_gray);
			t1.setTextColor(this.getResources().getColor(R.color.sm_greenblue));
		}
	}

	/**
	 * 展开窗口
	 */
	private void showBottomMenu() {
		// The popup content is inflated again on each opening and the field references are rebound
		// to the new views. The PopupWindow object is created once and then reused through
		// setContentView.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.sm_board_pupopwindow, null);
		iv_board_day = (ImageView) v.findViewById(R.id.iv_board_day);
		iv_board_month = (ImageView) v.findViewById(R.id.iv_board_month);
		iv_board_year = (ImageView) v.findViewById(R.id.iv_board_year);

		ll_day = (LinearLayout) v.findViewById(R.id.ll_day);
		ll_month = (LinearLayout) v.findViewById(R.id.ll_month);
		ll_year = (LinearLayout) v.findViewById(R.id.ll_year);

		tv_day = (TextView) v.findViewById(R.id.tv_day);
		tv_month = (TextView) v.findViewById(R.id.tv_month);
		tv_year = (TextView) v.findViewById(R.id.tv_year);

		if (popupWindow == null) {
			popupWindow = new PopupWindow(v, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			// 设置动画
			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			// 点击其他地方消失
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

		}
		popupWindow.setHeight(this.getResources().getDimensionPixelSize(
				R.dimen.mark_popupwindow_height));

		popupWindow.setContentView(v);

		popupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						if (isWindowShown) {
							isWindowShown = false;
							ib_select_btn
									.setImageResource(R.drawable.sm_title_bar_pd_uncheck);
						}
					}
				});
		// Shown below the title at a vertical offset of 1.5 times the title area's bottom; a
		// bottom of 100 px gives an offset of 150 px.
		popupWindow.showAtLocation((View) findViewById(R.id.ll_board), Gravity.TOP,
				0, ll_title_middle.getBottom() * 3 / 2);

		// Must run after the views above are bound, because it writes to the popup's image and
		// text fields.
		topWindowSign();

		ll_day.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnFilter(DAY);
			}
		});
		ll_month.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnFilter(MONTH);
			}
		});
		ll_year.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnFilter(YEAR);
			}
		});
	}

	/**
	 * 选中日或月或年
	 */
	public void topWindowSign() {

		if (dmy_param == null && dmy_param.equals("")) {
			return;
		} else if (dmy_param.equals(DAY)) {
			iv_board_day.setImageResource(R.drawable.sm_day_broad_l);
			tv_day.setTextColor(getResources().getColor(
					R.color.business_search_line_black));
		} else if (dmy_param.equals(MONTH)) {
			iv_board_month.setImageResource(R.drawable.sm_month_broad_l);
			tv_month.setTextColor(getResources().getColor(
					R.color.business_search_line_black));
		} else if (dmy_param.equals(YEAR)) {
			iv_board_year.setImageResource(R.drawable.board_filter_year_gray);
			tv_year.setTextColor(getResources().getColor(
					R.color.business_search_line_black));
		}

	}

	/**
	 * Every reload goes through here. It dismisses the popup, stores the period, and maps tab and
	 * period to the request string: send gives day "27,1", month "27,3", year "27,5"; receive
	 * gives "27,6", "27,8", "27,10". An unknown dmy leaves dmy_task at its previous value, so the
	 * last request is sent again.
	 */
	public void btnFilter(String dmy) {

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		dmy_param = dmy;
		String send_or_rec = "";
		if (IS_SEND == true) {
			send_or_rec = "送礼";
			if (dmy.equals(DAY)) {
				dmy_task = "27,1";
			} else if (dmy.equals(MONTH)) {
				dmy_task = "27,3";
			} else if (dmy.equals(YEAR)) {
				dmy_task = "27,5";
			}
		} else {
			send_or_rec = "收礼";
			if (dmy.equals(DAY)) {
				dmy_task = "27,6";
			} else if (dmy.equals(MONTH)) {
				dmy_task = "27,8";
			} else if (dmy.equals(YEAR)) {
				dmy_task = "27,10";
			}
		}
		setProgressDialog(send_or_rec + dmy + "排行", "正在查询" + send_or_rec + dmy
				+ "排行", true);

		// The old task is cancelled before the list is cleared, so its later progress updates see
		// isCancelled and add nothing.
		if (blTask != null && !blTask.isCancelled()) {
			blTask.cancel(true);
		}
		currentList.clear();
		// Refreshes right away so the old rows disappear while the new query runs.
		tabAdapter.notifyDataSetChanged();
		blTask = new BoardLoadTask();
		blTask.execute(dmy_task);

	}

}
