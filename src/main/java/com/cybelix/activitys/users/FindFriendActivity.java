/*
 * Lets the user find other users, either from a grid of recommended users or by searching for a
 * number. GetRandomUsersTask loads recommendations when the screen opens and each time the change
 * button is pressed. It collects them in its own list and copies them into the adapter's list only
 * when at least one arrives. A search runs on a plain thread and posts a FIND_FRIENDS
 * HandlerMessage to myHandler. The executer registered in onCreate then opens the user's detail
 * screen or shows the error text. Touching the screen hides the keyboard, and tapping the ad opens
 * its URL inside ActivityToFragment.
 */
package com.cybelix.activitys.users;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvolin.util.ValidateUtil;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.adapter.FindFriendGroupGridAdapter;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.AdVO;
import com.cybelix.net.messages.GetRandomUsersRequest;
import com.cybelix.net.messages.GetRandomUsersResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.widget.MyGridView;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.sm.activitys.ActivityToFragment;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class FindFriendActivity extends BaseActivity {

	private static final String TAG = "=====FindFriendActivity=====";
	private List<UserVO> list;//推荐用户列表
	private AdVO.ChatAd ad=null;//图文广告VO
	/**
	 * The current load; a new one starts only when this one is not running.
	 */
	private GetRandomUsersTask grut=null;
	private FindFriendGroupGridAdapter adapter;

	private InputMethodManager imm;
	private RecyclingImageView iv_ad;
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_find_friend);
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		mContext=getApplicationContext();
		// Registered before any search thread can post; status 1 carries the found user's name,
		// and status 2 carries the text to show.
		myHandler.addExecuter(FIND_FRIENDS, new BaseHandler.Executer(){

			@Override
			public void execute(int msgType, int msgStatus, Object msgObj) {
				if(msgType==FIND_FRIENDS){
					cancelProgressDialog();
					// Any other status only dismisses the dialog.
					switch(msgStatus){
					case 1:
						Intent intent=new Intent(FindFriendActivity.this, UserDetailActivity.class);
						intent.putExtra("com.pengim.name", (String)msgObj);
						startActivity(intent);
						break;
					case 2:
						CustomToast.makeText(mContext, (String)msgObj, Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
			
		});
		init();

		// The adapter's list, replaced as a whole in onPostExecute.
		list=new ArrayList<UserVO>();
		adapter=new FindFriendGroupGridAdapter(this, list);
		gv_group.setAdapter(adapter);
		//用户头像监听器
		gv_group.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				UserVO user = list.get(position);
				String name = user.getName();
				//如果是自己则不跳转
				
				if(name.equals(ConnectionService.myInfo().getName())){
				}else{
					Intent intent=new Intent(FindFriendActivity.this, UserDetailActivity.class);
					intent.putExtra("com.pengim.name", name);
					startActivity(intent);
				}
			}

		});
		runGetRandomUsersTask();
		iv_ad.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// With no ad, or an ad with a null or empty URL, the tap does nothing.
				if(ad==null){
					//不做任何事情
					return;
				}
				String url=ad.getUrl();
				if(url==null || url.equals("")){
					//不做任何事情
					return;
				}
				Intent intent=new Intent(mContext, ActivityToFragment.class);
				Bundle args=new Bundle();
				args.putString("com.mb.tb.webUrl", url);
				args.putBoolean("com.mb.tb.isNeedGps", false);
				args.putBoolean("com.mb.tb.isNeedUid", false);
				intent.putExtra("data", args);
				intent.putExtra("fragId", 8);
				mContext.startActivity(intent);
				// The click is reported with the user's own number and the ad id after the page is
				// opened.
				AdVO.postAdStatictis(ConnectionService.myInfo().getPengNum(), ad.getAd_id(), "click");
			}
			
		});
	}
	private void runGetRandomUsersTask(){
		// A second press while a load is running is ignored, so two quick presses start one task;
		// a finished task is replaced by a new one.
		if(grut==null || grut.getStatus()!=AsyncTask.Status.RUNNING){
			setProgressDialog("推荐用户", "加载中...", true);
			grut=new GetRandomUsersTask();
			grut.execute();
		}
	}
	@SuppressLint("NewApi")
	public void HiddenSoftInput() {
		imm.hideSoftInputFromWindow(
				et_pp.getWindowToken(), 0);
	}

	/**
	 * 屏幕的触摸事件的处理
	 * */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each finger-down, the keyboard is hidden if some view has focus and a window; the
		// event is still dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			View focus = FindFriendActivity.this.getCurrentFocus();
			if (focus != null && focus.getWindowToken() != null) {
				FindFriendActivity.this.HiddenSoftInput();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
private Button btn_change_group;
	// 初始化界面
	public void init() {
		et_pp = (EditText) findViewById(R.id.et_pp);
		gv_group=(MyGridView)findViewById(R.id.gv_group);
		btn_change_group=(Button)findViewById(R.id.btn_change_group);
		iv_ad=(RecyclingImageView)findViewById(R.id.iv_ad);
		btn_change_group.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				runGetRandomUsersTask();
			}
		});
		// Only the digits 0 to 9 are accepted as keys, and getInputType asks for the phone keypad.
		et_pp.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_pp.setKeyListener(new NumberKeyListener() {
		    
		    @Override
		    protected char[] getAcceptedChars() {
		        return new char[] {'0','1', '2', '3', '4', '5', '6', '7', '8', '9' };  
		    }
		    
		    public int getInputType() {
		        return InputType.TYPE_CLASS_PHONE; 
		    }
		});
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
				
		});
		findViewById(R.id.btn_find).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				final String ppNum=et_pp.getText().toString();
				// Digits only, with no length limit. A number above 2147483647, such as
				// 9999999999, passes this check and is refused when it is parsed below.
				if(ppNum==null || ppNum.equals("") || !ValidateUtil.isRegExp(ppNum, "\\b(^\\d+$)\\b")){
					CustomToast.makeText(mContext, "请输入合法碰碰号", Toast.LENGTH_SHORT).show();
					return;
				}
				// Final so that the search thread below can capture it.
				final int ppInt;
				try{
					ppInt=Integer.parseInt(ppNum);
				}catch(NumberFormatException e){
					CustomToast.makeText(mContext, "请输入合法碰碰号", Toast.LENGTH_SHORT).show();
					return;
				}
				// This compares text, so input with a leading zero, such as "0123" when your
				// number is 123, does not match and goes on to the search.
				if(ppNum.equals(ConnectionService.myInfo().getPengNum()+"")){
					CustomToast.makeText(mContext, "您查询的是自己的碰碰号，请输入其他用户的碰碰号", Toast.LENGTH_SHORT).show();
					return;
				}
				setProgressDialog("查找好友", "查询中...", true);
				// The lookup runs off the UI thread, and its result comes back through myHandler
				// to the executer registered in onCreate.
				new Thread(){
					
					public void run(){
						HandlerMessage hMsg=new HandlerMessage(FIND_FRIENDS);
						Message toHandler=myHandler.obtainMessage();
						UserVO user=UserVO.getUserFromNetByPPNum(ppInt);
						// A null lookup result means no such user and is reported as status 2.
						if(user==null){
							//没有该用户
							hMsg.setMessageStatus(2);
							hMsg.setObj("无此用户！");
							toHandler.obj=hMsg;
							myHandler.sendMessage(toHandler);
						}else{
							hMsg.setMessageStatus(1);
							hMsg.setObj(user.getName());
							toHandler.obj=hMsg;
							myHandler.sendMessage(toHandler);
						}
					}
				}.start();
			}
		});
	}
	private EditText et_pp;
	private MyGridView gv_group;
	private Context mContext;
	/**
	 * Message type shared by the search thread and the executer.
	 */
	private static final int FIND_FRIENDS=13;
	private class GetRandomUsersTask extends AsyncTask<Void, UserVO, Integer>{
		/**
		 * Result codes read by onPostExecute.
		 */
		private static final int RET_NET_ERROR=1;
		private static final int RET_SUC=3;
		/**
		 * Results gather here, so the grid keeps the old users until the whole batch is in.
		 */
		private List<UserVO> myList=new ArrayList<UserVO>();
		@Override
		protected Integer doInBackground(Void... params) {
			//=========请求推荐用户===============
			GetRandomUsersRequest grur=new GetRandomUsersRequest();
			// A null reply is reported as a network error.
			GetRandomUsersResponse grus=(GetRandomUsersResponse) ConnectionService.sendNoLogicMessage(grur);
			if(grus==null){
				return RET_NET_ERROR;
			}else{
				List<String> uNames=grus.getList();
				if(uNames!=null){
					for(String name:uNames){
						// Each name is fetched separately, and failed fetches are skipped; 10
						// names with 2 failures give 8 users.
						UserVO user=UserVO.getUserFromNet(name, true);
						if(user!=null){
							publishProgress(user);
						}
					}
				}
				return RET_SUC;
			}
			
		
		}
		@Override
		protected void onProgressUpdate(UserVO... users) {
			// Runs on the UI thread, so myList is filled on one thread only.
			myList.add(users[0]);
		}
		@Override
		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			String notice=null;
			switch (ret) {
			case RET_SUC:
				Log.d(TAG,"get num=[%d]",myList.size());
				for(UserVO user:myList){
					Log.d(TAG,"name=[%s]",user.getName());
				}
				// An empty batch returns early, which keeps the previous users and shows no toast.
				if(myList!=null && myList.size()>0){
					list.clear();
					list.addAll(myList);
					adapter.notifyDataSetChanged();
				}else{
					return;
				}
				break;
			case RET_NET_ERROR:
				notice="获取推荐用户失败，请稍后再试";
				break;
			}
			// Only the network error sets a notice.
			if(notice!=null){
				CustomToast.makeText(mContext, notice, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
