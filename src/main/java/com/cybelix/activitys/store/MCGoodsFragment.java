/*
 * Shows the user's liked goods in a pull-to-refresh list, paged ten at a time, and lets each row
 * be unliked after a confirmation dialog. init wires the adapter and pull handlers and starts a
 * first refresh. GetLikesTask follows the same flow as the coupon list, but it reads the next
 * offset from the message's info text, marks the end of data with a negative offsize, and runs on
 * the fragment's own thread pool when Util.isCanUseCustomExecutor() returns true. The delete path
 * in alertDelete runs LikeMessage.unLike in a separate task and removes the captured item on
 * status 1. nv_loading shows empty and error notices in place of toasts, except for the
 * end-of-data notice on pull-up.
 */
package com.cybelix.activitys.store;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.own.http.message.LikeMessage;
import com.cybelix.services.own.http.message.MyLikesMessage;
import com.cybelix.services.volley.ImageService;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MCGoodsFragment extends Fragment{
	
	private BaseActivity parent;
	private Context context;
	private List<GoodsVO> likes;
	private PullToRefreshListView lv_likes;
	private LikesAdapter adapter;
	private GetLikesTask glt;
	/**
	 * Pool used by GetLikesTask. With the unbounded LinkedBlockingQueue, extra work waits in the
	 * queue rather than raising the thread count past the 5 core threads.
	 */
	private Executor exec;
	private NoticeView nv_loading;
	/**
	 * Next page offset: parsed from msg.getInfo() on success and reset to 0 by a refresh. -2 marks
	 * that no more data exists, and any negative value makes TYPE_MORE return RET_NO_DATA.
	 */
	private int offsize=0;
	private boolean isFirstIn = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parent = (BaseActivity)getActivity();
		context = parent.getApplicationContext();
		exec = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		View v = inflater.inflate(R.layout.mc_goods, null);
		init(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void init(View v){
		lv_likes = (PullToRefreshListView) v.findViewById(R.id.lv_likes);
		// Notice view for empty and error states; hidden again after any successful load.
		nv_loading = (NoticeView) v.findViewById(R.id.nv_loading);
		likes = new ArrayList<GoodsVO>();
		adapter = new LikesAdapter();
		lv_likes.setAdapter(adapter);
		lv_likes.setOnItemClickListener(new ItemClickListener());
		lv_likes.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//查看更多
				if(glt!=null&&glt.getStatus()==AsyncTask.Status.RUNNING){
					// A running refresh already loads from the first page, so let it finish.
					if (glt.type == GetLikesTask.TYPE_REFRESH) {
						refreshView.onRefreshComplete();
						return;
					}
					glt.cancel(true);
				}
				glt = new GetLikesTask(GetLikesTask.TYPE_MORE);
				// When Util.isCanUseCustomExecutor() returns true the task runs on exec; otherwise
				// it uses AsyncTask's default execute().
				if(Util.isCanUseCustomExecutor())
					glt.executeOnExecutor(exec);
				else
					glt.execute();
			}
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//刷新最新
				if(glt!=null&&glt.getStatus()==AsyncTask.Status.RUNNING){
					glt.cancel(true);
				}
				glt = new GetLikesTask(GetLikesTask.TYPE_REFRESH);
				if(Util.isCanUseCustomExecutor())
					glt.executeOnExecutor(exec);
				else
					glt.execute();
			}
		});
		
		if(glt!=null&&glt.getStatus()==AsyncTask.Status.RUNNING){
			glt.cancel(true);
		}
		glt = new GetLikesTask(GetLikesTask.TYPE_REFRESH);
		if(Util.isCanUseCustomExecutor())
			glt.executeOnExecutor(exec);
		else
			glt.execute();
	}
	
	private class LikesAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return likes.size();
		}

		@Override
		public Object getItem(int index) {
			return likes.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = View.inflate(context, R.layout.bs_like_goods_list_item, null);
			}
			// The delete handler uses this bind-time position to pick the item when the dialog
			// opens.
			final int position = index;
			ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_photo);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			TextView tv_old_price = (TextView) convertView.findViewById(R.id.tv_old_price);
			ImageView iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			
			final GoodsVO goods = likes.get(index);
			
			tv_title.setText(goods.getTitle());
			// The TextView's hint serves as the format string, so the hint must hold a specifier
			// that fits getPrice()'s type; the same applies to the old price below.
			tv_price.setText(String.format(tv_price.getHint().toString(), goods.getPrice()));
			tv_old_price.setText(String.format(tv_old_price.getHint().toString(), goods.getOldPrice()));
			// setFlags replaces every paint flag with anti-aliasing plus strike-through; because
			// each bind sets it, recycled rows keep the same look.
			tv_old_price.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);
			
			
			ImageService.getInstance(context).setImage(iv_pic,goods.getMainPic(), R.drawable.loading_logo, R.drawable.loading_logo);
			// A new listener is set on each bind, so a recycled row's delete icon always refers to
			// the goods currently shown in it.
			iv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDelete(goods.getId()+"", position);
				}
			});
			
			return convertView;
		}
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> av, View v, int index, long d) {
			Intent intent = new Intent(parent,ProductActivity.class);
			// The position runs one ahead of likes, hence index-1. The goods object travels as a
			// Serializable extra.
			intent.putExtra("com.ixreria.store.goods", (Serializable) likes.get(index-1) );
			startActivity(intent);
		}
	}
	

	private void alertDelete(final String goodsId,final int position){
		// Captured when the dialog opens, so the later removal targets this object even if rows
		// shift while the unlike request is pending.
		final GoodsVO item = likes.get(position);
		CustomAlertDialog.Builder aBuilder = parent.getMyAlertDialog();
		aBuilder.setTitle("删除收藏商品");
		aBuilder.setMessage("您确定删除收藏的商品吗？");
		aBuilder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				parent.setProgressDialog("删除收藏商品", "正在删除", true);
				// The unlike request uses the default execute(), not exec.
				new AsyncTask<Void, Void, LikeMessage>(){

					@Override
					protected LikeMessage doInBackground(Void... params) {
						return LikeMessage.unLike(goodsId, ConnectionService.myInfo().getPengNum()+"");
					}

					@Override
					protected void onPostExecute(LikeMessage msg) {
						parent.cancelProgressDialog();
						// A null message means the request failed; a non-1 status shows the
						// server's info text instead.
						if(msg==null){
							CustomToast.makeText(context,"操作失败，请稍后再试",Toast.LENGTH_SHORT).show();
						}else{
							switch(msg.getStatus()){
							case 1:
								CustomToast.makeText(context,"操作成功",Toast.LENGTH_SHORT).show();
								// Removal is by the item picked when the dialog opened, not by index.
								likes.remove(item);
								adapter.notifyDataSetChanged();
								break;
								default:
									CustomToast.makeText(context,msg.getInfo(),Toast.LENGTH_SHORT).show();
							}
						}
					}
					
				}.execute();
			}
		});
		aBuilder.setNegativeButton("取消", null);
		CustomAlertDialog alert = aBuilder.create();
		alert.show();
	}
	
	private class GetLikesTask extends AsyncTask<Void, GoodsVO, Integer>{
		
		private final static int RET_SUC = 1;
		private final static int RET_FAILED = 2;
		private final static int RET_NO_DATA = 4;
		private final static int RET_WRONG_TYPE = 3;
		private final static int RET_NET_ERROR = 5;
		
		public final static int TYPE_REFRESH=1;
		public final static int TYPE_MORE=2;
		
		private  List<GoodsVO> myList;
		private int type;
		
		public GetLikesTask(int type) {
			this.type = type;
			// Only the first task constructed shows the progress dialog, and the flag is cleared
			// only when the dialog is shown.
			if(isFirstIn){
				parent.setProgressDialog("收藏商品", "加载中...", true);
				isFirstIn=false;
			}
			
			// Clearing before the request leaves the list empty while a refresh loads.
			if(type==TYPE_REFRESH){
				likes.clear();
				adapter.notifyDataSetChanged();
			}
		}


		@Override
		protected Integer doInBackground(Void... params) {
			myList = new ArrayList<GoodsVO>();
			switch(type){
			case TYPE_REFRESH:
				offsize = 0;
				break;
			case TYPE_MORE:
				// A negative offsize means an earlier response ended the data, so no request is
				// made.
				if(offsize<0)
					return RET_NO_DATA;
				break;
			default:
				return RET_WRONG_TYPE;
				
			}
			
			MyLikesMessage msg = MyLikesMessage.getMessage(ConnectionService.myInfo().getPengNum()+"", offsize, 10);
			
			if(msg==null){
				return RET_NET_ERROR;
			}
			if(msg.getStatus()==1){
				try{
					// The next offset arrives as text in the info field: info "20" sets offsize to
					// 20. Text that is not a number returns RET_NO_DATA and leaves offsize
					// unchanged.
					offsize = Integer.parseInt(msg.getInfo());
				}catch(NumberFormatException e){
					e.printStackTrace();
					return RET_NO_DATA;
				}
				// Unlike the coupon list, every goods item is published, and the end of data is
				// signalled only by a non-1 status, not by page size.
				for(GoodsVO vo:msg.getGoodsList()){
					publishProgress(vo);
				}
				
				return RET_SUC;
			}else {
				//没有更多数据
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
			parent.cancelProgressDialog();
			lv_likes.onRefreshComplete();
			String notice=null;
			switch(result){
			case RET_SUC:
				// Hides any earlier empty or error notice once data arrives.
				nv_loading.setVisibility(View.GONE);
				likes.addAll(myList);
				adapter.notifyDataSetChanged();
				break;
			case RET_FAILED:
				notice="获取数据失败";
				break;
			
			case RET_NET_ERROR:
				notice="获取数据失败,请稍后再试";
				break;
			case RET_NO_DATA:
				switch(type){
				case TYPE_REFRESH:
					notice="暂无收藏商品";
					break;
				case TYPE_MORE:
					notice="没有更多数据";
					break;
				}
				break;
			
			}
			if(notice!=null){
				// Only the end-of-data result on pull-up becomes a toast; every other notice is
				// shown in nv_loading, such as the empty-favourites text after a refresh that
				// finds nothing.
				if(result==RET_NO_DATA&&type==TYPE_MORE){
					
					CustomToast.makeText(context,notice,Toast.LENGTH_SHORT).show();
				
				}else{
					nv_loading.setText(notice);
					nv_loading.setVisible();
				}
			}
		}
	}
	
	
}
