/*
 * Shows a store's profile page for the store account named in the host activity's intent, first
 * from the locally known user record and then from the store-info response. GetStoreInfo decides
 * on a background thread whether the viewer owns the store, waits on locLock for a location fix
 * from onLocReceive, then requests store details with the coordinates. Worker threads send their
 * results to handler, tagged with the WHAT_* codes; handler refills the lists that the adapters
 * read on the UI thread. Once store info arrives, the page switches to owner or visitor controls
 * and may load clerks and goods. Liking, sharing and clerk lookup run as AsyncTasks, and tapping a
 * section opens another activity.
 */
package com.ixreria.sm.activitys.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.DateTimeUtil;
import com.baidu.location.BDLocation;
import com.ralrilia.util.ExpressionUtil;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.PopupShareActivity;
import com.cybelix.activitys.base.ShareActivity;
import com.cybelix.activitys.business.BOUsersActivity;
import com.cybelix.activitys.business.BusinessSomeOneSquareActivity;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.cybelix.activitys.store.ClerkListActivity;
import com.cybelix.activitys.store.CommentStoreActivity;
import com.cybelix.activitys.store.CommentStoreComposeActivity;
import com.cybelix.activitys.store.ProductActivity;
import com.cybelix.activitys.store.StoreActivity;
import com.cybelix.activitys.store.StoreInfoEditActivity;
import com.cybelix.activitys.store.StoreLikesActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.users.UserSpaceActivity;
import com.cybelix.adapter.star.StarAdapter;
import com.cybelix.model.SVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.business.GoodsVO;
import com.cybelix.model.business.StoreVO;
import com.cybelix.model.clerk.ClerkVO;
import com.cybelix.model.clerk.ClerksParcelable;
import com.cybelix.model.news.NewsVO;
import com.cybelix.model.sns.ShareVO;
import com.cybelix.net.messages.GetUserNewsIdRequest;
import com.cybelix.net.messages.GetUserNewsIdResponse;
import com.cybelix.net.messages.GetUserNewsLengthRequest;
import com.cybelix.net.messages.GetUserNewsLengthResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.LOCBaidu;
import com.cybelix.services.LOCBaidu.OnLocListener;
import com.cybelix.services.PictureService;
import com.cybelix.services.friendmanage.FollowManager;
import com.cybelix.services.own.http.message.GetNewShareMessage;
import com.cybelix.services.own.http.message.GetStoreInfoMessage;
import com.cybelix.services.own.http.message.LikeStoreMessage;
import com.cybelix.services.own.http.message.StoreCommentListMessage;
import com.cybelix.services.own.http.message.StoreGoodsMessage;
import com.cybelix.services.own.http.message.StoreLikeListMessage;
import com.cybelix.services.own.http.store.BindingStoreManage;
import com.cybelix.widget.MyGridView;
import com.cybelix.widget.MyListView;
import com.ixreria.bitmapfun.util.RecyclingImageView;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.File;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for every tappable view in the layout, and as the location listener
 * that LOCBaidu calls back with a fix.
 */
public class BusinessFragment extends Fragment implements OnClickListener, OnLocListener {
	
	private static final String TAG = BusinessFragment.class.getName();
	
	private RecyclingImageView iv_logo;
	private MyGridView gv_show, gv_product, gv_likes;
	private MyListView lv_comment;
	private TextView tv_name, tv_loc, tv_id, tv_addr,
	tv_tele, tv_sale, tv_comment_num,
	tv_sign, tv_shop_hours, tv_news, tv_like_title;
	/**
	 * Stays hidden until store info loads; its text and its click action then depend on isMe.
	 */
	private Button btn_op;
	/**
	 * store pic and notice
	 */
	private LinearLayout ll_store_pic, ll_store_pic_notice;
	/**
	 * Its background is cast to AnimationDrawable; the animation is started in init and stopped
	 * once the store pictures arrive.
	 */
	private View notice_img;
	private LinearLayout ll_loc;
	private LinearLayout ll_store_space;
	private LinearLayout ll_bottom;
	private View v_wifi, v_line;
	private TextView tv_bottom1, tv_bottom2;
	private FrameLayout fl_bottom1;
	
	/**
	 * Stays null until GetStoreInfo succeeds; startPicShow, the share click and ShareMsgTask read
	 * it.
	 */
	private StoreVO store;
	/**
	 * The viewed store's account, looked up by storeName; after a successful edit it is replaced
	 * by the viewer's own account.
	 */
	private UserVO user;
	/**
	 * Written on GetStoreInfo's background thread and read on the UI thread. It stays false until
	 * that task has decided, so earlier taps on like or comment take the visitor path.
	 */
	private boolean isMe = false;
	
	/**
	 * These lists are created once in init and bound to their adapters, so later loads clear and
	 * refill them instead of replacing the objects.
	 */
	private List<GoodsVO> goodsList;
	private List<UserVO> likeList;
	private List<ClerkVO> clerksList;
	private List<StoreCommentListMessage.StoreCommentVO> commentList;
	private List<String> showList;
	private ShowAdapter showAdapter;
	private GoodsAdapter goodsAdapter;
	private LikesAdatper likesAdapter;
	private CommentAdapter commentAdapter;
	private String storeName;
	/**
	 * Set by onLocReceive and read by GetStoreInfo's background thread; stays null until a fix
	 * arrives.
	 */
	private BDLocation location;
	/**
	 * The current store-info task; onLocReceive checks its status to decide whether a waiting
	 * thread needs waking.
	 */
	private GetStoreInfo ggt;
	private LOCBaidu loc;
	/**
	 * Shared pool, built in onCreateView, that runs the AsyncTasks started by this fragment.
	 */
	private Executor exec;
	/**
	 * Each call builds a new LOCBaidu with this fragment as its listener and replaces the previous
	 * reference.
	 */
	private void startLoc() {
		loc = new LOCBaidu(getActivity(), null, this);
	}
	/**
	 * Monitor that GetStoreInfo waits on and onLocReceive notifies.
	 */
	private Object locLock = new Object();
	@Override
	public void onLocReceive(BDLocation lo) {
		location = lo;
		if (loc != null) {
			loc.stopLoc();
		}
		if (ggt != null && ggt.getStatus() == Status.RUNNING) {
			synchronized (locLock) {
				locLock.notify();
			}
		}
	}
	
	/**
	 * Built with the no-argument constructor on the thread that creates the fragment, so
	 * handleMessage runs on the UI thread. That is where worker results reach the lists and views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_SHOW_OK:
				showAdapter.notifyDataSetChanged();
				break;
			case WHAT_GOODS_OK:
				// The list is cleared and refilled in place so goodsAdapter stays bound to the
				// same object.
				goodsList.clear();
				goodsList.addAll((List<GoodsVO>) msg.obj);
				goodsAdapter.notifyDataSetChanged();
				break;
			case WHAT_COMMENT_OK:
				commentList.clear();
				commentList.addAll((List<StoreCommentListMessage.StoreCommentVO>) msg.obj);
				commentAdapter.notifyDataSetChanged();
				// The hint holds a format pattern. commentCount was set by getComments on the
				// worker thread before the message was sent.
				tv_comment_num.setText(String.format(tv_comment_num.getHint().toString(), commentCount));
				break;
			case WHAT_LIKE_OK:
				likeList.clear();
				likeList.addAll((List<UserVO>) msg.obj);
				likesAdapter.notifyDataSetChanged();
				tv_like_title.setText(String.format(tv_like_title.getHint().toString(), likeCount));
				break;
			case WHAT_NEWS_OK:
				// A null result means the store has no news. Type 1 is text whose bracketed face
				// codes become images, type 2 gets a fixed label, and any other type leaves the
				// text as it was.
				NewsVO vo = (NewsVO) msg.obj;
				if (vo == null) {
					tv_news.setText("暂无最新动态");
				} else {
					switch (vo.getNewsType()) {
					case 1:
						// Matches a bracket, one or more non-bracket characters, then a closing
						// bracket. In "hi[ab]x]" it matches "[ab]" and leaves "x]" as plain text.
						String faceRegular = "\\[[^\\]]+\\]";
						SpannableString spannable = ExpressionUtil.getExpressionString(getActivity(), vo.getNewsContent(), faceRegular);
						tv_news.setText(spannable);
						break;
					case 2:
						tv_news.setText("语音动态");
						break;
					}
				}
				break;
			case WHAT_CLERKS_OK:
				// Clerks are appended, not replaced. A status other than 1 only logs the returned
				// info, which leaves the list empty.
				BindingStoreManage bstore = (BindingStoreManage) msg.obj;
				if (bstore.getStatus() == 1) {
					clerksList.addAll(bstore.getClerks());
				} else {
					Log.w(TAG, bstore.getInfo());
				}
				break;
			}
		};
	};
	/**
	 * Values for Message.what that tell handler which result msg.obj carries.
	 */
	private static final int WHAT_SHOW_OK = 1,
			WHAT_GOODS_OK = 2,
			WHAT_COMMENT_OK = 3,
			WHAT_LIKE_OK = 4,
			WHAT_NEWS_OK = 5,
			WHAT_CLERKS_OK = 6;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.store_info, null);
		// With an unbounded LinkedBlockingQueue the pool queues work once its 10 core threads are
		// busy and does not grow toward 20. allowCoreThreadTimeOut lets idle threads end after 10
		// seconds.
		exec = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) exec).allowCoreThreadTimeOut(true);
		init(v);
		startLoc();
		ggt = new GetStoreInfo();
		if (Util.isCanUseCustomExecutor()) {
			ggt.executeOnExecutor(exec);
		} else {
			ggt.execute();
		}
		return v;
	}
	
	/**
	 * Finds the views and hides the sections that depend on store info. It fills the header from
	 * the cached user record, binds the four adapters, and starts the like and comment loads. The
	 * code reads user's fields at once, so it relies on a record existing for storeName.
	 */
	private void init(View v) {
		ll_store_pic = (LinearLayout) v.findViewById(R.id.ll_store_pic);
		ll_store_pic.setVisibility(View.GONE);
		ll_store_pic_notice = (LinearLayout) v.findViewById(R.id.ll_store_pic_notice);
		ll_store_pic_notice.setVisibility(View.VISIBLE);
		notice_img = v.findViewById(R.id.notice_img);
		// Posted so it runs after the view is attached. A background that is not an
		// AnimationDrawable raises ClassCastException, which is caught and printed.
		notice_img.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					AnimationDrawable animationDrawable = (AnimationDrawable) notice_img.getBackground();
					animationDrawable.start();
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		});
		ll_loc = (LinearLayout) v.findViewById(R.id.ll_loc);
		ll_loc.setVisibility(View.GONE);
		// The store account name from the host intent; it is the key for user lookups, picture
		// paths and chat.
		storeName = getActivity().getIntent().getStringExtra("com.pengim.name");
		user = UserVO.getUserByName(storeName);
		ll_store_space = (LinearLayout) v.findViewById(R.id.ll_store_space);
		ll_store_space.setVisibility(View.GONE);
		ll_bottom = (LinearLayout) v.findViewById(R.id.ll_bottom);
		ll_bottom.setVisibility(View.GONE);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_name.setText(user.getUserInfo().getNick());
		tv_loc = (TextView) v.findViewById(R.id.tv_loc);
		tv_id = (TextView) v.findViewById(R.id.tv_id);
		// Like the other header fields, the layout hint serves as a String.format pattern for the
		// value.
		tv_id.setText(String.format(tv_id.getHint().toString(), user.getPengNum()));
		iv_logo = (RecyclingImageView) v.findViewById(R.id.iv_logo);
		gv_show = (MyGridView) v.findViewById(R.id.gv_show);
		btn_op = (Button) v.findViewById(R.id.btn_op);
		btn_op.setVisibility(View.GONE);
		tv_addr = (TextView) v.findViewById(R.id.tv_addr);
		tv_addr.setText(String.format(tv_addr.getHint().toString(), user.getUserInfo().getbAddr()));
		tv_tele = (TextView) v.findViewById(R.id.tv_tele);
		tv_tele.setText(String.format(tv_tele.getHint().toString(), user.getUserInfo().getbTele()));
		tv_sale = (TextView) v.findViewById(R.id.tv_sale);
		tv_sale.setText(String.format(tv_sale.getHint().toString(), user.getUserInfo().getSales()));
		tv_sign = (TextView) v.findViewById(R.id.tv_sign);
		tv_sign.setText(user.getUserInfo().getSign());
		v_wifi = v.findViewById(R.id.v_wifi);
		v_wifi.setVisibility(View.GONE);
		tv_shop_hours = (TextView) v.findViewById(R.id.tv_shop_hours);
		tv_shop_hours.setVisibility(View.GONE);
		tv_news = (TextView) v.findViewById(R.id.tv_news);
		tv_news.setVisibility(View.GONE);
		v_line = v.findViewById(R.id.v_line);
		fl_bottom1 = (FrameLayout) v.findViewById(R.id.fl_bottom1);
		
		showList = new ArrayList<String>();
		showAdapter = new ShowAdapter();
		gv_show.setAdapter(showAdapter);
		// The grid shows logo1_1 to logo3_3 at positions 0 to 2, while startPicShow indexes logo0
		// to logo3. Tapping position 0 therefore opens index 1, which is logo1.
		gv_show.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startPicShow(position + 1);
			}
			
		});
		gv_product = (MyGridView) v.findViewById(R.id.gv_product);
		goodsList = new ArrayList<GoodsVO>();
		goodsAdapter = new GoodsAdapter();
		gv_product.setAdapter(goodsAdapter);
		gv_product.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Grid positions map straight onto goodsList, which handler fills with at most the
				// six goods fetched by getGoods.
				GoodsVO vo = goodsList.get(position);
				Intent intent = new Intent(getActivity(), ProductActivity.class);
				intent.putExtra("com.ixreria.store.goods", vo);
				startActivity(intent);
			}
			
		});
		tv_comment_num = (TextView) v.findViewById(R.id.tv_comment_num);
		lv_comment = (MyListView) v.findViewById(R.id.lv_comment);
		commentList = new ArrayList<StoreCommentListMessage.StoreCommentVO>();
		commentAdapter = new CommentAdapter();
		lv_comment.setAdapter(commentAdapter);
		lv_comment.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Comment rows open the author's page by user name.
				StoreCommentListMessage.StoreCommentVO vo = commentList.get(position);
				UserVO.startActivityFromName(vo.getUname(), getActivity(), false);
			}
			
		});
		tv_like_title = (TextView) v.findViewById(R.id.tv_like_title);
		gv_likes = (MyGridView) v.findViewById(R.id.gv_likes);
		likeList = new ArrayList<UserVO>();
		clerksList = new ArrayList<ClerkVO>();
		likesAdapter = new LikesAdatper();
		gv_likes.setAdapter(likesAdapter);
		gv_likes.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				UserVO.startActivityFromName(likeList.get(position).getName(), getActivity(), false);
			}
			
		});
		tv_bottom1 = (TextView) v.findViewById(R.id.tv_bottom1);
		tv_bottom2 = (TextView) v.findViewById(R.id.tv_bottom2);
		// Likes and comments need only user's number, so they start now without waiting for store
		// info.
		startInitTask();
		
		v.findViewById(R.id.rl_goods).setOnClickListener(this);
		v.findViewById(R.id.rl_news).setVisibility(View.GONE);
		v.findViewById(R.id.rl_comment).setOnClickListener(this);
		v.findViewById(R.id.rl_likes).setOnClickListener(this);
		v.findViewById(R.id.tv_share).setOnClickListener(this);
		v.findViewById(R.id.tv_like).setOnClickListener(this);
		v.findViewById(R.id.tv_comment).setOnClickListener(this);
		v.findViewById(R.id.btn_back).setOnClickListener(this);
		tv_bottom1.setOnClickListener(this);
		tv_bottom2.setOnClickListener(this);
		btn_op.setOnClickListener(this);
		tv_tele.setOnClickListener(this);
		iv_logo.setOnClickListener(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Builds parallel lists of the four logo URLs and their local paths, in the order logo0 to
	 * logo3. index picks the first picture shown: the logo tap passes 0 and the show grid passes
	 * position + 1. store must already be loaded.
	 */
	private void startPicShow(int index) {
		List<String> path = new ArrayList<String>();
		List<String> url = new ArrayList<String>();
		url.add(store.getLogo0());
		path.add(StoreVO.genPicPath(store.getLogo0(), "logo_0", storeName));
		url.add(store.getLogo1());
		path.add(StoreVO.genPicPath(store.getLogo1(), "logo_1", storeName));
		url.add(store.getLogo2());
		path.add(StoreVO.genPicPath(store.getLogo2(), "logo_2", storeName));
		url.add(store.getLogo3());
		path.add(StoreVO.genPicPath(store.getLogo3(), "logo_3", storeName));
		Intent intent = new Intent(getActivity(), PicShowActivity.class);
		intent.putExtra("com.pp.isEdit", false);
		intent.putExtra("com.pp.picIndex", index);
		intent.putExtra("com.pp.picList", (Serializable) path);
		intent.putExtra("com.pp.picUrlList", (Serializable) url);
		startActivity(intent);
	}

	/**
	 * Each thread posts its own message to handler and does nothing when its request fails.
	 */
	private void startInitTask() {
		new InitTask2().start();
		new InitTask3().start();
	}
	
	/**
	 * Both counts are written on worker threads before the matching message is sent, and read in
	 * handler afterwards.
	 */
	private int commentCount = 0, likeCount = 0;
	
	private List<StoreCommentListMessage.StoreCommentVO> getComments() {
		// Requests page 1 with 5 comments and keeps only those whose author can be fetched through
		// getUserFromNet. CommentAdapter later looks authors up with getUserByName. It returns
		// null on a failed request and possibly an empty list on success. If one of 5 authors
		// cannot be fetched, 4 rows are shown while commentCount still holds the server total.
		List<StoreCommentListMessage.StoreCommentVO> commentList = null;
		StoreCommentListMessage msg = StoreCommentListMessage.getMessage(1, 5, user.getPengNum());
		if (msg != null && msg.getStatus() == 1) {
			commentCount = msg.getCommentNum();
			commentList = new ArrayList<StoreCommentListMessage.StoreCommentVO>();
			for (StoreCommentListMessage.StoreCommentVO vo : msg.getList()) {
				UserVO uVo = UserVO.getUserFromNet(vo.getUname(), true);
				if (uVo != null) {
					commentList.add(vo);
				}
			}
		}
		return commentList;
	}
	
	private List<UserVO> getLikes() {
		// Requests page 1 with 12 likers and keeps those whose user record can be fetched. The
		// page size 12 matches the trim in LikeStoreTask. Returns null when the request fails.
		List<UserVO> list = null;
		StoreLikeListMessage msg = StoreLikeListMessage.getMessage(1, 12, user.getPengNum(), 1);
		if (msg != null && msg.getStatus() == 1) {
			likeCount = msg.getLikeNum();
			list = new ArrayList<UserVO>();
			for (StoreLikeListMessage.StoreLikeVO vo : msg.getList()) {
				UserVO user = UserVO.getUserFromNet(vo.getName(), true);
				if (user != null) {
					list.add(user);
				}
			}
		}
		return list;
	}
	
	private List<GoodsVO> getGoods() {
		// Fetches up to 6 goods starting at offset 0, passing the store number as a string.
		// Returns null when the request fails.
		StoreGoodsMessage msg = StoreGoodsMessage.getMessage(user.getPengNum() + "", 0, 6);
		if (msg != null && msg.getStatus() == 1) {
			return msg.getGoodsList();
		}
		return null;
	}
	
	private NewsVO getNews() {
		// Makes two requests. The first asks how many news items the user has; only when that is
		// non-zero does it request the ids in range 0 to 1, take the first, and download that
		// item. It returns null at any failed step, and InitTask4 posts that null too.
		NewsVO vo = null;
		GetUserNewsLengthRequest nlReq = new GetUserNewsLengthRequest();
		nlReq.setName(user.getName());
		GetUserNewsLengthResponse nlResp = (GetUserNewsLengthResponse) ConnectionService.sendNoLogicMessage(nlReq);
		if (nlResp != null && nlResp.getLength() != 0) {
			GetUserNewsIdRequest niReq = new GetUserNewsIdRequest();
			niReq.setName(user.getName());
			niReq.setBeginIndex(0);
			niReq.setEndIndex(1);
			GetUserNewsIdResponse niResp = (GetUserNewsIdResponse) ConnectionService.sendNoLogicMessage(niReq);
			if (niResp != null && niResp.getIds().size() != 0) {
				String newsId = niResp.getIds().get(0);
				vo = ConnectionService.getNewsDownload(ConnectionService.getNewsWithOutDownload(newsId, user.getName()));
			}
		}
		return vo;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			getActivity().finish();
		} else if (id == R.id.rl_goods) {
			// The store id is passed as a string here but as an int in the likes and comment
			// branches, so each receiving activity must read the matching type.
			Intent intent = new Intent(getActivity(), StoreActivity.class);
			intent.putExtra("com.ixreria.store.storeId", user.getPengNum() + "");
			intent.putExtra("com.ixreria.store.storeName", user.getUserInfo().getNick());
			startActivity(intent);
		} else if (id == R.id.rl_likes) {
			Intent intent = new Intent(getActivity(), StoreLikesActivity.class);
			intent.putExtra("com.ixreria.store.storeId", user.getPengNum());
			startActivity(intent);
		} else if (id == R.id.rl_news) {
			Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
			intent.putExtra("com.userspace.name", storeName);
			startActivity(intent);
		} else if (id == R.id.rl_comment) {
			Intent intent = new Intent(getActivity(), CommentStoreActivity.class);
			intent.putExtra("com.ixreria.store.goodsId", user.getPengNum());
			startActivity(intent);
		} else if (id == R.id.tv_share) {
			// Passes store, which is still null if store info has not loaded, together with share
			// type 2.
			Intent intent = new Intent(getActivity(), PopupShareActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("share.object", store);
			mBundle.putInt("share.type", 2);
			intent.putExtras(mBundle);
			getActivity().startActivity(intent);
		} else if (id == R.id.tv_comment) {
			if (isMe) {
				// The message text is a fixed literal shown to the owner.
				CustomToast.makeText(getActivity(), "不能评论自己的店铺!", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getActivity(), CommentStoreComposeActivity.class);
				intent.putExtra("com.ixreria.store.comment.id", user.getPengNum());
				// Result RESULT_OK means a comment was posted, and only the comment list is
				// reloaded.
				startActivityForResult(intent, CommentStoreComposeActivity.REQUEST_CODE);
			}
		} else if (id == R.id.tv_like) {
			if (isMe) {
				CustomToast.makeText(getActivity(), "不能收藏自己的店铺!", Toast.LENGTH_SHORT).show();
			} else {
				startLike();
			}
		} else if (id == R.id.tv_bottom1) {
			Intent intent = new Intent(getActivity(), BOUsersActivity.class);
			intent.putExtra("com.mb.tb.boName", storeName);
			startActivity(intent);
		} else if (id == R.id.tv_bottom2) {
			// For the owner this opens the store's square. For a visitor it chats with the store
			// account when there are no clerks, resolves a single clerk to a chat, and opens the
			// clerk list otherwise.
			if (isMe) {
				Intent intent = new Intent(getActivity(), BusinessSomeOneSquareActivity.class);
				intent.putExtra("com.mb.tb.boname", storeName);
				startActivity(intent);
			} else {
				if (clerksList.size() == 0) {
					Intent intent = new Intent(getActivity(), ChatMainActivity.class);
					intent.putExtra("com.pengim.chat.name", storeName);
					startActivity(intent);
				} else if (clerksList.size() == 1 || clerksList.size() == 2) {
					try {
						// leave out myself when I am one of the two clerks
						if(clerksList.size() == 2){
							for(int i = 0;i < clerksList.size();i++){
								if(clerksList.get(i).getCid() == ConnectionService.myInfo().getPengNum()){
									clerksList.remove(i);
								}
							}
						}
						if(clerksList.size() == 1){
							final int cid = clerksList.get(0).getCid();
							// Resolves the clerk number to a user from the local cache, falling
							// back to the network. onPostExecute returns early when the fragment
							// is no longer attached.
							new AsyncTask<Void, Void, UserVO>() {
								@Override
								protected UserVO doInBackground(Void... params) {
									UserVO userVO = UserVO.getUserByNum(cid);
									if(userVO == null)
										userVO = UserVO.getUserFromNetByPPNum(cid);
									return userVO;
								}

								@Override
								protected void onPostExecute(UserVO userVO) {
									if(getActivity() == null){
										return;
									}
									if(userVO == null){
										CustomToast.makeText(getActivity(), "加载用户信息失败", Toast.LENGTH_SHORT).show();
										return;
									}
									Intent intent = new Intent(getActivity(), ChatMainActivity.class);
									intent.putExtra("com.pengim.chat.name", userVO.getName());
									startActivity(intent);
								}
							}.executeOnExecutor(exec);
						}else{
							ClerksParcelable clerksParce = new ClerksParcelable();
							clerksParce.setClerks(clerksList);
							Intent intent = new Intent(getActivity(), ClerkListActivity.class);
							Bundle bundle = new Bundle(); 
							bundle.putSerializable("clerks.key", clerksParce);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ClerksParcelable clerksParce = new ClerksParcelable();
					clerksParce.setClerks(clerksList); 
					Intent intent = new Intent(getActivity(), ClerkListActivity.class);
					Bundle bundle = new Bundle(); 
					bundle.putSerializable("clerks.key", clerksParce);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		} else if (id == R.id.btn_op) {
			// The owner edits the store; a visitor opens the store's square.
			if (isMe) {
				Intent intent = new Intent(getActivity(), StoreInfoEditActivity.class);
				// The request is answered in onActivityResult. Result RESULT_OK there reloads the
				// page with my own profile.
				intent.putExtra("extra.store.pengnum", store.getUid());
				intent.putExtra("com.ixreria.store.vo", store);
				startActivityForResult(intent, StoreInfoEditActivity.REQUEST_CODE);
			} else {
				Intent intent = new Intent(getActivity(), BusinessSomeOneSquareActivity.class);
				intent.putExtra("com.mb.tb.boname", storeName);
				startActivity(intent);
			}
		} else if (id == R.id.tv_tele) {
			// Acts only once store info has loaded and the phone number is non-empty, and asks for
			// confirmation before dialing.
			if (store != null) {
				final String phone = store.getPhone();
				if (phone != null && !phone.equals("")) {
					// The host activity must be a BaseActivity for this cast to work.
					CustomAlertDialog.Builder aBuilder = ((BaseActivity) getActivity()).getMyAlertDialog();
					aBuilder.setTitle("商家电话");
					aBuilder.setMessage("是否拨打订单电话？");
					aBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Uses the direct-call action, which the platform allows only with the
							// CALL_PHONE permission.
							Intent phoneIntent = new Intent("android.intent.action.CALL", 
					                Uri.parse("tel:" + phone)); 
							startActivity(phoneIntent); 
						}
					});
					aBuilder.setNegativeButton("否", null);
					aBuilder.create().show();
				}
			}
		} else if (id == R.id.iv_logo) {
			startPicShow(0);
		}
	}
	
	private void startLike() {
		// The local follow record stops a second like before any request is sent. The progress
		// dialog shown here is cancelled in LikeStoreTask.onPostExecute.
		if (FollowManager.getInstance().isFollowingExist(storeName, ConnectionService.myInfo().getName())) {
			CustomToast.makeText(getActivity(), "已经收藏过本商家", Toast.LENGTH_SHORT).show();
		} else {
			((BaseActivity) getActivity()).setProgressDialog("收藏商家", "收藏中...", true);
			if (Util.isCanUseCustomExecutor()) {
				new LikeStoreTask().executeOnExecutor(exec);
			} else {
				new LikeStoreTask().execute();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CommentStoreComposeActivity.REQUEST_CODE) {
			if (resultCode == CommentStoreComposeActivity.RESULT_OK) {
				new Thread() {
					public void run() {
						List<StoreCommentListMessage.StoreCommentVO> cmList = getComments();
						if (cmList != null) {
							android.os.Message msg = handler.obtainMessage();
							msg.what = WHAT_COMMENT_OK;
							msg.obj = cmList;
							handler.sendMessage(msg);
						}
					};
				}.start();
			}
		} else if (requestCode == StoreInfoEditActivity.REQUEST_CODE) {
			if (resultCode == StoreInfoEditActivity.RESULT_OK) {
				// From here on user is the viewer's own account, so the re-run of GetStoreInfo and
				// any later requests use the viewer's number.
				user = ConnectionService.myInfo();
				CustomToast.makeText(getActivity(), "您的信息已修改，正在更新信息", Toast.LENGTH_SHORT).show();
				startLoc();
				ggt = new GetStoreInfo();
				if (Util.isCanUseCustomExecutor()) {
					ggt.executeOnExecutor(exec);
				} else {
					ggt.execute();
				}
			}
		}
	}
	
	/**
	 * Runs owner detection and the store-info request off the UI thread. onPostExecute then
	 * switches the page to loaded state.
	 */
	private class GetStoreInfo extends AsyncTask<Void, Void, GetStoreInfoMessage> {
		
		@Override
		protected GetStoreInfoMessage doInBackground(Void... params) {
			GetStoreInfoMessage message = null;
			if (ConnectionService.myInfo().getType() == 4) {
				BindingStoreManage bStore = BindingStoreManage.getInstance();
				String bSid = bStore.getBStoreIdOfLocal(ConnectionService.myInfo().getName());
				// An empty string means no bound store id has been saved locally for this account
				// yet.
				if (bSid.equals("")) {
					// The fetch result is read back from the same singleton through getStatus and
					// the getters. Only status 1 saves the id and password and sets isMe.
					bStore.getShopkeeperBStoreInfoFromNet(ConnectionService.myInfo().getPengNum()+"");
					if(bStore != null && bStore.getStatus() == 1){
						bStore.setBStoreIdToLocal(bStore.getbStoreId(), ConnectionService.myInfo().getName());
						bStore.setBStorePwdOfLocal(bStore.getbSPwd(), ConnectionService.myInfo().getName());
						// For a bound id of "10023" and a store whose pengNum is 10023, isMe
						// becomes true. A non-numeric id would throw NumberFormatException.
						if (user.getPengNum() == Integer.parseInt(bStore.getbStoreId())) {
							isMe = true;
						} else {
							isMe = false;
						}
					}
				} else {
					if (user.getPengNum() == Integer.parseInt(bSid)) {
						isMe = true;
					} else {
						isMe = false;
					}
				}
			} else {
				if (storeName.equals(ConnectionService.myInfo().getName())) {
					isMe = true;
				} else {
					isMe = false;
				}
			}
			// wait up to 10 seconds for a location fix
			if (location == null) {
				try {
					synchronized (locLock) {
						// wait releases locLock and returns on notify or after 10000 ms. An
						// interruption ends the task with a null message.
						locLock.wait(10 * 1000);
					}
				} catch (Exception e) {
					return message;
				}
			}
			// Without a fix, message stays null and onPostExecute changes nothing, so the loading
			// notice remains.
			if (location != null) {
				// Coordinates are sent as integer micro-degrees: a longitude of 116.397128 becomes
				// 116397128.
				message = GetStoreInfoMessage.getMessage(storeName, (int) (location.getLongitude() * 1e6)
						, (int) (location.getLatitude() * 1e6));
			}
			return message;
		}
		
		@Override
		protected void onPostExecute(GetStoreInfoMessage sm) {
			try{
				if (sm != null && sm.getStatus() == 1) {
					store = sm.getStore();
					if (store != null) {
						if (isMe) {
							btn_op.setText("编辑");
							fl_bottom1.setVisibility(View.VISIBLE);
							v_line.setVisibility(View.VISIBLE);
							tv_bottom2.setText("我的聊吧");
							tv_bottom2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_chat), null, null, null);
						} else {
							// The clerk list is needed only by the visitor's contact button, so it
							// is loaded only here.
							new InitTask5().start();
							btn_op.setText("商家聊吧");
							fl_bottom1.setVisibility(View.GONE);
							v_line.setVisibility(View.GONE);
							tv_bottom2.setText("联系商家");
							tv_bottom2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.user_chat_icon), null, null, null);
						}
						btn_op.setVisibility(View.VISIBLE);
						ll_bottom.setVisibility(View.VISIBLE);
						tv_name.setText(store.getNickname());
						tv_id.setText(String.format(tv_id.getHint().toString(), store.getUid()));
						tv_addr.setText(String.format(tv_addr.getHint().toString(), store.getAddress()));
						tv_tele.setText(String.format(tv_tele.getHint().toString(), store.getPhone()));
						tv_sale.setText(String.format(tv_sale.getHint().toString(), store.getMain_product()));
						tv_loc.setText(LOCBaidu.getDistanceDescStr(store.getDistance()));
						ll_loc.setVisibility(View.VISIBLE);
						if (store.getSpaceShow() == 1) {
							ll_store_space.setVisibility(View.VISIBLE);
						} else {
							ll_store_space.setVisibility(View.GONE);
						}
						// Only the owner records spaceShow in preferences, under a key derived
						// from the store uid.
						if (isMe) {
							SharedPreferences.Editor editor = ConnectionService.getPreferences().edit();
							editor.putInt(StoreVO.getBIsPayKey(store.getUid()+""), store.getSpaceShow());
							editor.commit();
						}
						// Goods are fetched only when spaceShow is 1, which also makes the
						// store-space section visible.
						if (store.getSpaceShow() == 1) {
							new InitTask().start();
						}
						tv_sign.setText(store.getSignature());
						PictureService.downSetPic(store.getLogo0()
								, StoreVO.genPicPath(store.getLogo0(), "logo_0", storeName)
								, iv_logo
								, 640, null, null, null, ((BaseActivity) getActivity()).getSWidth());
						// Downloads logo0_0 to a local path in the background; ShareMsgTask later
						// uses logo0_0 as the share picture URL.
						new Thread() {
							public void run() {
								HttpDownloader.downLoadFile(store.getLogo0_0(), StoreVO.genPicPath(store.getLogo0(), "logo_0_0", storeName));
							};
						}.start();
						// Cleared first so a reload after an edit does not add the three pictures
						// a second time.
						showList.clear();
						showList.add(store.getLogo1_1() + "," + StoreVO.genPicPath(store.getLogo1_1(), "logo_1_1", storeName));
						showList.add(store.getLogo2_2() + "," + StoreVO.genPicPath(store.getLogo2_2(), "logo_2_2", storeName));
						showList.add(store.getLogo3_3() + "," + StoreVO.genPicPath(store.getLogo3_3(), "logo_3_3", storeName));
						showAdapter.notifyDataSetChanged();
						ll_store_pic_notice.setVisibility(View.GONE);
						// selectDrawable(0) rewinds the animation to its first frame before
						// stopping it.
						AnimationDrawable ad = (AnimationDrawable) notice_img.getBackground();
						ad.selectDrawable(0);
						ad.stop();
						ll_store_pic.setVisibility(View.VISIBLE);
					}
				}
			}catch(Exception e){
			}
		}
		
	}
	
	/**
	 * Each showList entry is "url,path" joined by a comma; getView splits it back into the
	 * download URL and the local file path.
	 */
	private class ShowAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return showList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return showList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.store_info_show_item, null);
			}
			String[] ps = showList.get(position).split(",");
			String url = ps[0], uri = ps[1];
			// Cell width is the screen width minus dip2px(10), divided by 3. A width of 1080 with
			// dip2px returning 30 gives 350.
			int width = (((BaseActivity) getActivity()).getSWidth() - DensityUtil.dip2px(getActivity(), 10)) / 3;
			RecyclingImageView iv = (RecyclingImageView) v.findViewById(R.id.iv);
			PictureService.downSetPic(url, uri, iv, 300, null, null, null, width);
			return v;
		}
		
	}
	
	/**
	 * Reuses recycled rows and sizes each picture as a square of (width - dip2px(30)) / 3.
	 */
	private class GoodsAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return goodsList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.store_goods_item, null);
			}
			GoodsVO goods = goodsList.get(position);
			RecyclingImageView iv = (RecyclingImageView) v.findViewById(R.id.iv);
			TextView tv = (TextView) v.findViewById(R.id.tv);
			int size = (((BaseActivity) getActivity()).getSWidth() - DensityUtil.dip2px(getActivity(), 30)) / 3;
			iv.getLayoutParams().width = size;
			iv.getLayoutParams().height = size;
			PictureService.downSetPic(goods.getMainPic(), goods.genPicPath(goods.getMainPic())
					, iv, 200, null, null, null);
			tv.setText(goods.getTitle());
			return v;
		}
		
	}
	
	/**
	 * Inflates a new row on every call. Author details come from getUserByName, which relies on
	 * getComments having fetched each author beforehand.
	 */
	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View view = ((LayoutInflater)getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.store_comment_item, null);
			RecyclingImageView iv_photo = (RecyclingImageView) view.findViewById(R.id.iv_photo);
			TextView tv_nick = (TextView) view.findViewById(R.id.tv_nick),
					 tv_content = (TextView) view.findViewById(R.id.tv_content),
					 tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_content.setSingleLine(true);
			tv_content.setEllipsize(TextUtils.TruncateAt.END);
			StoreCommentListMessage.StoreCommentVO vo = commentList.get(position);
			UserVO user = UserVO.getUserByName(vo.getUname());
			user.getUserInfo().setImageViewOrg(iv_photo, false);
			tv_nick.setText(user.getUserInfo().getNick());
			tv_content.setText(vo.getMessage());
			// The java.sql.Date constructor reads getDtime as epoch milliseconds; the pattern
			// gives output such as "3-07 14:05".
			String time = DateTimeUtil.toDateTimeString(new Date(vo.getDtime()), "M-dd HH:mm");
			tv_time.setText(time);
			MyGridView gv_star = (MyGridView) view.findViewById(R.id.gv_star);
			int stars = vo.getLevel();
			StarAdapter sa = new StarAdapter(getActivity(), stars);
			gv_star.setAdapter(sa);
			return view;
		}
		
	}
	
	/**
	 * Six avatars fit a row: each is a square of (width - dip2px(35)) / 6.
	 */
	private class LikesAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			return likeList.size();
		}

		@Override
		public Object getItem(int position) {
			return likeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.bs_product_likes_item, null);
			}
			RecyclingImageView iv_pic = (RecyclingImageView) convertView.findViewById(R.id.iv_pic);
			UserVO user = likeList.get(position);
			int size = (((BaseActivity) getActivity()).getSWidth() - DensityUtil.dip2px(getActivity(), 35)) / 6;
			iv_pic.getLayoutParams().width = size;
			iv_pic.getLayoutParams().height = size;
			user.getUserInfo().setImageViewOrg(iv_pic, false);
			return convertView;
		}
		
	}
	
	/**
	 * Also restarted by LikeStoreTask after a like so the grid matches the server.
	 */
	private class InitTask2 extends Thread {
		public void run() {
			List<UserVO> slList = getLikes();
			if (slList != null) {
				android.os.Message msg = handler.obtainMessage();
				msg.what = WHAT_LIKE_OK;
				msg.obj = slList;
				handler.sendMessage(msg);
			}
		}
	}
	
	private class InitTask3 extends Thread {
		public void run() {
			List<StoreCommentListMessage.StoreCommentVO> cmList = getComments();
			if (cmList != null) {
				android.os.Message msg = handler.obtainMessage();
				msg.what = WHAT_COMMENT_OK;
				msg.obj = cmList;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Posts even a null result, so handler can show the no-news text.
	 */
	private class InitTask4 extends Thread {
		public void run() {
			NewsVO news = getNews();
			android.os.Message msg = handler.obtainMessage();
			msg.what = WHAT_NEWS_OK;
			msg.obj = news;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Posts the singleton's result whatever its status; handler checks the status before using it.
	 */
	private class InitTask5 extends Thread {
		public void run() {
			BindingStoreManage bStore = BindingStoreManage.getInstance().getAllClerks(user.getPengNum());
			android.os.Message msg = handler.obtainMessage();
			msg.what = WHAT_CLERKS_OK;
			msg.obj = bStore;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Started by GetStoreInfo only when spaceShow is 1.
	 */
	private class InitTask extends Thread {
		public void run() {
			List<GoodsVO> gList = getGoods();
			if (gList != null) {
				android.os.Message msg = handler.obtainMessage();
				msg.what = WHAT_GOODS_OK;
				msg.obj = gList;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Sends the like with both the viewer's and the store's number and name. The result is handled
	 * only if the fragment is still attached.
	 */
	private class LikeStoreTask extends AsyncTask<Void, Void, LikeStoreMessage> {
		
		@Override
		protected LikeStoreMessage doInBackground(Void... params) {
			return LikeStoreMessage.like(ConnectionService.myInfo().getPengNum()
					, ConnectionService.myInfo().getName()
					, user.getPengNum()
					, user.getName());
		}
		
		@Override
		protected void onPostExecute(LikeStoreMessage result) {
			if (getActivity() == null) {
				return;
			}
			((BaseActivity) getActivity()).cancelProgressDialog();
			String notice = null;
			if (result == null) {
				notice = "收藏失败";
			} else {
				int ret = result.getStatus();
				// Status 1 is success. Any other status shows the server's info text inside the
				// failure message.
				if (ret == 1) {
					notice = "收藏成功";
					
					// The viewer is shown first at once, and InitTask2 then replaces the list with
					// the server's copy.
					likeList.add(0, ConnectionService.myInfo());
					// Keeps the grid at getLikes' page size: 12 entries plus the viewer makes 13,
					// and the last one is removed.
					while (likeList.size() > 12) {
						likeList.remove(likeList.size() - 1);
					}
					likesAdapter.notifyDataSetChanged();
					new InitTask2().start();
				} else {
					notice = "收藏失败（" + result.getInfo() + "）";
				}
			}
			if (notice != null) {
				CustomToast.makeText(getActivity(), notice, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Inflates a fresh share grid each time and puts it into one PopupWindow that is created on
	 * first use and reused. The popup is shown at the bottom of rl_main. Choosing a cell cancels a
	 * running ShareMsgTask and starts a new one for that position.
	 */
	public void showPopMenu(){
		LayoutInflater inflater =(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.bs_share_dialog, null);
		GridView gv_share = (GridView) v.findViewById(R.id.gv_share);
		Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		gv_share.setAdapter(sAdapter);
		if(popupWindow == null)
		{
			popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setAnimationStyle(R.style.popuStyle);
			// A background drawable is set because PopupWindow handles outside touches and the
			// back key through its background.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		popupWindow.setContentView(v);
		popupWindow.showAtLocation((View) getView().findViewById(R.id.rl_main), Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			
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
				// cancel(true) may interrupt the running request. Its result then goes to
				// onCancelled instead of onPostExecute.
				if (shareTask != null && shareTask.getStatus() == Status.RUNNING) {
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
	 * Fetches a share link and packs store details into the share field for the cell at position.
	 * The field is also read by the share2* methods.
	 */
	private class ShareMsgTask extends AsyncTask<Void, Void, SVO>{
		
		private int position;
		
		private ShareMsgTask(int position) {
			this.position = position;
		}

		@Override
		protected SVO doInBackground(Void... params) {
			// Builds the share data from the viewer's own number and the type "merchant". This
			// needs store to be loaded, because its fields fill the share.
			GetNewShareMessage msg = GetNewShareMessage.getMessage(ConnectionService.myInfo().getPengNum() + "", "merchant");
			if(msg != null && msg.getStatus() == 1)
			{
				share = new SVO();
				share.setId(msg.getId());
				share.setTitle(store.getNickname());
				share.setPicUrl(store.getLogo0_0());
				share.setDesc(store.getSignature());
				// A link ending "u=%uid%", with viewer number 7 and store uid 9, becomes
				// "u=7&id=9".
				share.setUrl(msg.getLinks().replace("%uid%", ConnectionService.myInfo().getPengNum() + "") + "&id=" + store.getUid());
				// The picture is downloaded only when no local copy exists. A non-zero return from
				// downLoadFile counts as failure and clears share.
				if(!new File(share.genPicPath()).exists()){
					int down = HttpDownloader.downLoadFile(share.getPicUrl() , share.genPicPath());
					if(down != 0){
						share = null;
					}
				}
			}
			// When the request fails, the field is left as it was, so an earlier share is returned
			// again.
			return share;
		}
		
		@Override
		protected void onPostExecute(SVO share) {
			if(share == null)
			{
				CustomToast.makeText(getActivity(), "分享数据获取失败，不能进行分享！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				String notice = null;
				// The host activity must be a ShareActivity. Types 1 and 2 call wxSendWebpage with
				// a last argument of 0 or 1, types 3 and 4 call share2QQ with 0 or 1, and types 5
				// and 6 start authorization.
				ShareActivity sa = (ShareActivity) getActivity();
				switch (shareType[position]) {
				case 1:
					sa.wxSendWebpage(share.getUrl(), share.getTitle(), share.getDesc(), share.genPicPath(), 0);
					break;
				case 2:
					sa.wxSendWebpage(share.getUrl(), share.getTitle(), share.getDesc(), share.genPicPath(), 1);
					break;
				case 3:
					sa.share2QQ(share.getUrl(), share.getTitle(), share.getDesc(), share.getPicUrl(), 0);
					break;
				case 4:
					sa.share2QQ(share.getUrl(), share.getTitle(), share.getDesc(), share.getPicUrl(), 1);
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
				// The popup closes only when a share action was started; otherwise the notice is
				// shown and it stays open.
				if (notice != null) {
					CustomToast.makeText(getActivity(), notice, Toast.LENGTH_SHORT).show();
				} else {
					popupWindow.dismiss();
				}
			}
		}
	}
	
	private PopupWindow popupWindow;
	
	/**
	 * Grid position i maps to shareType[i]; ShareAdapter shows the matching name and icon through
	 * ShareVO.
	 */
	private int shareType[] = {1, 2, 3, 4, 5, 6};
	
	private ShareAdapter sAdapter = new ShareAdapter();
	
	private ShareMsgTask shareTask;
	
	/**
	 * This and the following share methods read share, so they must run after ShareMsgTask has
	 * filled it.
	 */
	public void share2DB(){
		((ShareActivity)getActivity()).share2DB(share.getUrl(), share.getTitle(), share.getDesc(), share.getPicUrl());
	}
	
	public void share2RenRen(){
		((ShareActivity)getActivity()).share2Renren(share.getUrl(), share.getTitle(), share.getDesc(), share.getPicUrl());
	}
	
	public void share2SinaWeibo(){
		((ShareActivity)getActivity()).share2SinaWeibo(share.getUrl(), share.getTitle(), share.getDesc(), share.genPicPath());
	}

	public void share2TWeibo(){
		((ShareActivity)getActivity()).share2TWeibo(share.getUrl(), share.getTitle(), share.getDesc(), share.genPicPath());
	}
	
	/**
	 * The last share data built by ShareMsgTask; null until the first successful run.
	 */
	private SVO share = null;
	
	/**
	 * One cell per shareType entry, with a new view inflated on each call.
	 */
	private class ShareAdapter extends BaseAdapter{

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
			View view = ((LayoutInflater)getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.bs_share_item, null);
			ShareVO vo = new ShareVO(shareType[position]);
			RecyclingImageView iv = (RecyclingImageView) view.findViewById(R.id.iv_photo);
			TextView tv = (TextView) view.findViewById(R.id.tv_p_name);
			tv.setText(vo.getShare_name());
			iv.setImageResource(vo.getBSDrawableSource());
			return view;
		}
	}
	
}
