/*
 * Shows a pull-to-refresh staggered grid of goods for one sales category, or for all goods when
 * the category is CAT_ID_NONE, and opens ProductActivity for a tapped item. Every load runs
 * through GetGoodsTask, which fetches one batch in the background and appends it to the shared
 * goods list that GoodsAdapter draws. The ggt field holds the current task, and each new load
 * cancels a running one first. offsize carries the paging position from one task to the next. A
 * refresh that finds nothing asks whether to fall back to all products.
 */
package com.cybelix.activitys.store;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.cybelix.model.business.GoodsVO;
import com.cybelix.model.business.SalesCatVO;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.CatGoodsMessage;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductListActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_CAT_ID = "com.ixreria.store.catId";
	/**
	 * Sentinel catId for no category; GetGoodsTask then sends a null id instead of a number.
	 */
	public static final int CAT_ID_NONE = -999;

	private Context context;

	private TextView tv_title;
	private PullToRefreshStaggeredGridView gv_goods;

	private GoodsAdapter adapter;

	private GetGoodsTask ggt;

	private List<GoodsVO> goods;

	private int catId = CAT_ID_NONE;
	/**
	 * Paging position for the next load more: 0 after a refresh, the value parsed from the
	 * server's info after each successful load, and -2 once a load reports no data, which stops
	 * later load-more tasks before any request.
	 */
	private int offsize = 0;
	/**
	 * Lets only the first task after onCreate or onNewIntent show the progress dialog; the task
	 * constructor resets it.
	 */
	private boolean isFirstIn = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bs_products_list);
		context = getApplicationContext();
		tv_title = (TextView) findViewById(R.id.tv_title);
		gv_goods = (PullToRefreshStaggeredGridView) findViewById(R.id.sgv);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_cats).setOnClickListener(this);
		initData();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Needed because initData reads the category from getIntent(); without it the old extra
		// would be loaded again.
		setIntent(intent);
		isFirstIn = true;
		initData();
	}

	private void initData() {
		catId = getIntent().getIntExtra(EXTRA_CAT_ID, CAT_ID_NONE);
		String catName = SalesCatVO.getName(catId);
		if (catName != null && !catName.equals("")) {
			tv_title.setText(catName);
		}
		// The list and adapter are replaced rather than cleared, so a new intent starts from an
		// empty grid.
		goods = new ArrayList<GoodsVO>();
		adapter = new GoodsAdapter();
		gv_goods.setAdapter(adapter);
		gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ProductListActivity.this,
						ProductActivity.class);
				// Position indexes goods directly; the cast throws ClassCastException at runtime
				// if GoodsVO is not Serializable.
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
		// First load for this category; a task still running from an earlier intent is cancelled,
		// so its onPostExecute does not run and cannot append to the new list.
		if (ggt != null && ggt.getStatus() == AsyncTask.Status.RUNNING) {
			ggt.cancel(true);
		}
		ggt = new GetGoodsTask(GetGoodsTask.TYPE_REFRESH);
		ggt.execute();
	}

	@Override
	public void onDestroy() {
		// Cancels pending as well as running tasks so onPostExecute is not run against a destroyed
		// activity; cancel(true) also interrupts the background thread.
		if (ggt != null && ggt.getStatus() != AsyncTask.Status.FINISHED) {
			ggt.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_cats) {
			startActivity(new Intent(ProductListActivity.this, CatsActivity.class));
		}
	}

	/**
	 * Shown when a refresh finds no goods: confirming switches to all products and reloads,
	 * cancelling closes the screen.
	 */
	private void alertAllP() {
		CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
		aBuilder.setTitle("提示");
		aBuilder.setMessage("暂无此分类产品，是否显示全部产品？");
		aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				catId = CAT_ID_NONE;
				tv_title.setText("全部");
				if (ggt != null && ggt.getStatus() == AsyncTask.Status.RUNNING) {
					ggt.cancel(true);
				}
				ggt = new GetGoodsTask(GetGoodsTask.TYPE_REFRESH);
				ggt.execute();
			}
		});
		aBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		aBuilder.create().show();
	}

	/**
	 * Loads one batch of goods, either from offset 0 (TYPE_REFRESH) or from the stored offsize
	 * (TYPE_MORE). The constructor runs on the calling UI thread, so a refresh empties the grid at
	 * once, before the request starts.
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
			// Filled through publishProgress so each item reaches the UI thread, and merged into
			// goods only in onPostExecute.
			myList = new ArrayList<GoodsVO>();
			switch (type) {
			case TYPE_REFRESH:
				offsize = 0;
				break;
			case TYPE_MORE:
				// A negative offsize means an earlier load already reached the end, so no request
				// is made.
				if (offsize < 0)
					return RET_NO_DATA;
				break;
			default:
				return RET_WRONG_TYPE;
			}
			String id = null;
			if (catId != CAT_ID_NONE)
				id = catId + "";
			CatGoodsMessage msg = CatGoodsMessage.getMessage(id, offsize, 10);
			if (msg == null) {
				return RET_NET_ERROR;
			} else if (msg.getStatus() != 1) {
				// Any status other than 1 ends paging: offsize -2 makes the next load more return
				// RET_NO_DATA at once.
				offsize = -2;
				return RET_NO_DATA;
			} else {
				try {
					// The info field carries the next offset: a refresh from 0 that gets "10"
					// makes the next load more request from 10. A parse failure leaves offsize
					// unchanged.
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
			// Runs only for tasks not cancelled, and closes the dialog and pull indicator before
			// the result is handled.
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
					// An empty refresh opens the fall-back dialog instead of showing a toast.
					alertAllP();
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
	 * Reads the outer goods list on every call, so that list must change only on the UI thread,
	 * followed by notifyDataSetChanged.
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
			// Recycled item views are reused, but their child views are looked up again on each
			// call.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.bs_products_list_item,
						null);
			}
			GoodsVO gv = goods.get(position);
			RecyclingImageView iv_pic = (RecyclingImageView) convertView
					.findViewById(R.id.iv_photo);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_p_name);
			TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			TextView tv_likes = (TextView) convertView.findViewById(R.id.tv_likes);
			PictureService.downSetPic(gv.getMainPic(),
					gv.genPicPath(gv.getMainPic()), iv_pic, 300, null, null, null);
			tv_name.setText(gv.getTitle());
			// The price view's hint serves as the format string, so the layout hint must hold one
			// format specifier matching the type of getPrice().
			tv_price.setText(String.format(tv_price.getHint().toString(), gv.getPrice()));
			tv_likes.setText(gv.getLikeNum() + "");
			return convertView;
		}
	}

}
