/*
 * Shows one user's news feed in a pull-to-refresh list, topped by a header with that user's
 * background picture, avatar and nick. The user comes from the fragment arguments. isMe decides
 * whether loads go through LoadMyNewsTask or LoadOthersNewsTask, and whether tapping the
 * background starts picking a new picture or enlarges the current one. Loads page through the
 * server with the shared offsize and readNum fields, collect items off the UI thread and merge
 * them into newsList, which the adapter renders. Other screens, and this fragment's own threads,
 * post HandlerMessage objects to the static activityHandler, whose executers add or replace news,
 * update the background and reset audio playback.
 */
package com.ixreria.sm.activitys.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.PictureFragment;
import com.cybelix.activitys.setting.PersonalInfoActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.cybelix.activitys.users.UserDetailActivity;
import com.cybelix.adapter.news.UserSpaceListAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.UserVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.net.messages.GetBackgroundRequest;
import com.cybelix.net.messages.GetBackgroundResponse;
import com.cybelix.net.messages.GetUserNewsIdRequest;
import com.cybelix.net.messages.GetUserNewsIdResponse;
import com.cybelix.net.messages.GetUserNewsLengthRequest;
import com.cybelix.net.messages.GetUserNewsLengthResponse;
import com.cybelix.net.messages.SetBackgroundRequest;
import com.cybelix.net.messages.SetBackgroundResponse;
import com.cybelix.net.messages.news.n.NGetMyCircleNewsRequest;
import com.cybelix.net.messages.news.n.NGetMyCircleNewsResponse;
import com.cybelix.net.messages.news.n.NGetOthersCircleNewsRequest;
import com.cybelix.net.messages.news.n.NGetOthersCircleNewsResponse;
import com.cybelix.net.messages.news.n.UDeleteNewsRequest;
import com.cybelix.net.messages.news.n.UDeleteNewsResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.HttpDownloader;
import com.cybelix.services.PictureService;
import com.cybelix.services.UserNewsCommentManager;
import com.cybelix.services.volley.ImageService;
import com.ixreria.sm.activitys.NewsFragment;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixreria.sm.activitys.news.other.AllCommentsActivity;
import com.ixreria.util.Log;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class MyNewsFragment extends PictureFragment implements View.OnClickListener {

	/**
	 * readArguments compares this value with the logged-in user's name. A match shows one's own
	 * space, which enables background editing and the delete menu item.
	 */
	public static final String EXTRA_SPACE_NAME = "com.userspace.name";
	/**
	 * Read with a default of false. True makes init show the rl_title bar; false hides it.
	 */
	public static final String EXTRA_IS_SHOW_TITLE = "com.userspace.isShowTitle";
	// 动态操作类型
	public static final int NEWS_ADD = 1; // 增加一个新的动态
	public static final int NEWS_COMMENT = 2; // 更新评论后的动态
	public static final int NEWS_PRAISE = 3; // 更新点赞后的动态
	/**
	 * Set true in onResume and false only in onDestroy, so it stays true while the fragment is
	 * paused. Code elsewhere can test it before posting to activityHandler, as this class does
	 * with NewsFragment.
	 */
	public static boolean isAcitvityAlive = false;
	/**
	 * Static, so every onCreateView replaces the handler for all instances. Messages carry a
	 * HandlerMessage in Message.obj, and the executers registered in onCreateView act on its type,
	 * status and object.
	 */
	public static BaseHandler activityHandler; // activity Handler

	private static final String TAG = "=====UserSpaceActivity=====";
	/**
	 * The last task that loadNews started for another user's space. It is kept so a newer load can
	 * cancel it and a pull-up can tell whether a refresh is still running.
	 */
	private LoadOthersNewsTask lot;
	/**
	 * Same role as lot, for one's own space.
	 */
	private LoadMyNewsTask lmt;
	private Context context;
	private UserSpaceListAdapter spaceAdapter;
	private PullToRefreshListView lv_mynews;
	private ImageView ivBottom;
	private List<NewsVO> newsList;
	private NoticeView footerView;
	private boolean isFromNet = true;
	private View headView;
	private ImageView iv_head_bg;
	private ImageView ib_head;
	private boolean isShowTitle = false;
	private boolean firstLoad = true;
	private UserVO spaceUser;
	private TextView tvUserName;
	private TextView tv_my_name;
	private boolean isMe = false;
	/**
	 * Local path of the background image, set by the type-23 executer for every status except 2.
	 * While it is null, tapping another user's background opens nothing.
	 */
	private String head_bg_path = null;
	/**
	 * Cached thread pool created in onCreateView. loadNews runs its tasks on it when Util allows a
	 * custom executor.
	 */
	private Executor exec;

	private int c_index = 0;			// 已加载动态下标
	/**
	 * Total news count reported by the server. Together with c_index it bounds OldLoadTask's index
	 * windows.
	 */
	private int all_size = 0;
	/**
	 * Paging cursor sent as offsize with each request. A refresh resets it to 0, each non-empty
	 * page replaces it with the response's pos, and a negative value makes a load-more stop before
	 * any request. The load tasks write it from their worker threads.
	 */
	private int offsize = 0;
	/**
	 * A refresh resets it to -2, so the readNum == 0 check lets the first request through. After
	 * each non-empty page it holds the response's readNum, and 0 ends paging.
	 */
	private int readNum = -2;

	/**
	 * Window size used only by OldLoadTask's index arithmetic.
	 */
	private static final int p_size = 5;
	public static final int TYPE_REFRESH = 1;
	public static final int TYPE_MORE = 2;
	
	/**
	 * Resolves the space user as soon as arguments arrive, so spaceUser and isMe are ready before
	 * onCreateView runs.
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		readArguments(args);
	}

	/**
	 * A name equal to the logged-in user's name yields ConnectionService.myInfo() and isMe true.
	 * Any other name is looked up through UserVO.getUserByName; if that yields null, onCreateView
	 * returns no view.
	 */
	private void readArguments(Bundle args) {
		String name = args.getString(EXTRA_SPACE_NAME);
		if (name.equals(ConnectionService.myInfo().getName())) {
			spaceUser = ConnectionService.myInfo();
			isMe = true;
		} else {
			spaceUser = UserVO.getUserByName(name);
			isMe = false;
		}
		isShowTitle = args.getBoolean(EXTRA_IS_SHOW_TITLE, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout root's params are not resolved against the
		// container.
		View v = inflater.inflate(R.layout.user_space, null);
		context = getActivity();
		// A new pool each time the view is created; loadNews passes it to executeOnExecutor.
		exec = ThreadPoolUtil.newCachedThreadPool();
		// A recreated fragment gets its arguments back without setArguments being called.
		if (spaceUser == null && getArguments() != null)
			readArguments(getArguments());
		// Without a resolved space user no view is built. The arguments must therefore be set
		// before the view is created.
		if (spaceUser == null)
			return null;
		// If init throws, the view is returned as far as init got, a toast reports a data error,
		// and no executers are registered. activityHandler then keeps whatever handler it held
		// before.
		try {
			init(v);
		} catch (Exception e) {
			e.printStackTrace();
			CustomToast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
			return v;
		}

		// Each executer is registered under its message type and checks that type again before
		// acting.
		activityHandler = new BaseHandler();
		// 刷新动态
		activityHandler.addExecuter(21,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType != 21) {
							return;
						}
						switch (msgStatus) {
						// Status 3 appends the news at the end of the list, whereas sendLoad with
						// NEWS_ADD puts it first. A null object is ignored.
						case 3: // 新增一个动态
							if (msgObj != null) {
								MyNewsFragment.this.newsList.add((NewsVO)msgObj);
								MyNewsFragment.this.spaceAdapter.notifyDataSetChanged();
							}
							break;
						// Status 4 carries a ready-made text, shown as a toast.
						case 4:
							CustomToast
									.makeText(
											MyNewsFragment.this.context,
											(String) msgObj,
											Toast.LENGTH_SHORT).show();
							break;
						default:
							break;

						}
					}
				});
		// 刷新背景
		activityHandler.addExecuter(23,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType != 23) {
							return;
						}
						// Status 2 carries an error text, not a path. So only statuses 1 and 3
						// update head_bg_path, which the tap-to-enlarge handler opens.
						if (msgStatus != 2)
							head_bg_path = (String) msgObj;
						switch (msgStatus) {
						// Status 1 follows a successful upload in onPhotoFilter: the progress
						// dialog opened there is closed and the local file is shown.
						case 1:
							((BaseActivity)MyNewsFragment.this.context).cancelProgressDialog();
							Bitmap map = PictureService.getPicByUri((String) msgObj, 213);
							MyNewsFragment.this.iv_head_bg.setImageBitmap(map);
							break;
						// Status 2 is the upload failure from onPhotoFilter; it closes the same
						// dialog and shows the failure text.
						case 2:
							((BaseActivity)MyNewsFragment.this.context).cancelProgressDialog();
							CustomToast.makeText(MyNewsFragment.this.context, (String) msgObj,
									Toast.LENGTH_SHORT).show();
							break;
						// Status 3 comes from loadFriendCircleBackground after its download. If
						// that file gives no bitmap, the default header picture is set again.
						case 3: // 从网络端获取
							Bitmap bitmap = PictureService.getPicByUri((String) msgObj, 213,
									null);
							if (bitmap == null) {
								MyNewsFragment.this.iv_head_bg
										.setImageResource(R.drawable.news_city_top_bg);
							} else
								MyNewsFragment.this.iv_head_bg
										.setImageBitmap(bitmap);
							break;
						default:
							break;

						}
					}
				});
		// 评论动态，只刷新单条动态
		activityHandler.addExecuter(22,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType != 22) {
							return;
						}
						// A null object is dropped before the cast. Status 1 replaces the matching
						// list item through sendLoad; other statuses do nothing.
						if (msgObj == null)
							return;
						NewsVO news = (NewsVO) msgObj;
						switch (msgStatus) {
						case 1:
							sendLoad(news,
									NEWS_COMMENT);
							break;
						}
					}
				});
		// 点赞，只刷新单条动态
		activityHandler.addExecuter(33,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType != 33)
							return;
						switch (msgStatus) {
						case 1:
							if (msgObj != null) {
								NewsVO news = (NewsVO) msgObj;
								MyNewsFragment.this.sendLoad(news,
										NEWS_PRAISE);
							}
							break;
						}
					}
				});
		// 更新播放状态
		activityHandler.addExecuter(17,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType != 17) {
							return;
						}
						// Both outcomes clear the adapter's static playing state and redraw, so no
						// row keeps showing playback. Status 2 also tells the user the file is
						// damaged.
						switch (msgStatus) {
						case 1: // 语音播放成功
							UserSpaceListAdapter.clearAudioPlayingStatus();
							spaceAdapter.notifyDataSetChanged();
							break;
						case 2: // 语音播放失败
							CustomToast.makeText(context, "文件已损坏",
									Toast.LENGTH_SHORT).show();
							UserSpaceListAdapter.clearAudioPlayingStatus();
							spaceAdapter.notifyDataSetChanged();
							break;
						default:
							Log.d(TAG, "wrong msgStatus=" + msgStatus);
							break;
						}
					}
				});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		isAcitvityAlive = true;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Playback is stopped when the fragment leaves the foreground, and the adapter's shared
		// flag is cleared so rows redraw as idle.
		if (UserSpaceListAdapter.isPlaying) {
			AudioService.getInstance().stopPlay();
			UserSpaceListAdapter.clearAudioPlayingStatus();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isAcitvityAlive = false;
	}

	/**
	 * Builds the header and list, wires all listeners, then creates newsList and the adapter. The
	 * listeners only read newsList when events fire, which is after it has been set. onCreateView
	 * catches any exception raised here.
	 */
	public void init(View v) throws Exception {
		if (isShowTitle) {// 显示标题
			v.findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
		} else {// 不显示标题
			v.findViewById(R.id.rl_title).setVisibility(View.GONE);
		}
		lv_mynews = (PullToRefreshListView) v.findViewById(R.id.lv_mynews);
		headView = LayoutInflater.from(context).inflate(R.layout.city_news_header,
				null);
		iv_head_bg = (ImageView) headView.findViewById(R.id.iv_head_bg);
		ib_head = (ImageView) headView.findViewById(R.id.ib_head);
		tv_my_name = (TextView) headView.findViewById(R.id.tv_my_name);
		// Both the header and the title bar's tvUserName show the user's nick.
		tv_my_name.setText(spaceUser.getUserInfo().getNick());

		ImageService.getInstance(context).setImage(ib_head,
				spaceUser.getUserInfo().getPhotoUrl(), R.drawable.default_head,
				R.drawable.default_head);

		// With the sliding menu, the header keeps the 640:380 ratio also passed to the crop step.
		// For example, a width of 720 gives a height of 720 * 380 / 640 = 427 after integer
		// division. Otherwise the header is a square of the screen width.
		if (Constant.isSlidingMenu) {
			iv_head_bg.getLayoutParams().width = ((BaseActivity)getActivity()).getSWidth();
			iv_head_bg.getLayoutParams().height = ((BaseActivity)getActivity()).getSWidth() * 380 / 640;
		} else {
			iv_head_bg.getLayoutParams().width = MainActivity.screenWidth;
			iv_head_bg.getLayoutParams().height = MainActivity.screenWidth;
		}

		// Default picture until loadFriendCircleBackground or an upload supplies another.
		iv_head_bg.setImageResource(R.drawable.news_city_top_bg);

		ib_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The owner's avatar opens PersonalInfoActivity. Any other avatar opens
				// UserDetailActivity with the space user's name as an extra.
				if(spaceUser.getName().equals(ConnectionService.myInfo().getUserInfo().getName())) {
					Intent intent = new Intent(MyNewsFragment.this.context,PersonalInfoActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MyNewsFragment.this.context.startActivity(intent);
				} else {
					Intent intent = new Intent(MyNewsFragment.this.context,
							UserDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("com.pengim.name",
							spaceUser.getName());
					MyNewsFragment.this.context.startActivity(intent);
				}
			}
		});
		iv_head_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The owner starts PictureFragment's picture selection. Others see the downloaded
				// background full screen, but only once head_bg_path is known.
				if (isMe) {
					selectPicture("选择背景");
				} else {// 查看大图
					List<String> picUriList = new ArrayList<String>();
					if (head_bg_path != null) {
						picUriList.add(head_bg_path);
						Intent intent = new Intent(
								MyNewsFragment.this.getActivity(), PicShowActivity.class);
						intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
						// PicShowActivity gets a one-item list, index 0 and editing turned off.
						intent.putExtra("com.pp.picList",
								(Serializable) picUriList);
						intent.putExtra("com.pp.picIndex", 0);
						intent.putExtra("com.pp.isEdit", false);
						startActivity(intent);
					}
				}
			}
		});
		tvUserName = (TextView) v.findViewById(R.id.tv_username);
		tvUserName.setText(spaceUser.getUserInfo().getNick());

		// The footer row always stays in the list; only the NoticeView inside it is shown or
		// hidden to carry notices.
		LinearLayout footerParent = new LinearLayout(context);
		footerView = new NoticeView(context);
		footerView.setpadding(0, 20, 0, 0);
		footerParent.addView(footerView);
		
		// Header and footer are added before setAdapter is called, as ListView requires on older
		// platform releases.
		lv_mynews.getRefreshableView().addHeaderView(headView);
		lv_mynews.getRefreshableView().addFooterView(footerParent);
		footerView.setVisibility(View.GONE);
		
		lv_mynews
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The list is emptied at once, so the rows disappear while the refresh
						// runs. A successful result clears the list again and fills it.
						newsList.clear();
						spaceAdapter.notifyDataSetChanged();
						loadNews(TYPE_REFRESH);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A running refresh already loads from the first page, so let it finish.
						boolean refreshing = isMe
								? lmt != null && lmt.getStatus() == AsyncTask.Status.RUNNING && lmt.type == TYPE_REFRESH
								: lot != null && lot.getStatus() == AsyncTask.Status.RUNNING && lot.type == TYPE_REFRESH;
						if (refreshing) {
							refreshView.onRefreshComplete();
							return;
						}
						// A load-more started while another load-more runs cancels the older one
						// in loadNews. The new one continues from the current offsize.
						loadNews(TYPE_MORE);
					}

				});
		lv_mynews.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// Long-clicks on the two leading non-news rows and on the footer are
						// consumed, so no menu opens for them.
						if (position == 0 || position == 1 || position - 2 >= newsList.size()) {
							return true;
						}
						// Worked example: position 2 is the first news item, newsList index 0.
						final NewsVO news = newsList.get(position - 2);
						String[] ops = null;
						// Only the space owner gets the delete item, so which == 1 can only come
						// from the owner's two-item menu.
						if (!MyNewsFragment.this.spaceUser.getName().equals(
								ConnectionService.myInfo().getName())) {
							ops = new String[] { "复制文本内容" };
						} else {
							ops = new String[] { "复制文本内容", "删除动态" };
						}

						final AlertDialog.Builder aBuilder = ((BaseActivity) MyNewsFragment.this.context)
								.getAlertDialog();
						aBuilder.setTitle("操作");
						aBuilder.setItems(ops, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0: // 复制内容
									// Items of news type 2 are not copied; every other type puts
									// getNewsContent on the clipboard.
									if (news.getNewsType() != 2) {
										ClipboardManager cmb = (ClipboardManager) MyNewsFragment.this.context
												.getSystemService(Context.CLIPBOARD_SERVICE);
										cmb.setText(news.getNewsContent());
									}

									break;

								case 1: // 删除动态
									CustomAlertDialog.Builder aBuilder = ((BaseActivity) MyNewsFragment.this.context)
											.getMyAlertDialog();
									aBuilder.setTitle("删除动态");
									aBuilder.setMessage("您确定要删除此动态吗？");
									aBuilder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													((BaseActivity) MyNewsFragment.this.context)
															.setProgressDialog(
																	"删除动态",
																	"正在删除",
																	true);
													// Deletion runs on AsyncTask's default executor. The
													// progress dialog opened just before is closed in
													// onPostExecute.
													new AsyncTask<Void, Void, Integer>() {
														private static final int RET_SUC = 1;
														private static final int RET_FAIL = 2;

														@Override
														protected Integer doInBackground(
																Void... params) {
															UDeleteNewsRequest req = new UDeleteNewsRequest();
															req.setNewsId(news
																	.getNewsId());
															UDeleteNewsResponse resp = (UDeleteNewsResponse) ConnectionService.sendNoLogicMessage(req);
															// Any non-null response counts as success; its
															// content is not examined.
															if (resp == null) {
																// 删除失败
																return RET_FAIL;
															} else
																return RET_SUC; // 删除成功
														}

														@Override
														protected void onPostExecute(
																Integer ret) {
															((BaseActivity) MyNewsFragment.this.context)
																	.cancelProgressDialog();
															switch (ret) {
															case RET_SUC:
																// Removes the index captured at long-click time,
																// position - 2. If the list is then empty, the
																// footer shows the no-news notice.
																MyNewsFragment.this.newsList
																		.remove(position - 2);
																MyNewsFragment.this.spaceAdapter
																		.notifyDataSetChanged();
																if (newsList.size() == 0) { // 无Newsvo
																	MyNewsFragment.this.footerView
																			.setText("还没有动态，快去发布一条吧");
																	MyNewsFragment.this.footerView
																			.setVisibility(View.VISIBLE);
																}
																// NewsFragment is told through its static handler
																// with type 21 and status 2, carrying the deleted
																// news.
																if (NewsFragment.isAcitvityAlive) { // 去通知NewsFragment刷新
																	HandlerMessage hMsg = new HandlerMessage(
																			21);
																	Message toHandler = NewsFragment.activityHandler
																			.obtainMessage();
																	hMsg.setMessageStatus(2);
																	hMsg.setObj(news);
																	toHandler.obj = hMsg;
																	NewsFragment.activityHandler
																			.sendMessage(toHandler);
																}

																CustomToast
																		.makeText(
																				MyNewsFragment.this.context,
																				"删除成功，您的信息将在两分钟后正式删除！",
																				Toast.LENGTH_SHORT)
																		.show();
																break;
															case RET_FAIL:
																CustomToast
																		.makeText(
																				MyNewsFragment.this.context,
																				"删除失败，请稍候再试！",
																				Toast.LENGTH_SHORT)
																		.show();
																break;
															}
														}

													}.execute();
												}

											});
									aBuilder.setNegativeButton("取消", null);
									aBuilder.create().show();
									break;
								}
							}

						});
						AlertDialog aDialog = aBuilder.create();
						aDialog.show();
						return true;
					}
				});

		lv_mynews.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == 0 || position == 1 || position - 2 >= newsList.size()) {
							return;
						}
						Intent intent = new Intent(MyNewsFragment.this.context,
								AllCommentsActivity.class);

						intent.putExtra("com.news.newsId",
								((NewsVO) newsList.get(position - 2))
										.getNewsId());
						MyNewsFragment.this.context.startActivity(intent);
					}
				});

		v.findViewById(R.id.btn_back).setOnClickListener(this);
		newsList = new ArrayList<NewsVO>();
		spaceAdapter = new UserSpaceListAdapter(
				newsList, context);
		lv_mynews.setAdapter(spaceAdapter);
		// Only the first init loads news and fetches the background. The progress dialog shown
		// here is closed by the load task's onPostExecute.
		if (firstLoad) {
			((BaseActivity) context).setProgressDialog("动态", "加载中...", true);
			loadNews(TYPE_REFRESH);
			loadFriendCircleBackground();
			firstLoad = false;
		}
		
		

		ivBottom = (ImageView) v.findViewById(R.id.iv_bottom);
		// The back-to-top button starts hidden. The scroll listener shows it once the list comes
		// to rest away from the first row.
		ivBottomGone();
		// 回到顶部
		ivBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lvToPosition(0);
				ivBottomGone();
			}
		});
		// 滚动时控制“回到顶部”的显示
		lv_mynews.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Visibility changes only when scrolling stops, based on the first visible row:
				// row 0 hides the button, any other row shows it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					ListView listview = lv_mynews.getRefreshableView();
					if (listview.getFirstVisiblePosition() == 0) {
						ivBottomGone();
					} else {
						ivBottomVisible(false);
					}
				}
			}
		});
	}

	/**
	 * 更新动态
	 * @param news
	 * @param type
	 */
	public void sendLoad(NewsVO news, int type) {
		// Null news is ignored. Type 4 removes by id, and any type outside 1 to 4 does nothing.
		if (news == null)
			return;
		if (type == NEWS_ADD) { // 增加
			footerView.setVisibility(View.GONE);
			// On an empty list, offsize is set to 1. The news then goes in at index 0 and the list
			// scrolls to its top.
			if (newsList.size() == 0) {
				offsize = 1;
			}
			newsList.add(0, news);
			spaceAdapter.notifyDataSetChanged();
			lv_mynews.getRefreshableView().setSelection(0);
			// 去刷新动态
			// NewsFragment's own tab (in its fragMine frame) got the news from NewsFragment, which
			// gives it to its other tabs itself; telling it again would send it back here forever.
			if (NewsFragment.isAcitvityAlive && getId() != R.id.fragMine) {
				HandlerMessage hMsg = new HandlerMessage(
						21);
				Message toHandler = NewsFragment.activityHandler
						.obtainMessage();
				hMsg.setMessageStatus(1);
				hMsg.setObj(news);
				toHandler.obj = hMsg;
				NewsFragment.activityHandler.sendMessage(toHandler);
			}
		} else if (type == NEWS_COMMENT
				|| type == NEWS_PRAISE) { // 只刷新单条动态
			// Replaces the first item with the same news id. If none matches, the list stays as it
			// is but is still redrawn. The incoming news must have a non-null id.
			for (int i = 0; i < newsList.size(); i++) {
				String newsId = news.getNewsId();
				if (newsId.equals(newsList.get(i).getNewsId())) {
					newsList.set(i, news);
					break;
				}
			}
			spaceAdapter.notifyDataSetChanged();
		} else if (type == 4) { // 删除动态
			// Removes only the first item with that id.
			for (int i = 0; i < newsList.size(); i++) {
				String newsId = news.getNewsId();
				if (newsId.equals(newsList.get(i).getNewsId())) {
					newsList.remove(i);
					break;
				}
			}
			spaceAdapter.notifyDataSetChanged();
			if (newsList.size() == 0) { // 无Newsvo
				footerView.setText("还没有动态，快去发布一条吧");
				footerView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 加载动态
	 * @param type
	 */
	private void loadNews(int type) {
		// A running task of the same kind is cancelled with interruption, so its onPostExecute
		// never runs and only the newest load changes newsList.
		if (isMe) {
			if (lmt != null && lmt.getStatus() == AsyncTask.Status.RUNNING) {
				lmt.cancel(true);
			}
			lmt = new LoadMyNewsTask(type);
			// With Util's permission the task runs on this fragment's cached pool; otherwise
			// execute() uses AsyncTask's default executor.
			if (Util.isCanUseCustomExecutor()) {
				lmt.executeOnExecutor(exec);
			} else {
				lmt.execute();
			}
		} else {
			if (lot != null && lot.getStatus() == AsyncTask.Status.RUNNING) {
				lot.cancel(true);
			}
			lot = new LoadOthersNewsTask(type);
			if (Util.isCanUseCustomExecutor()) {
				lot.executeOnExecutor(exec);
			} else {
				lot.execute();
			}
		}
	}
	
	/**
	 * 异步加载自己的动态
	 */
	private class LoadMyNewsTask extends
			AsyncTask<Void, NewsVO, Integer> {
		/**
		 * Results of doInBackground. onPostExecute maps each one to a list update, a footer notice
		 * or a toast.
		 */
		public static final int RET_NET_ERROR = 1;
		public static final int RET_NO_DATA = 2;		// 无动态
		public static final int RET_NO_MORE = 3;		// 无更多动态
		public static final int RET_SUC = 4;
		
		/**
		 * doInBackground fills this on the worker thread by calling onProgressUpdate directly. It
		 * is merged into newsList only in onPostExecute, on the UI thread.
		 */
		private List<NewsVO> myList;
		private int type;

		public LoadMyNewsTask(int type) {
			this.type = type;
			this.myList = new ArrayList<NewsVO>();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// A refresh restarts the cursor at offsize 0 and readNum -2. A load-more returns
			// RET_NO_MORE at once when offsize is negative.
			switch(type) {
				case TYPE_REFRESH:		// 刷新
					offsize = 0;
					readNum = -2;
					break;
				case TYPE_MORE:		// 加载更多
					if (offsize < 0) return RET_NO_MORE;
					break;
			}
			// A readNum of 0 from the previous page means nothing remains, so no request is sent.
			if (readNum == 0) {
				return RET_NO_MORE;
			}
			Log.e("msg", "  offsize=" + offsize);
			NGetMyCircleNewsRequest request = new NGetMyCircleNewsRequest();
			request.setOffsize(offsize);
			NGetMyCircleNewsResponse response = (NGetMyCircleNewsResponse) ConnectionService.sendNoLogicMessage(request);
			if (response == null) {
				return RET_NET_ERROR;
			} else {
				List<NewsVO> list = response.getNewsList();
				// An empty page means no data on a refresh and no more on a load-more. Example: a
				// refresh gets 3 items with pos 3, so the next load-more sends offsize 3.
				if (type == TYPE_REFRESH && list.size() == 0) {
					return RET_NO_DATA;
				} else if (list.size() != 0){
					// Cursor values are taken only from non-empty pages, so an empty load-more
					// leaves them as they were.
					readNum = response.getReadNum();
					offsize = response.getPos();
					for (NewsVO newsVO: list) {
						// News whose author cannot be fetched is left out, and the rest pass
						// through ConnectionService.getNewsDownload. RET_SUC is returned even when
						// every item was left out.
						UserVO userVo = UserVO.getUserFromNet(newsVO.getName(), true);
						if (userVo != null) {
							newsVO = ConnectionService.getNewsDownload(newsVO);
							onProgressUpdate(newsVO);
						}
					}
					return RET_SUC;
				} else {
					return RET_NO_MORE;
				}
			}
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer result) {
			
			((BaseActivity) context).cancelProgressDialog();
			// Ends the pull gesture whatever the result.
			lv_mynews.onRefreshComplete();
			String notice = null;
			
			switch (result) {
				case RET_NET_ERROR:
					notice = "加载失败，请稍候再试";
					break;
				case RET_NO_DATA:
					isFromNet = false;
					notice = "还没有动态，快去发布一条吧";
					break;
				case RET_NO_MORE:
					isFromNet = false;
					notice = "没有更多";
					break;
				case RET_SUC:
					footerView.setVisibility(View.GONE);
					isFromNet = false;
					// A refresh replaces the list contents; a load-more appends to them.
					if(type == TYPE_REFRESH) {
						newsList.clear();
					}
					newsList.addAll(myList);
					spaceAdapter.notifyDataSetChanged();
					break;
			}
			if (notice != null) {
				// Only the no-more result is a passing toast; a network error or no data stays
				// visible in the footer.
				if (result == RET_NO_MORE) {
					CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
				} else {
					footerView.setText(notice);
					footerView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onProgressUpdate(NewsVO ... values) {
			NewsVO news = values[0];
			if (news != null)
				myList.add(news);
		}
	}
	
	
	
	
	/**
	 * 异步加载他人的动态
	 */
	private class LoadOthersNewsTask extends
			AsyncTask<Void, NewsVO, Integer> {
		/**
		 * Same flow and result codes as LoadMyNewsTask, but the request names the space user and
		 * the empty notice differs. Both tasks write the same offsize and readNum fields; loadNews
		 * picks one of them by isMe.
		 */
		public static final int RET_NET_ERROR = 1;
		public static final int RET_NO_DATA = 2;		// 无动态
		public static final int RET_NO_MORE = 3;		// 无更多动态
		public static final int RET_SUC = 4;
		
		private List<NewsVO> othersList;
		private int type;

		public LoadOthersNewsTask(int type) {
			this.type = type;
			this.othersList = new ArrayList<NewsVO>();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			switch(type) {
				case TYPE_REFRESH:		// 刷新
					offsize = 0;
					readNum = -2;
					break;
				case TYPE_MORE:		// 加载更多
					if (offsize < 0) return RET_NO_MORE;
					break;
			}
			if (readNum == 0) {
				return RET_NO_MORE;
			}
			NGetOthersCircleNewsRequest otherRequest = new NGetOthersCircleNewsRequest();
			otherRequest.setOffsize(offsize);
			// The space user's name selects whose news the server returns.
			otherRequest.setName(spaceUser.getName());
			NGetOthersCircleNewsResponse response = (NGetOthersCircleNewsResponse) ConnectionService.sendNoLogicMessage(otherRequest);
			if (response == null) {
				return RET_NET_ERROR;
			} else {
				List<NewsVO> list = response.getNewsList();
				if (type == TYPE_REFRESH && list.size() == 0) {
					return RET_NO_DATA;
				} else if (list.size() != 0){
					readNum = response.getReadNum();
					offsize = response.getPos();
					for (NewsVO newsVO: list) {
						UserVO userVo = UserVO.getUserFromNet(newsVO.getName(), true);
						if (userVo != null) {
							newsVO = ConnectionService.getNewsDownload(newsVO);
							onProgressUpdate(newsVO);
						}
					}
					return RET_SUC;
				} else {
					return RET_NO_MORE;
				}
			}
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer result) {
			
			((BaseActivity) context).cancelProgressDialog();
			lv_mynews.onRefreshComplete();
			String notice = null;
			
			switch (result) {
				case RET_NET_ERROR:
					notice = "加载失败，请稍候再试";
					break;
				case RET_NO_DATA:
					isFromNet = false;
					notice = "此用户没有动态";
					break;
				case RET_NO_MORE:
					isFromNet = false;
					notice = "没有更多";
					break;
				case RET_SUC:
					footerView.setVisibility(View.GONE);
					isFromNet = false;
					if(type == TYPE_REFRESH) {
						newsList.clear();
					}
					newsList.addAll(othersList);
					spaceAdapter.notifyDataSetChanged();
					break;
			}
			if (notice != null) {
				if (result == RET_NO_MORE) {
					CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
				} else {
					footerView.setText(notice);
					footerView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onProgressUpdate(NewsVO ... values) {
			NewsVO news = values[0];
			if (news != null)
				othersList.add(news);
		}
	}

	/**
	 * 异步加载用户背景
	 */
	private void loadFriendCircleBackground() {// 加载背景
		// Runs on a plain thread. Only a response with ret 1 leads to a download to a fresh photo
		// path and a type-23, status-3 message. Any other outcome leaves the default picture
		// without a notice.
		new Thread() {
			@Override
			public void run() {
				GetBackgroundRequest bgReq = new GetBackgroundRequest();
				bgReq.setName(spaceUser.getName());
				GetBackgroundResponse resp = (GetBackgroundResponse) ConnectionService.sendNoLogicMessage(bgReq);
				if (resp != null && resp.getRet() == 1) {
					String picUri = resp.getPicUri();
					String bgUri = ConnectionService.genPhotoPath();
					HttpDownloader.downLoadFile(picUri, bgUri); // 背景文件下载
					HandlerMessage hMsg = new HandlerMessage(
							23);
					// The message comes from the static activityHandler at send time, so it
					// reaches whichever handler the latest onCreateView set.
					Message toHandler = activityHandler.obtainMessage();
					hMsg.setMessageStatus(3);
					hMsg.setObj(bgUri);
					toHandler.obj = hMsg;
					activityHandler.sendMessage(toHandler);
				}
			}
		}.start();
	}

	/**
	 * Inside SMMainActivity the back button toggles that activity's menu; in any other host
	 * activity it finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Activity parent = getActivity();
			if (parent instanceof SMMainActivity) {
				((SMMainActivity) parent).toggle();
			} else {
				parent.finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 复制动态文本内容
	 * @param content
	 */
	private void copy(final String content) {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
		aBuilder.setTitle("操作");
		aBuilder.setItems(new String[] { "复制文本内容" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClipboardManager cmb = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(content);
			}

		});
		aBuilder.create().show();
	}

	@Override
	protected void onPhotograph() {
		// Camera and gallery pictures both go to PictureService.startPhotoZoom with 640 and 380.
		// The output goes to a fresh temporary path kept in tmpPic.
		tmpPic = ConnectionService.genPhotoPathTmp();
		PictureService.startPhotoZoom(Uri.fromFile(currentPic), 640,
				380, this,
				tmpPic);
	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		// Same crop call as onPhotograph, starting from the gallery Uri.
		tmpPic = ConnectionService.genPhotoPathTmp();
		PictureService.startPhotoZoom(uri, 640,
				380, this,
				tmpPic);
	}

	@Override
	protected void onPhotoFilter(final String savePath) {
		// The temporary crop file is deleted before the upload starts; a null or empty tmpPic is
		// skipped.
		if (tmpPic != null && !tmpPic.equals("")) {
			new File(tmpPic).delete();
		}
		((BaseActivity) context).setProgressDialog("设置背景", "设置背景", true);
		new Thread() {
			@Override
			public void run() {
				SetBackgroundRequest req = new SetBackgroundRequest();
				// The file at savePath is sent as bytes. A null response posts status 2 with a
				// failure text; any other response posts status 1 with savePath, which the type-23
				// executer shows and stores.
				req.setPic(PictureService.picUri2bytes(savePath));
				SetBackgroundResponse resp = (SetBackgroundResponse) ConnectionService.sendNoLogicMessage(req);
				HandlerMessage hMsg = new HandlerMessage(
						23);
				Message toHandler = activityHandler.obtainMessage();
				if (resp == null) {
					hMsg.setMessageStatus(2);
					hMsg.setObj("背景设置失败，请稍候再试！");
					toHandler.obj = hMsg;
					activityHandler.sendMessage(toHandler);
				} else {
					hMsg.setMessageStatus(1);
					hMsg.setObj(savePath);
					toHandler.obj = hMsg;
					activityHandler.sendMessage(toHandler);
				}
			}
		}.start();
	}

	@Override
	protected void onPhotoResoult(Bitmap bitmap) {
		// The cropped bitmap is written to a new photo path and handed to the filter with that
		// path as both input and output.
		String picUri = ConnectionService.genPhotoPath();
		PictureService.pic2File(bitmap, picUri);
		PictureService.startFilter(picUri, this, picUri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// AllCommentsActivity is opened with its REQUEST_CODE from NewsListItemClickListener.
		// Its RESULT_OK carries the updated news.
		if (requestCode == AllCommentsActivity.REQUEST_CODE
				&& resultCode == AllCommentsActivity.RESULT_OK) {
			// The updated news travels as a Serializable extra. A null one is ignored; otherwise
			// sendLoad replaces the item with the same id.
			NewsVO news = (NewsVO) data
					.getSerializableExtra("com.ixreria.news");
			if (news != null)
				sendLoad(news, NEWS_COMMENT);
		}
	}
	
	/**
	 * 隐藏"回到顶部"
	 */
	private void ivBottomGone(){
		ivBottom.setVisibility(View.GONE);
	}
	
	/**
	 * 显示"回到顶部"
	 */
	private void ivBottomVisible(Boolean isNew){
		ivBottom.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 滚动列表到position位置
	 * @param position
	 */
	private void lvToPosition(final int position){
		// Posted to the list's queue so the selection applies after any pending layout pass.
		lv_mynews.getRefreshableView().post(new Runnable() {
			@Override
			public void run() {
				lv_mynews.getRefreshableView().setSelection(position);
			}
		});
	}

	/**
	 * 新闻列表Item项的点击事件监听器
	 */
	private class NewsListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions 0 and 1 are the leading non-news rows; news rows map to newsList index
			// position - 2.
			if (position == 0 || position == 1) return;
			parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			
			Intent intent = new Intent(context,
					AllCommentsActivity.class);
			
			intent.putExtra("com.news.newsId", ((NewsVO) newsList.get(position - 2)).getNewsId());
			// The support library in use (r7) has no nested fragments, so the fragment itself
			// starts it and gets the result in its own onActivityResult.
			startActivityForResult(intent, AllCommentsActivity.REQUEST_CODE);

		}
	}

	/**
	 * 新闻列表Item项的焦点事件监听器
	 */
	private class NewsListItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
			parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
			parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			
		}
	}
	
	/**
	 * 刷新动态（原始分页加载）
	 */
	private class OldLoadTask extends AsyncTask<Void, NewsVO, Integer> {

		/**
		 * Pages by absolute index. A refresh asks the server for the total count, then fetches ids
		 * in windows of p_size. c_index advances by one for each returned id, deleted or not.
		 */
		public static final int RET_NET_ERROR = 1;
		public static final int RET_NO_DATA = 2;		// 无动态
		public static final int RET_NO_MORE = 3;		// 无更多动态
		public static final int RET_SUC = 4;
		
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;
		
		
		private List<NewsVO> myList;
		private int type;

		public OldLoadTask(int type) {
			this.type = type;
			this.myList = new ArrayList<NewsVO>();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int i_begin = 0;
			int i_end = 0;
			
				switch (type) {
				case TYPE_REFRESH:
					c_index = 0;	// 获取动态列表下标
					all_size = 0;

					// 从网络端获取全部记录数目
					GetUserNewsLengthRequest nlReq = new GetUserNewsLengthRequest();
					nlReq.setName(spaceUser.getName());
					GetUserNewsLengthResponse nlResp = (GetUserNewsLengthResponse) ConnectionService
							.sendNoLogicMessage(nlReq);
					if (nlResp == null) // 无网络
						return RET_NET_ERROR;
					if (nlResp.getLength() == 0) // 还没有动态
						return RET_NO_DATA;
					all_size = nlResp.getLength();

					// Example with all_size 12, assuming each window returns its full count of
					// ids: the refresh takes 0 to 5, and load-mores take 5 to 10, then 10 to 12.
					// Once c_index reaches 12, the window is empty and RET_NO_MORE follows.
					i_begin = 0;
					if (all_size > p_size) {
						i_end = p_size;
					} else {
						i_end = all_size;
					}
					break;

				case TYPE_MORE:
					i_begin = c_index;

					if (all_size >= c_index + p_size) {
						i_end = c_index + p_size;
					} else {
						i_end = all_size;
					}

					if (i_begin >= i_end) { // 已经到底部
						return RET_NO_MORE;
					}

					break;
				}

				// 获取指定数量的动态列表
				GetUserNewsIdRequest niReq = new GetUserNewsIdRequest();
				niReq.setName(spaceUser.getName());
				niReq.setBeginIndex(i_begin);// 起始下标
				niReq.setEndIndex(i_end);// 终点下标
				GetUserNewsIdResponse niResp = (GetUserNewsIdResponse) ConnectionService
						.sendNoLogicMessage(niReq);
				// An empty id list is reported as a network error, not as no data.
				if (niResp == null || niResp.getIds().size() == 0) // 获取列表失败
					return RET_NET_ERROR;

				for (int i = 0; i < niResp.getIds().size();) {
					String newsId = (String) niResp.getIds().get(i);
					// Ids marked deleted are skipped. News already known to NewsVO is taken from
					// there with only the fresh comment count applied. Unknown news is downloaded
					// and added to NewsVO.
					if (!UserNewsCommentManager.isNewsDeleted(newsId)) { // 不显示已删除动态
						NewsVO news = ConnectionService.getNewsWithOutDownload(
								newsId, spaceUser.getName());
						if (news != null) {
							if (!NewsVO.isNewsIdExist(newsId)) { // 不存在，则下载评论
								news = ConnectionService
										.getNewsDownload(news);
								NewsVO.addNews(news);
							} else { // 存在，则去除评论
								int commentCount = news.getAllCommentCount();
								news = NewsVO.getNewsWithOutCommentCount(newsId);
								news.setAllCommentCount(commentCount);
							}
							// Unlike the other two tasks, this one uses publishProgress, so items
							// reach myList on the UI thread before onPostExecute runs.
							publishProgress(news);
						}
					}
					++i;
					++c_index;
				}
				return RET_SUC;
		}

		@Override
		protected void onPostExecute(Integer result) {
			((BaseActivity) context).cancelProgressDialog();
			lv_mynews.onRefreshComplete();
			String notice = null;
			switch (result) {
			case RET_NET_ERROR:
				notice = "加载失败，请稍候再试";
				break;
			case RET_NO_DATA:
				isFromNet = false;
				notice = "此用户没有动态！";
				break;
			case RET_NO_MORE:
				isFromNet = false;
				notice = "没有更多数据";
				break;
			case RET_SUC:
				isFromNet = false;
				if(type == TYPE_REFRESH) {
					newsList.clear();
				}
				newsList.addAll(myList);
				spaceAdapter.notifyDataSetChanged();
				break;
			}
			if (notice != null) {
				// Every notice here, including network errors, is a toast; this task does not
				// touch the footer.
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onProgressUpdate(NewsVO ... values) {
			NewsVO news = values[0];
			if (news != null)
				myList.add(news);
		}
	}
}
