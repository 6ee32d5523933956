/*
 * Side menu fragment that shows the signed-in user's avatar and nick and routes each menu tap to
 * another screen. It reads the current user from ConnectionService.myInfo() throughout, and the
 * user type decides which store, order and cart entries appear and respond. Two AsyncTasks serve
 * the store-management entry: type 2 users check a cached or fetched payment flag, and type 4
 * users resolve a bound store's credentials and verification status before being routed. Both
 * tasks cache what they fetch in shared preferences, so later taps can skip the network. onResume
 * resets the highlighted-item code and posts a message whose handler refreshes the header.
 */
package com.ixreria.sm.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.business.BusinessShFirstClickManageActivity;
import com.cybelix.activitys.login.BusinessInfoActivity;
import com.cybelix.activitys.setting.BusinessShManageActivity;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.shopping.CartActivity;
import com.cybelix.activitys.shopping.OrderListActivity;
import com.cybelix.activitys.sign.SignActivity_v2;
import com.cybelix.activitys.store.MyCollectionActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.wallet.AccountActivity;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.StoreVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.GetStoreInfoMessage;
import com.cybelix.services.own.http.store.BindingStoreManage;
import com.ixreria.application.MyApp;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainMenuFragment extends Fragment implements OnClickListener {
	private final static String TAG="=====MainMenuFragment=====";
	/**
	 * Menu entries; the order, cart and store entries get click listeners only in userType(),
	 * never in onCreateView.
	 */
	private TextView tv_my_info, tv_setting, tv_friend_wall, tv_my_collection,
			tv_my_account, tv_manage_store, tv_my_order, tv_my_cart;
	private TextView tvName;
	private RecyclingImageView ivHead;
	
	private View iv_qrcode;
	/**
	 * Set to true by every handled tap except the QR code icon; it is public so the hosting code
	 * can read it.
	 */
	public boolean isShowMe = false;
	/**
	 * Code of the last tapped entry (6 or 15 to 21), read by btnChangeByStatus(); 0 or any other
	 * value selects its reset branch.
	 */
	int sm_button_statu;
	/**
	 * Public so outside code can call sendMessage(WHAT_LOAD_UNREAD) to refresh the header on the
	 * main thread.
	 */
	public static final int WHAT_LOAD_UNREAD = 1;
	private InputMethodManager imm;
	/**
	 * Kept across taps so bussinessToAcitivity() can skip starting a second lookup while one is
	 * still RUNNING.
	 */
	private BindingStoreInfoTask bindingStoreInfoTask;

	/**
	 * Posts an empty message to myHandler, so the work runs later on the handler's thread rather
	 * than inside the caller.
	 */
	public void sendMessage(int what) {
		myHandler.sendEmptyMessage(what);
	}
	
	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread that constructs the
	 * fragment; only WHAT_LOAD_UNREAD is handled and other codes are ignored.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_LOAD_UNREAD:
				initMyInfo();
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's root is not attached here and its layout
		// params are not resolved against the container.
		View v = inflater.inflate(R.layout.sm_main_menu_new, null);
		
		
		ivHead = (RecyclingImageView) v.findViewById(R.id.iv_head);
		tvName = (TextView) v.findViewById(R.id.tv_name);
		ivHead.setOnClickListener(this);
		
		
		tv_setting = (TextView) v.findViewById(R.id.tv_setting);
		
		tv_my_info = (TextView) v.findViewById(R.id.tv_my_info);
		tv_friend_wall = (TextView) v.findViewById(R.id.tv_friend_wall);
		tv_my_collection = (TextView) v.findViewById(R.id.tv_my_collection);
		tv_my_account = (TextView) v.findViewById(R.id.tv_my_account);
		tv_manage_store = (TextView) v.findViewById(R.id.tv_manage_store);
		tv_my_order = (TextView) v.findViewById(R.id.tv_my_order);
		tv_my_cart = (TextView) v.findViewById(R.id.tv_my_cart);
		iv_qrcode = v.findViewById(R.id.iv_qrcode);

		tv_friend_wall.setOnClickListener(this);
		tv_my_collection.setOnClickListener(this);
		tv_my_account.setOnClickListener(this);
		iv_qrcode.setOnClickListener(this);
		
		
		tv_setting.setOnClickListener(this);
		tv_my_info.setOnClickListener(this);
		
		// Must run after all views are found, because it changes visibility and attaches the
		// listeners that depend on user type.
		userType();
		return v;
	}

	/**
	 * Type 2 or 4 shows order, cart and store management; type 1 or 3 shows order and cart and
	 * hides store management. Any other type leaves those three as the layout defines them and
	 * attaches no listener to them.
	 */
	private void userType(){
		// Hides the QR icon for every user type, so its click listener set in onCreateView only
		// matters if the view is made visible elsewhere.
		iv_qrcode.setVisibility(View.GONE);
		if (ConnectionService.myInfo().getType() == 2|| ConnectionService.myInfo().getType() == 4) {
			tv_manage_store.setVisibility(View.VISIBLE);
			tv_my_order.setVisibility(View.VISIBLE);
			tv_my_cart.setVisibility(View.VISIBLE);
			tv_my_order.setOnClickListener(this);
			tv_my_cart.setOnClickListener(this);
			tv_manage_store.setOnClickListener(this);
		} else if (ConnectionService.myInfo().getType() == 1|| ConnectionService.myInfo().getType() == 3) {
			tv_my_order.setVisibility(View.VISIBLE);
			tv_my_cart.setVisibility(View.VISIBLE);
			tv_manage_store.setVisibility(View.GONE);
			tv_my_order.setOnClickListener(this);
			tv_my_cart.setOnClickListener(this);
		} 
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetched through the application context rather than the activity, so the service
		// reference is not tied to the activity instance.
		imm = (InputMethodManager) (getActivity().getApplicationContext())
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Avatar and "my info" share one action: type 3 users get the visitor upgrade prompt from
		// BaseActivity instead of the personal info screen.
		if(id==R.id.iv_head||id==R.id.tv_my_info){
			
				isShowMe = true;
				if (ConnectionService.myInfo().getType() == 3) {
					((BaseActivity) getActivity()).showVisitorUpdate("身份升级",
							null,null);
				}else{
					Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
					startActivity(intent);
				}
			
			
		}else if (id == R.id.btn_sign_ok) {
			isShowMe = true;
		} else if (id == R.id.tv_setting) {
			sm_button_statu = 6;
			isShowMe = true;
			// ActivityToFragment receives fragId 2 to pick the page it hosts.
			Intent intent = new Intent(getActivity(), ActivityToFragment.class);
			intent.putExtra("fragId", 2);
			startActivity(intent);
		} else if (id == R.id.tv_sign) {
			isShowMe = true;
			// isSigned() is called twice; any value above 0 is passed to the ok dialog, otherwise
			// the sign-in screen opens.
			if (SignActivity_v2.isSigned() > 0) {
				SignActivity_v2
						.showOkDialog(getActivity(), SignActivity_v2.isSigned());
			} else {
				sm_button_statu = 15;
				Intent intent = new Intent(getActivity(), SignActivity_v2.class);
				startActivity(intent);
			}
		} else if (id == R.id.tv_friend_wall) {
			sm_button_statu = 16;
			isShowMe = true;
					startActivity(new Intent(getActivity(), FriendWallActivity.class));
		} else if (id == R.id.tv_my_collection) {
			sm_button_statu = 17;
			isShowMe = true;
					Intent intent = new Intent(getActivity(), MyCollectionActivity.class);
					startActivity(intent);
		} else if (id == R.id.tv_my_account) {
			sm_button_statu = 18;
			isShowMe = true;
					Intent intent = new Intent(getActivity(), AccountActivity.class);
					startActivity(intent);
		} else if (id == R.id.tv_manage_store) {
			sm_button_statu = 19;
			isShowMe = true;
					// Store management is not a direct screen launch; routing depends on the user
					// type and on async lookups, see bussinessToAcitivity().
					bussinessToAcitivity();
		} else if (id == R.id.tv_my_order) {
			isShowMe = true;
			sm_button_statu = 20;
					Intent intent = new Intent(getActivity(), OrderListActivity.class);
					startActivity(intent);
		} else if (id == R.id.tv_my_cart) {
			isShowMe = true;
			sm_button_statu = 21;
					Intent intent = new Intent(getActivity(), CartActivity.class);
					startActivity(intent);
		} else if (id == R.id.iv_qrcode) {
					// Does not set isShowMe or sm_button_statu, unlike the other entries.
					showQRCodeDialog(getActivity());
		}

	}

	/**
	 * Highlights the entry matching sm_button_statu, for example 18 colours only the account
	 * entry. Code 15 changes nothing, and any unlisted code (such as the 0 set in onResume) resets
	 * every entry's colour and icon.
	 */
	private void btnChangeByStatus() {
		switch (sm_button_statu) {
		case 6:// 系统设置
			tv_setting.setTextColor(getResources().getColor(
					R.color.sm_menu_checked_text_color));
			break;
		case 15:// 签到页面
			break;
		case 16:// 朋友住所
			tv_friend_wall.setTextColor(getResources().getColor(
					R.color.sm_menu_checked_text_color));
			break;
		case 17:// 我的收藏
			tv_my_collection.setTextColor(getResources().getColor(
					R.color.sm_menu_checked_text_color));
			break;
		case 18: // 我的账户
			tv_my_account.setTextColor(getResources().getColor(
					R.color.sm_menu_checked_text_color));

			break;
		case 19:// 商家管理
			tv_manage_store.setTextColor(getResources().getColor(
					R.color.sm_menu_checked_text_color));
			break;
		case 20:// 我的订单
			tv_my_order.setTextColor(getResources().getColor(
					R.color.sm_menu_checked_text_color));
			break;
		case 21:
			tv_my_cart.setTextColor(getResources().getColor(
					R.color.sm_menu_checked_text_color));
			break;
			
		default:
			tv_friend_wall.setTextColor(getResources().getColor(
					R.color.sm_menu_uncheck_text_color));
			tv_my_collection.setTextColor(getResources().getColor(
					R.color.sm_menu_uncheck_text_color));
			tv_my_account.setTextColor(getResources().getColor(
					R.color.sm_menu_uncheck_text_color));
			tv_my_order.setTextColor(getResources().getColor(
					R.color.sm_menu_uncheck_text_color));
			tv_my_cart.setTextColor(getResources().getColor(
					R.color.sm_menu_uncheck_text_color));
			tv_manage_store.setTextColor(getResources().getColor(
					R.color.sm_menu_uncheck_text_color));
			tv_setting.setTextColor(getResources().getColor(
					R.color.sm_menu_uncheck_text_color));
			tv_setting.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.sm_menu_setting), null, null, null);
			tv_my_cart.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.sm_menu_cart), null, null, null);
			tv_my_order.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.sm_menu_order), null, null, null);
			tv_manage_store
					.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.sm_menu_store_m), null,
							null, null);
			tv_my_account
					.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.sm_menu_account), null,
							null, null);
			tv_my_collection
					.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.sm_menu_collection), null,
							null, null);
			tv_friend_wall
					.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.sm_menu_friends), null,
							null, null);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resetting to 0 makes btnChangeByStatus() choose its reset branch until another entry is
		// tapped.
		sm_button_statu = 0;
		// Header refresh goes through the handler, so initMyInfo() runs after onResume returns
		// rather than inline.
		sendMessage(WHAT_LOAD_UNREAD);
	}


	private void initMyInfo(){
		// The avatar and nick come from the shared user record each time, so a changed profile
		// shows on the next resume.
		ConnectionService.myInfo().getUserInfo().setImageViewRound(ivHead,false);
		tvName.setText(ConnectionService.myInfo().getUserInfo().getNick());
		String sign = ConnectionService.myInfo().getUserInfo().getSign();
	}
	

	/**
	 * The dialog is shown before its content view is set; findViewById on the inflated view works
	 * because the view is set into the window right after.
	 */
	public void showQRCodeDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.qrcode_dialog, null);
		Dialog dialog = new Dialog(context);
		dialog.setCancelable(true);
		dialog.show();
		/*
		 * 去除邊框
		 */
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Content goes to the window directly, replacing whatever the Dialog would use by default;
		// the transparent ColorDrawable(0) set above removes the window's own background.
		dialog.getWindow().setContentView(view);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_area=(TextView)view.findViewById(R.id.tv_area);
		
		ImageView iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
		RecyclingImageView iv_head = (RecyclingImageView) view.findViewById(R.id.iv_head);
		ConnectionService.myInfo().getUserInfo().setImageViewRound(iv_head,false);
		tv_name.setText(ConnectionService.myInfo().getUserInfo().getNick());
		tv_area.setVisibility(View.GONE);
		// Starts the QR image download into this dialog's image view and wires its tap to a
		// full-screen viewer.
		downQrcode(iv_qrcode);

	}

	private void downQrcode(ImageView imageview) {
		// Cache path is per user, for example FILE_PATH_PIC + "/qrcode" + pengNum + ".png", so
		// each account keeps its own image.
		String savaQrcodeuri = ConnectionService.FILE_PATH_PIC+"/qrcode"+ConnectionService.myInfo().getPengNum()+".png";
		String qrcode;
		// Test builds format the test URL resource with the user's number; other builds use the
		// production URL resource.
		if(MyApp.isTestApp()){
			qrcode=String.format(MyApp.getInstance().getString(R.string.qrcode_url_test), ConnectionService.myInfo().getPengNum());
		}else{
			qrcode=String.format(MyApp.getInstance().getString(R.string.qrcode_url), ConnectionService.myInfo().getPengNum());
		}
		
		try {
			// Deletes any cached copy first so the download below always writes a fresh file; a
			// failure to delete is ignored.
			File qrfile = new File(savaQrcodeuri);
			qrfile.delete();
		} catch (Exception e) {
		}
		PictureService.downSetPic(qrcode, savaQrcodeuri, imageview, 213, null, "二维码下载失败", getActivity());
		
		// Tapping the QR image opens PicShowActivity on a one-item list holding the local file
		// path, at index 0, in view-only mode.
		imageview.setOnClickListener(new OnClickListener() { 
			
			@Override 
			public void onClick(View v) { 
				if(savaQrcodeuri!=null){ 
					List<String> picList=new ArrayList<String>(); 
					picList.add(savaQrcodeuri); 
					Intent intent=new Intent(getActivity(), PicShowActivity.class); 
					// NEW_TASK is added although the launch goes through the fragment's activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					intent.putExtra("com.pp.picList", (Serializable)picList); 
					intent.putExtra("com.pp.picIndex", 0); 
					intent.putExtra("com.pp.isEdit", false); 
					getActivity().startActivity(intent); 
		        }
		    } 
		});
	}
	
 

	private BussinessIsPayTask bussinessIsPayTask;
	/**
	 * Type 4 resolves the bound store first; type 2 only needs the payment flag; other types do
	 * nothing. Each branch starts a new task only if none exists or the last one is no longer
	 * RUNNING, which drops repeated taps during a lookup.
	 */
	private void bussinessToAcitivity() {
		if(ConnectionService.myInfo().getType()==4){//先跳转到管理绑定界面 如果满足则进入到管理界面
			if(bindingStoreInfoTask==null || bindingStoreInfoTask.getStatus()!=Status.RUNNING){
				bindingStoreInfoTask=new BindingStoreInfoTask();
				// When Util allows it the task runs on the pool from
				// ThreadPoolUtil.newCachedThreadPool(); otherwise the plain execute() path is
				// used.
				if(Util.isCanUseCustomExecutor()){
					bindingStoreInfoTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
				}else{
					bindingStoreInfoTask.execute();
				}
			}
		}else if(ConnectionService.myInfo().getType()==2){//如果是商家的话 先获取是否购买了服务
			//跳转到管理界面  界面中提示是否购买了空间
			if(bussinessIsPayTask==null || bussinessIsPayTask.getStatus()!=Status.RUNNING){
				bussinessIsPayTask=new BussinessIsPayTask();
				if(Util.isCanUseCustomExecutor()){
					bussinessIsPayTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
				}else{
					bussinessIsPayTask.execute();
				}
			}
		}
	}
	
	/**
	 * Resolves whether the current user's store has paid, then always opens the management screen
	 * with that answer as a boolean extra.
	 */
	private class BussinessIsPayTask extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * The progress dialog is shown when the task is constructed, that is in
		 * bussinessToAcitivity() before execution starts, and is closed in onPostExecute.
		 */
		private BussinessIsPayTask()
		{
			((BaseActivity) getActivity()).setProgressDialog("跳转", "获取数据", true);//先获取缓存  如果拿不到  从网络上获取一次   再不行  就出错
		}
		@Override
		protected Integer doInBackground(Void... params)
		{
			// The key is built from the user's own number; -2 marks "nothing cached" and triggers
			// the network lookup below.
			int playStatus = ConnectionService.getPreferences().getInt(StoreVO.getBIsPayKey(ConnectionService.myInfo().getPengNum()+""), -2);// 默认為未缴费状态
			//此处没有检测网络  查询不到缓存结果时从网络再查一次
			
			if(playStatus==-2){
				// Only a reply with status 1 updates the cache and the result; a null reply or
				// another status leaves -2, which onPostExecute treats as not paid.
				GetStoreInfoMessage sm = GetStoreInfoMessage.getMessage(ConnectionService.myInfo().getName(), 0, 0);
				if (sm != null)
				{
					if (sm.getStatus() == 1)
					{
						StoreVO store = sm.getStore();
						SharedPreferences.Editor editor=ConnectionService.getPreferences().edit();
						editor.putInt(StoreVO.getBIsPayKey(ConnectionService.myInfo().getPengNum()+""), store.getSpaceShow());
						editor.commit();
						// Cached value and returned value are the same spaceShow, so the next tap
						// reads it without the network. For example spaceShow 1 is stored,
						// returned, and becomes bussiness_is_pay=true.
						playStatus=store.getSpaceShow();
					}
				}
			}
			return playStatus;
		}
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// If the fragment is detached the task returns early, so neither the progress dialog
			// is closed nor the screen started.
			if(getActivity()==null)
				return ;
			((BaseActivity)getActivity()).cancelProgressDialog();
			Intent intent = new Intent(getActivity(), BusinessShManageActivity.class);
			// Only exactly 1 counts as paid; -2, 0 or any other value gives false.
			if (result==1)
			{
				intent.putExtra("bussiness_is_pay", true);
			}
			else
			{
				intent.putExtra("bussiness_is_pay", false);
			}
			startActivity(intent);
		}
	}

	/**
	 * Resolves the store bound to a type 4 user in three stages: credentials, verification status
	 * and payment flag. Each stage reads local data first and uses the network only when the local
	 * value is missing. A null result means failure, and eType records which stage failed.
	 */
	private class BindingStoreInfoTask extends
		AsyncTask<Void, Void, BindingStoreManage> {
	private final int ERROR_NOSTORENAME = 1;//	求购人绑定商家名为空或者不是
	private final int ERROR_NOSTOREVSTATUS = 3;// 根据求购人绑定商家id查询商家状态

	/**
	 * Stays -1 for the missing-credentials return at the second stage, so a logged -1 with a null
	 * result points there.
	 */
	private int eType;
	private boolean isGetStoreFormNet = false;
	
	private BindingStoreInfoTask() {
		((BaseActivity)getActivity()).setProgressDialog("跳转", "获取数据", true);//先获取缓存  如果拿不到  从网络上获取一次   再不行  就出错
	}

	@Override
	protected BindingStoreManage doInBackground(Void... params) {
		eType = -1;
		BindingStoreManage bStore= BindingStoreManage.getInstance();
		// 连接网络获取绑定商家信息
		
		String storeId = bStore.getBStoreIdOfLocal(ConnectionService.myInfo().getName());
		String pwd = bStore.getBStorePwdOfLocal(ConnectionService.myInfo().getName());
		
		// If either the local store id or password is empty, both come from the network. A null
		// reply fails with ERROR_NOSTORENAME, and any status other than 1 is returned as is so
		// onPostExecute can show its info.
		if (storeId.equals("") || pwd.equals("")) {// 检测本地是否有
			bStore = bStore.getShopkeeperBStoreInfoFromNet(ConnectionService.myInfo().getPengNum()+"");
			if (bStore == null) {// 检查网络连接
				eType = ERROR_NOSTORENAME;
				return null;
			} else if (bStore.getStatus() != 1) {

				return bStore;
			}

		} 
		// 连接大网络查询注册状态
		if (bStore.getBStoreVerifyStatusFromLocal(ConnectionService.myInfo().getName()) != 5) {
			if (bStore.getbStoreId () == null
					|| bStore.getbStoreId ().equals("")
					|| bStore.getbSPwd() == null
					|| bStore.getbSPwd().equals("")) {

				return null;
			} else {
				bStore = bStore.getBindStoreVerifyStatusFormNet(bStore.getbStoreId()+"",
						bStore.getbSPwd());
				if (bStore == null) {
					eType = ERROR_NOSTOREVSTATUS;
					return null;
				} else if(bStore.getStatus() == 1 && bStore.getStoreVerifyStaus()!=0){
					bStore.setBStoreIdToLocal(bStore.getbStoreId(),ConnectionService.myInfo().getName());
					bStore.setBStorePwdOfLocal(bStore.getbSPwd(),ConnectionService.myInfo().getName());
					bStore.setBStoreVerifyStatusToLocal(bStore.getStoreVerifyStaus(), ConnectionService.myInfo().getName());
				}
			}

		}
		
		// ------------------以下此处为判断是否缴费
		if (bStore.getStoreVerifyStaus()==5) {// 当是认证成功状态 判断是否缴费
			int playStatus = ConnectionService.getPreferences().getInt(StoreVO.getBIsPayKey(bStore.getbStoreId ()), -2);// 默认為未缴费状态
			Log.e("msg", " 付费状况： "+playStatus);
			if(playStatus!=1){
				// The store id is parsed as an int here, so a non-numeric id throws instead of
				// reaching the lookup. The user is looked up locally first, then on the network.
				UserVO user=UserVO.getUserByNum(Integer.parseInt(bStore.getbStoreId ()));
				if(user==null){
					user=UserVO.getUserFromNetByPPNum(Integer.parseInt(bStore.getbStoreId ()));
				}
				
				// When neither lookup finds the user, sm stays null and the cache is left
				// unchanged.
				GetStoreInfoMessage sm = user == null ? null : GetStoreInfoMessage.getMessage(user.getName(), 0, 0);
				if (sm != null)
				{
					if (sm.getStatus() == 1)
					{
						StoreVO store = sm.getStore();
						SharedPreferences.Editor editor=ConnectionService.getPreferences().edit();
						editor.putInt(StoreVO.getBIsPayKey(bStore.getbStoreId ()), store.getSpaceShow());
						editor.commit();
					}
				}
			}
		}

	
		// Returned even if the payment lookup failed; onPostExecute reads the cached flag again
		// rather than a value from this method.
		return bStore;

	}

	@Override
	protected void onPostExecute(BindingStoreManage result) {
		super.onPostExecute(result);
		if(getActivity()==null)
			return ;
		((BaseActivity)getActivity()).cancelProgressDialog();

			if (result == null) {
				CustomToast.makeText(getActivity(), "获取商家信息失败", Toast.LENGTH_SHORT)
						.show();
				Log.e("msg", "===========错误类型===========  eType="+eType);
			
			}else if(result.getStatus() == 2){
				CustomToast.makeText(getActivity(), "错误信息:" + result.getInfo(),
						Toast.LENGTH_SHORT).show();
			} else {
				if (result.getStoreVerifyStaus() == 5) {
					SharedPreferences sp = getActivity()
							.getSharedPreferences("sp.b.s.firstclick.",
									Context.MODE_PRIVATE);
					// Per-user first-click flag, defaulting to true. The intro screen opens once,
					// then the flag is stored as false so later taps go to the management screen.
					if (sp.getBoolean("sp.b.s.firstclick."
							+ ConnectionService.myInfo().getUserInfo()
									.getPengNum(), true)) {
						Intent firstClickIntent = new Intent(getActivity(),
								BusinessShFirstClickManageActivity.class);
						startActivity(firstClickIntent);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("sp.b.s.firstclick."
								+ ConnectionService.myInfo().getUserInfo()
										.getPengNum(), false);
						editor.commit();
					} else {
						Intent intent = new Intent(getActivity(),
								BusinessShManageActivity.class);
						// Re-reads the flag that doInBackground may have just cached under the
						// store id; a missing entry (-2) becomes false.
						int payStatus = ConnectionService.getPreferences().getInt(StoreVO.getBIsPayKey(result.getbStoreId ()), -2);// 默认為未缴费状态
						if(payStatus==1){
							intent.putExtra("bussiness_is_pay", true);
						}else{
							intent.putExtra("bussiness_is_pay", false);
						}
						startActivity(intent);
					}
				} else {

					// Only 0, 1 and -2 are handled; any other verification status closes the
					// progress dialog and shows nothing.
					switch (result.getStoreVerifyStaus()) {

					case 0:// 跳到注册信息界面，显示信息
						Intent intent = new Intent(getActivity(),
								BusinessInfoActivity.class);
						// Passes the bound store's id and the current user's number as a string so
						// the info screen can show the registration.
						intent.putExtra("com.ixreria.business.info.ppNum",
								result.getbStoreId ());
						intent.putExtra("com.ixreria.current.login.ppNum",
								ConnectionService.myInfo().getPengNum() + "");
						startActivity(intent);

						break;
					case 1:// 审核中
						CustomAlertDialog.Builder aBuilder = ((BaseActivity)getActivity()).getMyAlertDialog();
						aBuilder.setTitle("友情提示");
						aBuilder.setMessage("您的注册信息客服会在24小时之内审核完成，请您耐心等待！");
						aBuilder.setPositiveButton("确  定", null);
						aBuilder.create().show();
						break;

					case -2:
						CustomToast.makeText(getActivity(), "未知的商家状态", Toast.LENGTH_SHORT).show();
						break;
					}
				}

			}
	}
}
}
