/*
 * Lets a chatroom moderator view and act on three member lists for one room: online users, muted
 * users and blacklisted users. The room id and the caller's power come from the launching intent.
 * Tapping a tab sets c_type, swaps in that tab's adapter and loads the list once. A
 * pull-to-refresh reloads it. A long press offers promote, demote, mute, unmute, ban or unban,
 * depending on power and the member's level. Each action runs as an AsyncTask that sends one
 * request through ConnectionService and, on success, reloads the list shown when that tab is
 * affected.
 */
package com.cybelix.activitys.chatroommember;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.chatroommember.ChatroomMemberListAdapter;
import com.cybelix.model.chatroommember.NewsquVO;
import com.cybelix.net.messages.chatroommember.BanUserRequest;
import com.cybelix.net.messages.chatroommember.BanUserResponse;
import com.cybelix.net.messages.chatroommember.DownBanUserRequest;
import com.cybelix.net.messages.chatroommember.DownBanUserResponse;
import com.cybelix.net.messages.chatroommember.DownForbiddenUserRequest;
import com.cybelix.net.messages.chatroommember.DownForbiddenUserResponse;
import com.cybelix.net.messages.chatroommember.DownToManagerRequest;
import com.cybelix.net.messages.chatroommember.DownToManagerResponse;
import com.cybelix.net.messages.chatroommember.ForbiddenUserRequest;
import com.cybelix.net.messages.chatroommember.ForbiddenUserResponse;
import com.cybelix.net.messages.chatroommember.GetBannedUsersRequest;
import com.cybelix.net.messages.chatroommember.GetBannedUsersResponse;
import com.cybelix.net.messages.chatroommember.GetForbiddenUsersRequest;
import com.cybelix.net.messages.chatroommember.GetForbiddenUsersResponse;
import com.cybelix.net.messages.chatroommember.GetOnlineUsersRequest;
import com.cybelix.net.messages.chatroommember.GetOnlineUsersResponse;
import com.cybelix.net.messages.chatroommember.UpToManagerRequest;
import com.cybelix.net.messages.chatroommember.UpToManagerResponse;
import com.cybelix.services.ConnectionService;
import com.caldetra.util.PinyinComparatorForNewSquare;
import com.caldetra.util.SiderBarForNewSquare;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class ChatroomMemberListManagerActivity extends BaseActivity {

	private static final String TAG = "=====" + ChatroomMemberListManagerActivity.class.getSimpleName() + "=====";
	
	/**
	 * Intent extra keys. The room id is read as an int and the power as a short, and each defaults
	 * to 0 when missing.
	 */
	public static String EXTRA_ROOM_ID = "com.cybelix.activitys.chatroommember.crmlm.rid";
	public static String EXTRA_ROOM_MYPOWER = "com.cybelix.activitys.chatroommember.crmlm.mypower";
	
	/**
	 * Tab ids stored in c_type. Before the first tab is chosen, c_type is 0, so the first
	 * startGetUsers call always counts as a change.
	 */
	public static final int ONLINE = 1;
	public static final int FORBIDDEN = 2;
	public static final int BANNED = 3;

	/**
	 * Menu labels. The dialog handler matches the picked label with == against these same fields,
	 * and that works only because ops is built from these field references rather than from new
	 * strings.
	 */
	private final String UP_MANAGER = "提为管理";
	private final String DOWN_MANAGER = "取消管理";
	private final String UP_FORBBIDEN = "禁言";
	private final String DOWN_FORBBIDEN = "解除禁言";
	private final String UP_BAN = "拉黑";
	private final String DOWN_BAN = "移出黑名单";
	
	private Button squ_fanhui;
	private TextView square_lbid;
	private TextView tv_online;
	private TextView tv_forbbiden;
	private TextView tv_banned;
	/**
	 * Each list is bound once to its own adapter in onCreate. The load tasks refill it in place
	 * with clear and addAll, so the adapter keeps the same list object.
	 */
	private List<NewsquVO> listusers;
	private List<NewsquVO> forbidden_users;
	private List<NewsquVO> banned_users;
	/**
	 * Points at whichever of l_adapter, f_adapter or b_adapter is shown. The side bar's letter
	 * lookup and two of the load tasks use it.
	 */
	private ChatroomMemberListAdapter c_adapter;
	private ChatroomMemberListAdapter l_adapter;
	private ChatroomMemberListAdapter f_adapter;
	private ChatroomMemberListAdapter b_adapter;
	private SiderBarForNewSquare sideBar;
	private PinyinComparatorForNewSquare pinyinComparator;
	
	/**
	 * Set to true after the first non-null response for that list. A tab switch reloads a list
	 * only while its flag is still false.
	 */
	private Boolean isListusersLoaded = false;
	private Boolean isForbiddenusersLoaded = false;
	private Boolean isBannedusersLoaded = false;
	private int roomId;
	/**
	 * Caller's power in this room. The long-press menu appears only for members whose level is
	 * greater than this value. In the online tab, power 2 gets mute and ban, and power 1 also gets
	 * promote or demote.
	 */
	private short power;
	
	private PullToRefreshListView listView;
	private int c_type = 0;//1:在线人员;2:禁言名单;3:黑名单
	private Executor exec;
	
	//加载列表前会先取消仍在运行的同类任务
	private GetOnlineUsersTask getOnlineUsersTask;
	private GetForbiddenUsersTask getForbiddenUsersTask;
	private GetBannedUsersTask getBannedUsersTask;
	
	/**
	 * One field per action kind, so a still-running task of the same kind can be cancelled before
	 * a new one replaces it.
	 */
	private UpToManagerTask upToManagerTask;
	private DownToManagerTask downToManagerTask;
	private ForbiddenUserTask forbiddenUserTask;
	private DownForbiddenUserTask downForbiddenUserTask;
	private BanUserTask banUserTask;
	private DownBanUserTask downBanUserTask;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatroom_member_list_manager);
		
		roomId = getIntent().getIntExtra(EXTRA_ROOM_ID, 0);
		power = getIntent().getShortExtra(EXTRA_ROOM_MYPOWER, (short)0);
		
		square_lbid = (TextView)findViewById(R.id.square_lbid);
		square_lbid.setText("本聊吧ID:" + roomId);
		// Used for every task when Util.isCanUseCustomExecutor() returns true; otherwise the tasks
		// use plain execute().
		exec = ThreadPoolUtil.newCachedThreadPool();
		
		tv_online = (TextView)findViewById(R.id.tv_online);
		tv_forbbiden = (TextView)findViewById(R.id.tv_forbbiden);
		tv_banned = (TextView)findViewById(R.id.tv_banned);
		
		tv_online.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startGetUsers(ONLINE);
			}
		});
		
		tv_forbbiden.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startGetUsers(FORBIDDEN);
			}
		});
		
		tv_banned.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startGetUsers(BANNED);
			}
		});
		
		squ_fanhui = (Button)findViewById(R.id.square_fanhui);
		squ_fanhui.setText("返回");
		sideBar = (SiderBarForNewSquare)findViewById(R.id.sq_gl_sidrbar);
		listView = (PullToRefreshListView)findViewById(R.id.square_ptusers);
		// The lists must exist before the adapters below are built, because each adapter is handed
		// its list reference.
		listusers = new ArrayList<NewsquVO>();
		forbidden_users = new ArrayList<NewsquVO>();
		banned_users = new ArrayList<NewsquVO>();
		pinyinComparator = new PinyinComparatorForNewSquare();
		
		l_adapter = new ChatroomMemberListAdapter(listusers, this);
		f_adapter = new ChatroomMemberListAdapter(forbidden_users, this);
		b_adapter = new ChatroomMemberListAdapter(banned_users, this);
		
		//设置刷新监听事件
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
             @Override
             public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	 //因为刷新是控制台手动触发的，所以，触发刷新时，你已经选择了ONLINE,FORBIDDEN,BANNED中的一种
            	 startGetUsersNoJuageType(true);
             }
        });
        
        //设置listview的item的点击事件
        listView.setOnItemClickListener(new OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			// Row positions here run one ahead of the list indexes, so position 1 reads
    			// element 0. Any branch other than 1 or 2 reads from the blacklist.
    			String uname;
    			if(c_type == 1){
    				uname = listusers.get(position - 1).getUname();
    			}else if(c_type == 2){
    				uname = forbidden_users.get(position - 1).getUname();
    			}else{
    				uname = banned_users.get(position - 1).getUname();
    			}
    			startActivityFromName(uname);
    		}
    	});
        
        //设置listview的item的长按事件
        listView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Builds the options for the pressed row from the current tab, the caller's power
				// and the member's level. For example, in the online tab with power 1, a member at
				// level 2 is offered demote, mute and ban.
				NewsquVO vo;
				final String[] ops;
				//决定长按后，哪些选项需要弹出可供操作
				if(c_type == 1){
					vo = listusers.get(position - 1);
					if(power == 2){
						ops = new String[]{UP_FORBBIDEN, UP_BAN};
					}else if(power == 1){
						
						if(vo.getLevel() == 2){
							ops = new String[]{DOWN_MANAGER, UP_FORBBIDEN, UP_BAN};
						}else{
							ops = new String[]{UP_MANAGER, UP_FORBBIDEN, UP_BAN};
						}
					}else{//其他权限没有可用的操作
						// With no options, a dialog that still passes the level check shows only
						// its cancel button.
						ops = new String[]{};
					}
				}else if(c_type == 2){
					vo = forbidden_users.get(position - 1);
					ops = new String[]{DOWN_FORBBIDEN};
				}else{
					vo = banned_users.get(position - 1);
					ops = new String[]{DOWN_BAN};
				}
				
				//只有level大于你的power的人才有弹出菜单，用以操作
				if(vo.getLevel() > power){
					AlertDialog.Builder aBuilder = getAlertDialog();
					aBuilder.setTitle(vo.getNickname());
					aBuilder.setNegativeButton("取消", null);
					// A final copy is needed for the anonymous click listener to capture the
					// selected member.
					final NewsquVO vo1 = vo;
					aBuilder.setItems(ops, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							String doWhat = ops[which];
							// Each branch follows the same pattern: cancel a running task of this
							// kind, drop it, create a new task, then run it on the pool or on the
							// default executor.
							if(doWhat == UP_MANAGER){
								
								if(upToManagerTask != null && upToManagerTask.getStatus() == Status.RUNNING){
									upToManagerTask.cancel(true);
									upToManagerTask = null;
								}
								upToManagerTask = new UpToManagerTask();
								if(Util.isCanUseCustomExecutor()){
									upToManagerTask.executeOnExecutor(exec, vo1);
								}else{
									upToManagerTask.execute(vo1);
								}
							}else if(doWhat == DOWN_MANAGER){
								
								if(downToManagerTask != null && downToManagerTask.getStatus() == Status.RUNNING){
									downToManagerTask.cancel(true);
									downToManagerTask = null;
								}
								downToManagerTask = new DownToManagerTask();
								if(Util.isCanUseCustomExecutor()){
									downToManagerTask.executeOnExecutor(exec, vo1);
								}else{
									downToManagerTask.execute(vo1);
								}
							}else if(doWhat == UP_FORBBIDEN){
								
								if(forbiddenUserTask != null && forbiddenUserTask.getStatus() == Status.RUNNING){
									forbiddenUserTask.cancel(true);
									forbiddenUserTask = null;
								}
								forbiddenUserTask = new ForbiddenUserTask();
								if(Util.isCanUseCustomExecutor()){
									forbiddenUserTask.executeOnExecutor(exec, vo1);
								}else{
									forbiddenUserTask.execute(vo1);
								}
							}else if(doWhat == DOWN_FORBBIDEN){
								
								
								if(downForbiddenUserTask != null && downForbiddenUserTask.getStatus() == Status.RUNNING){
									downForbiddenUserTask.cancel(true);
									downForbiddenUserTask = null;
								}
								downForbiddenUserTask = new DownForbiddenUserTask();
								if(Util.isCanUseCustomExecutor()){
									downForbiddenUserTask.executeOnExecutor(exec, vo1);
								}else{
									downForbiddenUserTask.execute(vo1);
								}
							}else if(doWhat == UP_BAN){
								
								if(banUserTask != null && banUserTask.getStatus() == Status.RUNNING){
									banUserTask.cancel(true);
									banUserTask = null;
								}
								banUserTask = new BanUserTask();
								if(Util.isCanUseCustomExecutor()){
									banUserTask.executeOnExecutor(exec, vo1);
								}else{
									banUserTask.execute(vo1);
								}
							}else if(doWhat == DOWN_BAN){
								
								if(downBanUserTask != null && downBanUserTask.getStatus() == Status.RUNNING){
									downBanUserTask.cancel(true);
									downBanUserTask = null;
								}
								downBanUserTask = new DownBanUserTask();
								if(Util.isCanUseCustomExecutor()){
									downBanUserTask.executeOnExecutor(exec, vo1);
								}else{
									downBanUserTask.execute(vo1);
								}
							}
						}
					});
					Dialog dialog = aBuilder.create();
					dialog.show();
				}
				// Returning true consumes the long press, so no item click is handled for the same
				// gesture.
				return true;
			}
		});
        
        //右边首字母选择监听
        sideBar.setOnTouchingLetterChangedListener(new SiderBarForNewSquare.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = c_adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.getRefreshableView().setSelection(position);
				} else {
					listView.getRefreshableView().setSelection(0);
				}
			}
		});
        
        squ_fanhui.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        //初始化在线人员列表
        startGetUsers(ONLINE);
	}
	
	/**
	 * 按当前类型切换列表适配器；若direct为true或该列表尚未加载，
	 * 则先取消仍在运行的同类任务，再从服务器加载
	 * @param direct
	 */
	///////////////////////////////////////////服务器部分
	private void startGetUsersNoJuageType(Boolean direct){
		// A c_type of 0 means no tab is chosen yet, and nothing happens.
		if(c_type != 0){
			if(c_type == ONLINE){
				//更换列表适配器并刷新
				c_adapter = l_adapter;
				// The adapter is swapped before any load, so a list loaded earlier appears at once
				// and a new result replaces it when the task finishes.
				listView.setAdapter(c_adapter);
				
				// direct is true for pull-to-refresh and after a successful action, which forces a
				// reload. It is false for tab switches, which reload only a list that was never
				// loaded.
				if(direct || !isListusersLoaded){
					// Only a task in RUNNING state is cancelled; cancel(true) also allows its
					// worker thread to be interrupted. The field is then given the new task.
					if(getOnlineUsersTask != null && getOnlineUsersTask.getStatus() == Status.RUNNING){
						getOnlineUsersTask.cancel(true);
						getOnlineUsersTask = null;
					}
					getOnlineUsersTask = new GetOnlineUsersTask();
					if(Util.isCanUseCustomExecutor()){
						getOnlineUsersTask.executeOnExecutor(exec);
					}else{
						getOnlineUsersTask.execute();
					}
				}
			}else if(c_type == FORBIDDEN){
				//更换列表适配器并刷新
				c_adapter = f_adapter;
				listView.setAdapter(c_adapter);
				
				if(direct || !isForbiddenusersLoaded){
					if(getForbiddenUsersTask != null && getForbiddenUsersTask.getStatus() == Status.RUNNING){
						getForbiddenUsersTask.cancel(true);
						getForbiddenUsersTask = null;
					}
					getForbiddenUsersTask = new GetForbiddenUsersTask();
					if(Util.isCanUseCustomExecutor()){
						getForbiddenUsersTask.executeOnExecutor(exec);
					}else{
						getForbiddenUsersTask.execute();
					}
				}
			}else{
				//更换列表适配器并刷新
				c_adapter = b_adapter;
				listView.setAdapter(c_adapter);
				
				if(direct || !isBannedusersLoaded){
					if(getBannedUsersTask != null && getBannedUsersTask.getStatus() == Status.RUNNING){
						getBannedUsersTask.cancel(true);
						getBannedUsersTask = null;
					}
					getBannedUsersTask = new GetBannedUsersTask();
					if(Util.isCanUseCustomExecutor()){
						getBannedUsersTask.executeOnExecutor(exec);
					}else{
						getBannedUsersTask.execute();
					}
				}
			}
		}
	}
	
	//点击已选中的类型时不做任何事
	private void startGetUsers(int _type){
		// Tapping the tab already shown does nothing; to reload the same tab, the user pulls to
		// refresh.
		if(_type != c_type){
			c_type = _type;
			// The highlight is updated before the load so it matches c_type even while the request
			// is pending.
			turnColor();
			startGetUsersNoJuageType(false);
		}
	}
	
	//高亮当前选中的类型
	private void turnColor(){
		//恢复原始色
		tv_online.setTextColor(getResources().getColor(R.color.text_middle_gray));
		tv_forbbiden.setTextColor(getResources().getColor(R.color.text_middle_gray));
		tv_banned.setTextColor(getResources().getColor(R.color.text_middle_gray));
		if(c_type == ONLINE){
			tv_online.setTextColor(getResources().getColor(R.color.chatroom_temp));
		}else if(c_type == FORBIDDEN){
			tv_forbbiden.setTextColor(getResources().getColor(R.color.chatroom_temp));
		}else{
			tv_banned.setTextColor(getResources().getColor(R.color.chatroom_temp));
		}
	}
	
	private void startActivityFromName(String name){
    	
    	// The caller's own name opens the personal settings screen. Any other name opens the user
    	// detail screen, with the name passed as an extra.
    	if(name.equals(ConnectionService.myInfo().getName())){
			Intent intent = new Intent(this, PersonalInfoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, UserDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.pengim.name", name);
			startActivity(intent);
		}
    }
	
	
	/**
	 * Loads the online members of roomId. The network call runs off the main thread, and
	 * onPostExecute updates the list on the main thread.
	 */
	private class GetOnlineUsersTask extends AsyncTask<Void, Void, GetOnlineUsersResponse>{

		public GetOnlineUsersTask() {
			setProgressDialog("聊吧成员", "加载中...", true);
		}
		
		@Override
		protected GetOnlineUsersResponse doInBackground(Void... params) {
			
			GetOnlineUsersRequest req = new GetOnlineUsersRequest();
			req.setSquid(roomId);
			GetOnlineUsersResponse resp = (GetOnlineUsersResponse)ConnectionService.sendNoLogicMessage(req);
			return resp;
		}
		
		@Override
		protected void onPostExecute(GetOnlineUsersResponse resp) {
			cancelProgressDialog();
			// The refresh header is reset on every result, including null, whether or not a pull
			// started this load.
			listView.onRefreshComplete();
			
			// A null response leaves the list and the loaded flag unchanged, so the next switch to
			// this tab tries again.
			if(resp != null){
				isListusersLoaded = true;
				List<NewsquVO> add = resp.getUsers();
				// The response list is sorted in place by the pinyin comparator before being
				// copied, which puts rows in the letter order the side bar jumps through.
				Collections.sort(add, pinyinComparator);
				listusers.clear();
				listusers.addAll(add);
				// This notifies the online adapter itself, whatever tab is shown when the response
				// arrives.
				l_adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Loads the muted members of roomId. It follows the same flow as the online load but fills
	 * forbidden_users.
	 */
	private class GetForbiddenUsersTask extends AsyncTask<Void, Void, GetForbiddenUsersResponse>{

		public GetForbiddenUsersTask() {
			setProgressDialog("聊吧成员", "加载中...", true);
		}
		
		@Override
		protected GetForbiddenUsersResponse doInBackground(Void... params) {
			
			GetForbiddenUsersRequest req = new GetForbiddenUsersRequest();
			req.setSquid(roomId);
			GetForbiddenUsersResponse resp = (GetForbiddenUsersResponse)ConnectionService.sendNoLogicMessage(req);
			return resp;
		}
		
		@Override
		protected void onPostExecute(GetForbiddenUsersResponse resp) {
			cancelProgressDialog();
			listView.onRefreshComplete();
			
			if(resp != null){
				isForbiddenusersLoaded = true;
				List<NewsquVO> add = resp.getUsers();
				Collections.sort(add, pinyinComparator);
				forbidden_users.clear();
				forbidden_users.addAll(add);
				// This notifies c_adapter, the adapter shown at the moment the response arrives.
				c_adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Loads the blacklisted members of roomId into banned_users, following the same flow as the
	 * other two loads.
	 */
	private class GetBannedUsersTask extends AsyncTask<Void, Void, GetBannedUsersResponse>{

		public GetBannedUsersTask() {
			setProgressDialog("聊吧成员", "加载中...", true);
		}
		
		@Override
		protected GetBannedUsersResponse doInBackground(Void... params) {
			
			GetBannedUsersRequest req = new GetBannedUsersRequest();
			req.setSquid(roomId);
			GetBannedUsersResponse resp = (GetBannedUsersResponse)ConnectionService.sendNoLogicMessage(req);
			return resp;
		}
		
		@Override
		protected void onPostExecute(GetBannedUsersResponse resp) {
			cancelProgressDialog();
			listView.onRefreshComplete();
			
			if(resp != null){
				isBannedusersLoaded = true;
				List<NewsquVO> add = resp.getUsers();
				Collections.sort(add, pinyinComparator);
				banned_users.clear();
				banned_users.addAll(add);
				c_adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Action task: sends roomId and the chosen member's name, then closes the progress dialog. A
	 * result of 1 counts as success.
	 */
	private class UpToManagerTask extends AsyncTask<NewsquVO, Void, UpToManagerResponse>{

		public UpToManagerTask() {
			setProgressDialog("聊吧成员", "提交中...", true);
		}
		
		@Override
		protected UpToManagerResponse doInBackground(NewsquVO... vo) {
			
			UpToManagerRequest req = new UpToManagerRequest();
			req.setRoomId(roomId);
			// Only the first argument is read; each caller passes exactly one member.
			req.setUname(vo[0].getUname());
			UpToManagerResponse resp = (UpToManagerResponse)ConnectionService.sendNoLogicMessage(req);
			return resp;
		}
		
		@Override
		protected void onPostExecute(UpToManagerResponse resp) {
			cancelProgressDialog();
			
			if(resp != null){
				// Any result other than 1 shows no message here, while the other action tasks show
				// a no-permission toast.
				if(resp.getResult() == 1){
					CustomToast.makeText(ChatroomMemberListManagerActivity.this, "提交成功!", Toast.LENGTH_SHORT).show();
					// Promotion changes levels in the online list, so a reload is done only when
					// that tab is shown. Other tabs are left as they are.
					if(c_type == ONLINE){
						startGetUsersNoJuageType(true);
					}
				}
			}
		}
		
	}
	
	/**
	 * Demotes the chosen member in roomId. It follows the same request and result handling as
	 * promotion, plus a toast on any result other than 1.
	 */
	private class DownToManagerTask extends AsyncTask<NewsquVO, Void, DownToManagerResponse>{

		public DownToManagerTask() {
			setProgressDialog("聊吧成员", "提交中...", true);
		}
		
		@Override
		protected DownToManagerResponse doInBackground(NewsquVO... vo) {
			
			DownToManagerRequest req = new DownToManagerRequest();
			req.setRoomId(roomId);
			req.setUname(vo[0].getUname());
			DownToManagerResponse resp = (DownToManagerResponse)ConnectionService.sendNoLogicMessage(req);
			return resp;
		}
		
		@Override
		protected void onPostExecute(DownToManagerResponse resp) {
			cancelProgressDialog();
			
			if(resp != null){
				if(resp.getResult() == 1){
					CustomToast.makeText(ChatroomMemberListManagerActivity.this, "提交成功!", Toast.LENGTH_SHORT).show();
					if(c_type == ONLINE){
						startGetUsersNoJuageType(true);
					}
				}else{
					CustomToast.makeText(ChatroomMemberListManagerActivity.this, "对不起，你没有权限!", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	/**
	 * Mutes the chosen member. A success reloads only when the muted tab is shown.
	 */
	private class ForbiddenUserTask extends AsyncTask<NewsquVO, Void, ForbiddenUserResponse>{

		public ForbiddenUserTask() {
			setProgressDialog("聊吧成员", "提交中...", true);
		}
		
		@Override
		protected ForbiddenUserResponse doInBackground(NewsquVO... vo) {
			
			ForbiddenUserRequest req = new ForbiddenUserRequest();
			req.setRoomId(roomId);
			req.setUname(vo[0].getUname());
			ForbiddenUserResponse resp = (ForbiddenUserResponse)ConnectionService.sendNoLogicMessage(req);
			return resp;
		}
		
		@Override
		protected void onPostExecute(ForbiddenUserResponse resp) {
			cancelProgressDialog();
			
			if(resp != null){
				if(resp.getResult() == 1){
					CustomToast.makeText(ChatroomMemberListManagerActivity.this, "提交成功!", Toast.LENGTH_SHORT).show();
					if(c_type == FORBIDDEN){
						startGetUsersNoJuageType(true);
					}
				}else{
					CustomToast.makeText(ChatroomMemberListManagerActivity.this, "对不起，你没有权限!", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	/**
	 * Lifts the mute on the chosen member. A success reloads the muted list when that tab is
	 * shown, so the member drops out of it.
	 */
	private class DownForbiddenUserTask extends AsyncTask<NewsquVO, Void, DownForbiddenUserResponse>{

		public DownForbiddenUserTask() {
			setProgressDialog("聊吧成员", "提交中...", true);
		}
		
		@Override
		protected DownForbiddenUserResponse doInBackground(NewsquVO... vo) {
			
			DownForbiddenUserRequest req = new DownForbiddenUserRequest();
			req.setRoomId(roomId);
			req.setUname(vo[0].getUname());
			DownForbiddenUserResponse resp = (DownForbiddenUserResponse)ConnectionService.sendNoLogicMessage(req);
			return resp;
		}
		
		@Override
		protected void onPostExecute(DownForbiddenUserResponse resp) {
			cancelProgressDialog();
			
			if(resp != null){
				if(resp.getResult() == 1){
					CustomToast.makeText(ChatroomMemberListManagerActivity.this, "提交成功!", Toast.LENGTH_SHORT).show();
					if(c_type == FORBIDDEN){
						startGetUsersNoJuageType(true);
					}
				}else{
					CustomToast.makeText(ChatroomMemberListManagerActivity.this, "对不起，你没有权限!", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	/**
	 * Blacklists the chosen member. A success reloads only when the blacklist tab is shown.
	 */
	private class BanUserTask extends AsyncTask<NewsquVO, Void, BanUserResponse>{

		public BanUserTask() {
			setProgressDialog("聊吧成员", "提交中...", true);
		}
		
		@Override
		protected BanUserResponse doInBackground(NewsquVO... vo) {
			
			BanUserRequest req = new BanUserRequest();
			req.setRoomId(roomId);
			req.setUname(vo[0].getUname());
			BanUserResponse resp = (BanUserResponse)ConnectionService.sendNoLogicMessage(req);
			return resp;
		}
		
		@Override
		protected void onPostExecute(BanUserResponse resp) {
			cancelProgressDialog();
			
			if(resp != null){
				if(resp.getResult() == 1){
					CustomToast.makeText(ChatroomMemberListManagerActivity.this, "提交成功!", Toast.LENGTH_SHORT).show();
					if(c_type == BANNED){
						startGetUsersNoJuageType(true);
					}
				}else{
					CustomToast.makeText(ChatroomMemberListManagerActivity.this, "对不起，你没有权限!", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
	
	/**
	 * Removes the chosen member from the blacklist. A success reloads that list when it is shown.
	 */
	private class DownBanUserTask extends AsyncTask<NewsquVO, Void, DownBanUserResponse>{

		public DownBanUserTask() {
			setProgressDialog("聊吧成员", "提交中...", true);
		}
		
		@Override
		protected DownBanUserResponse doInBackground(NewsquVO... vo) {
			
			DownBanUserRequest req = new DownBanUserRequest();
			req.setRoomId(roomId);
			req.setUname(vo[0].getUname());
			DownBanUserResponse resp = (DownBanUserResponse)ConnectionService.sendNoLogicMessage(req);
			return resp;
		}
		
		@Override
		protected void onPostExecute(DownBanUserResponse resp) {
			cancelProgressDialog();
			
			if(resp != null){
				if(resp.getResult() == 1){
					CustomToast.makeText(ChatroomMemberListManagerActivity.this, "提交成功!", Toast.LENGTH_SHORT).show();
					if(c_type == BANNED){
						startGetUsersNoJuageType(true);
					}
				}else{
					CustomToast.makeText(ChatroomMemberListManagerActivity.this, "对不起，你没有权限!", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}
}
