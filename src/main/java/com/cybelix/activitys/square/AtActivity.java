/*
 * Picks a user name to @-mention and returns it to the caller through setResult. Three tabs fill
 * one shared list behind a SquareAtAdapter: names previously @-ed by the current user, followings
 * and followers. Tapping a row returns that row's name. The search box instead looks up a user by
 * a numeric number on a background AsyncTask and returns the found user's name. The result Intent
 * carries the name under EXTRA_NAME, with result code RESULT_CODE_OK.
 */
package com.cybelix.activitys.square;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvolin.util.ValidateUtil;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.SquareAtAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.model.square.AtVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.friendmanage.FollowManager;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class AtActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "=====AtActivity=====";
	private EditText etSearch;
	private Button tabAt;
	private Button tabFollowing;
	private Button tabFollower;
	private ListView lv;
	private Context context;
	private SquareAtAdapter adapter;
	/**
	 * Backing list shared with the adapter. changeTab clears and refills it in place, so the
	 * adapter is notified after each change.
	 */
	private List<UserVO> list;
	
	public static final String EXTRA_NAME ="com.square.at.name";
	public static final int REQUEST_CODE = 1;
	public static final int RESULT_CODE_OK = 2;
	
	/**
	 * -1 matches no tab, so the first changeTab call in onCreate always loads data.
	 */
	private int cTabId = -1;
	private static final int TAB_AT = 1;
	private static final int TAB_FOLLOWING = 2;
	private static final int TAB_FOLLOWER = 3;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.square_at);
		context = getApplicationContext();
		
		etSearch = (EditText)findViewById(R.id.et_search);
		tabAt = (Button) findViewById(R.id.btn_at);
		tabFollowing =  (Button) findViewById(R.id.btn_following);
		tabFollower = (Button) findViewById(R.id.btn_follower);
		lv = (ListView) findViewById(R.id.lv_list);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		tabAt.setOnClickListener(this);
		tabFollowing.setOnClickListener(this);
		tabFollower.setOnClickListener(this);
		// The list must exist before the adapter is built and before changeTab writes into it.
		list = new ArrayList<UserVO>();
		adapter = new SquareAtAdapter(list, context);
		lv.setAdapter(adapter);
		changeTab(TAB_AT);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list the adapter displays, so the tapped row's name is
				// returned.
				String name = list.get(position).getName();
				doResult(name);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_back) {
			finish();	
		} else if (viewId == R.id.btn_search) {
				String pp = etSearch.getText().toString();
				// The input must be non-empty, all digits and different from the user's own
				// number; for example, "12a" fails the regex.
				if(pp == null || pp.equals("")) {
					CustomToast.makeText(context ,"碰碰号不能为空", Toast.LENGTH_SHORT).show();
				} else if (!ValidateUtil.isRegExp(pp, "\\b(^\\d+$)\\b")) {
					CustomToast.makeText(context ,"碰碰号必须为数字", Toast.LENGTH_SHORT).show();
				} else if (pp.equals(String.valueOf(ConnectionService.myInfo().getPengNum()))) {
					CustomToast.makeText(context, "您查询的是自己的碰碰号，请输入其他用户的碰碰号", Toast.LENGTH_SHORT).show();
				} else {
					setProgressDialog("@用户","查询中...", true);
					new AsyncTask<Void, Void, UserVO>(){
						@Override
						protected UserVO doInBackground(Void... params) {
							try {
								// parseInt throws for digit strings beyond int range, such as
								// "99999999999". The null result then leads to the not-found
								// toast.
								return UserVO.getUserFromNetByPPNum(Integer.parseInt(pp));
							} catch (NumberFormatException e) {
								return null;
							}
						}
						@Override
						protected void onPostExecute(UserVO user) {// 查询完成后返回所选用户
							// Runs on the UI thread after the lookup and closes the progress
							// dialog opened before execute().
							cancelProgressDialog();
							if (user == null) {
								CustomToast.makeText(AtActivity.this.context,
										"您查询的用户不存在，请确认碰碰号是否正确",
										Toast.LENGTH_SHORT).show();
							} else {
								doResult(user.getName());
							}
						}
					}.execute();
				}
			}
		 else if (viewId == R.id.btn_at) {
			changeTab(TAB_AT);
		} else if (viewId == R.id.btn_follower) {
			changeTab(TAB_FOLLOWER);
		} else if (viewId == R.id.btn_following) {
			changeTab(TAB_FOLLOWING);
		}
	}
	
	private void doResult(String name) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_NAME, name);
		// RESULT_CODE_OK is 2, a custom code that callers compare against instead of
		// Activity.RESULT_OK.
		setResult(RESULT_CODE_OK, intent);
		finish();
	}
	
	
	private void changeTab(int tabId) {
		// Clicking the tab that is already current does nothing, so its list is not reloaded.
		if(cTabId != tabId) {
			list.clear();
			cTabId = tabId;
			switch (cTabId) {
				case TAB_AT:
					tabAt.setTextColor(getResources().getColor(R.color.theme_color));
					tabFollowing.setTextColor(getResources().getColor(R.color.text_color));
					tabFollower.setTextColor(getResources().getColor(R.color.text_color));
					// The @ history is looked up by the current user's name, and each entry
					// becomes a UserVO built from just the @-ed name.
					List<AtVO> atList = AtVO.getList(ConnectionService.myInfo().getName());
					for(AtVO at : atList) {
						list.add(new UserVO(true, at.getAtName()));
					}
					break;
					
				case TAB_FOLLOWING:
					tabAt.setTextColor(getResources().getColor(R.color.text_color));
					tabFollowing.setTextColor(getResources().getColor(R.color.theme_color));
					tabFollower.setTextColor(getResources().getColor(R.color.text_color));
					list.addAll(FollowManager.getInstance().getFollowings());
					break;
				case TAB_FOLLOWER:
					tabAt.setTextColor(getResources().getColor(R.color.text_color));
					tabFollowing.setTextColor(getResources().getColor(R.color.text_color));
					tabFollower.setTextColor(getResources().getColor(R.color.theme_color));
					list.addAll(FollowManager.getInstance().getFollowers());
					break;
			}
			adapter.notifyDataSetChanged();
			// An empty tab also shows a toast, besides the empty list.
			if(list.size() == 0) {
				CustomToast.makeText(context, "没有符合条件的用户", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
