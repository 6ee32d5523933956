/*
 * Lists the online members of a chat room whose id arrives in the intent, sorted by pinyin, with
 * pull-to-refresh and a letter side bar for jumping. startGetUsers runs UserTask, which sends
 * GetOnlineUsersRequest through ConnectionService off the UI thread. Back on the UI thread, it
 * sorts the returned users and refills listusers, the list the adapter holds. Tapping a member
 * either opens a profile (type USERLIST) or returns that member's name as the activity result and
 * finishes.
 */
package com.cybelix.activitys.chatroommember;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.chatroommember.ChatroomMemberListAdapter;
import com.cybelix.model.chatroommember.NewsquVO;
import com.cybelix.net.messages.chatroommember.GetOnlineUsersRequest;
import com.cybelix.net.messages.chatroommember.GetOnlineUsersResponse;
import com.cybelix.services.ConnectionService;
import com.caldetra.util.PinyinComparatorForNewSquare;
import com.caldetra.util.SiderBarForNewSquare;
import com.ixreria.util.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class ChatroomMemberListActivity extends BaseActivity{
	
	private UserTask pdTask;
	private NewsquVO user;
	private ChatroomMemberListAdapter adapter;
	private List<NewsquVO> listusers;	
	private Executor exec;
	private Button squ_fanhui;
	private int square_id;
	private int type;
	private TextView squ_id;
	private PullToRefreshListView listView;
	private PinyinComparatorForNewSquare pinyinComparator;
	private SiderBarForNewSquare sideBar;
	
	/**
	 * Room id and type are read as ints in onCreate and default to 0 when missing; the uname key
	 * names the result extra.
	 */
	public static String EXTRA_ROOM_ID = "com.cybelix.activitys.chatroommember.ChatroomMemberListActivity.rid";
	public static String EXTRA_ROOM_TYPE = "com.cybelix.activitys.chatroommember.ChatroomMemberListActivity.type";
	public static String EXTRA_ROOM_UNAME = "com.cybelix.activitys.chatroommember.ChatroomMemberListActivity.uname";
	
	/**
	 * Values for type; since a missing type extra reads as 0, the default behaviour is the GIFT
	 * path that returns the tapped name.
	 */
	public static int GIFT = 0;
	public static int USERLIST = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatroom_member_list);
		exec =  ThreadPoolUtil.newCachedThreadPool();
		
		square_id = getIntent().getIntExtra(EXTRA_ROOM_ID, 0);
		type = getIntent().getIntExtra(EXTRA_ROOM_TYPE, 0);
		squ_fanhui = (Button) findViewById(R.id.square_fanhui);
		squ_fanhui.setText("返回");
		sideBar=(SiderBarForNewSquare)findViewById(R.id.sq_gl_sidrbar);
		listView = (PullToRefreshListView)findViewById(R.id.square_ptusers);
		squ_id = (TextView) findViewById(R.id.square_lbid);
		// The adapter keeps this instance, so UserTask refreshes it in place.
		listusers = new ArrayList<NewsquVO>();
		adapter = new ChatroomMemberListAdapter(listusers, this);
		listView.setAdapter(adapter);
		pinyinComparator=new PinyinComparatorForNewSquare();
		
		// Add Listeners
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				startGetUsers();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(type == USERLIST){
					// Positions are shifted by one against listusers: position 1 maps to listusers
					// element 0.
					startActivityFromName(listusers.get(position-1).getUname());
				}else{
					Intent data=new Intent();
					data.putExtra(EXTRA_ROOM_UNAME, listusers.get(position-1).getUname());
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		squ_id.setText("本聊吧ID:" + square_id);
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SiderBarForNewSquare.OnTouchingLetterChangedListener() {
			
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A result of -1 from the adapter falls back to the top of the list.
				if(position != -1){
					listView.getRefreshableView().setSelection(position);
				}else{
					listView.getRefreshableView().setSelection(0);
				}
			}
		});
		
		squ_fanhui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//刷新
		startGetUsers();
	}
	private void startGetUsers() {
		// A running task is cancelled before a new one starts, so overlapping refreshes do not
		// both reach onPostExecute; only the newest result updates the list.
		if ((pdTask != null) && (pdTask.getStatus() == AsyncTask.Status.RUNNING)) {
			pdTask.cancel(true);
			pdTask = null;
		}
		pdTask = new UserTask();
		// Uses the cached pool when Util allows a custom executor, otherwise AsyncTask's default
		// execute.
		if (Util.isCanUseCustomExecutor()) {
			pdTask.executeOnExecutor(exec, new Void[0]);
		} else {
			pdTask.execute(new Void[0]);
		}
	}
	
	/*
	 * 跳转到个人信息界面
	 */
	private void startActivityFromName(String name) {
		// The user's own name opens their personal info page; any other name opens the user detail
		// screen with the name as an extra.
		if (name.equals(ConnectionService.myInfo().getName())) {
			Intent intent = new Intent(this, PersonalInfoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, UserDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.pengim.name", name);
			startActivity(intent);
		}
	}
	
	//获取用户列表
	private class UserTask extends AsyncTask<Void, Void, GetOnlineUsersResponse> {
		
		public UserTask() {
			// The progress dialog appears when the task is constructed, so every startGetUsers
			// shows it until onPostExecute dismisses it.
			setProgressDialog("聊吧成员","加载中...",true);
		}

		@Override
		protected GetOnlineUsersResponse doInBackground(Void... params) {
			GetOnlineUsersRequest req = new GetOnlineUsersRequest();
			req.setSquid(square_id);
			GetOnlineUsersResponse resp = (GetOnlineUsersResponse) ConnectionService
					.sendNoLogicMessage(req);
			return resp;
		}

		@Override
		protected void onPostExecute(GetOnlineUsersResponse resp) {
			cancelProgressDialog();
			// The dialog and refresh indicator are closed even when resp is null, and the previous
			// list then stays unchanged.
			listView.onRefreshComplete();
			if(resp != null){
				List<NewsquVO> temp = resp.getUsers();
				// The users are sorted in place by the pinyin comparator before they replace the
				// contents of listusers.
				Collections.sort(temp, pinyinComparator);
				int size = temp.size();
				for(int i = 0;i<size;i++) {
					
				}
				listusers.clear();
				listusers.addAll(temp);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
