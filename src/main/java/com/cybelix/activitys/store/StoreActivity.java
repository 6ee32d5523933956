/*
 * Shows one store's goods in a pull-to-refresh staggered grid, using the store id and name passed
 * in the intent, and opens ProductActivity for a tapped item. Loading and paging go through
 * GetGoodsTask instances kept in ggt: each new load cancels a running one, and offsize carries the
 * paging position between them. Results are appended to the goods list that GoodsAdapter draws. On
 * API 11 and later, layout changes inside the parent view are animated.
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
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.handmark.pulltorefresh.library.grid.StaggeredGridView;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.business.AdVO;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.StoreAdMessage;
import com.cybelix.services.own.http.message.StoreGoodsMessage;
import com.cybelix.services.protocol.web.AdProtocol;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.CustomToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoreActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_STORE_ID = "com.ixreria.store.storeId";
	public static final String EXTRA_STORE_NAME = "com.ixreria.store.storeName";

	@SuppressWarnings("unused")
	private static final String TAG = "=====StoreActivity=====";

	private Context context;

	private TextView tv_store_name;
	private PullToRefreshStaggeredGridView gv_goods;

	private GoodsAdapter adapter;

	private GetGoodsTask ggt;

	private List<GoodsVO> goods;

	/**
	 * May be null when the intent lacks the extra; it is passed to the request as it stands.
	 */
	private String storeId;
	private String storeName;
	private StoreAdMessage sAdMsg;
	private int offsize = 0;
	/**
	 * Only the first task shows the progress dialog; the task constructor clears this flag.
	 */
	private boolean isFirstIn = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bs_store);
		context = getApplicationContext();
		storeId = getIntent().getStringExtra(EXTRA_STORE_ID);
		storeName = getIntent().getStringExtra(EXTRA_STORE_NAME);
		gv_goods = (PullToRefreshStaggeredGridView) findViewById(R.id.sgv);
		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		if (storeName != null && !storeName.equals("")) {
			tv_store_name.setText(storeName);
		}
		findViewById(R.id.btn_back).setOnClickListener(this);
		goods = new ArrayList<GoodsVO>();
		adapter = new GoodsAdapter();
		gv_goods.setAdapter(adapter);
		// The listener is set on the inner StaggeredGridView from getRefreshableView, and position
		// indexes goods directly.
		gv_goods.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(StoreActivity.this,
								ProductActivity.class);
						intent.putExtra("com.ixreria.store.goods",
								(Serializable) goods.get(position));
						startActivity(intent);
					}
				});
		gv_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				if (ggt != null && ggt.getStatus() == AsyncTask.Status.RUNNING) {
					ggt.cancel(true);
				}
				ggt = new GetGoodsTask(GetGoodsTask.TYPE_REFRESH);
				ggt.execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				if (ggt != null && ggt.getStatus() == AsyncTask.Status.RUNNING) {
					// A running refresh already loads from the first page, so let it finish.
					if (ggt.type == GetGoodsTask.TYPE_REFRESH) {
						refreshView.onRefreshComplete();
						return;
					}
					ggt.cancel(true);
				}
				ggt = new GetGoodsTask(GetGoodsTask.TYPE_MORE);
				ggt.execute();
			}
		});
		if (ggt != null && ggt.getStatus() == AsyncTask.Status.RUNNING) {
			ggt.cancel(true);
		}
		// Initial load; the store screen builds its list and adapter once, here in onCreate.
		ggt = new GetGoodsTask(GetGoodsTask.TYPE_REFRESH);
		ggt.execute();
		// LayoutTransition exists only from API 11, hence this check and the @TargetApi annotation
		// on resetTransition.
		if (Build.VERSION.SDK_INT >= 11) {
			resetTransition();
		}
	}

	LayoutTransition transitioner;

	@TargetApi(11)
	private void resetTransition() {
		transitioner = new LayoutTransition();
		((ViewGroup) findViewById(R.id.parent)).setLayoutTransition(transitioner);
		// setDuration(long) applies 300 ms to every animation type of this transition.
		transitioner.setDuration(300);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.iv_ad) {
			int pNum = ConnectionService.myInfo().getPengNum();
			AdVO
					.postAdStatictis(pNum, sAdMsg.getId(),
							"click");
			String url = sAdMsg.getMb_banner_click_url();
			if (url != null && !url.equals("")) {
				AdProtocol ap = new AdProtocol(url, this);
				ap.onClick(true, true, false, true);
			}
		}
	}

	/**
	 * Loads one batch of the store's goods, restarting from 0 for TYPE_REFRESH or continuing from
	 * offsize for TYPE_MORE. Its constructor runs on the UI thread, so a refresh clears the grid
	 * before the request starts.
	 */
	private class GetGoodsTask extends AsyncTask<Void, GoodsVO, Integer> {

		private static final int RET_SUC = 1;
		private static final int RET_FAILED = 2;
		private static final int RET_WRONG_TYPE = 3;
		private static final int RET_NO_DATA = 4;
		private static final int RET_NET_ERROR = 5;

		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		private int type;

		private List<GoodsVO> myList;

		public GetGoodsTask(int type) {
			this.type = type;
			if (isFirstIn)
				setProgressDialog("商品列表", "加载中...", true);
			isFirstIn = false;
			if (type == TYPE_REFRESH) {
				goods.clear();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Items arrive here through publishProgress and join goods only when onPostExecute
			// runs.
			myList = new ArrayList<GoodsVO>();
			switch (type) {
			case TYPE_REFRESH:
				offsize = 0;
				break;
			case TYPE_MORE:
				// A negative offsize marks the end already reached, so a load more returns without
				// a request.
				if (offsize < 0)
					return RET_NO_DATA;
				break;
			default:
				return RET_WRONG_TYPE;
			}
			StoreGoodsMessage msg = StoreGoodsMessage.getMessage(storeId,
					offsize, 10);
			if (msg == null) {
				return RET_NET_ERROR;
			} else if (msg.getStatus() != 1) {
				// A status other than 1 ends paging: -2 makes later load-more tasks stop at the
				// check above.
				offsize = -2;
				return RET_NO_DATA;
			} else {
				try {
					// The server's info is the next offset: if a refresh from 0 gets "10", the
					// next load more sends 10. If parsing fails, offsize keeps its old value and
					// the task reports no data.
					offsize = Integer.parseInt(msg.getInfo());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return RET_NO_DATA;
				}
				List<GoodsVO> lg = msg.getGoodsList();
				for (GoodsVO gv : lg) {
					publishProgress(gv);
				}
				return RET_SUC;
			}
		}

		@Override
		protected void onProgressUpdate(GoodsVO... values) {
			myList.add(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Not called for cancelled tasks; the dialog and pull indicator are closed before the
			// result is handled.
			cancelProgressDialog();
			gv_goods.onRefreshComplete();
			String notice = null;
			switch (result.intValue()) {
			case RET_SUC:
				goods.addAll(myList);
				adapter.notifyDataSetChanged();
				break;
			case RET_FAILED:
				notice = "获取数据失败";
				break;
			case RET_NO_DATA:
				switch (type) {
				case TYPE_REFRESH:
					// Unlike the category list, an empty refresh here only shows a toast.
					notice = "没有数据";
					break;
				case TYPE_MORE:
					notice = "没有更多数据";
					break;
				default:
					break;
				}
				break;
			case RET_NET_ERROR:
				notice = "获取数据失败，请检查您的网络或稍后再试";
				break;
			case RET_WRONG_TYPE:
				break;
			default:
				return;
			}
			if (notice != null) {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Draws the outer goods list, which must change only on the UI thread followed by
	 * notifyDataSetChanged.
	 */
	private class GoodsAdapter extends BaseAdapter {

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
			// Item views are recycled, but their child views are looked up again on every call.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.bs_products_list_item, null);
			}
			GoodsVO gv = goods.get(position);
			RecyclingImageView iv_pic = (RecyclingImageView) convertView
					.findViewById(R.id.iv_photo);
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_p_name);
			TextView tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			TextView tv_likes = (TextView) convertView
					.findViewById(R.id.tv_likes);
			PictureService.downSetPic(gv.getMainPic(),
					gv.genPicPath(gv.getMainPic()), iv_pic, 300, null,
					null, null);
			tv_name.setText(gv.getTitle());
			// The hint text of the price view is the format string, so it must contain a specifier
			// matching the type of getPrice().
			tv_price.setText(String.format(tv_price.getHint().toString(),
					gv.getPrice()));
			tv_likes.setText(gv.getLikeNum() + "");
			return convertView;
		}
	}

}
