/*
 * Runs the store home screen: a category grid, a recommended-store grid, a swipeable ad banner
 * with dot indicators, a search bar and buttons to other screens. In onResume a LOCBaidu request
 * reports back through myHandler as message 8, and the first successful fix stores the coordinates
 * and starts AdTask and RecommendStoresTask, which fill adList and stores and refresh their
 * adapters. A WhileNextAd loop posted on the image switcher sends WHAT_LOAD_NEXT_AD to handler
 * every 5000 ms to advance the banner. curIndex is shared by the swipe, timer, dot and click
 * paths, and onPause tears down both the loop and the location request.
 */
package com.ixreria.sm.activitys;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.db.DBMainActivity;
import com.cybelix.activitys.jyh.OnSaleActivity;
import com.cybelix.activitys.store.CatsActivity;
import com.cybelix.activitys.store.StoreListActivity;
import com.cybelix.activitys.store.StoreSearchListActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.model.business.AdVO;
import com.cybelix.model.business.RecentCatVO;
import com.cybelix.model.business.SalesCatVO;
import com.cybelix.model.business.StoreVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.LOCBaidu;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.GetRecommandStoreMessage;
import com.cybelix.services.own.http.message.GetStoreAdMessage;
import com.cybelix.services.protocol.web.AdProtocol;
import com.cybelix.widget.MyGridView;
import com.ixreria.application.MyApp;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.LoctionUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.MyImageSwitcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StoreFragment extends Fragment implements View.OnClickListener , ViewSwitcher.ViewFactory{
	
	/**
	 * Argument key read in setArguments; when absent it defaults to true, which shows btn_back
	 * instead of btn_backtwo.
	 */
	public static final String BTNTOHOME = "btnistohome";
	
	private static final int WHAT_LOAD_NEXT_AD = 1;
	private static final int LOAD_NEXT_AD_INTERVAL = 5000;
	
	private MyGridView gv_cats;	
	private MyGridView gv_products;
	
	private ScrollView sv;
	
	private MyImageSwitcher imageSwitcher;
	
	private MyGridView gv_dots;
	
	public static final int CAT_MORE = 256;
	/**
	 * Grid position maps straight into this array, so position 0 opens category 1; CAT_MORE must
	 * stay a value no real category uses because it switches the click to the full category
	 * screen.
	 */
	private static int cats[] = new int[]{1,4,5,3,2,6,8,CAT_MORE};
	
	private List<GetStoreAdMessage.AdVO> adList;
	private List<StoreVO> stores;
	
	
	private Executor exec;
	private FrameLayout fl_ad;
	private DotsAdapter dotAdapter;
	private StoreAdapter sAdapter;
	private RecyclingImageView btn_back;
	private Button btn_backtwo;
	private Button btn_near_store;
	
	private RelativeLayout rl_show_wall;//积分墙
	private RelativeLayout rl_db;
	private LinearLayout ll_coupon;
	private LinearLayout ll_search_business;
 	
	private BaseHandler myHandler;
	private EditText et_search_friend;
	private String searchConditions;
	private WhileNextAd whileAd;
	
	/**
	 * Index into adList of the ad on screen; it starts at 0 and is wrapped by showNextAd and
	 * showPreAd.
	 */
	int curIndex = 0;
	private boolean isBackToHome = true;
	
	private LOCBaidu loc;
	
	/**
	 * Both coordinates hold degrees times 1e6 truncated to int, for example 116.397128 becomes
	 * 116397128; they stay 0 until a fix arrives, and the two tasks send them as they are.
	 */
	private int longitude = 0; // 用户位置经度
	// 用户位置纬度
	private int latitude = 0;
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Runs before onCreateView in the usual flow, so the flag is ready when the back buttons
		// are chosen.
		isBackToHome = args.getBoolean(BTNTOHOME, true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.bs_main, null);
		// Because the LinkedBlockingQueue is unbounded, the pool never grows past its 10 core
		// threads; allowCoreThreadTimeOut lets those threads end after 10 idle seconds.
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS,
		new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		adList = new ArrayList<GetStoreAdMessage.AdVO>();
		stores = new ArrayList<StoreVO>();
		fl_ad = (FrameLayout) v.findViewById(R.id.rl_ad);
		// Stays hidden until AdTask receives a reply with status 1.
		fl_ad.setVisibility(View.GONE);
		
		sv = (ScrollView) v.findViewById(R.id.sv);
		gv_cats  = (MyGridView) v.findViewById(R.id.gv_cats);
		gv_cats.setAdapter(new CatAdapter());
		gv_cats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// For example, position 7 yields CAT_MORE and opens CatsActivity; any other
				// position passes its id to RecentCatVO.add and opens a store list that is not
				// limited to nearby stores.
				int catId = cats[position];
				if (catId == CAT_MORE) {
					Intent intent = new Intent(getActivity() , CatsActivity.class);
					startActivity(intent);
				}else{
					RecentCatVO.add(catId);
					Intent intent = new Intent(getActivity() , StoreListActivity.class);
					intent.putExtra("com.ixreria.store.isNear", false);
					intent.putExtra("com.ixreria.store.cat.id", catId);
					startActivity(intent);
				}
			}
		});
		
		gv_products = (MyGridView) v.findViewById(R.id.gv_product);
		gv_products.setAdapter( sAdapter = new StoreAdapter());
		gv_products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The store's uname is passed as the extra that UserDetailActivity opens with.
				StoreVO vo = stores.get(position);
				Intent intent = new Intent(getActivity(), UserDetailActivity.class);
				intent.putExtra("com.pengim.name", vo.getUname());
				startActivity(intent);
			}
		});
		
		
		
		imageSwitcher = (MyImageSwitcher) v.findViewById(R.id.imageSwitcher);
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
		imageSwitcher.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isCon=false;
				// A horizontal move of more than 100 px counts as a swipe; for example, down at
				// 300 and up at 150 gives 150 and shows the next ad. The method returns true only
				// for a swipe, so a short tap still reaches the click listener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = (int) event.getX();
					Log.i("event.getX()", " downX "+downX);
				} else if (event.getAction() == MotionEvent.ACTION_UP|| 
						event.getAction() == MotionEvent.ACTION_CANCEL) {
					upX = (int) event.getX();
					Log.i("event.getX()", " upX "+upX);
					// 从左往右。findPrevious
					if (upX - downX > 100) {
						isCon=true;
						showPreAd();
					}
					// 从右往左。next。
					else if (downX - upX > 100) {
						isCon=true;
						showNextAd();
					}
				}
				return isCon;
				}
		});
		
		
		
		gv_dots = (MyGridView) v.findViewById(R.id.gv_dots);
		dotAdapter = new DotsAdapter();
		gv_dots.setAdapter(dotAdapter);
		
		
		btn_back = (RecyclingImageView) v.findViewById(R.id.btn_back);
		
		btn_backtwo=(Button) v.findViewById(R.id.btn_backtwo);
		btn_back.setOnClickListener(this);
		btn_backtwo.setOnClickListener(this);
		
		if (isBackToHome) {
			btn_back.setVisibility(View.VISIBLE);
			btn_backtwo.setVisibility(View.GONE);
		}else{
			btn_back.setVisibility(View.GONE);
			btn_backtwo.setVisibility(View.VISIBLE);
		}
		
		v.findViewById(R.id.tv_more_pd).setOnClickListener(this);
		
		
		ll_search_business=(LinearLayout) v.findViewById(R.id.ll_search_business);
		v.findViewById(R.id.ll_search).setOnClickListener(this);
		et_search_friend=(EditText) v.findViewById(R.id.et_search_friend);
		v.findViewById(R.id.ib_search).setOnClickListener(this);

		imageSwitcher.setOnClickListener(this);
		
		// LayoutTransition exists only from API 11, so older devices skip the animation.
		if (Build.VERSION.SDK_INT >= 11) {
			resetTransition(v);
		}
		
		ll_coupon=(LinearLayout) v.findViewById(R.id.ll_coupon);
		rl_db=(RelativeLayout) v.findViewById(R.id.rl_db);
		rl_show_wall = (RelativeLayout) v.findViewById(R.id.rl_show_wall);

		ll_coupon.setOnClickListener(this);
		rl_db.setOnClickListener(this);
		rl_show_wall.setOnClickListener(this);
		
		myHandler = new BaseHandler();
		myHandler.addExecuter(8, new BaseHandler.Executer() {
			
			@Override
			public void execute(int whatMsg, int status, Object msgBody) {
				// The result is ignored once the activity is gone or finishing, because the
				// handling touches it and starts tasks.
				if (getActivity() != null && (!getActivity().isFinishing()) && whatMsg == 8) {
					switch (status) {
					// 定位成功
					case 1:
						// Only the first fix after each onResume is used: clearing loc stops later
						// status-1 messages from restarting the tasks.
						if (loc != null) {
							loc.stopLoc();
							loc = null;
							BDLocation bdLoction = (BDLocation)msgBody;
							longitude = (int)(bdLoction.getLongitude()*1E06);
							latitude = (int)(bdLoction.getLatitude()*1E06);
							
							startTask();
							
							LoctionUtil.setLoction(latitude, longitude);
						}
						break;
					// GPS未开启
					case 2:
						// Status 2 is the case where GPS is off; the user is sent to turn it on
						// and the tasks are not started.
						LoctionUtil.openGPS(getActivity());
						break;
					default:
						break;
					}
				}
			}
		});
		
		//btn_near_store
		btn_near_store = (Button) v.findViewById(R.id.btn_near_store);
		btn_near_store.setOnClickListener(this);
		
		return v;
	}

	
	@TargetApi(11)
	private void resetTransition(View v) {
		// Animates child changes in the parent layout for 300 ms, such as showing or hiding the
		// search bar.
		transitioner = new LayoutTransition();
		ViewGroup content = (ViewGroup) v.findViewById(R.id.parent);
		content.setLayoutTransition(transitioner);
		transitioner.setDuration(300);
	}


	private class AdTask extends AsyncTask<Void, Void, GetStoreAdMessage>{

		@Override
		protected GetStoreAdMessage doInBackground(Void... arg0) {
			return GetStoreAdMessage.getMessage(latitude, longitude);
		}
		
		@Override
		protected void onPostExecute(GetStoreAdMessage msg) {
			
			// Only status 1 shows the banner; a null reply or any other status hides it.
			if (msg != null && msg.getStatus() == 1) {
					fl_ad.setVisibility(View.VISIBLE);
					initAd(msg.getAdList());
			}else {
				fl_ad.setVisibility(View.GONE);
			}
		}
	}
	
	private void initAd(List<GetStoreAdMessage.AdVO> list){
		//防止重复生成
		if (list != null && list.size()>0) {
			adList.clear();
			adList.addAll(list);
		}
		
		//生成点。
		List<GetStoreAdMessage.AdVO> shortList = new ArrayList<GetStoreAdMessage.AdVO>(adList);
		
		for (GetStoreAdMessage.AdVO adVO : shortList) {
			// Posts a "show" statistic for each ad, using the user's number.
			AdVO.postAdStatictis(ConnectionService.myInfo().getPengNum(), adVO.getId(), "show");
		}
		
		// One column per ad keeps every dot on a single row.
		gv_dots.setNumColumns(shortList.size());
		
		
		//显示广告
		curIndex = 0;
		showAd();
	}
	
	private void showNextAd(){
		
		curIndex ++;
		// Wraps to the first ad: with 3 ads, index 2 becomes 3 and then 0. With no ads it also
		// ends at 0.
		if (curIndex > (adList.size()-1)) {
			curIndex = 0;
		}
		showAd();
		dotAdapter.notifyDataSetChanged();
	}
	
	private void showPreAd(){
		
		curIndex --;
		if (curIndex < 0) {
			// Wraps to the last ad; Math.max keeps the index at 0 when adList is empty.
			curIndex = Math.max(adList.size() - 1, 0);
		}
		showAd();
		dotAdapter.notifyDataSetChanged();
		
	}
	
	private void showAdWithIndex(){
		
		// Also accepts an index equal to the size; showAd then skips it because of its own bounds
		// check.
		if (curIndex < 0 || curIndex > adList.size()) {
			curIndex = 0;
		}
		
		showAd();
		dotAdapter.notifyDataSetChanged();
	}

	private void showAd(){
		// The view may be detached when the timer or a task fires, so there is nothing to animate.
		Activity parent = getActivity();
		if (parent == null) {
			return;
		}
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(parent, android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(parent, android.R.anim.fade_out));
		if (curIndex < adList.size()) {
			GetStoreAdMessage.AdVO ad = adList.get(curIndex);
			if (ad != null) {
				// Downloads the image if needed and sets it into the switcher, which fades between
				// its two child views.
				PictureService.downSetPic(ad.getImg_url(), ad.genPath(), imageSwitcher,null, null, null);
			}
		}
	}
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_LOAD_NEXT_AD:
				// A message queued before onPause cleared whileAd is dropped here, so the banner
				// does not advance while paused.
				boolean isExit = whileAd != null ? whileAd.isExit() : true;
				if (isExit) {
					return;
				}
				showNextAd();
				break;

			default:
				break;
			}
		};
	};
	
	
	
	/**
	 * Factory for the ImageSwitcher children; center crop fills the banner area whatever the
	 * image's aspect ratio.
	 */
	public View makeView() {
		RecyclingImageView i = new RecyclingImageView(getActivity());
		i.setScaleType(ImageView.ScaleType.CENTER_CROP);
		i.setAdjustViewBounds(true);
		i.setMaxWidth(3000);
		i.setMaxHeight(3000);
		return i;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * One dot per ad; the dot at curIndex is set disabled and the rest enabled, so its drawable
	 * state marks the current ad.
	 */
	private class DotsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return adList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.bs_dots_item, null);
			
			ImageView iv = (ImageView) view.findViewById(R.id.iv_dot);
			if (position == curIndex) {
				iv.setEnabled(false);
			}else{
				iv.setEnabled(true);
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a dot jumps straight to that ad and redraws the dots.
					curIndex = position;
					showAdWithIndex();
				}
			});
			
			return view;
		}
	}
	
	private class CatAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return cats.length;
		}

		@Override
		public Object getItem(int position) {
			return cats[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.bs_main_cat_item, null);
			view.setBackgroundColor(getResources().getColor(R.color.transparent ));
			ImageView iv = (ImageView) view.findViewById(R.id.iv_cat);
			TextView tv = (TextView) view.findViewById(R.id.tv_cat);
			
			// Sets the image and text for every id first; the CAT_MORE entry then has its image
			// replaced.
			SalesCatVO.typeImgAndTextSetWithRound(cats[position], iv, tv);
			
			if (cats[position]  == CAT_MORE) {
				iv.setImageResource(R.drawable.type_r_cats_all);
			}
			
			return view;
		}
	}
	
	private class RecommendStoresTask extends AsyncTask<Void, Void, GetRecommandStoreMessage>{
		@Override
		protected GetRecommandStoreMessage doInBackground(Void... arg0) {
			return GetRecommandStoreMessage.getMessage(latitude, longitude);
		}
		@Override
		protected void onPostExecute(GetRecommandStoreMessage msg) {
			// On failure the previous store list and grid are left as they were.
			if (msg != null && msg.getStatus() == 1) {
				stores.clear();
				stores.addAll(msg.getList());
				sAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private class StoreAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return stores.size();
		}

		@Override
		public Object getItem(int position) {
			return stores.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.bs_main_product_item, null);
			StoreVO vo = stores.get(position);
			RecyclingImageView iv = (RecyclingImageView) view.findViewById(R.id.iv_photo);
			TextView tv = (TextView) view.findViewById(R.id.tv_p_name);
			tv.setText(vo.getNickname());
			
			
			// Three tiles share the screen width minus 30 dp, at a 3:2 ratio; for example, 1080 px
			// wide at density 3 gives (1080 - 90) / 3 = 330 wide and 220 high.
			int width = (((BaseActivity)getActivity()).getSWidth() - DensityUtil.dip2px(getActivity(), 30))/3;
			int height = width*2/3;
			
			
			iv.getLayoutParams().width = width;
			iv.getLayoutParams().height = height;
			
			// The logo's local cache path is built from its URL, a fixed tag and the store's
			// uname.
			PictureService.downSetPic(vo.getLogo0_0(), StoreVO.genPicPath(vo.getLogo0_0(), "logo_0_0", vo.getUname()), iv, 200,null, null, null);
			
			return view;
		}
	}

	int downX;
	int upX;
	LayoutTransition transitioner;

	
	@Override
	public void onResume() {
		super.onResume();
		// Starting a new loop each resume means the first automatic advance comes 5000 ms later.
		whileAd = new WhileNextAd(LOAD_NEXT_AD_INTERVAL, imageSwitcher);
		if (btn_back.getVisibility() == View.VISIBLE) {
			
			ConnectionService.myInfo().getUserInfo().setImageViewRound(btn_back, false);
		}
		// The new LOCBaidu reports through myHandler, whose executer for message 8 handles the
		// result.
		loc = new LOCBaidu(getActivity().getApplicationContext(), myHandler, null);
	}

	private void startTask(){
		// When Util allows it, both tasks run on the local pool; otherwise they use AsyncTask's
		// default execute.
		if (Util.isCanUseCustomExecutor()) {
			new AdTask().executeOnExecutor(exec);
			new RecommendStoresTask().executeOnExecutor(exec);
		}else {
			new AdTask().execute();
			new RecommendStoresTask().execute();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pending advances and location messages are removed and both loops are stopped; onResume
		// creates fresh ones.
		if (handler != null) {
			handler.removeMessages(WHAT_LOAD_NEXT_AD);
		}
		if (whileAd != null) {
			whileAd.stop();
			whileAd = null;
		}
		
		if (myHandler != null) {
			myHandler.removeMessages(8);
		}
		if (loc != null) {
			loc.stopLoc();
			loc = null;
		}
	}

	/**
	 * Reposts itself on postView every interval and sends one WHAT_LOAD_NEXT_AD per run. stop only
	 * sets the flag, so one pending run may still fire, but it then does nothing and does not
	 * repost.
	 */
	private class WhileNextAd implements Runnable{
		private boolean isExit = false;
		private long interval;
		private View postView;
		
		public WhileNextAd(long interval , View postView) {
			this.interval = interval;
			this.postView = postView;
			postView.postDelayed(this, interval);
		}
		
		public void stop(){
			isExit = true;
		}
		
		public boolean isExit() {
			return isExit;
		}
		
		@Override
		public void run() {
			if (!isExit) {
				handler.sendEmptyMessage(WHAT_LOAD_NEXT_AD);
				postView.postDelayed(this, interval);
			}
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back || id == R.id.btn_backtwo) {
			// Inside SMMainActivity the button toggles that activity; in any other host it closes
			// the activity.
			if (getActivity() instanceof SMMainActivity) {
				((SMMainActivity) getActivity()).toggle();
			}else{
				getActivity().finish();
			}
		} else if (id == R.id.tv_more_pd) {
			Intent intent = new Intent(getActivity() , StoreListActivity.class);
			intent.putExtra("com.ixreria.store.cat.id", -999);
			startActivity(intent);
		} else if (id == R.id.imageSwitcher) {
			// 广告列表为空时不处理点击
			if (curIndex < 0 || curIndex >= adList.size()) {
				return;
			}
			GetStoreAdMessage.AdVO ad = adList.get(curIndex);
			
			AdVO.postAdStatictis(ConnectionService.myInfo().getPengNum(), ad.getId(), "show");
			// The current ad's click URL is handed to AdProtocol to handle the tap.
			new AdProtocol(ad.getClick_url(), getActivity()).onClick(true, true, true, true);
		} else if (id == R.id.ll_search) {
			if(ll_search_business.getVisibility()==View.GONE){
				ll_search_business.setVisibility(View.VISIBLE);
				// The scroll to the top is posted after a 500 ms delay, so it runs after the
				// visibility change has been applied.
				sv.postDelayed(new Runnable(){
					public void run(){
						sv.fullScroll(ScrollView.FOCUS_UP);
					}
				},500); 
			}else{
				ll_search_business.setVisibility(View.GONE);
			}
		} else if (id == R.id.ib_search) {
			searchBuiness();
		} else if (id == R.id.ll_coupon) {
			Intent intent_oneyuan=new Intent(getActivity(),OnSaleActivity.class);
			startActivity(intent_oneyuan);
		} else if (id == R.id.rl_db) {
			Intent intent=new Intent(getActivity(),DBMainActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_show_wall) {
			Intent intentShowWall = new Intent(getActivity() , ActivityToFragment.class);
			Bundle sWArgs = new Bundle();
			
			// Fills the string resource's format with the main HTTP URL, then appends the user
			// number and the saved latitude and longitude as query parameters.
			String url = String.format(getActivity().getResources().getString(R.string.show_wall_url), 
					MyApp.getHttpMainUrl());
			url += "&uid="+ConnectionService.myInfo().getPengNum();
			url += "&latitude="+LoctionUtil.getLatitude();
			url += "&longitude="+LoctionUtil.getLongitude();
			sWArgs.putString("com.mb.tb.webUrl", url);
			sWArgs.putBoolean("com.mb.tb.isNeedGps", false);
			sWArgs.putBoolean("com.mb.tb.isNeedUid", false);
			intentShowWall.putExtra("data", sWArgs);
			intentShowWall.putExtra("fragId", 8);
			getActivity().startActivity(intentShowWall);
		} else if (id == R.id.btn_near_store) {
			Intent intentNear = new Intent(getActivity() , StoreListActivity.class);
			intentNear.putExtra("com.ixreria.store.isNear", true);
			startActivity(intentNear);
		}
	}

	private void searchBuiness()
	{
		// Empty text shows a prompt. Text equal to the user's own number or name shows a different
		// message. Anything else opens StoreSearchListActivity with the text passed as an extra.
		searchConditions=et_search_friend.getText().toString();
		if(searchConditions == null || searchConditions.equals(""))
		{
			//没有查询条件时
			CustomToast.makeText(getActivity(),"请输入查询条件", Toast.LENGTH_SHORT).show();
		}
		else if(!searchConditions.equals(ConnectionService.myInfo().getPengNum()+"")&&!searchConditions.equals(ConnectionService.myInfo().getName()))
		{
			Intent intent=new Intent(getActivity(),StoreSearchListActivity.class);
			intent.putExtra("com.ixreria.store.cat.id",searchConditions);
			startActivity(intent);
		  
		}
		else
		{
			CustomToast.makeText(getActivity(),"您查询的是自己的用户号/用户名，请输入其他商户的用户号/用户名", Toast.LENGTH_SHORT).show();
			
		}

	}
}
