/*
 * Shows the chat square: a banner carousel loaded over HTTP, a marquee broadcast line refreshed on
 * a timer, and a pull-to-refresh list of chat rooms fetched through the connection service.
 * onCreate wires the views and starts the banner and room loads; onResume starts the broadcast
 * polling on a new handler, and onPause stops it and cancels the running tasks. Tapping a room, or
 * a banner whose type is not "1", sends an enter request in the background and, on result 1, opens
 * the room screen with the room data, message sequence and power in a bundle. TurningPicTask fills
 * the shared infos list, which initialize then turns into carousel views.
 */
package com.cybelix.activitys.square;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.fingerguess.FingerSideActivity;
import com.cybelix.adapter.ChatRoomAdapter;
import com.cybelix.model.square.ChatRoomVO;
import com.cybelix.net.messages.square.EnterChatRoomRequest;
import com.cybelix.net.messages.square.EnterChatRoomResponse;
import com.cybelix.net.messages.square.GetChatRoomRequest;
import com.cybelix.net.messages.square.GetChatRoomResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpService;
import com.caldetra.data.ADInfo;
import com.caldetra.util.cycleViewPager.CycleViewPager;
import com.caldetra.util.cycleViewPager.ViewFactory;
import com.caldetra.util.task.GetSquareBroadcastTask;
import com.ixreria.application.MyApp;
import com.ixreria.sm.activitys.ActivityToFragment;
import com.ixreria.util.Log;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.AlwaysMarqueeTextView;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.RecyclingGifDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSquareActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "=====ChatSquareActivity=====";
	/**
	 * Formatted once, when the class loads, from a string resource and the main HTTP address, so
	 * the MyApp instance must already exist before this class is first touched.
	 */
	private static final String mUrl = String.format(
			MyApp.getInstance().getString(R.string.bo_manager_url),
			MyApp.getHttpMainUrl());

	public static final String EXTRA_ID = "com.square.room.id";

	// 循环滚动广告
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Filled by TurningPicTask on a background thread and read by initialize only after that
	 * task's onPostExecute, so the two never touch it at the same time.
	 */
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private CycleViewPager cycleViewPager;

	private AlwaysMarqueeTextView tv_top_msg;
	private RecyclingGifDrawable horn;
	private ImageButton ib_logo;

	private PullToRefreshListView crLv;
	private ChatRoomAdapter crAdapter;
	private List<ChatRoomVO> rooms = new ArrayList<ChatRoomVO>();

	private Context context;
	private Executor exec;
	private Handler handler;

	private GetSquareBroadcastTask boxTask;
	/**
	 * Starts a broadcast fetch only when no earlier one is still running, then re-posts itself
	 * every 100000 ms (100 s). A new task is made each time because an AsyncTask can execute only
	 * once.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (null == boxTask
					|| (boxTask.getStatus() != AsyncTask.Status.RUNNING)) {
				boxTask = new GetSquareBroadcastTask(tv_top_msg);
				// When the custom executor is allowed, the shared cached pool is used; otherwise
				// the task runs on AsyncTask's default executor.
				if (Util.isCanUseCustomExecutor()) {
					boxTask.executeOnExecutor(exec);
				} else {
					boxTask.execute();
				}
			}
			handler.postDelayed(this, 100000);
		}
	};

	private TurningPicTask turningPicTask;
	private GetChatRoomTask getChatRoomTask;

	private ImageButton ib_into_finger_side;
	/**
	 * 广告监听事件
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// Acts only after initialize has turned cycling on. Type "1" opens the web host screen
			// with fragment id 8 and the banner's url; any other type treats the url as a room id,
			// and a non-numeric value makes parseInt throw NumberFormatException.
			if (cycleViewPager.isCycle()) {
				position = position - 1;
				if (info.getType().equals("1")) {
					Intent intentRm = new Intent(context,
							ActivityToFragment.class);
					Bundle rMArgs = new Bundle();
					rMArgs.putString("com.mb.tb.webUrl", ""
							+ info.getUrl());
					rMArgs.putBoolean("com.mb.tb.isNeedGps", false);
					rMArgs.putBoolean("com.mb.tb.isNeedUid", false);
					rMArgs.putBoolean("com.mb.tb.isShowTop", true);
					intentRm.putExtra("data", rMArgs);
					intentRm.putExtra("fragId", 8);
					startActivity(intentRm);
				} else {
					enterChatRoom(Integer.parseInt(info.getUrl()));
				}
			}
		}
	};
	/**
	 * Page index sent with each GetChatRoomRequest; it starts at 1 and is replaced by the index
	 * each successful response returns.
	 */
	private int crIndex = 1;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_square);
		// Pool shared by the banner, room and broadcast tasks whenever the custom executor is
		// allowed.
		exec = ThreadPoolUtil.newCachedThreadPool();
		context = getApplicationContext();

		Button temp_back_btn;

		tv_top_msg = (AlwaysMarqueeTextView) findViewById(R.id.tv_top_msg);
		ib_logo = (ImageButton) findViewById(R.id.ib_logo);
		ib_into_finger_side = (ImageButton) findViewById(R.id.ib_into_finger_side);

		// Sets up the global ImageLoader before any banner image is requested by the carousel.
		configImageLoader();

		crLv = (PullToRefreshListView) findViewById(R.id.lv_list);
		crAdapter = new ChatRoomAdapter(rooms, getApplicationContext());
		crLv.setAdapter(crAdapter);
		crLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				startGetChatRooms();
			}
		});
		crLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list counts its header row as position 0, so tapping the
				// first room gives position 1 and reads rooms.get(0).
				enterChatRoom(rooms.get(position - 1));
			}
		});

		temp_back_btn = (Button) findViewById(R.id.btn_back);
		temp_back_btn.setText("返回");
		temp_back_btn.setOnClickListener(this);

		ib_into_finger_side.setOnClickListener(this);

		findViewById(R.id.iv_chatroom_search).setOnClickListener(this);

		// The banner and room loads run at the same time; the room task's constructor opens the
		// progress dialog.
		startGetTurningPics();
		startGetChatRooms();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted to the logo view so it runs once the view is laid out. The GIF is decoded on the
		// first resume only and reused afterwards; an IOException is printed and the logo keeps
		// its previous image.
		ib_logo.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (horn == null) {
						horn = new RecyclingGifDrawable(MyApp.getInstance()
								.getAssets(), "newhorn.gif");
					}
					ib_logo.setImageDrawable(horn);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		findViewById(R.id.fl_chatroom_search).setVisibility(View.GONE);
		// A room load that onPause cancelled starts again; its end clears the dialog and spinner.
		if (getChatRoomTask.isCancelled()) {
			startGetChatRooms();
		}
		// onPause sets handler to null, so each resume makes a fresh handler. The runnable runs at
		// once, re-posting itself, and a further run is also queued at 100 s.
		if (null == handler) {
			handler = new Handler();
			handler.postDelayed(runnable, 100000);
			handler.post(runnable);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the callbacks stops the polling chain, and the null handler tells the next
		// onResume to start it again.
		handler.removeCallbacks(runnable);
		handler = null;
		// cancel(true) interrupts the running task, and a cancelled AsyncTask calls onCancelled
		// instead of onPostExecute, so no results reach the views after the pause.
		if (boxTask != null && boxTask.getStatus() == AsyncTask.Status.RUNNING) {
			boxTask.cancel(true);
		}
		if (turningPicTask != null && turningPicTask.getStatus() == AsyncTask.Status.RUNNING) {
			turningPicTask.cancel(true);
		}
		if (getChatRoomTask != null && getChatRoomTask.getStatus() == AsyncTask.Status.RUNNING) {
			getChatRoomTask.cancel(true);
		}
	}

	private void startGetTurningPics() {
		turningPicTask = new TurningPicTask();
		if (Util.isCanUseCustomExecutor()) {
			turningPicTask.executeOnExecutor(exec);
		} else {
			turningPicTask.execute();
		}
	}

	private void startGetChatRooms() {
		// Each start opens the progress dialog through the task's constructor, pull-to-refresh
		// included; onPostExecute closes it.
		getChatRoomTask = new GetChatRoomTask();
		if (Util.isCanUseCustomExecutor()) {
			getChatRoomTask.executeOnExecutor(exec);
		} else {
			getChatRoomTask.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ib_into_finger_side:
			Intent intent = new Intent(context,FingerSideActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_chatroom_search:
			// The search fragment replaces the search container and goes on the back stack, so
			// Back removes it; onResume hides the container again.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fl_chatroom_search, new ChatRoomSearchFragment());
			ft.addToBackStack(null);
			ft.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化广告
	 */
	@SuppressLint("NewApi") private void initialize() {
		// 将最后一个ImageView添加进来
		cycleViewPager = (CycleViewPager) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);

		// 没有广告时不初始化轮播
		if (infos.isEmpty()) {
			// Returning here leaves cycleViewPager found but without data or cycling.
			return;
		}

		// The views are a copy of the last image, every image in order, then a copy of the first,
		// which lets the pager wrap around: with ads a, b, c the list is c, a, b, c, a.
		views.add(ViewFactory.getImageView(this,
				infos.get(infos.size() - 1).getPic()));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(this, infos.get(i).getPic()));
		}
		views.add(ViewFactory.getImageView(this, infos.get(0).getPic()));
		// 将第一个ImageView添加进来

		// 设置循环，在调用setData方法前调用
		cycleViewPager.setCycle(true);

		// 在加载数据前设置是否循环
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		// 设置轮播
		cycleViewPager.setWheel(true);

		// 设置轮播时间
		cycleViewPager.setTime(5000);
		// 设置圆点指示图标组居中显示
		cycleViewPager.setIndicatorCenter();

	}

	/**
	 * 进入聊吧房间
	 */
	private void enterChatRoom(final ChatRoomVO vo) {
		// The response is awaited in a task off the UI thread. On success the progress dialog is left
		// open while the room screen starts; it is cancelled only on the failure paths.
		setProgressDialog("聊吧", "正在进入...", true);
		new AsyncTask<Void, Void, EnterChatRoomResponse>() {
			@Override
			protected EnterChatRoomResponse doInBackground(Void... params) {
				// Blocks this background thread until a reply arrives; a null result means no
				// usable reply and takes the failure toast path.
				return (EnterChatRoomResponse) ConnectionService
						.sendNoLogicMessage(new EnterChatRoomRequest(vo.getId()));
			}

			@Override
			protected void onPostExecute(EnterChatRoomResponse resp) {
				if (resp == null) {
					CustomToast.makeText(context, "此聊吧暂时无法进入，请稍后再试!",
							Toast.LENGTH_SHORT).show();
					cancelProgressDialog();
				} else {
					if (resp.getResult() == 1) {
						Intent intent = new Intent(context, ChatRoomActivity.class);
						Bundle bundle = new Bundle();
						// The owner name and manager names from the response are copied into the
						// tapped room's object before it is serialized into the bundle.
						vo.setBz_name(resp.getBz_uname());
						vo.setMg_names(resp.getMg_unames());
						bundle.putSerializable("com.cybelix.activitys.square.crac.vo", vo);
						bundle.putLong("com.cybelix.activitys.square.crac.seq", resp.getMsgReq());
						bundle.putShort("com.cybelix.activitys.square.crac.power",
								resp.getPower());
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						CustomToast.makeText(context, resp.getDes(), Toast.LENGTH_SHORT)
								.show();
						cancelProgressDialog();
					}
				}
			}
		}.execute();
	}

	/**
	 * Used by banner clicks, which have only a room id; the progress dialog follows the same rule
	 * as the other overload.
	 */
	private void enterChatRoom(final int roomId) {
		setProgressDialog("聊吧", "正在进入...", true);
		new AsyncTask<Void, Void, EnterChatRoomResponse>() {
			@Override
			protected EnterChatRoomResponse doInBackground(Void... params) {
				return (EnterChatRoomResponse) ConnectionService
						.sendNoLogicMessage(new EnterChatRoomRequest(roomId));
			}

			@Override
			protected void onPostExecute(EnterChatRoomResponse resp) {
				if (resp == null) {
					CustomToast.makeText(context, "此聊吧暂时无法进入，请稍后再试!",
							Toast.LENGTH_SHORT).show();
					cancelProgressDialog();
				} else {
					if (resp.getResult() == 1) {
						Intent intent = new Intent(context, ChatRoomActivity.class);
						Bundle bundle = new Bundle();
						// Only the id and the room name from the response are real data; the other
						// constructor arguments are fixed values.
						ChatRoomVO vo = new ChatRoomVO("", roomId,
								resp.getRname(), 1, 1, 1, "", 1);
						bundle.putSerializable("com.cybelix.activitys.square.crac.vo", vo);
						bundle.putLong("com.cybelix.activitys.square.crac.seq", resp.getMsgReq());
						bundle.putShort("com.cybelix.activitys.square.crac.power",
								resp.getPower());
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						CustomToast.makeText(context, resp.getDes(), Toast.LENGTH_SHORT)
								.show();
						cancelProgressDialog();
					}
				}
			}
		}.execute();
	}

	/**
	 * 配置ImageLoder
	 */
	private void configImageLoader() {
		// A stub image is shown while loading, separate images are shown for an empty address and
		// for a failure, and results are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_cycle_stub)
				.showImageForEmptyUri(R.drawable.icon_cycle_empty)
				.showImageOnFail(R.drawable.icon_cycle_error).cacheInMemory(true)
				.cacheOnDisc(true).build();// 设置图片加载/解码过程中的图例

		// Lower thread priority keeps decoding behind the UI, MD5 names the disk cache files, one
		// size per image is kept in memory, and LIFO loads the most recently requested images
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

	}

	@Override
	public int getSWidth() {
		// Display width in pixels, read through the deprecated Display.getWidth.
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * 获得轮播图片
	 */
	@SuppressWarnings("deprecation")
	private class TurningPicTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Result codes for onPostExecute; every code other than RET_SUC shows notice in a toast.
		 */
		private static final int RET_NET_ERROR = 1;
		private static final int RET_SUC = 2;
		private static final int RET_FAILED = 3;

		private String notice = null;

		@Override
		protected Integer doInBackground(Void... params) {
			// Posts an empty form to the manager URL with the banner query.
			String postUrl = mUrl + "?chatsquare_banner";
			Map<String, String> map = new HashMap<String, String>();
			String ret = HttpService.getDataPostWithString(postUrl, map);
			if (ret == null) {
				notice = "网络异常，请稍后再试!!";
				return RET_NET_ERROR;
			} else {
				try {
					JSONObject json = new JSONObject(ret);
					String status = json.optString("status");
					// Status "1" is success. A missing data object or banner_list makes
					// getJSONObject or getJSONArray throw JSONException, which ends in RET_FAILED
					// with the network notice.
					if (status.equals("1")) {
						// 直接读data数据
						JSONObject data = json
								.getJSONObject("data");
						JSONArray blist = data.getJSONArray("banner_list");
						if (blist != null) {
							for (int i = 0; i < blist.length(); i++) {
								Object o = blist.get(i);
								JSONObject jItem = (JSONObject) o;
								String id = jItem.optString("id");
								String type = jItem.optString("type");
								// The item's value becomes the ADInfo url, which the click
								// listener opens as a page or parses as a room id.
								String url = jItem.optString("value");
								String pic = jItem.optString("img_url");

								ADInfo info = new ADInfo();
								info.setId(id);
								info.setType(type);
								info.setUrl(url);
								info.setPic(pic);
								infos.add(info);

								Log.d(TAG,
										"item id=[%s], type=[%s], url=[%s], pic=[%s]",
										id, type, url, pic);
							}
						}
						return RET_SUC;
					} else {
						String info = json.optString("info");
						notice = info;
						return RET_FAILED;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					notice = "网络异常，请稍后再试!";
				}
				// Reached only after a JSONException, with notice already set by the catch block.
				return RET_FAILED;
			}
		}

		@Override
		protected void onPostExecute(Integer ret) {
			// Only RET_SUC builds the carousel; every other code shows notice.
			switch (ret) {
			case RET_SUC:
				initialize();
				break;
			case RET_NET_ERROR:
			case RET_FAILED:
			default:
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

	}

	/**
	 * 获得聊吧房间列表
	 */
	private class GetChatRoomTask extends
			AsyncTask<Void, Void, GetChatRoomResponse> {
		/**
		 * The constructor runs on the UI thread that creates the task, so the dialog is visible
		 * before the request starts.
		 */
		public GetChatRoomTask() {
			setProgressDialog("淘友汇", "加载中...", true);
		}

		@Override
		protected GetChatRoomResponse doInBackground(Void... params) {
			return (GetChatRoomResponse) ConnectionService
					.sendNoLogicMessage(new GetChatRoomRequest(crIndex));
		}

		@Override
		protected void onPostExecute(GetChatRoomResponse resp) {
			// The dialog and refresh spinner are cleared on every completed load; a null response
			// leaves the current list as it was.
			cancelProgressDialog();
			crLv.onRefreshComplete();
			if (resp != null) {
				crIndex = resp.getIndex();
				// Each load replaces the list rather than appending, and an empty page shows a
				// toast instead of notifying the adapter.
				rooms.clear();
				rooms.addAll(resp.getRooms());
				if (rooms.size() == 0) {
					CustomToast.makeText(context, "没有聊吧！",
							Toast.LENGTH_SHORT).show();
				} else {
					crAdapter.setList(rooms);
					crAdapter.notifyDataSetChanged();
				}
			}

		}

	}
}
