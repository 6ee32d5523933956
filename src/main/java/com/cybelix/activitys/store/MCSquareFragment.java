/*
 * Shows the stores the current user follows as a list that fills in one row at a time. init builds
 * an empty list and adapter, then starts GetFollow, which reads the followed ids from MyBOVO for
 * the logged-in name on a background thread. It fetches each store's info and hands every
 * successful result to the UI thread, which appends it and refreshes the list. Each row's delete
 * icon opens a confirmation dialog. On confirm, an unlike request runs in the background and, on
 * status 1, the row is removed. stores is read and changed only on the UI thread.
 */
package com.cybelix.activitys.store;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.adapter.star.StarAdapter;
import com.cybelix.model.business.MyBOVO;
import com.cybelix.model.business.StoreVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.GetStoreInfoMessage;
import com.cybelix.services.own.http.message.LikeMessage;
import com.cybelix.services.own.http.message.LikeStoreMessage;
import com.cybelix.widget.MyGridView;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的商家
 */
public class MCSquareFragment extends Fragment implements View.OnClickListener {
	/**
	 * Host activity, used for dialogs and the progress indicator; context is the application
	 * context, used for toasts and row inflation.
	 */
	private BaseActivity parent;
	private Context context;
	
	private MyAdapter adapter;
	private GetFollow gft;
	
	private ListView lv;
	
	/**
	 * Backing list for the adapter; it is appended to only in onProgressUpdate and shrunk only
	 * after a successful unlike.
	 */
	private List<StoreVO> stores;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the host activity to be a BaseActivity, otherwise a ClassCastException
		// is thrown here.
		parent = (BaseActivity)getActivity();
		context = parent.getApplicationContext();
		View v = inflater.inflate(R.layout.mc_sqare, null);
		init(v);
		
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	private void init(View v) {
		lv = (ListView) v.findViewById(R.id.lv);
		
		// The list and adapter must exist before GetFollow starts, because onProgressUpdate writes
		// to both.
		stores = new ArrayList<StoreVO>();
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		//异步获取数据
		if(gft != null && gft.getStatus() == AsyncTask.Status.RUNNING) {
			gft.cancel(true);
		}
		gft = new GetFollow();
		gft.execute();
	}
	/**
	 * 执行任务获取关注的商家
	 */
	private class GetFollow extends AsyncTask<Void, StoreVO, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			List<String> ids = MyBOVO.getAllId(ConnectionService.myInfo().getName());
			for(String id : ids){//获取每个商家的信息
				GetStoreInfoMessage sm = GetStoreInfoMessage.getMessage(id);
				// Only status 1 counts as success; null or failed lookups are skipped silently, so
				// the list can end up shorter than the id list.
				if(sm != null && sm.getStatus() == 1) {
					publishProgress(sm.getStore());
				}
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(StoreVO... values) {
			// Every publishProgress call passes exactly one StoreVO, so only the first element is
			// read.
			stores.add(values[0]);
			adapter.notifyDataSetChanged();
		}
		@Override
		protected void onPostExecute(Void ret ) {
			// stores is never null after init, so this toast fires only when no store was added.
			if(stores == null || stores.size() == 0) {
				CustomToast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public class MyAdapter extends BaseAdapter {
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
		public View getView(final int position, View convertView,	ViewGroup parent) {
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.mc_store_item, null);
			}
			final StoreVO vo = stores.get(position);
			
			RecyclingImageView iv_logo = (RecyclingImageView) convertView.findViewById(R.id.iv_logo);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_loc = (TextView) convertView.findViewById(R.id.tv_loc);
			MyGridView gv_star = (MyGridView) convertView.findViewById(R.id.gv_star);
			
			// The logo is loaded asynchronously into iv_logo, with loading_logo passed for both
			// drawable arguments.
			PictureService.downSetPic(vo.getLogo0_0(), StoreVO.genPicPath(vo.getLogo0_0(), "logo_0_0",vo.getUname()), 
					iv_logo, 200, null, null, null, R.drawable.loading_logo,  R.drawable.loading_logo);
			tv_name.setText(vo.getNickname());
			tv_loc.setVisibility(View.GONE);
			// The listener is re-set on every bind so that a recycled row acts on its current vo
			// and position.
			convertView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDelete(vo.getUid(),vo.getUname(), position);
				}
		 	});
			
			int stars = vo.getLevel();
			// A new star adapter is built for each row from the store's level.
			StarAdapter sa = new StarAdapter(context, stars);
			gv_star.setAdapter(sa);
			return convertView;
		}
	}
	/**
	 * position is the row index at bind time; it is the index removed from stores after a
	 * successful unlike.
	 */
	private void alertDelete(final int storeId, final String storeName,  
	        final int position) {
		CustomAlertDialog.Builder aBuilder = ((BaseActivity)getActivity()).getMyAlertDialog();
		aBuilder.setTitle("删除收藏商家");
		aBuilder.setMessage("您确定删除收藏的商家吗？");
		aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				parent.setProgressDialog("删除收藏商家", "正在删除", true);
 				new AsyncTask<Void, Void, LikeMessage>() {
 					protected LikeMessage doInBackground(Void... params) {
 						// The unlike request sends the user's number and name together with the
 						// store's id and name.
 						return LikeStoreMessage.unLike(ConnectionService.myInfo().getPengNum(), 
 								ConnectionService.myInfo().getName(), storeId, storeName);
 					};
 					
 					@Override
 					protected void onPostExecute(LikeMessage msg) {
 						// The progress dialog is closed before any outcome is shown.
 						parent.cancelProgressDialog();
 						if(msg == null) {
							CustomToast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
 						}else{
 							switch (msg.getStatus()) {
							case 1:
								CustomToast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
								stores.remove(position);
								adapter.notifyDataSetChanged();
								break;
							default:
								// Any status other than 1 shows the server's own info text and
								// keeps the row.
								CustomToast.makeText(context, msg.getInfo(), Toast.LENGTH_SHORT).show();
								break;
							}
 						}
 					}
 				}.execute();
 			}
 		});
 		aBuilder.setNegativeButton("取消", null);
 		aBuilder.create().show();
 	}
	@Override
	public void onClick(View v) {
	}

	
}
