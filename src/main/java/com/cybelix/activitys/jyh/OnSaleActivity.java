/*
 * Shows two pull-to-refresh expandable coupon lists, a general list and the user's own list
 * (filtered by an order id from the intent when one is given), and switches between them with two
 * tab views. Every load is a LoadTask. It runs on a private thread pool, or on AsyncTask's default
 * executor when Util says a custom executor can't be used. Only one LoadTask is tracked in lt, and
 * a running one is cancelled before a new one starts. The field task must be set before each
 * LoadTask is built, because the task copies it to decide which list it serves. Each list has its
 * own group keys, its key-to-coupons map and its paging offset. A refresh resets all three, and a
 * successful response appends groups and stores the next offset.
 */
package com.cybelix.activitys.jyh;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.adapter.jyh.CouponAdapter;
import com.cybelix.adapter.jyh.CouponVO;
import com.cybelix.model.UserVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.message.coupon.CouponMessage;
import com.ixreria.util.LoctionUtil;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OnSaleActivity  extends BaseActivity implements OnClickListener{
	private static final String TAG = "=====OnSaleActivity=====";
	/**
	 * Values of task. Each selects one list, with its adapter, offset and request.
	 */
	private static final int TASK_EVERYDAY_JYH = 1;
	private static final int TASK_MY_JYH = 2;
	public static final String JYH_SEARCH_ID="jyh_search_id";
	
	private BaseActivity parent;
	private Context context;
	private LoadTask lt;
	private Executor exec;
	/**
	 * Read by each LoadTask at construction, so changing it later only affects loads created
	 * afterwards.
	 */
	private int task;
	private Button btn_back,btn_help;
	private TextView tv_yh_day,tv_yh_my;
	private PullToRefreshExpandableListView lv_all_jyh;
	private CouponAdapter allCouponadapter;
	private List<String> all_c_key;
	private Map<String, List<CouponVO>> all_c_childMap;
	private LoadInfoTask lit;
	private PullToRefreshExpandableListView lv_my_jyh;
	private CouponAdapter myCouponadapter;
	private List<String> my_c_key;
	private Map<String, List<CouponVO>> my_c_childMap;
	/**
	 * Stays empty unless the intent carries JYH_SEARCH_ID. A non-empty value opens the user's list
	 * first, and the value is sent with every user's-list request.
	 */
	private String orderId="";
	/**
	 * While true, the next LoadTask constructor shows the progress dialog and clears the flag.
	 * Later pulls therefore load without a dialog until a tab tap or handler message sets it
	 * again.
	 */
	private boolean isFirstIn = true;
	private int pageSize=10;
	/**
	 * 0 after a refresh, the response's offset after a success, and -2 after a non-success status.
	 * A TYPE_MORE load with a negative offset makes no request.
	 */
	private int all_c_offsize=0;
	private int my_c_offsize=0;
	
	public static boolean isActived=false;
	
	public static Handler handler;
	/**
	 * Static, so each initData replaces it. A message of type 32 with status 1 switches to the
	 * user's list and reloads it with the dialog.
	 */
	public static BaseHandler activityHandler;
	private View btn_into;
	private LinearLayout header_container;
	private boolean headerContainerShown=false;
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.jyh_main);  
		
		context = this;
		parent = (BaseActivity) context;
		// The queue is unbounded, so the pool never grows past its 10 core threads.
		// allowCoreThreadTimeOut lets even those end after 10 idle seconds.
		exec = new ThreadPoolExecutor(10,20,10,TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		Bundle extras= getIntent().getExtras();
		if(extras!=null){
			orderId=extras.getString(JYH_SEARCH_ID);
		}
		
		init();
	}  
	
	
	private void init(){
		
		header_container = (LinearLayout) findViewById(R.id.header_container);
		// Hidden until a LoadTask finds an empty list.
		header_container.setVisibility(View.GONE);
		
		btn_into = findViewById(R.id.btn_into);
		
		btn_into.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((BaseActivity)context).setProgressDialog("个人资料", "加载中...",true);
				if(lit != null && lit.getStatus() == LoadInfoTask.Status.RUNNING) {
					lit.cancel(true);
				}
				lit = new LoadInfoTask();
				if(Util.isCanUseCustomExecutor()) {
					lit.executeOnExecutor(exec);
				} else {
					lit.execute();
				}
			}
		});
		
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_help=(Button)findViewById(R.id.btn_help);
		tv_yh_day = (TextView)findViewById(R.id.tv_yh_day);
		tv_yh_my = (TextView)findViewById(R.id.tv_yh_my);
		lv_all_jyh = (PullToRefreshExpandableListView)findViewById(R.id.lv_all_jyh);
		lv_my_jyh=(PullToRefreshExpandableListView)findViewById(R.id.lv_my_jyh);
		
		tv_yh_day.setOnClickListener(this);
		tv_yh_my.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_help.setOnClickListener(this);
		
		initData();
	}  
	
	private void initData(){
		all_c_key = new ArrayList<String>();
		all_c_childMap = new HashMap<String, List<CouponVO>>();
		// Each adapter keeps the same key list and map instances that LoadTask clears and fills.
		// That is why notifyDataSetChanged after those changes is enough to redraw.
		allCouponadapter = new CouponAdapter(parent,all_c_key, all_c_childMap,lv_all_jyh.getRefreshableView(),false);
		lv_all_jyh.getRefreshableView().setAdapter(allCouponadapter);
		
		my_c_key = new ArrayList<String>();
		my_c_childMap = new HashMap<String, List<CouponVO>>();
		myCouponadapter = new CouponAdapter(parent, my_c_key, my_c_childMap,lv_my_jyh.getRefreshableView(),true);
		lv_my_jyh.getRefreshableView().setAdapter(myCouponadapter);
		// A null or empty order id starts on the general tab; any other value starts on the user's
		// list.
		if(orderId==null||orderId.equals("")){
			lv_all_jyh.setVisibility(View.VISIBLE);
			lv_my_jyh.setVisibility(View.GONE);
			task = TASK_EVERYDAY_JYH;
			initNvg(tv_yh_day,tv_yh_my);  
		}else{
			isMyCoupon();
		}
		
		lv_all_jyh.setOnRefreshListener(new OnRefreshListener2<ExpandableListView> () {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// Set task before constructing LoadTask, because the new task takes its list
				// from it.
				task=TASK_EVERYDAY_JYH;
				if(lt != null && lt.getStatus() == LoadTask.Status.RUNNING) {
					lt.cancel(true);
				}
				lt = new LoadTask(LoadTask.TYPE_REFRESH);
				if(Util.isCanUseCustomExecutor()) {
					lt.executeOnExecutor(exec);
				} else {
					lt.execute();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// A running refresh already loads from the first page, so let it finish.
				if(lt != null && lt.type == LoadTask.TYPE_REFRESH && lt.getStatus() == LoadTask.Status.RUNNING) {
					refreshView.onRefreshComplete();
					return;
				}
				// task is set only after the early return, so an ignored pull leaves the current
				// task unchanged.
				task=TASK_EVERYDAY_JYH;
				if(lt != null && lt.getStatus() == LoadTask.Status.RUNNING) {
					lt.cancel(true);
				}
				lt = new LoadTask(LoadTask.TYPE_MORE);
				if(Util.isCanUseCustomExecutor()) {
					lt.executeOnExecutor(exec);
				} else {
					lt.execute();
				}
			}
			
		});
		
		// Same handling as the general list, but every load here targets TASK_MY_JYH.
		lv_my_jyh.setOnRefreshListener(new OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				task=TASK_MY_JYH;
				if(lt != null && lt.getStatus() == LoadTask.Status.RUNNING) {
					lt.cancel(true);
				}
				lt = new LoadTask(LoadTask.TYPE_REFRESH);
				if(Util.isCanUseCustomExecutor()) {
					lt.executeOnExecutor(exec);
				} else {
					lt.execute();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// A running refresh already loads from the first page, so let it finish.
				if(lt != null && lt.type == LoadTask.TYPE_REFRESH && lt.getStatus() == LoadTask.Status.RUNNING) {
					refreshView.onRefreshComplete();
					return;
				}
				task=TASK_MY_JYH;
				if(lt != null && lt.getStatus() == LoadTask.Status.RUNNING) {
					lt.cancel(true);
				}
				lt = new LoadTask(LoadTask.TYPE_MORE);
				if(Util.isCanUseCustomExecutor()) {
					lt.executeOnExecutor(exec);
				} else {
					lt.execute();
				}
			}
		});
				// Registered before the first load, so a message can arrive while that load is
				// still running. startTask then cancels the load and starts a fresh one.
				activityHandler = new BaseHandler();
				activityHandler.addExecuter(32, new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						
						if (msgType == 32) {
							switch (msgStatus) {
							case 1:
								isMyCoupon();
								isFirstIn = true;
								startTask();
								break;
							}
						}
					}
				});
		
		// The first load refreshes whichever list the branch above chose. isFirstIn is still true,
		// so this load shows the dialog.
		if(lt != null && lt.getStatus() == LoadTask.Status.RUNNING) {
			lt.cancel(true);
		}
		lt = new LoadTask(LoadTask.TYPE_REFRESH);		
		if(Util.isCanUseCustomExecutor()) {
			lt.executeOnExecutor(exec);
		} else {
			lt.execute();
		}
		
	}
	
	public void onDestory(){
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.tv_yh_day:
			initNvg(tv_yh_day,tv_yh_my);
			lv_all_jyh.setVisibility(View.VISIBLE);
			lv_my_jyh.setVisibility(View.GONE);
			// Loads only when the list is empty. Returning to a filled tab keeps its pages and
			// offset.
			if(all_c_childMap.size() == 0||all_c_key.size()==0) {
				isFirstIn = true;
				task=TASK_EVERYDAY_JYH;
				startTask();
			}
			break;
		case R.id.tv_yh_my:
			// The header belongs to the list area being left, so it is hidden before the user's
			// list is shown.
			if(header_container.getVisibility()==View.VISIBLE){
				header_container.setVisibility(View.GONE);
			}
			isMyCoupon();
			// isMyCoupon has just set task, so startTask refreshes the user's list.
			if(my_c_childMap.size() == 0||my_c_key.size()==0) {
				isFirstIn = true;
				startTask();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_help:
			startActivity(new Intent(this,OnSaleHelpActivity.class));
			break;
		}
	}
	
	/**
	 * Only selects the user's tab and list and sets task; loading is left to the caller.
	 */
	private void isMyCoupon(){
		initNvg(tv_yh_my,tv_yh_day);
		lv_my_jyh.setVisibility(View.VISIBLE);
		lv_all_jyh.setVisibility(View.GONE);
		
		task=TASK_MY_JYH;
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * The first view gets the selected colour and every other view is reset to white.
	 */
	private void initNvg(View cheackView,View... unCheckView){
		cheackView.setBackgroundColor(getResources().getColor(R.color.jyh_yellow));
		for(int i=0;i<unCheckView.length;i++){
			unCheckView[i].setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
	/**
	 * Cancels any running load and refreshes whichever list task currently names.
	 */
	private void startTask(){
		if(lt != null && lt.getStatus() == LoadTask.Status.RUNNING) {
			lt.cancel(true);
		}
		lt = new LoadTask(LoadTask.TYPE_REFRESH);		
		if(Util.isCanUseCustomExecutor()) {
			lt.executeOnExecutor(exec);
		} else {
			lt.execute();
		}
	}
	
	/**
	 * Loads one page for the list the activity field task chose when the load was made.
	 * TYPE_REFRESH restarts from offset 0, and TYPE_MORE continues from the offset returned by the
	 * last response.
	 */
	public class LoadTask extends AsyncTask<Void, CouponVO, CouponMessage>{
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		/**
		 * Stored as the message tag by doInBackground and branched on in onPostExecute.
		 * doInBackground sets only RET_SUC and RET_NO_DATA.
		 */
		private static final int RET_SUC = 1;
		private static final int RET_FAILED = 2;
		private static final int RET_WRONG_TYPE = 3;
		private static final int RET_NO_DATA = 4;
		private static final int RET_NET_ERROR = 5;
		
		private int type;
		// The list this load is for; a tab tapped while it runs changes only the activity's task.
		private final int task = OnSaleActivity.this.task;
		private int currentOffsize;
		/**
		 * Runs on the calling UI thread before execution. A refresh empties the target list and
		 * resets its offset at once, so the list is blank while the request runs. For example, a
		 * general refresh sets all_c_offsize to 0 and then asks for 10 items from offset 0.
		 */
		public LoadTask(int type) {
			header_container.setVisibility(View.GONE);
			headerContainerShown=false;
			this.type = type;
			if(isFirstIn){
				setProgressDialog("抢免单", "加载中...",true);
				isFirstIn = false;
			}
			if(type == TYPE_REFRESH){
				switch (task) {
				case TASK_EVERYDAY_JYH:
					all_c_childMap.clear();
					all_c_key.clear();
					all_c_offsize=0;
					allCouponadapter.notifyDataSetChanged();
					break;
				case TASK_MY_JYH:
					my_c_childMap.clear();
					my_c_key.clear();
					my_c_offsize=0;
					myCouponadapter.notifyDataSetChanged();
					break;
				}
				
			}
		}

		/*
		 * 后台异步请求数据，type: 刷新还是加载更多
		 */
		@Override
		protected CouponMessage doInBackground(Void... params) {
			CouponMessage onsaleMessage = new CouponMessage();
			
			// Only TYPE_MORE checks for an exhausted list. A refresh always requests, because its
			// constructor has already reset the offset to 0.
			switch (type) {
			case TYPE_MORE:
				switch (task) {
				case TASK_EVERYDAY_JYH:
					if(all_c_offsize<0){
						onsaleMessage.setTag(RET_NO_DATA);
						return onsaleMessage;
					}
					break;
				case TASK_MY_JYH:
					if(my_c_offsize<0){
						onsaleMessage.setTag(RET_NO_DATA);
						return onsaleMessage;
					}
					break;

				default:
					break;
				}
				break;

			case TYPE_REFRESH:

				break;
			}
			
			switch(task){
			case TASK_EVERYDAY_JYH:
				// The general list is requested with the device's current latitude and longitude.
				onsaleMessage = CouponMessage.getAllCoupon(all_c_offsize, pageSize,LoctionUtil.getLatitude(),LoctionUtil.getLongitude());
				break;
			case TASK_MY_JYH:
				// The user's list is requested with the order id and the signed-in user's number.
				onsaleMessage=CouponMessage.getMyCoupon(orderId, ConnectionService.myInfo().getPengNum(),  my_c_offsize, pageSize);
				break;
			}
			
			// cancel(true) does not stop the request, so a cancelled load leaves the offsets to the
			// load that replaced it.
			if(isCancelled()) {
				return null;
			}
			if(onsaleMessage == null) {
				onsaleMessage=null;
			} else {
				// Any status other than 1 marks the list exhausted with -2, so later TYPE_MORE
				// loads return RET_NO_DATA without a request until a refresh resets the offset.
				// For example, a status of 0 on page two sets -2, and the next pull-up returns at
				// once.
				if(onsaleMessage.getStatus() != 1) {
					switch (task) {
					case TASK_EVERYDAY_JYH:
						all_c_offsize=-2;
						break;
					case TASK_MY_JYH:
						my_c_offsize=-2;
						break;
					}
					onsaleMessage.setTag(RET_NO_DATA);
				} else {
					switch (task) {
					case TASK_EVERYDAY_JYH:
						// The server decides where the next page starts, and the client does not
						// add pageSize itself.
						all_c_offsize=onsaleMessage.getOffsize();
						break;
					case TASK_MY_JYH:
						my_c_offsize=onsaleMessage.getOffsize();
						break;
					}
					onsaleMessage.setTag(RET_SUC);
				}
			}
			return onsaleMessage;
		}

		/*
		 * 请求网络结束，结果处理
		 */
		@Override
		protected void onPostExecute(CouponMessage result) {
			// Runs for every load that was not cancelled, including failures. Cancelled tasks go
			// to onCancelled instead, so a replaced load never closes the dialog or indicator
			// here.
			cancelProgressDialog();
			switch (task) {
			case TASK_EVERYDAY_JYH:
				lv_all_jyh.onRefreshComplete();
				break;
			case TASK_MY_JYH:
				lv_my_jyh.onRefreshComplete();
				break;
			}
			
			String notice = null;
			// A null result here means the request itself returned null, so the general
			// network-failure toast is shown.
			if(result == null) {
				notice = "获取数据失败，请检查您的网络或稍后再试";
				CustomToast.makeText(context, notice,Toast.LENGTH_SHORT).show();
			} else {
				int ret = result.getTag();
				switch (ret) {
				case RET_SUC:
					switch (task) {
					case TASK_EVERYDAY_JYH:
						
						List<String> resultAllCouponDate = result.getDateList();
						Map<String, List<CouponVO>> resultAllCouponMap = result.getJyhMap();
						
						// A response key not yet present is appended with its coupon list. A key
						// already present, such as a group split across pages, gets the new
						// coupons added to its existing list. For example, page one with [A, B]
						// and page two with [B, C] leave keys [A, B, C], with B holding both
						// pages' items.
						for(int i=0;i<resultAllCouponDate.size();i++) {
							String key = resultAllCouponDate.get(i);
							if(!all_c_key.contains(key)){
								all_c_key.add(key);		
								all_c_childMap.put(key, resultAllCouponMap.get(key));
							}else{
								all_c_childMap.get(key).addAll(resultAllCouponMap.get(key));
							}
						}
						allCouponadapter.notifyDataSetChanged();
						
						break;
					case TASK_MY_JYH:
						List<String> resultMyCouponDate = result.getDateList();
						Map<String, List<CouponVO>> resultMyCouponMap = result.getJyhMap();
						for(int i=0;i<resultMyCouponDate.size();i++) {
							String myCouponKey = resultMyCouponDate.get(i);
							if(!my_c_key.contains(resultMyCouponDate.get(i))){
								my_c_key.add(myCouponKey);
								my_c_childMap.put(myCouponKey,resultMyCouponMap.get(myCouponKey));
							}else{
								my_c_childMap.get(myCouponKey).addAll(resultMyCouponMap.get(myCouponKey));
							}
						}
						myCouponadapter.notifyDataSetChanged();
						break;
					}
					break;
				case RET_FAILED:
					notice = "获取数据失败";
					break;
				case RET_NO_DATA:
					// An empty general list shows the header rather than a toast. The user's list
					// gets a toast on refresh and the header only when a load-more finds it still
					// empty.
					switch (type){
					case TYPE_REFRESH:
						if(task==TASK_EVERYDAY_JYH){
							header_container.setVisibility(View.VISIBLE);
							headerContainerShown=true;
						}else{
							notice = "暂无数据";
						}
						
						break;
					case TYPE_MORE:
						switch (task) {
						case TASK_EVERYDAY_JYH:
							if(task==TASK_EVERYDAY_JYH&&all_c_key.size()==0){
								header_container.setVisibility(View.VISIBLE);
								headerContainerShown=true;
							}else{
								notice = "没有更多数据";
							}
							break;
						case TASK_MY_JYH:
								if(my_c_key.size()==0){
									header_container.setVisibility(View.VISIBLE);
								}else{
									notice = "没有更多数据";
								}
							break;
						}
						
						break;
					}
					
					break;
				}
				if(notice != null) {
					CustomToast.makeText(context, notice,Toast.LENGTH_SHORT).show();
				}
			}		
		}
	}
	private class LoadInfoTask extends AsyncTask<Void, Void, UserVO> {
		@Override
		protected UserVO doInBackground(Void... params) {
			// Looks the user up locally first and asks the network only when that returns null.
			UserVO userVo = UserVO.getUserByNum(80000);
			if(userVo == null) {
				userVo = UserVO.getUserFromNetByPPNum(80000);
			}			
			return userVo;
		}
		
		@Override
		protected void onPostExecute(UserVO user) {
			((BaseActivity)context).cancelProgressDialog();
			// Only a found user opens the chat screen. A null result just closes the dialog.
			if(user != null) {
				Intent intent = new Intent(context, ChatMainActivity.class);
				intent.putExtra("com.pengim.chat.name", user.getName());
				startActivity(intent);
			}
		}
	}
}
