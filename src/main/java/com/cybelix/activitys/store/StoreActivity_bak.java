/*
 * Shows one store's goods in a pull-to-refresh grid backed by an adapter over a shared list, with
 * an optional banner ad above the grid. onCreate reads the store id and name from the intent,
 * wires grid clicks and pull listeners, and starts a full goods load and the ad load. Each
 * GetGoodsTask fetches one page in the background and gathers items on the UI thread. In
 * onPostExecute it appends them to goods and notifies the adapter. The next page's offset is kept
 * in offsize, shared by every task, and ggt holds the one current task.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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

public class StoreActivity_bak extends BaseActivity implements View.OnClickListener{
	public static final String EXTRA_STORE_ID = "com.ixreria.store.storeId";
	public static final String EXTRA_STORE_NAME = "com.ixreria.store.storeName";
	
	private PullToRefreshGridView gv_goods;//GridView
	private List<GoodsVO> goods ;
	/**
	 * Reads goods directly, so each change to goods is followed by notifyDataSetChanged to keep
	 * the grid consistent.
	 */
	private GoodsAdapter adapter;
	private GetGoodsTask ggt ;
	/**
	 * Offset for the next page: 0 after a refresh, the parsed info value after success, and -2
	 * after a non-1 status, which blocks further load-more requests.
	 */
	private int offsize = 0;
	/**
	 * Only the first task constructed shows the progress dialog.
	 */
	private boolean isFirstIn = true;
	private Context context;
	
	private String storeId;
	private String storeName;
	private TextView tv_store_name;
	private FrameLayout fl_ad;
	private RecyclingImageView iv_ad;
	/**
	 * Set only when GetADTask succeeds, which is also when the ad frame containing iv_ad becomes
	 * visible.
	 */
	private StoreAdMessage sAdMsg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bs_store);
		
		context = getApplicationContext();
		
		storeId = getIntent().getStringExtra(EXTRA_STORE_ID);
		storeName = getIntent().getStringExtra(EXTRA_STORE_NAME);
		
		
		gv_goods = (PullToRefreshGridView) findViewById(R.id.gv_goods);
		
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
		adapter = new GoodsAdapter();
		gv_goods.setAdapter(adapter);
		gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(StoreActivity_bak.this,ProductActivity.class);
				// Grid positions match indexes in goods because the adapter maps them one to one.
				intent.putExtra("com.ixreria.store.goods", goods.get(position));
				startActivity(intent);
			}
		});
		
		gv_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-down cancels any running task because the new refresh restarts from offset
				// 0 and clears goods immediately.
				if(ggt != null && ggt.getStatus() == AsyncTask.Status.RUNNING){
					ggt.cancel(true);
				}
				ggt = new GetGoodsTask(GetGoodsTask.TYPE_REFRESH);
				ggt.execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				if(ggt != null && ggt.getStatus() == AsyncTask.Status.RUNNING){
					// A running refresh already loads from the first page, so let it finish.
					if (ggt.type == GetGoodsTask.TYPE_REFRESH) {
						refreshView.onRefreshComplete();
						return;
					}
					// A running load-more is dropped and replaced by this one, which reads the
					// same shared offset.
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
		
		new GetADTask().execute();
		
		// LayoutTransition requires API 11, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 11) {
			resetTransition();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void resetTransition(){
		// Animates child changes under the parent view over 300 ms, such as the ad frame
		// appearing.
		transitioner = new LayoutTransition(); 
		ViewGroup v = (ViewGroup) findViewById(R.id.parent);
		v.setLayoutTransition(transitioner); 
		transitioner.setDuration(300);
	}

	private class GoodsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled item view when the grid offers one; every field is rebound below,
			// so no data from the previous item remains.
			if(convertView == null)
				convertView = View.inflate(context, R.layout.bs_products_list_item, null);
			GoodsVO vo = goods.get(position);
			RecyclingImageView iv_pic = (RecyclingImageView) convertView.findViewById(R.id.iv_photo);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_p_name);
			TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			TextView tv_likes = (TextView) convertView.findViewById(R.id.tv_likes);
			
			// Loads the goods picture into the cell, passing 300 where the column layout passes
			// 150.
			PictureService.downSetPic(vo.getMainPic(), vo.genPicPath(vo.getMainPic()),
					iv_pic, 300, null ,null ,null);
			tv_name.setText(vo.getTitle());
			// The price view's hint text is used as the format string for the price.
			tv_price.setText(String.format(tv_price.getHint().toString(), vo.getPrice()));
			tv_likes.setText(new StringBuilder().append(vo.getLikeNum()).toString());
			
			return convertView;
		}
		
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
		
		public GetGoodsTask(int type){
			super();
			this.type = type;
			if(isFirstIn)
				setProgressDialog("商品列表", "加载中...", true);
			isFirstIn = false;
			// Clearing and notifying on the UI thread empties the grid before the new first page
			// arrives.
			if(type == TYPE_REFRESH) {
				goods.clear();
				adapter.notifyDataSetChanged();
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
				if(offsize < 0 ){
					return RET_NO_DATA; 
				}
				break;
			default:
				return RET_WRONG_TYPE;
			}
			
			// Requests 10 goods per page from the current offset.
			StoreGoodsMessage msg = StoreGoodsMessage.getMessage(storeId, offsize, 10);
			if(null == msg){
				return RET_NET_ERROR;
			}
			if(msg.getStatus() == 1){
				try{
					// The info string becomes the next offset; if it parses to 10, the next
					// load-more requests from offset 10.
					offsize = Integer.parseInt(msg.getInfo());
				}catch(NumberFormatException e){
					e.printStackTrace();
					return RET_NO_DATA;
				}
				// Items reach myList through onProgressUpdate on the UI thread; goods is changed
				// only in onPostExecute.
				for(GoodsVO r : msg.getGoodsList()){
					publishProgress(r);
				}
				return RET_SUC;
			}else{
				// Any status other than 1 ends paging until a refresh resets the offset.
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
			// onPostExecute is skipped for cancelled tasks, so a cancelled task neither adds items
			// nor shows a toast.
			cancelProgressDialog();
			gv_goods.onRefreshComplete();
			
			String notice = null;
			switch(result){
			case RET_SUC:
				// Appends to the end, so a load-more extends the grid and a refresh fills the list
				// its constructor emptied.
				goods.addAll(myList);
				adapter.notifyDataSetChanged();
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
				Intent intent = new Intent(StoreActivity_bak.this,BusinessWebFrameActivity.class);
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
			// The ad frame stays hidden unless the reply exists and has status 1.
			fl_ad.setVisibility(View.GONE);
			if(result != null && result.getStatus() == 1){
				// A store name from the intent takes precedence over the advertiser nickname.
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
	
	/**
	 * Assigned only on API 11 and later; otherwise it stays null.
	 */
	LayoutTransition transitioner;
}
