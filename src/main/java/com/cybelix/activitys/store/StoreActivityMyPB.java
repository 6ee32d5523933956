/*
 * Shows one store's goods in two hand-filled columns inside a pull-to-refresh scroll view, with an
 * optional banner ad above them. onCreate reads the store id and name from the intent, wires the
 * pull listeners, and starts a full goods load and the ad load. Each GetGoodsTask fetches one page
 * in the background and collects the items into its own list on the UI thread. In onPostExecute it
 * appends them to the shared goods list and calls addToList, which inflates only the new rows. The
 * next page's offset lives in offsize, shared by every task, and ggt tracks the one current task.
 */
package com.cybelix.activitys.store;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.business.BusinessWebFrameActivity;
import com.cybelix.model.business.AdVO;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.StoreAdMessage;
import com.cybelix.services.own.http.message.StoreGoodsMessage;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.sm.activitys.web.WebViewFragment;
import com.ixreria.util.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class StoreActivityMyPB extends BaseActivity implements View.OnClickListener{
	public static final String EXTRA_STORE_ID = "com.ixreria.store.storeId";
	public static final String EXTRA_STORE_NAME = "com.ixreria.store.storeName";
	
	private PullToRefreshScrollView gv_goods;
	private List<GoodsVO> goods ;
	/**
	 * The single goods task the pull handlers inspect; each new request replaces it, so only the
	 * most recent task's type and status are checked.
	 */
	private GetGoodsTask ggt ;
	/**
	 * Offset sent with the next page request. A refresh resets it to 0, and a successful reply
	 * replaces it with the parsed info value. A non-1 status sets it to -2, and while it is
	 * negative load-more tasks return without any network call.
	 */
	private int offsize = 0;
	/**
	 * Only the first GetGoodsTask constructed shows the progress dialog; later loads rely on the
	 * pull indicator alone.
	 */
	private boolean isFirstIn = true;
	private Context context;
	
	private String storeId;
	private String storeName;
	private TextView tv_store_name;
	private FrameLayout fl_ad;
	private RecyclingImageView iv_ad;
	/**
	 * Set only by a successful GetADTask. The ad image that the click handler serves sits in
	 * fl_ad, which stays GONE until this is set.
	 */
	private StoreAdMessage sAdMsg;
	
	/**
	 * Left and right columns filled by addToList: goods at even indexes go into ll_01, odd ones
	 * into ll_02.
	 */
	private LinearLayout ll_01;
	private LinearLayout ll_02;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bs_store_pb);
		
		context = getApplicationContext();
		
		storeId = getIntent().getStringExtra(EXTRA_STORE_ID);
		storeName = getIntent().getStringExtra(EXTRA_STORE_NAME);
		
		
		gv_goods = (PullToRefreshScrollView) findViewById(R.id.gv_goods);
		
		ll_01 = (LinearLayout)findViewById(R.id.layout01);
		ll_02 = (LinearLayout)findViewById(R.id.layout02);
		
		iv_ad = (RecyclingImageView) findViewById(R.id.iv_ad);
		fl_ad = (FrameLayout) findViewById(R.id.fl_ad);
		fl_ad.setVisibility(View.GONE);
		
		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		if(storeName != null && !storeName.equals(""))
			tv_store_name.setText(storeName);
		
		iv_ad.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.iv_hide_ad).setOnClickListener(this);  
		
		goods = new ArrayList<>();
		
		gv_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down cancels whatever is running, refresh or load-more, because the new
				// refresh starts from offset 0 and its constructor empties goods.
				if(ggt != null && ggt.getStatus() == AsyncTask.Status.RUNNING){
					ggt.cancel(true);
				}
				ggt = new GetGoodsTask(GetGoodsTask.TYPE_REFRESH);
				ggt.execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// A running refresh owns the offset and ends this pull's indicator when it finishes.
				if(ggt != null && ggt.type == GetGoodsTask.TYPE_REFRESH
						&& ggt.getStatus() == AsyncTask.Status.RUNNING){
					return;
				}
				if(ggt != null && ggt.getStatus() == AsyncTask.Status.RUNNING){
					ggt.cancel(true);
				}
				ggt = new GetGoodsTask(GetGoodsTask.TYPE_MORE);
				ggt.execute();
			}
		});
		
		if(ggt != null && ggt.getStatus() == AsyncTask.Status.RUNNING){
			ggt.cancel(true);
		}
		ggt = new GetGoodsTask(GetGoodsTask.TYPE_REFRESH);
		ggt.execute();
		
		// The ad loads on its own task, independent of the goods tasks and their cancellation.
		new GetADTask().execute();
		
		// LayoutTransition exists only from API 11, so older devices skip the animation.
		if (Build.VERSION.SDK_INT >= 11) {
			resetTransition();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void resetTransition(){
		// Animates children added to or removed from the parent view over 300 ms, for example when
		// fl_ad switches between GONE and VISIBLE.
		transitioner = new LayoutTransition(); 
		ViewGroup v = (ViewGroup) findViewById(R.id.parent);
		v.setLayoutTransition(transitioner); 
		transitioner.setDuration(300);
	}

	
	private class GetGoodsTask extends AsyncTask<Void, GoodsVO, Integer>{
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		
		private static final int RET_SUC = 1;
		private static final int RET_FAILED = 2;
		private static final int RET_WRONG_TYPE = 3;
		private static final int RET_NO_DATA = 4;
		private static final int RET_NET_ERROR = 5; 
		
		private int type;
		private List<GoodsVO> myList;
		private int sc_bIndex = 0;//addItems start index
		private boolean isClear = true;//whether to clear the lists
		
		/**
		 * Runs on the thread that creates the task, here the UI thread, so a refresh empties goods
		 * before any new data arrives.
		 */
		public GetGoodsTask(int type){
			super();
			this.type = type;
			if(isFirstIn)
				setProgressDialog("商品列表", "加载中...", true);
			isFirstIn = false;
			if(type == TYPE_REFRESH) {
				goods.clear();
				sc_bIndex = 0;
				isClear = true;
			}else{
				// Appended rows start after the existing ones; with 6 goods already shown, the new
				// items start at index 6.
				sc_bIndex = goods.size();
				isClear = false;
			}
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			myList =new ArrayList<GoodsVO>();
			
			switch(type){
			case TYPE_REFRESH:
				offsize = 0;
				break;
			case TYPE_MORE:
				// A negative offset means the server reported no more pages, so load-more stops
				// without a request.
				if(offsize < 0 ){
					return RET_NO_DATA; 
				}
				break;
			default:
				return RET_WRONG_TYPE;
			}
			
			// Requests 3 goods per page, starting at the current offset.
			StoreGoodsMessage msg = StoreGoodsMessage.getMessage(storeId, offsize, 3);
			if(null == msg){
				return RET_NET_ERROR;
			}
			if(msg.getStatus() == 1){
				try{
					// The server's info string becomes the next offset; if it parses to 3, the
					// next load-more requests from offset 3.
					offsize = Integer.parseInt(msg.getInfo());
				}catch(NumberFormatException e){
					e.printStackTrace();
					return RET_NO_DATA;
				}
				// Each item goes through onProgressUpdate on the UI thread into myList; goods
				// itself is not touched until onPostExecute.
				for(GoodsVO r : msg.getGoodsList()){
					publishProgress(r);
				}
				return RET_SUC;
			}else{
				offsize = -2;
				return RET_NO_DATA;
			}
		} 
		
		@Override
		protected void onProgressUpdate(GoodsVO... values) {
			myList.add(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// AsyncTask does not call onPostExecute for a cancelled task, so a cancelled task's
			// items never reach goods.
			cancelProgressDialog();
			gv_goods.onRefreshComplete();
			// A failed refresh has already emptied goods in its constructor, so this call just
			// clears both columns.
			if(type == TYPE_REFRESH && result != RET_SUC){
				addToList(0, true);
			}
			
			String notice = null;
			switch(result){
			case RET_SUC:
				goods.addAll(myList);
				// For a refresh sc_bIndex is 0 and the columns are rebuilt; for load-more only the
				// rows from sc_bIndex onward are inflated.
				addToList(sc_bIndex,isClear);
				break;
			case RET_FAILED:
				notice = "获取数据失败"; 
				break;
			case RET_WRONG_TYPE:
				break;
			case RET_NO_DATA:
				switch(type){
				case TYPE_REFRESH:
					notice = "没有数据";
					break;
				case TYPE_MORE:
					notice = "没有更多数据";
					break;
				}
				break;
			case RET_NET_ERROR:
				notice = "获取数据失败，请检查您的网络或稍后再试";
				break;
			}
			if(notice != null){
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_back){
			finish();
		}else if(id == R.id.iv_hide_ad){
			fl_ad.setVisibility(View.GONE);  
		}else if(id == R.id.iv_ad){
			AdVO.postAdStatictis(ConnectionService.myInfo().getPengNum(), sAdMsg.getId(), "click");  
			// Links that onWebProtocol does not handle open in BusinessWebFrameActivity instead.
			if(!WebViewFragment.onWebProtocol(this, sAdMsg.getMb_banner_click_url())){
				Intent intent = new Intent(StoreActivityMyPB.this,BusinessWebFrameActivity.class);
				intent.putExtra("com.mb.tb.webUrl", sAdMsg.getMb_banner_click_url());
				intent.putExtra("com.mb.tb.isBottom", true);
				startActivity(intent);
			}
		}
	}
	
	private class GetADTask extends AsyncTask<Void, Void, StoreAdMessage>{

		@Override
		protected StoreAdMessage doInBackground(Void... params) {
			return StoreAdMessage.getMessage(storeId);
		}

		@Override
		protected void onPostExecute(StoreAdMessage result) {
			// The ad stays hidden unless the reply is present and has status 1.
			fl_ad.setVisibility(View.GONE);
			if(result != null && result.getStatus() == 1){
				// A name passed in the intent takes precedence over the advertiser nickname.
				if(storeName == null || storeName.equals("")){
					storeName = result.getMb_nickname();
					tv_store_name.setText(storeName);
				}
				AdVO.postAdStatictis(ConnectionService.myInfo().getPengNum(), result.getId(), "show");  
				sAdMsg = result;
				PictureService.downSetPic(result.getMb_banner_url(), result.genPicPath(), 
						iv_ad, 400, null, null,null);
				fl_ad.setVisibility(View.VISIBLE);
			}
		}
		
	}
	

	
	private void addToList(int bIndex,boolean isClear) {
		if(isClear){
			ll_01.removeAllViews();
			ll_02.removeAllViews();
		}
		// The loop uses the global index for the column choice, so appends keep the alternation.
		// With 3 goods shown and bIndex 3, index 3 goes to ll_02 and index 4 to ll_01.
		for (int i = isClear?0:bIndex; i <  goods.size(); i++) {
			LinearLayout.LayoutParams lp;
			final View v = View.inflate(context, R.layout.bs_products_list_item, null);
			final GoodsVO vo = goods.get(i);
			RecyclingImageView iv_pic = (RecyclingImageView) v.findViewById(R.id.iv_photo);
			TextView tv_name = (TextView) v.findViewById(R.id.tv_p_name);
			TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
			TextView tv_likes = (TextView) v.findViewById(R.id.tv_likes);
			tv_name.setSingleLine(false);
			PictureService.downSetPic(vo.getMainPic(), vo.genPicPath(vo.getMainPic()),
					iv_pic, 150, null ,null ,null);
			tv_name.setText(vo.getTitle());
			// The price view's hint text serves as the format string for the price.
			tv_price.setText(String.format(tv_price.getHint().toString(), vo.getPrice()));
			tv_likes.setText(new StringBuilder().append(vo.getLikeNum()).toString());
		
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Gives each item a 20-pixel gap above it within its column.
			lp.setMargins(0, 20, 0, 0);
			v.setLayoutParams(lp);
			// alternate items between the two columns
			if(i%2 == 0){
				ll_01.addView(v);
			}else{
				ll_02.addView(v);
			}
			
			// Each listener captures its own vo, so a click opens the product that was shown in
			// that row.
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StoreActivityMyPB.this,ProductActivity.class);
					intent.putExtra("com.ixreria.store.goods", vo);
					startActivity(intent);
				}
			});
		
		}
	
	}


	/**
	 * Created only on API 11 and later; otherwise it stays null.
	 */
	LayoutTransition transitioner;
}
