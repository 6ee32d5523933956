/*
 * Lets the user pick an opponent for a finger-guessing challenge, either from a list of followings
 * or followers or by searching a numeric user number. Switching tabs refills the one list that
 * backs the adapter. A search is validated on the UI thread, then an AsyncTask sends
 * FindUserRequest in the background and, on success, fills the hidden info panel and stores
 * userName. Tapping a list row or the challenge button starts FingerChooseFistDialogActivity with
 * the target name in the extra "com.peng0.fg.toWho".
 */
package com.cybelix.activitys.fingerguess;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.ValidateUtil;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.SquareAtAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.fingerguess.FindUserRequest;
import com.cybelix.net.messages.fingerguess.FindUserResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.friendmanage.FollowManager;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class FingerFindGuesserActivity extends BaseActivity implements View.OnClickListener {
	private static final int TAB_FOLLOWING = 2;
	private static final int TAB_FOLLOWER = 3;
	private ListView lv;
	private EditText etSearch;
	private Button ib_search;
	private RecyclingImageView iv_head;
	private TextView tv_name;
	private TextView tv_age;
	private TextView tv_win;
	private TextView tv_tie;
	private TextView tv_lose;
	private ImageView iv_sex;
	private ImageButton ib_challenge;
	private RelativeLayout rl_info;
	private Button btn_title;
	private ImageView iv_light1;
	private ImageView iv_light2;
	private String userName;
	/**
	 * Starts at -1 so the first changeTab(TAB_FOLLOWING) call in init differs from it and loads
	 * the list; clicking the tab already shown does nothing.
	 */
	private int cTabId = -1;
	private Context context;
	private Button tabFollowing;
	private Button tabFollower;
	private SquareAtAdapter adapter;
	/**
	 * The same instance is handed to the adapter, so changeTab must clear and refill it in place
	 * and then notify, rather than replace it.
	 */
	private List<UserVO> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_guess_find_guesser);
		context = getApplicationContext();
		init();
	}

	public void init() {

		etSearch = (EditText) findViewById(R.id.et_search_id);
		iv_head = (RecyclingImageView) findViewById(R.id.iv_head);
		ib_search = (Button) findViewById(R.id.ib_search);
		tv_name = (TextView) findViewById(R.id.tv_name);
		btn_title = (Button) findViewById(R.id.btn_title);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_win = (TextView) findViewById(R.id.tv_win);
		tv_tie = (TextView) findViewById(R.id.tv_tie);
		tv_lose = (TextView) findViewById(R.id.tv_lose);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		ib_challenge = (ImageButton) findViewById(R.id.ib_challenge);
		rl_info = (RelativeLayout) findViewById(R.id.rl_info);
		// The info panel stays hidden until a search succeeds; only onPostExecute makes it
		// visible.
		rl_info.setVisibility(View.GONE);
		tabFollowing = (Button) findViewById(R.id.btn_following);
		tabFollower = (Button) findViewById(R.id.btn_follower);
		lv = (ListView) findViewById(R.id.lv_list);
		iv_light1 = (ImageView) findViewById(R.id.iv_light1);
		iv_light2 = (ImageView) findViewById(R.id.iv_light2);

		tabFollowing.setOnClickListener(this);
		tabFollower.setOnClickListener(this);
		// The list and adapter must exist before changeTab(TAB_FOLLOWING) below, which clears the
		// list and notifies the adapter.
		list = new ArrayList<UserVO>();
		adapter = new SquareAtAdapter(list, context);

		lv.setAdapter(adapter);
		changeTab(TAB_FOLLOWING);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the shared list directly, which matches the rows because
				// the adapter was built on that list.
				String name = list.get(position).getName();
				doResult(name);
			}
		});

		etSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The key listener accepts only the ten digit characters, so letters and signs cannot be
		// typed into the search box.
		etSearch.setKeyListener(new NumberKeyListener() {

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				final char[] rawInputType = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
				return rawInputType;
			}

		});
		findViewById(R.id.btn_back).setOnClickListener(this);
		ib_search.setOnClickListener(this);
		ib_challenge.setOnClickListener(this);

	}

	/** 切换标签 */
	private void changeTab(int tabId) {
		// Replaces the list contents only when the tab really changes, then recolours the two tab
		// buttons to mark the active one.
		if (cTabId != tabId) {
			list.clear();
			cTabId = tabId;
			switch (cTabId) {
			case TAB_FOLLOWING:
				tabFollowing.setTextColor(getResources().getColor(R.color.theme_color));
				tabFollower.setTextColor(getResources().getColor(R.color.text_color));
				list.addAll(FollowManager.getInstance().getFollowings());
				break;
			case TAB_FOLLOWER:
				tabFollowing.setTextColor(getResources().getColor(R.color.text_color));
				tabFollower.setTextColor(getResources().getColor(R.color.theme_color));
				list.addAll(FollowManager.getInstance().getFollowersWhitoutBusiness());
				break;
			}
			adapter.notifyDataSetChanged();
			// An empty result still leaves the list cleared and only shows a short toast.
			if (list.size() == 0) {
				CustomToast.makeText(context, "没有符合条件的用户", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void doResult(String name) {
		Intent intent = new Intent(context, FingerChooseFistDialogActivity.class);
		intent.putExtra("com.peng0.fg.toWho", name);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_head:
			break;

		case R.id.ib_search:
			final String pp = etSearch.getText().toString();
			// Empty input stops here with a toast, before any network request is made.
			if (pp == null || pp.equals("")) {
				CustomToast.makeText(context, "用户号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Allows only digit strings past this point, so the Integer.parseInt below never sees
			// letters or signs.
			if (!ValidateUtil.isRegExp(pp, "\\b(^\\d+$)\\b")) {
				CustomToast.makeText(context, "用户号必须为数字", Toast.LENGTH_SHORT).show();
				return;
			}
			// Compares against the user's own number turned into a decimal string, e.g. own number
			// 12345 rejects the input "12345".
			if (pp.equals(ConnectionService.myInfo().getPengNum() + "")) {
				CustomToast.makeText(context, "您查询的是自己的用户号，请输入其他用户的碰碰号", Toast.LENGTH_SHORT).show();
				return;
			}
			// Numbers starting with 8 are refused, per the toast, because challenges to merchants
			// are not allowed.
			if (pp.startsWith("8")) {
				CustomToast.makeText(context, "不能向商户发起挑战", Toast.LENGTH_SHORT).show();
				return;
			}
			final int num;
			// The input is all digits by now, so parsing fails only on overflow: "3000000000"
			// exceeds 2147483647, throws, and is reported as a user that does not exist.
			try {
				num = Integer.parseInt(pp);
			} catch (NumberFormatException e) {
				CustomToast.makeText(context, "您查询的用户不存在，请确认用户号是否正确", Toast.LENGTH_SHORT).show();
				return;
			}
			// 获取该用户的信息
			setProgressDialog("情义猜拳", "查询中...", true);
			new AsyncTask<Void, Void, FindUserResponse>() {

				@Override
				protected FindUserResponse doInBackground(Void... params) {
					// Runs off the UI thread; a null reply is treated as a network failure, while
					// a reply with isSuc() false means the number was not found.
					FindUserResponse resp = (FindUserResponse) ConnectionService
							.sendNoLogicMessage(new FindUserRequest(num));
					if (resp != null && resp.isSuc()) {
						UserVO.getUserFromNet(resp.getName(), true);
					}
					return resp;
				}

				@Override
				protected void onPostExecute(FindUserResponse resp) {
					cancelProgressDialog();
					if (resp == null) {
						String notice = "查询失败，请检查当前网络或稍后再试";
						CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
						return;
					}
					if (!resp.isSuc()) {
						String notice = "您查询的用户不存在，请确认用户号是否正确";
						CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
						return;
					}

					/* 查询成功 */
					userName = resp.getName();
					tv_age.setText(String.valueOf(resp.getAge()));
					tv_win.setText(String.valueOf(resp.getWins()));
					tv_lose.setText(String.valueOf(resp.getLoses()));
					tv_tie.setText(String.valueOf(resp.getPeaces()));
					tv_name.setText(resp.getNick());
					btn_title.setText(resp.getTitle());

					// Sex value 1 shows the boy icon; any other value shows the girl icon.
					if (resp.getSex() == 1) {
						iv_sex.setImageResource(R.drawable.finger_boy);
					} else {
						iv_sex.setImageResource(R.drawable.finger_girl);
					}
					new UserVO(true, userName).getUserInfo().setImageViewRoundCorner(iv_head, false);
					rl_info.setVisibility(View.VISIBLE);
				}

			}.execute();

			break;

		case R.id.ib_challenge:
			/* 向userName发起挑战 */
			Intent intent = new Intent(context, FingerChooseFistDialogActivity.class);
			// Uses userName from the most recent successful search, since the challenge button is
			// only shown with the info panel.
			intent.putExtra("com.peng0.fg.toWho", userName);
			startActivity(intent);
			break;
		case R.id.btn_follower:
			changeTab(TAB_FOLLOWER);
			break;

		case R.id.btn_following:
			changeTab(TAB_FOLLOWING);
			break;
		}
	}

}
