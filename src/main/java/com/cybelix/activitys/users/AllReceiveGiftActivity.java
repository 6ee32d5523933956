/*
 * Shows, in a grid, the gifts that a named user has received. onCreate reads the user name from
 * the intent, sets up the shared image fetcher and views, and picks a title from whether the name
 * is the logged-in user's and from that user's sex. It then starts MyGiftTask. The task fetches
 * the gift list from the server, or from stored records when no response comes back, and saves
 * each entry locally. It passes the entries one at a time to the UI thread, which appends them to
 * gList, the list the adapter draws from. When the task ends it shows an empty-state notice, a
 * prompt to send a gift, or an error notice.
 */
package com.cybelix.activitys.users;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.AllGiftGridAdapter;
import com.cybelix.adapter.AllGiftGridAdapter.MyGift;
import com.cybelix.model.MyGiftsVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.gift.LocalGiftManager;
import com.cybelix.model.gift.LocalGiftVO;
import com.cybelix.net.messages.gift.GetMyGiftsRequest;
import com.cybelix.net.messages.gift.GetMyGiftsResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.ImageCache;
import com.ixreria.bitmapfun.util.ImageFetcher;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.Log;
import com.ixreria.util.widget.NoticeView;
import com.ixreria.util.widget.RecyclingGifDrawable;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AllReceiveGiftActivity extends BaseActivity{
	/**
	 * Intent extra key for the user name; onCreate calls equals on it, so the extra must be
	 * present.
	 */
	public static final String EXTRA_NAME="com.gift.myName";
	private static final String TAG="=====AllReceiveGiftActivity=====";
	private Context context;
	private GridView gv_gift;
	private AllGiftGridAdapter adapter;
	private List<MyGift> gList;
	/**
	 * Static, so each new instance of this screen replaces the fetcher that any other reader of
	 * this field sees; onDestroy closes its cache.
	 */
	public static ImageFetcher mImageFetcher;
	/**
	 * The one running load, cancelled in onDestroy.
	 */
	private MyGiftTask mgTask;
	private UserVO user;
	private NoticeView nv_loading;
	private Button btn_send_gift;
	private TextView tvTitle;
	private TextView tv_gift_name;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.all_receive_gift);
		// The application context is used for the adapter, for gift assets and audio, and for the
		// send-gift intent.
		context=getApplicationContext();
		String userName=getIntent().getStringExtra(EXTRA_NAME); //好友名或是自己用户名
		 // The user whose gifts are loaded; its name goes into the request, and its sex picks the
		 // title and empty-state text.
		 user=new UserVO(true, userName);
		 //加载图片缓存
		 ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, ConnectionService.getPicCache());
	    	cacheParams.setMemCacheSizePercent(0.05f); // Set memory cache to 5% of mem class
	    	mImageFetcher = new ImageFetcher(this, 40);
			mImageFetcher.setLoadingImage(R.drawable.gift_default);
			mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	    	
	    	init();
	    	if(mgTask!=null && !mgTask.isCancelled()){
	    		mgTask.cancel(true);
	    	}
	    	String title="";
	    	if(userName.equals(ConnectionService.myInfo().getName())){
	    		//查看自己的礼物
	    		title="我的礼物";
	    		btn_send_gift.setVisibility(View.GONE);
	    	}else{
	    		//查看好友礼物
	    		btn_send_gift.setVisibility(View.VISIBLE);
	    		// Sex code 1 or 2 picks the title; any other value leaves the title as the empty
	    		// string.
	    		switch (user.getUserInfo().getSex()){
	    		case 1:
	    			//男
	    			title="他的礼物";
	    			break;
	    		case 2:
	    			//女 
	    			title="她的礼物";
	    			break;
	    		}
	    		
	    	}
	    	tvTitle=(TextView)findViewById(R.id.tv_giftTitle);
	    	tvTitle.setText(title);
	    	// The progress dialog stays up until the first gift arrives or the task ends.
	    	setProgressDialog(title, "加载中...", true);
	    	mgTask=new MyGiftTask();
	    	mgTask.execute(user.getName());
	}
	private void init(){
		nv_loading=(NoticeView)findViewById(R.id.nv_loading);
		gv_gift=(GridView)findViewById(R.id.gv_all_gift);
		
		btn_send_gift=(Button)findViewById(R.id.btn_send_gift);
		tv_gift_name=(TextView)findViewById(R.id.tv_gift_name);
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		btn_send_gift.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//跳转到赠送页面
				toSendGiftActivity();
			}
			
		});
		// gList belongs to the adapter and is changed only on the UI thread, in onProgressUpdate.
		gList=new ArrayList<AllGiftGridAdapter.MyGift>();
		adapter=new AllGiftGridAdapter(context, gList);
		gv_gift.setAdapter(adapter);
		gv_gift.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//点击礼物查看详情
				LocalGiftVO cvo=gList.get(arg2).getGift();
				LayoutInflater flater=LayoutInflater.from(AllReceiveGiftActivity.this);
				View view=flater.inflate(R.layout.gift_info_dialog, null);
				final AlertDialog ad=new AlertDialog.Builder(AllReceiveGiftActivity.this).create();
				ad.setCancelable(true);
				// setContentView comes after show because showing an AlertDialog installs its own
				// layout, which would otherwise replace the custom view.
				ad.show();
				ad.setContentView(view);
				TextView view1=(TextView)view.findViewById(R.id.tv_gift_type);
				RecyclingImageView ivGift=(RecyclingImageView)view.findViewById(R.id.iv_gift);
				// GIF gifts are decoded from the asset path; on IOException the handler returns
				// before the text, cancel button and audio are set up. Other gifts draw themselves
				// into ivGift.
				if(cvo.getType()==LocalGiftVO.TYPE_GIF){
					try {
						ivGift.setImageDrawable(new RecyclingGifDrawable(context.getAssets(),cvo.getPicpath()));
					} catch (IOException e) {
						return ;
					}
				}else{
					cvo.setGiftImage(ivGift);
				}
				TextView tvGiftName=(TextView)view.findViewById(R.id.tv_gift_name);
				// The text already in the layout is used as a format string, with the gift name
				// filled in; the price line below works the same way.
				tvGiftName.setText(String.format(tvGiftName.getText().toString(), cvo.getG_name()));
				TextView tvGiftPrice=(TextView)view.findViewById(R.id.tv_gift_info);
				tvGiftPrice.setText(String.format(tvGiftPrice.getText().toString(), cvo.getPriceStr()));
				Button bCancel=(Button) view.findViewById(R.id.btn_cancel);
				bCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ad.cancel();
					}
				});
				// Audio starts once the dialog is open.
				if(cvo.hasAudio()){
					cvo.startAudio(context);
				}
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
		// cancel(true) interrupts the background thread, so an ongoing Thread.sleep throws and the
		// next isCancelled check returns RET_CANCELLED; onCancelled then runs instead of
		// onPostExecute.
		if(mgTask!=null && !mgTask.isCancelled()){
    		mgTask.cancel(true);
    	}
		
	}
	private void toSendGiftActivity(){
		Intent intent=new Intent(context, GiftGridActivity.class);
		// Extra key that tells GiftGridActivity who receives the gift.
		intent.putExtra("com.gift.cat.toName", user.getName());
		startActivity(intent);
	}
	public class MyGiftTask extends AsyncTask<String, MyGift, Integer>{
		/**
		 * Result codes read by onPostExecute.
		 */
		private static final int RET_NET_ERROR=2;
		private static final int RET_SUC=1;
		private static final int RET_CANCELLED=3;

		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(String... params) {
			String name=params[0];
			GetMyGiftsRequest req=new GetMyGiftsRequest();
			req.setName(name);
			// A null reply is treated as a network failure, and the code falls back to stored
			// records.
			GetMyGiftsResponse resp=(GetMyGiftsResponse) ConnectionService.sendNoLogicMessage(req);
			List<GetMyGiftsResponse.MyGift> list;
			if(resp==null){
				resp=new GetMyGiftsResponse();
				List<MyGiftsVO> mgList=MyGiftsVO.getGiftsByName(name);
				// With no stored records the result is RET_NET_ERROR, so a user with no gifts who
				// is offline sees the error notice, not the empty-state notice.
				if(mgList.size()==0){
					return RET_NET_ERROR;
				}
				list=resp.getList();
				for(MyGiftsVO mg:mgList){
					// Rebuilds server-style entries from stored records so that both sources go
					// through the same loop below.
					GetMyGiftsResponse.MyGift vo=resp.new MyGift();
					vo.setGiftId(mg.getGid());
					vo.setGiftCount(mg.getGnumber());
					list.add(vo);
				}
			}else{
				list=resp.getList();
			}
			for(GetMyGiftsResponse.MyGift mg:list){
				//不能在子线程中进行ui操作
				if(isCancelled()){
					return RET_CANCELLED; 
				}
				String gid=mg.getGiftId();
				// The gift id must be a decimal integer string; it is looked up in the local gift
				// catalogue.
				LocalGiftVO gift=LocalGiftManager.getInstance().getGiftById(Integer.parseInt(gid));
				String giftCount=mg.getGiftCount();
				MyGift myGift=adapter.new MyGift();
				myGift.setGift(gift);
				myGift.setGiftCount(giftCount);
				//存入数据库
				MyGiftsVO pmg=new MyGiftsVO();
				pmg.setGid(gift.getG_id()+"");
				pmg.setGnumber(giftCount);
				pmg.setUname(name);
				MyGiftsVO.addMyGifts(pmg);
				// Hands the entry to onProgressUpdate on the UI thread, so this thread never
				// touches gList.
				publishProgress(myGift);
				try{
					// A 100 ms pause between items fills the grid gradually; 20 gifts take about 2
					// seconds.
					Thread.sleep(100);
				}catch(InterruptedException e){
					Log.e(TAG,"MyGiftTask sleep error="+e.toString());
				}
			}
			return RET_SUC;
		}
		@Override
		protected void onProgressUpdate(MyGift... params) {
			// Dismissed on the first item, so the user sees gifts while later ones still load.
			cancelProgressDialog();
			// A progress update can still arrive after cancel, so it is dropped here.
			if(!isCancelled()){
				MyGift myGift=params[0];
				gList.add(myGift);
				adapter.notifyDataSetChanged();
			}
		}
		@Override
		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			switch(ret){
			case RET_SUC:
				// Success with no gifts: the user's own screen gets an inline notice, and a
				// friend's screen gets a dialog offering to send one.
				if(gList.size()==0){
					if(user.getName().equals(ConnectionService.myInfo().getName())){
						nv_loading.setText("您还没有收到过礼物，快让朋友送您礼物吧");
						nv_loading.setTextColor(getResources().getColor(R.color.white));
						nv_loading.setVisibility(View.VISIBLE);
					}else{
						CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
						aBuilder.setTitle("赠送礼物");
						String content="";
						// Sex codes other than 1 and 2 leave the message empty.
						switch(user.getUserInfo().getSex()){
						case 1:
							//男
							content="他还没有礼物，快给他赠送吧";
							break;
						case 2:
							//女 
							content="她还没有礼物，快给她赠送吧";
							break;
						}
						aBuilder.setMessage(content);
						aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								toSendGiftActivity();
							}
						});
						aBuilder.setNegativeButton("取消", null);
						aBuilder.create().show();
					}
				}
				break;
			case RET_CANCELLED:
				break;
			case RET_NET_ERROR:
				nv_loading.setText("获取数据失败，请稍候再试");
				nv_loading.setTextColor(Color.WHITE);
				nv_loading.setVisibility(View.VISIBLE);
				break;
			}
		}
		@Override
		protected void onCancelled() {
			// When the task is cancelled this runs instead of onPostExecute, so the dialog is also
			// dismissed here.
			cancelProgressDialog();
		}
		
		
	}
}
