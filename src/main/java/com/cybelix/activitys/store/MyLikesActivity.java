/*
 * Lists the signed-in user's liked goods in a pull-to-refresh list, loading them from the server
 * in pages of ten and letting the user open or unlike each one. GetLikesTask does the loading: a
 * refresh empties likes and restarts from offset zero, while a pull-up continues from offsize,
 * which each successful reply moves forward. Rows found in the background are gathered inside the
 * task and only added to likes, the list LikesAdapter draws, when the task finishes. Unliking goes
 * through a confirm dialog and a separate background call, and the row is removed only when the
 * server answers with status 1.
 */
package com.cybelix.activitys.store;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.LikeMessage;
import com.cybelix.services.own.http.message.MyLikesMessage;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyLikesActivity extends BaseActivity implements View.OnClickListener {

	private Context context;

	private PullToRefreshListView lv_likes;
	private LikesAdapter adapter;

	/**
	 * Offset of the next page to request. A refresh resets it to 0, each successful page sets it
	 * from the reply, and it turns negative once the server reports no more, which stops load-more
	 * requests until the next refresh.
	 */
	private int offsize = 0;
	private List<GoodsVO> likes;

	/**
	 * The single load task allowed to run; starting a new one cancels the running one first, and a
	 * cancelled AsyncTask never reaches onPostExecute, so its rows are never added.
	 */
	private GetLikesTask glt;
	private boolean isFirstIn = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bs_like_goods_list);

		context = getApplicationContext();

		lv_likes = (PullToRefreshListView) findViewById(R.id.lv_likes);

		findViewById(R.id.btn_back).setOnClickListener(this);

		likes = new ArrayList<GoodsVO>();
		adapter = new LikesAdapter();
		lv_likes.setAdapter(adapter);
		lv_likes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyLikesActivity.this,
						ProductActivity.class);
				// The pull-to-refresh list counts a header row before the data, so position - 1 is
				// the index into likes.
				intent.putExtra("com.ixreria.store.goods", (Serializable) likes.get(position - 1));
				MyLikesActivity.this.startActivity(intent);
			}
		});
		lv_likes.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (glt != null && glt.getStatus() == AsyncTask.Status.RUNNING) {
					glt.cancel(true);
				}
				// A pull-down always takes over: any running load, refresh or load-more, is
				// cancelled and a fresh refresh starts.
				glt = new GetLikesTask(GetLikesTask.TYPE_REFRESH);
				glt.execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (glt != null && glt.getStatus() == AsyncTask.Status.RUNNING) {
					// A running refresh already loads from the first page, so let it finish.
					if (glt.type == GetLikesTask.TYPE_REFRESH) {
						refreshView.onRefreshComplete();
						return;
					}
					glt.cancel(true);
				}
				glt = new GetLikesTask(GetLikesTask.TYPE_MORE);
				glt.execute();
			}
		});

		if (glt != null && glt.getStatus() == AsyncTask.Status.RUNNING) {
			glt.cancel(true);
		}
		glt = new GetLikesTask(GetLikesTask.TYPE_REFRESH);
		glt.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;
		}
	}

	private class LikesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return likes.size();
		}

		@Override
		public Object getItem(int position) {
			return likes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.bs_like_goods_list_item, null);
			}

			RecyclingImageView iv_pic = (RecyclingImageView) convertView
					.findViewById(R.id.iv_photo);
			TextView tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			TextView tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			TextView tv_old_price = (TextView) convertView
					.findViewById(R.id.tv_old_price);
			ImageView iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);

			final GoodsVO goods = likes.get(position);
			tv_title.setText(goods.getTitle());
			// Both price texts use their TextView's hint as the format pattern, so the layout
			// decides how each number is shown.
			tv_price.setText(String.format(tv_price.getHint().toString(),
					goods.getPrice()));
			tv_old_price.setText(String.format(tv_old_price.getHint()
					.toString(), goods.getOldPrice()));
			// 中间加横线
			tv_old_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			// Loads the goods' main picture into iv_pic through PictureService, with loading_logo
			// passed for both drawable arguments.
			PictureService.downSetPic(goods.getMainPic(),
					goods.genPicPath(goods.getMainPic()),
					iv_pic, 200,
					null, null, null,
					R.drawable.loading_logo, R.drawable.loading_logo);
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the row index at the time this view was bound. It picks the item
					// removed when the unlike succeeds.
					alertDelete(goods.getId() + "", position);
				}
			});

			return convertView;
		}

	}

	private void alertDelete(final String goodsId, final int position) {
		// The item is captured when the dialog opens and later removed by reference, so the right
		// goods is removed even if the list has shifted. If a refresh has cleared the list in the
		// meantime, the removal finds nothing and changes nothing.
		final GoodsVO item = likes.get(position);
		CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
		aBuilder.setTitle("删除收藏商品");
		aBuilder.setMessage("您确定删除收藏的商品吗？");
		aBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setProgressDialog("删除收藏商品", "正在删除", true);
						new AsyncTask<Void, Void, LikeMessage>() {

							@Override
							protected LikeMessage doInBackground(Void... params) {
								return LikeMessage.unLike(goodsId,
										ConnectionService.myInfo().getPengNum()
												+ "");
							}

							@Override
							protected void onPostExecute(LikeMessage msg) {
								cancelProgressDialog();
								if (msg == null) {
									CustomToast.makeText(context,
											"操作失败，请稍后再试",
											Toast.LENGTH_SHORT).show();
								} else {
									// Only status 1 removes the row; any other status shows the
									// server's info text and keeps the row.
									switch (msg.getStatus()) {
									case 1:
										CustomToast.makeText(context, "操作成功",
												Toast.LENGTH_SHORT).show();
										likes.remove(item);
										adapter.notifyDataSetChanged();
										break;
									case 0:
									default:
										CustomToast.makeText(context,
												msg.getInfo(),
												Toast.LENGTH_SHORT)
												.show();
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

	/**
	 * 异步加载收藏列表
	 */
	private class GetLikesTask extends
			AsyncTask<Void, GoodsVO, Integer> {
		// 任务分类，刷新，加载更多
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		// 返回值常量
		private static final int RET_SUC = 1;
		private static final int RET_FAILED = 2;
		private static final int RET_WRONG_TYPE = 3;
		private static final int RET_NO_DATA = 4;
		private static final int RET_NET_ERROR = 5;
		
		private List<GoodsVO> myList;
		private int type;
		
		/**
		 * Constructed on the UI thread, so it may touch the adapter. The loading dialog appears
		 * only for the first task, and a refresh empties the list at once, before its new data
		 * arrives.
		 */
		public GetLikesTask(int type) {
			this.type = type;
			// 首次进入加载显示加载框
			if (isFirstIn) {
				setProgressDialog("收藏", "加载中...", true);
			}
			isFirstIn = false;
			if (type == TYPE_REFRESH) {
				likes.clear();	// 刷新清空列表
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int ret = RET_SUC;
			myList = new ArrayList<GoodsVO>();
			// A load-more with a negative offsize returns without any request. An unknown type
			// also returns early, and onPostExecute shows nothing for it.
			switch (type) {
			case TYPE_REFRESH:
				offsize = 0;
				break;
			case TYPE_MORE:
				if (offsize < 0) {
					ret = RET_NO_DATA;
					return ret;
				}
				break;
			default:
				ret = RET_WRONG_TYPE;
				return ret;
			}
			MyLikesMessage msg = MyLikesMessage.getMessage(
					ConnectionService.myInfo().getPengNum() + "", offsize, 10);
			if (msg == null) {
				ret = RET_NET_ERROR;
			} else if (msg.getStatus() == 1) {
				try {
					// The info field carries the next offset; for example, info "10" makes the
					// next load-more ask from offset 10. Text that is not a number ends the load
					// as no data and leaves offsize unchanged.
					offsize = Integer.parseInt(msg.getInfo());
				} catch (NumberFormatException e1) {
					ret = RET_NO_DATA;
					e1.printStackTrace();
					return ret;
				}
				// Each item is handed to onProgressUpdate on the UI thread, so myList is filled
				// there and not on this background thread.
				for (GoodsVO goods : msg.getGoodsList()) {
					publishProgress(goods);
				}
			} else {
				// Any status other than 1 marks the end of the data; the negative offsize makes
				// later load-mores stop early.
				offsize = -2;
				ret = RET_NO_DATA;
			}
			return ret;
		}

		@Override
		protected void onProgressUpdate(GoodsVO... values) {
			myList.add(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog and the pull indicator are closed for every result. Success appends the
			// gathered rows, which also covers a reply with no goods, and no data gets a different
			// message for a refresh than for a load-more.
			cancelProgressDialog();
			lv_likes.onRefreshComplete();
			String notice = null;
			switch (result) {
			case RET_SUC:
				likes.addAll(myList);
				adapter.notifyDataSetChanged();
				break;
			case RET_NO_DATA:
				switch (type) {
				case TYPE_MORE:
					notice = "没有更多数据";
					break;
				case TYPE_REFRESH:
					notice = "没有数据";
					break;
				}
				break;
			case RET_FAILED:
				notice = "获取数据失败";
				break;
			case RET_NET_ERROR:
				notice = "获取数据失败，请检查您的网络或稍后再试";
				break;
			case RET_WRONG_TYPE:
				break;
			}
			if (notice != null) {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}
}
