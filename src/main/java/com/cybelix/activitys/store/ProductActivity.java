/*
 * Shows one product passed in the intent under EXTRA_GOODS, then lets the user favorite it, share
 * it, add it to the cart, order it, or reach its store. initData fills the views from goods and
 * starts background tasks for likers, cart count, ownership and store name. Those tasks write
 * shared fields (likes, isMe, storeName) that the click handlers later read. While the activity is
 * resumed, a GO thread posts WHAT_GO_PIC every 5 seconds so goHandler advances the picture
 * gallery. One popupWindow is reused by the order menu and the share menu. The ShareActivity
 * callbacks report share and auth results as toasts.
 */
package com.cybelix.activitys.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.PopupShareActivity;
import com.cybelix.activitys.base.ShareActivity;
import com.cybelix.activitys.business.BusinessSomeOneSquareActivity;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.shopping.CartActivity;
import com.cybelix.activitys.shopping.OrderActivity;
import com.cybelix.constant.Constant;
import com.cybelix.model.SVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.model.shopping.OrderBusiVO;
import com.cybelix.model.shopping.OrderProductVO;
import com.cybelix.model.sns.DBAccessToken;
import com.cybelix.model.sns.ShareVO;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.PictureService;
import com.cybelix.services.own.http.message.GetNewShareMessage;
import com.cybelix.services.own.http.message.GoodsLikesMessage;
import com.cybelix.services.own.http.message.LikeMessage;
import com.cybelix.services.own.http.message.shopping.CartMessage;
import com.cybelix.services.own.http.store.BindingStoreManage;
import com.cybelix.widget.MyGridView;
import com.renn.rennsdk.RennResponse;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.tauth.UiError;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.popup.CustomSharePopupWindow;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ProductActivity extends ShareActivity implements OnClickListener {

	private static final String TAG = "=====ProductActivity=====";

	/**
	 * Message code that the GO thread posts every 5 seconds; goHandler answers it by moving the
	 * gallery to the next picture.
	 */
	private static final int WHAT_GO_PIC = 1;

	/**
	 * Intent extra key holding the serialized GoodsVO; both onCreate and onNewIntent read it.
	 */
	public static final String EXTRA_GOODS = "com.ixreria.store.goods";
	/**
	 * Value is the fixed prefix followed by Constant.GUIDE_VERSION, so the key changes whenever
	 * that constant changes.
	 */
	public static final String USER_CART_COUNT = "usercartcount" + Constant.GUIDE_VERSION;

	/**
	 * Product now on screen; onNewIntent replaces it, and every click handler and task reads it.
	 */
	private GoodsVO goods;
	/**
	 * Each entry is a two-element array: index 0 is the remote picture url, index 1 the local path
	 * from goods.genPicPath(url).
	 */
	private List<String[]> pics;
	private PicsAdatper picAdapter;
	/**
	 * Users shown in the likes grid; liksTask clears it in its constructor and appends one user
	 * per progress update.
	 */
	private List<UserVO> likes;
	private LikesAdatper likesAdapter;
	private Gallery g_pics;

	private Context context;
	/**
	 * One window shared by showOrderMenu and showPopMenu; it is created on first use and its
	 * content view is swapped on each show.
	 */
	private PopupWindow popupWindow;
	private CustomSharePopupWindow sharePop;
	/**
	 * Carousel thread; onResume starts a new one and onPause stops it.
	 */
	private GO go;
	/**
	 * Pool used for tasks whenever Util.isCanUseCustomExecutor() allows it; onDestroy shuts it
	 * down.
	 */
	private Executor exec;

	private MyGridView gv_likes;

	private TextView tv_org_price, tv_price, tv_title, tv_desc, tv_enter,
			tv_likes;

	/**
	 * Written by IsMyStoreTask; while true, the cart and order buttons only show a toast refusing
	 * to buy one's own product.
	 */
	private boolean isMe = false;

	/**
	 * Store nickname, taken from goods or replaced by the nickname GetStoreInfoTask fetches; it
	 * feeds tv_enter, StoreActivity and the order's OrderBusiVO.
	 */
	private String storeName;
	private TextView tv_cart_count;
	private RelativeLayout ll_go;
	private RelativeLayout rl_cart_count;
	private FrameLayout fl_cart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bs_product_info);

		// The LinkedBlockingQueue is unbounded, so extra tasks wait behind the 10 core threads
		// instead of raising the thread count toward 20.
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());

		context = this;
		tv_org_price = (TextView) findViewById(R.id.tv_org_price);
		tv_price = (TextView) findViewById(R.id.tv_price);
		g_pics = (Gallery) findViewById(R.id.lv_pics);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		tv_enter = (TextView) findViewById(R.id.tv_enter);
		tv_likes = (TextView) findViewById(R.id.tv_likes);
		gv_likes = (MyGridView) findViewById(R.id.gv_likes);

		tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
		rl_cart_count = (RelativeLayout) findViewById(R.id.rl_cart_count);
		fl_cart = (FrameLayout) findViewById(R.id.fl_cart);
		ll_go = (RelativeLayout) findViewById(R.id.ll_go);

		// Both stay hidden until IsMyStoreTask and GetCartCount finish and reveal them.
		ll_go.setVisibility(View.GONE);
		rl_cart_count.setVisibility(View.GONE);

		// The gallery starts 270dp tall; PicsAdatper makes it taller once the real picture heights
		// are known.
		int height = DensityUtil.dip2px(context, 270);
		g_pics.getLayoutParams().height = height;
		// setFlags replaces every paint flag, so anti-aliasing is passed again together with the
		// strike-through used for the original price.
		tv_org_price.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		fl_cart.setOnClickListener(this);
		ll_go.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_like).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.rl_enter).setOnClickListener(this);
		findViewById(R.id.rl_contact).setOnClickListener(this);
		findViewById(R.id.rl_square).setOnClickListener(this);
		findViewById(R.id.rl_likes).setOnClickListener(this);
		findViewById(R.id.btn_cart).setOnClickListener(this);
		findViewById(R.id.btn_order).setOnClickListener(this);

		// Without a product nothing can be shown, so the activity toasts that the product data is
		// invalid and closes; initData runs only with a non-null goods.
		goods = (GoodsVO) getIntent().getSerializableExtra(EXTRA_GOODS);
		if (goods == null) {
			CustomToast.makeText(context, "商品信息异常，不能打开", Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			initData();
		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing extra keeps the current product; otherwise the whole page is rebuilt from the
		// new one.
		GoodsVO newGood = (GoodsVO) intent.getSerializableExtra(EXTRA_GOODS);
		if (newGood != null) {
			goods = newGood;
			initData();
		}
	}

	/**
	 * Starts the cart-count and ownership tasks, each on exec when the custom executor is allowed,
	 * otherwise through the default execute().
	 */
	private void setViewIsShow() {
		if (Util.isCanUseCustomExecutor()) {
			new GetCartCount().executeOnExecutor(exec);
		} else {
			new GetCartCount().execute();
		}
		if (Util.isCanUseCustomExecutor()) {
			new IsMyStoreTask().executeOnExecutor(exec);
		} else {
			new IsMyStoreTask().execute();
		}
	}

	private void initData() {
		// The hint of each TextView is used as a format template. For example, a hint of "Enter
		// %s" with nickname "A" shows "Enter A". An empty nickname leaves tv_enter for
		// GetStoreInfoTask to fill.
		storeName = goods.getuNickName();
		if (storeName != null && !storeName.equals("")) {
			tv_enter.setText(
					String.format(tv_enter.getHint().toString(), storeName));
		}

		tv_org_price.setText(String.format(tv_org_price.getHint().toString(),
				goods.getOldPrice()));
		tv_price.setText(String.format(tv_price.getHint().toString(),
				goods.getPrice()));
		tv_title.setText(goods.getTitle());
		tv_desc.setText(goods.getDesc());
		tv_likes.setText(String.format(tv_likes.getHint().toString(),
				goods.getLikeNum()));
		// A TYPE_INIT task returns without a network call when storeName is already known, so the
		// store is fetched only when the nickname was missing.
		new GetStoreInfoTask(GetStoreInfoTask.TYPE_INIT).execute();

		// The list is rebuilt on every call, so pictures from a previous product never stay after
		// onNewIntent; a null picture list gives an empty gallery.
		pics = new ArrayList<String[]>();
		if (goods.getPicList() != null) {
			for (String url : goods.getPicList()) {
				String[] params = { url, goods.genPicPath(url) };
				pics.add(params);
			}
		}
		picAdapter = new PicsAdatper();
		g_pics.setAdapter(picAdapter);

		// likesAdapter must be assigned before liksTask is constructed, because its constructor
		// clears likes and notifies this adapter.
		likes = new ArrayList<UserVO>();
		likesAdapter = new LikesAdatper();
		gv_likes.setAdapter(likesAdapter);
		gv_likes.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid's adapter is backed by this same list, so the click position indexes it
				// directly.
				UserVO user = likes.get(position);
				if (user != null) {
					UserVO.startActivityFromName(user.getName(),
							ProductActivity.this, false);
				}
			}
		});
		new liksTask().execute();

		setViewIsShow();
	}

	@Override
	public void onClick(View v) {
		// Dispatches every clickable view registered in onCreate.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_enter:
			Intent intent = new Intent(this, StoreActivity.class);
			// The store is identified by the product owner's uid; the name passed is whatever
			// storeName holds at click time.
			intent.putExtra("com.ixreria.store.storeId", goods.getUid());
			intent.putExtra("com.ixreria.store.storeName", storeName);
			startActivity(intent);
			break;

		case R.id.rl_likes:
			Intent in = new Intent(this, LikesActivity.class);
			// The goods id is sent as a string.
			in.putExtra("com.ixreria.store.goodsId", goods.getId() + "");
			startActivity(in);
			break;
		case R.id.rl_contact:
			// The owner is looked up by its uid parsed as an int. If it is not cached locally,
			// GetStoreInfoTask(TYPE_CONTACT) fetches it and opens the chat itself. Chatting with
			// oneself is refused by comparing names.
			UserVO user = UserVO.getUserByNum(Integer.parseInt(goods.getUid()));
			if (user == null) {
				new GetStoreInfoTask(GetStoreInfoTask.TYPE_CONTACT).execute();
			} else {
				if (user.getName().equals(ConnectionService.myInfo().getName())) {
					CustomToast.makeText(context, "不能联系自己", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent in2 = new Intent(this, ChatMainActivity.class);
					in2.putExtra("com.pengim.chat.name",
							user.getName());
					startActivity(in2);
				}
			}
			break;
		case R.id.rl_square:
			// Same lookup as contact: a cache miss defers opening the owner's square to
			// GetStoreInfoTask(TYPE_SQUARE).
			UserVO useri = UserVO.getUserByNum(Integer.parseInt(goods.getUid()));
			if (useri == null) {
				new GetStoreInfoTask(GetStoreInfoTask.TYPE_SQUARE).execute();
			} else {
				Intent in2 = new Intent(this,
						BusinessSomeOneSquareActivity.class);
				in2.putExtra("com.mb.tb.boname",
						useri.getName());
				startActivity(in2);
			}
			break;
		case R.id.tv_like:
			// Compares the cached owner's name, or goods.getUname() when not cached, with the
			// logged-in user. A match shows "cannot favorite your own store", and the break skips
			// the request.
			user = UserVO.getUserByNum(Integer.parseInt(goods.getUid()));
			if ((user != null ? user.getName() : goods.getUname())
					.equals(ConnectionService.myInfo().getName())) {
				CustomToast.makeText(getApplicationContext(), "不能收藏自己的店铺!",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// The progress dialog opened here is closed in onPostExecute on every outcome,
			// including a null reply.
			setProgressDialog("收藏", "操作中...", true);
			new AsyncTask<Void, Void, LikeMessage>() {

				@Override
				protected LikeMessage doInBackground(Void... params) {
					return LikeMessage.like(goods.getUid(), goods.getId() + "",
							ConnectionService.myInfo().getPengNum() + "");
				}

				@Override
				protected void onPostExecute(LikeMessage msg) {
					cancelProgressDialog();
					if (msg == null) {
						CustomToast.makeText(context, "操作失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
					} else {
						// Status 1 means success and reloads the likers list. Status 2 means the
						// product was already favorited. Any other status shows the server's info
						// text.
						switch (msg.getStatus()) {
						case 1:
							CustomToast.makeText(context, "操作成功",
									Toast.LENGTH_SHORT).show();
							new liksTask().execute();
							break;
						case 2:
							CustomToast.makeText(context, "已经收藏过本商品",
									Toast.LENGTH_SHORT).show();
							break;

						default:
							CustomToast.makeText(context, msg.getInfo(),
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}
			}.execute();

			break;
		case R.id.tv_share:
			// This button opens PopupShareActivity with the product and share.type 3 instead of
			// the in-page share popup from showPopMenu.
			Intent i = new Intent(context, PopupShareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("share.object", goods);
			bundle.putInt("share.type", 3);
			// 将Bundle对象assign给Intent
			i.putExtras(bundle);
			context.startActivity(i);
			break;
		case R.id.fl_cart:
			startActivity(new Intent(this, CartActivity.class));
			break;
		case R.id.btn_cart:
			// Adds one unit of this product; the ownership result from IsMyStoreTask decides
			// whether buying is allowed.
			if (isMe) {
				CustomToast
						.makeText(context, "不能购买自己的商品", Toast.LENGTH_SHORT)
						.show();
			} else {
				setProgressDialog("加入购物车", "操作中...", true);
				if (Util.isCanUseCustomExecutor()) {
					new AddToCart().executeOnExecutor(exec);
				} else {
					new AddToCart().execute();
				}
			}
			break;
		case R.id.btn_order:
			if (isMe) {
				CustomToast
						.makeText(context, "不能购买自己的商品", Toast.LENGTH_SHORT)
						.show();
			} else {
				showOrderMenu();
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A Thread cannot be started twice, so each resume creates a fresh carousel thread.
		go = new GO();
		go.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// stopGo only raises the exit flag; the thread ends after its current sleep and may post
		// one last message.
		if (go != null) {
			go.stopGo();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((ThreadPoolExecutor) exec).shutdown();
	}

	/**
	 * Loop: sleep 5000 ms, then post WHAT_GO_PIC to goHandler, which runs on the main thread that
	 * created it, so the gallery is only touched there.
	 */
	private class GO extends Thread {
		private boolean isExit = false;

		public void stopGo() {
			isExit = true;
		}

		@Override
		public void run() {
			while (!isExit) {
				try {
					sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				goHandler.sendEmptyMessage(WHAT_GO_PIC);
			}
		}
	}

	Handler goHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_GO_PIC:
				// Advances one picture and wraps. For example, with 3 pictures and index 2
				// selected, 3 >= 3 gives index 0.
				int cIndex = g_pics.getSelectedItemPosition();
				cIndex++;
				if (cIndex >= pics.size()) {
					cIndex = 0;
				}
				g_pics.setSelection(cIndex);
				break;
			}
		}
	};

	/**
	 * Shows a bottom sheet with thumbnail, title, price and a quantity clamped to 1..999. OK opens
	 * OrderActivity with a one-store, one-product order.
	 */
	private void showOrderMenu() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call, so the quantity field starts again from its layout
		// default.
		View v = inflater.inflate(R.layout.goods_order_pop, null);

		// The window is focusable so the quantity EditText can take input. PopupWindow needs a
		// background drawable to dismiss on outside touch and the back key.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);

			popupWindow.setAnimationStyle(R.style.popuStyle);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		popupWindow.setContentView(v);
		popupWindow.showAtLocation((View) findViewById(R.id.rl_pInfo), Gravity.BOTTOM,
				0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		ImageView iv_photo = (ImageView) v.findViewById(R.id.iv_photo);
		TextView tv_pname = (TextView) v.findViewById(R.id.tv_pname);
		TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
		ImageView iv_add = (ImageView) v.findViewById(R.id.btn_add);
		ImageView iv_sub = (ImageView) v.findViewById(R.id.btn_sub);
		final EditText et_count = (EditText) v.findViewById(R.id.et_count);
		Button btn_ok = (Button) v.findViewById(R.id.btn_ok);
		ImageView iv_x = (ImageView) v.findViewById(R.id.iv_x);

		// this.pics.get(0)[1]就是第一张图片的路径
		if (pics.size() > 0) {
			String path = pics.get(0)[1];
			PictureService.downSetPic(this.pics.get(0)[0], path, iv_photo, 200,
					null, null, null);
		}
		tv_pname.setText(goods.getTitle());
		tv_price.setText("￥" + goods.getPrice());

		iv_x.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductActivity.this,
						OrderActivity.class);
				// OrderActivity receives parallel lists: group_list holds stores and child_list
				// holds one product list per store, so index 0 of each belongs together.
				List<OrderBusiVO> glist = new ArrayList<OrderBusiVO>();
				List<List<OrderProductVO>> clist = new ArrayList<List<OrderProductVO>>();
				List<OrderProductVO> plist = new ArrayList<OrderProductVO>();
				OrderBusiVO gvo = new OrderBusiVO(goods.getUid(),
						goods.getUname(), storeName);
				OrderProductVO cvo = new OrderProductVO();
				// The quantity is passed as the typed text, without parsing.
				cvo.setP_count(et_count.getText().toString());
				cvo.setP_id(goods.getId() + "");
				cvo.setP_logo(goods.getMainPic());
				cvo.setP_name(goods.getTitle());
				cvo.setP_old_price(goods.getOldPrice());
				cvo.setP_price(goods.getPrice());
				glist.add(gvo);
				plist.add(cvo);
				clist.add(plist);
				intent.putExtra("group_list", (Serializable) glist);
				intent.putExtra("child_list", (Serializable) clist);
				startActivity(intent);
			}
		});

		iv_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text that is not a number resets to "1". Otherwise the count goes up by one and
				// is capped, e.g. "5" becomes "6" and "999" stays "999".
				String text = "1";
				try {
					int num = Integer.parseInt(et_count.getText().toString());
					num++;
					if (num > 999) {
						num = 999;
					}
					text = num + "";
				} catch (NumberFormatException e) {

				}
				et_count.setText(text);
			}
		});

		iv_sub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text that is not a number resets to "1". Otherwise the count goes down by one
				// with a floor of 1, e.g. "1" gives 0, which is clamped back to "1".
				String text = "1";
				try {
					int num = Integer.parseInt(et_count.getText().toString());
					num--;
					if (num < 1) {
						num = 1;
					}
					text = num + "";
				} catch (NumberFormatException e) {

				}
				et_count.setText(text);
			}
		});
	}

	/**
	 * Shows a grid of share targets in the shared popupWindow; tapping one fetches share data
	 * through ShareMsgTask for that grid position.
	 */
	public void showPopMenu() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.bs_share_dialog, null);
		GridView gv_share = (GridView) v.findViewById(R.id.gv_share);
		Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		// sAdapter is a field initialised when the activity object is built, so it exists before
		// this first call.
		gv_share.setAdapter(sAdapter);

		if (popupWindow == null) {
			popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);

			popupWindow.setAnimationStyle(R.style.popuStyle);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		popupWindow.setContentView(v);
		popupWindow.showAtLocation((View) findViewById(R.id.rl_pInfo), Gravity.BOTTOM,
				0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		gv_share.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A running fetch is cancelled so that only the latest choice of target goes on to
				// share.
				if (shareTask != null
						&& shareTask.getStatus() == AsyncTask.Status.RUNNING) {
					shareTask.cancel(true);
				}
				shareTask = new ShareMsgTask(position);
				if (Util.isCanUseCustomExecutor()) {
					shareTask.executeOnExecutor(exec);
				} else {
					shareTask.execute();
				}
			}
		});
	}

	/**
	 * Tallest loaded picture height in pixels across all gallery items; the gallery only ever
	 * grows.
	 */
	private int curHeight = 0;

	private class PicsAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View
						.inflate(context, R.layout.bs_p_detail_pics_item, null);
			}
			RecyclingImageView iv_pic = (RecyclingImageView) convertView
					.findViewById(R.id.iv_pic);

			String path = pics.get(position)[1];
			String url = pics.get(position)[0];

			// Pictures are loaded for a 250dp target width; the DoMore callback then reports the
			// loaded size.
			int width = DensityUtil.dip2px(context, 250);

			PictureService.downSetPic(url, path, iv_pic, 600, null, null, null,
					width, new PictureService.DoMore() {
						@Override
						public void dealParentView(int width, int height) {
							// Example: loaded heights of 400, 600 and 500 px leave the gallery at
							// 600 px plus 20dp, because the later, smaller 500 is ignored.
							if (height >= curHeight) {
								curHeight = height;
								g_pics.getLayoutParams().height = (curHeight + DensityUtil
										.dip2px(context, 20));
							}
						}
					});

			return convertView;
		}
	}

	private class LikesAdatper extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.bs_product_likes_item, null);
			}
			RecyclingImageView iv_pic = (RecyclingImageView) convertView
					.findViewById(R.id.iv_pic);
			UserVO user = likes.get(position);
			// Eight avatars per row. For example, a 1080 px screen at density 3 gives 51dp = 153
			// px, and (1080 - 153) / 8 = 115 px after integer division.
			int size = (getSWidth() - DensityUtil.dip2px(context, 51)) / 8;
			iv_pic.getLayoutParams().width = size;
			iv_pic.getLayoutParams().height = size;

			user.getUserInfo().setImageViewOrg(iv_pic, false);

			return convertView;
		}
	}

	/**
	 * Codes 1 to 6 pick the share target in ShareMsgTask.onPostExecute; the grid shows one item
	 * per code, with name and icon from ShareVO.
	 */
	private int[] shareType = { 1, 2, 3, 4, 5, 6 };
	private ShareAdapter sAdapter = new ShareAdapter();

	private class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shareType.length;
		}

		@Override
		public Object getItem(int position) {
			return shareType[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated for every position; convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.bs_share_item, null);
			ShareVO vo = new ShareVO(shareType[position]);
			RecyclingImageView iv = (RecyclingImageView) view
					.findViewById(R.id.iv_photo);
			TextView tv = (TextView) view.findViewById(R.id.tv_p_name);
			tv.setText(vo.getShare_name());
			iv.setImageResource(vo.getBSDrawableSource());
			return view;
		}
	}

	/**
	 * For an account of type 4, this finds the store bound to the user. It reads the bound id
	 * locally, or fetches it and saves id and password locally when the status is 1. It then
	 * resolves that id to a user, cached or from the network. isMe is true when that user's name
	 * equals goods.getUname(). Other accounts compare their own name with it directly.
	 */
	private class IsMyStoreTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// 4 is the shopkeeper account type
			if (ConnectionService.myInfo().getType() == 4) {
				BindingStoreManage bStore = BindingStoreManage.getInstance();
				String bSid = bStore
						.getBStoreIdOfLocal(ConnectionService.myInfo()
								.getName());
				// An empty string means no binding has been saved locally yet.
				if (bSid.equals("")) {
					bStore.getShopkeeperBStoreInfoFromNet(ConnectionService
							.myInfo().getPengNum() + "");
					if (bStore == null || bStore.getStatus() != 1) {
						isMe = false;
						return null;
					}
					// 如果返回可用，则把id、密码存到本地
					bStore.setBStoreIdToLocal(bStore.getbStoreId(),
							ConnectionService.myInfo().getName());
					bStore.setBStorePwdOfLocal(bStore.getbSPwd(),
							ConnectionService.myInfo().getName());
					bSid = bStore.getbStoreId();
				}

				UserVO userVo = UserVO.getUserByNum(Integer.parseInt(bSid));
				if (userVo == null) {
					userVo = UserVO.getUserFromNetByPPNum(Integer
							.parseInt(bSid));
				}

				if (userVo == null) {
					isMe = false;
				} else if (userVo.getName().equals(goods.getUname())) {
					isMe = true;
				} else {
					isMe = false;
				}

			} else {
				if (goods.getUname()
						.equals(ConnectionService.myInfo().getName())) {
					isMe = true;
				} else {
					isMe = false;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The buy buttons appear once ownership is decided, whatever the result.
			ll_go.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only status 1 shows the cart badge with its count; a null reply or any other status leaves
	 * it hidden.
	 */
	private class GetCartCount extends AsyncTask<Void, Void, CartMessage> {

		public GetCartCount() {
		}

		@Override
		protected CartMessage doInBackground(Void... params) {
			return CartMessage
					.getCartCount(ConnectionService.myInfo().getPengNum());
		}

		@Override
		protected void onPostExecute(CartMessage msg) {
			cancelProgressDialog();
			if (msg != null) {
				switch (msg.getStatus()) {
				case 1:
					String count = msg.getCountOfCarts() + "";
					tv_cart_count.setText(count);
					rl_cart_count.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}

	/**
	 * Adds exactly one unit. Status 1 refreshes the badge text, and any non-null reply toasts the
	 * server's info text.
	 */
	private class AddToCart extends AsyncTask<Void, Void, CartMessage> {

		@Override
		protected CartMessage doInBackground(Void... params) {
			return CartMessage
					.addToCart(ConnectionService.myInfo().getPengNum(),
							goods.getId() + "", 1);
		}

		@Override
		protected void onPostExecute(CartMessage msg) {
			cancelProgressDialog();
			if (msg == null) {
				CustomToast.makeText(context, "操作失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				switch (msg.getStatus()) {
				case 1:
					String count = msg.getCountOfCarts() + "";
					tv_cart_count.setText(count);
					break;
				}
				CustomToast.makeText(context, msg.getInfo(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * TYPE_INIT fills tv_enter, TYPE_SQUARE opens the owner's square and TYPE_CONTACT opens a chat
	 * with the owner. The constructor shows a progress dialog for the two user-triggered types, so
	 * it must run on the main thread.
	 */
	private class GetStoreInfoTask extends AsyncTask<Void, Void, UserVO> {
		public static final int TYPE_INIT = 1;
		public static final int TYPE_SQUARE = 2;
		public static final int TYPE_CONTACT = 3;
		private int type;

		public GetStoreInfoTask(int type) {
			this.type = type;
			switch (type) {
			case TYPE_INIT:
				break;
			case TYPE_SQUARE:
				setProgressDialog("进入商家广场", "加载中...", true);
				break;
			case TYPE_CONTACT:
				setProgressDialog("联系商家", "加载中...", true);
				break;
			}
		}

		@Override
		protected UserVO doInBackground(Void... params) {
			// Returning null here is the "already known" case; for TYPE_INIT, onPostExecute then
			// does nothing.
			if (storeName != null && !storeName.equals("")
					&& type == TYPE_INIT) {
				return null;
			} else {
				return UserVO.getUserFromNetByPPNum(Integer.parseInt(goods
						.getUid()));
			}
		}

		@Override
		protected void onPostExecute(UserVO user) {
			cancelProgressDialog();
			if (user == null) {
				switch (type) {
				case TYPE_INIT:
					break;
				case TYPE_SQUARE:
					CustomToast.makeText(context, "商家信息加载失败，不能进行相应操作",
							Toast.LENGTH_SHORT).show();
					break;
				case TYPE_CONTACT:
					CustomToast.makeText(context, "商家信息加载失败，不能进行相应操作",
							Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				// Whatever the type, a fetched user also refreshes storeName for later store and
				// order use.
				storeName = user.getUserInfo().getNick();
				switch (type) {
				case TYPE_INIT:
					tv_enter.setText(String.format(tv_enter.getHint()
							.toString(), user.getUserInfo().getNick()));
					break;
				case TYPE_SQUARE:
					Intent intent = new Intent(ProductActivity.this,
							BusinessSomeOneSquareActivity.class);
					intent.putExtra("com.mb.tb.boname",
							user.getName());
					startActivity(intent);
					break;
				case TYPE_CONTACT:
					// The same self-contact refusal as in onClick, applied after the network
					// lookup.
					if (user.getName().equals(
							ConnectionService.myInfo().getName())) {
						CustomToast.makeText(context, "不能联系自己",
								Toast.LENGTH_SHORT).show();
						break;
					}
					Intent intenti = new Intent(ProductActivity.this,
							ChatMainActivity.class);
					intenti.putExtra("com.pengim.chat.name",
							user.getName());
					startActivity(intenti);
					break;
				}
			}
		}
	}

	/**
	 * shareTask is the most recently started share fetch, kept so the next tap can cancel it.
	 * share holds the data that fetch built.
	 */
	private ShareMsgTask shareTask;
	private SVO share = null;

	private class ShareMsgTask extends AsyncTask<Void, Void, SVO> {
		private int position;

		private ShareMsgTask(int position) {
			super();
			this.position = position;
		}

		@Override
		protected SVO doInBackground(Void... params) {
			// For status 1, this builds the share data. The link replaces "%uid%" with the user's
			// number and appends the product id, e.g. "a?u=%uid%" with number 100 and id 7 gives
			// "a?u=100&id=7".
			GetNewShareMessage msg = GetNewShareMessage.getMessage(
					ConnectionService.myInfo().getPengNum() + "", "shop");
			if (msg != null && msg.getStatus() == 1) {
				share = new SVO();
				share.setId(msg.getId());
				share.setTitle(goods.getTitle());
				share.setPicUrl(goods.getMainPic());
				share.setDesc(goods.getDesc());
				share.setUrl(msg.getLinks().replace("%uid%",
						ConnectionService.myInfo().getPengNum() + "")
						+ "&id=" + goods.getId());

				// The main picture is downloaded only when it is not cached at genPicPath(); a
				// non-zero return counts as failure.
				if (!new File(share.genPicPath()).exists()) {
					int ret = HttpDownloader.downLoadFile(share.getPicUrl(),
							share.genPicPath());
					if (ret != 0) {
						// without the picture the share cannot go on
						share = null;
					}
				}
			}
			return share;
		}

		@Override
		protected void onPostExecute(SVO share) {
			if (share == null) {
				CustomToast.makeText(context, "分享数据获取失败，不能进行分享！",
						Toast.LENGTH_SHORT).show();
			} else {
				// context is this activity, so the cast reaches the ShareActivity share helpers.
				ShareActivity sa = (ShareActivity) context;
				String notice = null;
				// Codes 1 and 2 send a web page with the local picture path and a last argument of
				// 0 or 1. Codes 3 and 4 go to share2QQ with the remote picture url. Codes 5 and 6
				// only start an auth flow, whose callbacks below finish the share. The popup
				// closes only when no notice was set.
				switch (shareType[position]) {
				case 1:
					sa.wxSendWebpage(share.getUrl(), share.getTitle(),
							share.getDesc(), share.genPicPath(), 0);
					break;
				case 2:
					sa.wxSendWebpage(share.getUrl(), share.getTitle(),
							share.getDesc(), share.genPicPath(), 1);
					break;
				case 3:
					sa.share2QQ(share.getUrl(), share.getTitle(),
							share.getDesc(), share.getPicUrl(), 0);
					break;
				case 4:
					sa.share2QQ(share.getUrl(), share.getTitle(),
							share.getDesc(), share.getPicUrl(), 1);
					break;
				case 5:
					sa.authSinaWeibo();
					break;
				case 6:
					sa.authQQ();
					break;
				default:
					notice = "此功能暂未开放，后续版本将提供此功能";
					break;
				}

				if (notice != null) {
					CustomToast.makeText(context, notice, Toast.LENGTH_SHORT)
							.show();
				} else {
					popupWindow.dismiss();
				}
			}
		}
	}

	@Override
	public void onWXReqForActivity(BaseReq req) {
	}

	@Override
	public void onWXRespForActivity(BaseResp resp) {
		// Maps the response errCode to a toast; failure texts append the SDK's errStr.
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			String notice = null;
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				notice = "分享被微信拒绝 " + resp.errStr;
				break;
			case BaseResp.ErrCode.ERR_COMM:
				notice = "分享失败 " + resp.errStr;
				break;
			case BaseResp.ErrCode.ERR_OK:
				notice = "分享成功";
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				notice = "分享失败 " + resp.errStr;
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				notice = "您的微信版本不支持分享 " + resp.errStr;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				notice = "您取消了分享!";
				break;
			default:
				notice = "未知错误，分享失败";
				break;
			}

			if (notice != null) {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onQQShareComplete(JSONObject resp) {
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			// ret 0 counts as success, and so does a missing ret key, because optInt defaults to
			// 0.
			int ret = resp.optInt("ret");
			if (ret == 0) {
				CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			} else {
				CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onQQShareError(UiError e) {
		// The text reads "[code message detail]", built from the UiError fields.
		String desc = String.format("[%d %s %s]", e.errorCode, e.errorMessage,
				e.errorDetail);
		CustomToast.makeText(context, String.format("分享失败,%s", desc),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSinaRespForActivity(BaseResponse resp) {
		if (resp == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			String notice = null;
			switch (resp.errCode) {
			case 0:
				notice = "分享成功";
				break;
			case 1:
				notice = "您取消了分享!";
				break;
			case 2:
				notice = "分享失败 " + resp.errMsg;
				break;
			default:
				notice = "未知错误，分享失败";
				break;
			}

			if (notice != null) {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onSinaAuthComplete(Bundle values) {
		// The share continues only with a valid session and an existing sharePop.
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		if (mAccessToken.isSessionValid()) {
			if (sharePop != null) {
				sharePop.share2SinaWeibo();
			}
		}
	}

	@Override
	public void onSinaAuthCancel() {
		CustomToast.makeText(context, "您取消了授权", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSinaAuthException(WeiboException e) {
		CustomToast.makeText(context,
				String.format("授权失败 [%s]", e.getMessage()), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onRenrenAuthSucForActivity() {
		// After this auth succeeds, the product link built from the user's number is shared with
		// the title, description and main picture url.
		share2Renren(goods.genShareUrl(ConnectionService.myInfo().getPengNum()
				+ ""), goods.getTitle(), goods.getDesc(), goods.getMainPic());
	}

	@Override
	public void onRenrenCancelLoginForActivity() {
	}

	@Override
	public void onRenrenSucForActivity(RennResponse response) {
		CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRenrenFaultForActivity(String errorCode, String errorMessage) {
		CustomToast.makeText(
				context,
				String.format("分享失败 [errCode=%s, errorMsg=%s]", errorCode,
						errorMessage), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onQQAuthError(UiError error) {
		CustomToast.makeText(
				context,
				String.format(
						"鉴权失败" + "[errorCode=%d, errorMessage=%s, errorDetail=%s]",
						error.errorCode, error.errorMessage, error.errorDetail),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onQQAuthComplete(Object resp) {
		// Only a JSONObject with ret 0 passes. The share then uses the locally cached main picture
		// path rather than its url.
		JSONObject json = null;
		if (resp instanceof JSONObject) {
			json = (JSONObject) resp;
		}
		if (json == null) {
			CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
		} else {
			int ret = json.optInt("ret");
			if (ret != 0) {
				CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
			} else {
				share2TWeibo(
						goods.genShareUrl(ConnectionService.myInfo()
								.getPengNum() + ""), goods.getTitle(),
						goods.getDesc(),
						goods.genPicPath(goods.getMainPic()));
			}
		}
	}

	@Override
	public void onQQAuthCancel() {
	}

	@Override
	public void onTWeiboComplete(JSONObject json) {
		if (json == null) {
			CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		} else {
			int ret = json.optInt("ret");
			if (ret != 0) {
				CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			} else {
				CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onTWeiboException(Exception e) {
		e.printStackTrace();
		Log.e("=====Exception=====", e.toString());
		CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBAuthSuc(DBAccessToken at) {
		// After this auth succeeds, the same product link, text and picture url are shared through
		// share2DB.
		share2DB(goods.genShareUrl(ConnectionService.myInfo().getPengNum()
				+ ""), goods.getTitle(), goods.getDesc(), goods.getMainPic());
	}

	@Override
	public void onDBAuthFail() {
		CustomToast.makeText(context, "鉴权失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBShareSuc(JSONObject json) {
		CustomToast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDBShareFail(String errorCode, String errorMessage) {
		CustomToast.makeText(
				context,
				String.format("分享失败[errorCode=%s, errorMessage=%s]", errorCode,
						errorMessage), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Loads the users who liked the product. The constructor clears the grid on the calling
	 * thread. The background step asks GoodsLikesMessage for this goods id with arguments 0 and 12
	 * and resolves each name through UserVO.getUserFromNet. Users that resolve to null are
	 * skipped, and the others are added one by one.
	 */
	private class liksTask extends AsyncTask<Void, UserVO, Integer> {

		private static final int RET_NET_ERROR = 1;
		private static final int RET_NO_DATA = 2;
		private static final int RET_SUC = 3;

		private int likeNum;

		public liksTask() {
			likes.clear();
			likesAdapter.notifyDataSetChanged();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			GoodsLikesMessage msg = GoodsLikesMessage.getMessage(
					goods.getId() + "", 0, 12);
			if (msg == null) {
				return RET_NET_ERROR;
			} else {
				switch (msg.getStatus()) {
				case 1:
					likeNum = msg.getLikeNum();
					List<GoodsLikesMessage.LikesUser> users = msg.getLikeUsers();
					for (GoodsLikesMessage.LikesUser user : users) {
						UserVO userVo = UserVO.getUserFromNet(user.getName(),
								true);
						if (userVo != null) {
							// Each user is handed to the main thread as soon as it resolves, so
							// the grid fills gradually.
							publishProgress(userVo);
						}
					}
					return RET_SUC;
				default:
					return RET_NO_DATA;
				}
			}
		}

		@Override
		protected void onProgressUpdate(UserVO... values) {
			UserVO user = values[0];
			likes.add(user);
			likesAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only success rewrites the like count; no data or a network error keeps the count
			// already shown.
			switch (result) {
			case RET_SUC:
				tv_likes.setText(String.format(tv_likes.getHint().toString(),
						likeNum));
				break;
			case RET_NO_DATA:
				break;
			case RET_NET_ERROR:
				break;
			}
		}
	}
}
