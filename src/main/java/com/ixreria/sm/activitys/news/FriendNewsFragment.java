package com.ixreria.sm.activitys.news;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.BaseHandler.Executer;
import com.cybelix.activitys.users.UserSpaceActivity;
import com.cybelix.adapter.news.FriendCircleListAdapter;
import com.cybelix.model.NewsRecVO;
import com.cybelix.model.UserVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.net.messages.news.n.NGetFriendCircleNewsRequest;
import com.cybelix.net.messages.news.n.NGetFriendCircleNewsResponse;
import com.cybelix.net.messages.news.n.UDeleteNewsRequest;
import com.cybelix.net.messages.news.n.UDeleteNewsResponse;
import com.cybelix.services.AudioService;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.NotifyManager;
import com.cybelix.services.volley.ImageService;
import com.ixreria.sm.activitys.NewsFragment;
import com.ixreria.sm.activitys.news.other.AboutMeActivity;
import com.ixreria.sm.activitys.news.other.AllCommentsActivity;
import com.ixreria.util.Log;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CircleImageView;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class FriendNewsFragment extends Fragment implements OnClickListener {

	public static final String EXTRA_FRIENG_NAME = "com.friendCircle.name";
	public static final String EXTRA_IS_SHOW_TITLE = "com.userspace.isShowTitle";

	public static boolean isAcitvityAlive = false;
	public static BaseHandler activityHandler;

	private Executor exec; // 多线程控制

	private static final String TAG = "=====FriendNewsFragment=====";
	private PullToRefreshListView plv_news;
	private List<NewsVO> newsList;
	private FriendCircleListAdapter newsAdapter;
	private LinearLayout footerParent;
	private Context context;
	private NoticeView footerView;
	private LinearLayout llNotice;
	private TextView tvNotice;
	private TextView tvNoticeX;
	private boolean isFirstLoad = true;
	private LoadCommentTask lct;
	private LoadTask lt;
	private FrameLayout fl_unread;
	private CircleImageView iv_head_image;
	private TextView tv_unread_count;
	private ImageView ivBottom;
	private TextView tv_my_name;
	private ImageView ib_head;
	private ListView lv_news;

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Positions 0 and 1 are header rows, so list index i sits at position i + 2; position
			// 2 opens newsList.get(0).
			if (arg2 != 0 && arg2 != 1 && arg2 - 2 < newsList.size()) {
				NewsVO newsVo = newsList.get(arg2 - 2);
				Intent intent = new Intent(context, AllCommentsActivity.class);
				intent.putExtra("com.news.newsId",
						newsVo.getNewsId());
				context.startActivity(intent);
			}
		}
	};

	@Override
	public void setArguments(Bundle args) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// contentView is kept across onCreateView calls. A view can have only one parent, so a
		// reused view must be detached from its old container before it is returned again.
		if (contentView != null) {
			ViewGroup viewGroup = (ViewGroup) contentView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(contentView);
			}
		} else {
			// Only the first creation inflates, builds the executor and registers the handlers.
			// Later calls reuse all of them.
			contentView = inflater.inflate(R.layout.friend_circle, container,
					false);
			exec = ThreadPoolUtil.newCachedThreadPool();

			init(contentView);

			// This is a static handler, so each newly built fragment replaces the instance that
			// other screens post to.
			activityHandler = new BaseHandler();
			activityHandler.addExecuter(21,
					new Executer() {

						@Override
						public void execute(int msgType, int msgStatus,
								Object msgObj) {
							if (msgType == 21) {
								((BaseActivity) context)
										.cancelProgressDialog();
								// The labelled switch lets a duplicate newsId leave the whole
								// switch, so no insert, notice or ring happens.
								statusSwitch: switch (msgStatus) {
								case 1:
									NewsVO newsVo = (NewsVO) msgObj;
									for (int i = 0; i < newsList.size(); i++) {
										// 已存在的动态不再重复添加
										if (newsVo.getNewsId().equals(
												newsList.get(i).getNewsId())) {
											break statusSwitch;
										}
									}
									// New items go to index 0 so the newest appears first.
									newsList.add(0, (NewsVO) msgObj);
									newsAdapter.notifyDataSetChanged();
									llNotice.setVisibility(View.VISIBLE);
									if (NotifyManager.getInstance(context)
											.getIsNotify(
													"isNotifyNews",
													true)) {
										NotifyManager.getInstance(context)
												.notifyJustRing(
														-1000);
									}
									break;
								case 2:
									// The cast to String is inside the loop, so an empty list
									// never casts msgObj.
									for (int i = 0; i < newsList.size(); i++) {
										String newsId = (String) msgObj;
										if (newsId.equals(newsList.get(i)
												.getNewsId())) {
											newsList.remove(i);
											break;
										}
									}
									newsAdapter.notifyDataSetChanged();
									break;
								case 5:
									// Resetting the flag and reloading gives the same full refresh
									// as the first load.
									isFirstLoad = true;
									loadFriendCircle();
									break;
								}
							}
						}
					});

			activityHandler.addExecuter(17,
					new Executer() {
						@Override
						public void execute(int msgType, int msgStatus,
								Object msgObj) {
							if (msgType == 17) {
								switch (msgStatus) {
								case 1:
									FriendCircleListAdapter
											.clearAudioPlayingStatus();
									newsAdapter.notifyDataSetChanged();
									break;
								case 2:
									CustomToast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT)
											.show();
									FriendCircleListAdapter
											.clearAudioPlayingStatus();
									newsAdapter.notifyDataSetChanged();
									break;
								default:
									Log.d(TAG, "wrong msgStatus=" + msgStatus);
									break;
								}
							}
						}
					});

			activityHandler.addExecuter(22,
					new Executer() {

						@Override
						public void execute(int msgType, int msgStatus,
								Object msgObj) {
							if (msgType == 22) {
								switch (msgStatus) {
								case 1:
									initRecList();
									break;
								}
							}
						}
					});
		}
		return contentView;
	}

	private View contentView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		isAcitvityAlive = true;
		NotifyManager.getInstance(context).clearNewsNotify();
		NotifyManager.getInstance(context).clearCommentNotify();
		// Records are deleted before initRecList so the count task reads the table after the
		// deletion.
		NewsRecVO.deleteALLNewsRec(ConnectionService.myInfo().getName());
		initRecList();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback is stopped on pause and the adapter's playing state is cleared so no row stays
		// marked as playing.
		if (FriendCircleListAdapter.isPlaying) {
			AudioService.getInstance().stopPlay();
			FriendCircleListAdapter.clearAudioPlayingStatus();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a running load is cancelled; the reference is dropped either way.
		if (lt != null && lt.getStatus() == AsyncTask.Status.RUNNING) {
			lt.cancel(true);
		}
		lt = null;
	}

	@Override
	public void onDestroyView() {
		// The view is detached here so the next onCreateView can attach the same contentView
		// again.
		super.onDestroyView();
		((ViewGroup) contentView.getParent()).removeView(contentView);
	}

	@Override
	public void onStop() {
		super.onStop();
		isAcitvityAlive = false;
	}

	public void initHeadView() {
		headView = LayoutInflater.from(context).inflate(
				R.layout.city_news_header, null);
		tv_my_name = (TextView) headView.findViewById(R.id.tv_my_name);
		tv_my_name.setText(ConnectionService.myInfo().getUserInfo().getNick());
		ib_head = (ImageView) headView.findViewById(R.id.ib_head);

		ImageService.getInstance(context).setImage(
				ib_head,
				ConnectionService.myInfo().getUserInfo().getPhotoUrl(),
				R.drawable.default_head, R.drawable.default_head);
		ib_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserSpaceActivity.class);
				intent.putExtra("com.userspace.name",
						ConnectionService.myInfo().getUserInfo().getName());
				startActivity(intent);
			}
		});
		fl_unread = (FrameLayout) headView.findViewById(R.id.fl_unread);
		iv_head_image = (CircleImageView) headView
				.findViewById(R.id.iv_head_image);
		tv_unread_count = (TextView) headView
				.findViewById(R.id.tv_unread_count);
		fl_unread.setOnClickListener(this);

		footerParent = new LinearLayout(context);
		footerView = new NoticeView(context);
		footerView.setpadding(0, 20, 0, 0);
		footerParent.addView(footerView);

	}

	public void init(View v) {
		plv_news = (PullToRefreshListView) v.findViewById(R.id.lv_news);
		newsList = new ArrayList<NewsVO>();
		newsAdapter = new FriendCircleListAdapter(newsList, context);

		plv_news.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (lt != null && lt.getStatus() == AsyncTask.Status.RUNNING) {
					lt.cancel(true);
				}
				// The list is kept while the refresh runs. onPostExecute replaces it with the new
				// results, or empties it when there are none.
				lt = new LoadTask(LoadTask.TYPE_REFRESH);
				if (Util.isCanUseCustomExecutor()) {
					lt.executeOnExecutor(exec);
				} else {
					lt.execute();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (lt != null && lt.getStatus() == AsyncTask.Status.RUNNING) {
					// A running refresh already loads from the first page, so let it finish.
					if (lt.type == LoadTask.TYPE_REFRESH) {
						refreshView.onRefreshComplete();
						return;
					}
					lt.cancel(true);
				}
				// A load-more keeps newsList and appends at the server cursor held in offsize.
				lt = new LoadTask(LoadTask.TYPE_MORE);
				if (Util.isCanUseCustomExecutor()) {
					lt.executeOnExecutor(exec);
				} else {
					lt.execute();
				}
			}
		});

		// 获取ListView对象，方便后面加入header和footer
		initHeadView();
		lv_news = plv_news.getRefreshableView();
		// Header and footer are added before setAdapter, because older ListView versions reject
		// addHeaderView after an adapter is set.
		lv_news.addHeaderView(headView);
		lv_news.addFooterView(footerParent);
		footerView.setVisibility(View.GONE);
		plv_news.setAdapter(newsAdapter);

		plv_news.setOnItemClickListener(onItemClickListener);
		lv_news.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The same position - 2 offset as the click listener applies; the two header rows
				// get no menu.
				if (position > 1 && position - 2 < newsList.size()) {
					final NewsVO news = newsList.get(position - 2);
					String[] ops;
					// Only the author's own news gets the second item, so which == 1 can only be
					// reached for one's own post.
					if (!news.getName().equals(
							ConnectionService.myInfo().getName())) {
						ops = new String[] { "复制文本内容" };
					} else {
						ops = new String[] { "复制文本内容", "删除动态" };
					}
					android.app.AlertDialog.Builder aBuilder = ((BaseActivity) context)
							.getAlertDialog();
					aBuilder.setTitle("操作");
					aBuilder.setItems(ops, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// Text is not copied for news type 2.
								if (news.getNewsType() != 2) {
									ClipboardManager cmb = (ClipboardManager) context
											.getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(news.getNewsContent());
								}

								break;
							case 1:
								CustomAlertDialog.Builder aBuilder = ((BaseActivity) context)
										.getMyAlertDialog();
								aBuilder.setTitle("删除动态");
								aBuilder.setMessage("您确定要删除此动态吗？");
								aBuilder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												((BaseActivity) context)
														.setProgressDialog(
																"删除动态",
																"操作中...", true);
												new AsyncTask<Void, Void, Integer>() {

													private static final int RET_SUC = 1;
													private static final int RET_FAIL = 2;

													@Override
													protected Integer doInBackground(
															Void... params) {
														UDeleteNewsRequest req = new UDeleteNewsRequest();
														req.setNewsId(news
																.getNewsId());

														UDeleteNewsResponse resp = (UDeleteNewsResponse) ConnectionService
																.sendNoLogicMessage(req);
														// Any non-null response counts as success; the
														// response content is not checked.
														return resp == null ? RET_FAIL
																: RET_SUC;
													}

													@Override
													protected void onPostExecute(
															Integer ret) {
														((BaseActivity) context)
																.cancelProgressDialog();
														switch (ret) {
														case RET_SUC:
															// The deletion is passed on only while NewsFragment
															// is alive, as message 21 with status 2 and the
															// NewsVO as payload.
															if (NewsFragment.isAcitvityAlive) {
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
																			context,
																			"删除成功，您的信息将在两分钟后正式删除！",
																			0)
																	.show();
															break;
														case RET_FAIL:
															CustomToast
																	.makeText(
																			context,
																			"删除失败，请稍候再试！",
																			0)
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
					aBuilder.create().show();
				}

				return true;
			}
		});

		llNotice = (LinearLayout) v.findViewById(R.id.llNewsNotice);
		tvNotice = (TextView) v.findViewById(R.id.tvNewsNotice);
		tvNotice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Position 1 is the header added here, which sits directly above the item just
				// inserted at index 0.
				lv_news.setSelection(1);
				llNotice.setVisibility(View.GONE);
			}
		});
		tvNoticeX = (TextView) v.findViewById(R.id.tvNoticeX);
		tvNoticeX.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				llNotice.setVisibility(View.GONE);
			}
		});

		// init runs only once per contentView, so the first load and its progress dialog happen
		// once unless message 21/5 resets the flag.
		if (isFirstLoad) {
			((BaseActivity) context).setProgressDialog("好友动态", "加载中...", true);
			loadFriendCircle();
			isFirstLoad = false;
		}
		ivBottom = (ImageView) v.findViewById(R.id.iv_bottom);
		ivBottomGone();
		ivBottom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lvToPosition(0);
				ivBottomGone();
			}
		});

		lv_news.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (lv_news.getFirstVisiblePosition() == 0) {
						ivBottomGone();
					} else {
						ivBottomVisible(false);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void initRecList() {
		if (lct != null && lct.getStatus() == AsyncTask.Status.RUNNING) {
			lct.cancel(true);
		}
		lct = new LoadCommentTask();
		if (Util.isCanUseCustomExecutor()) {
			lct.executeOnExecutor(exec);
		} else {
			lct.execute();
		}
	}

	private void loadFriendCircle() {
		if (lt != null && lt.getStatus() == AsyncTask.Status.RUNNING) {
			lt.cancel(true);
		}
		if (Util.isCanUseCustomExecutor()) {
			lt = new LoadTask(LoadTask.TYPE_REFRESH);
			lt.executeOnExecutor(exec);
		} else {
			lt = new LoadTask(LoadTask.TYPE_REFRESH);
			lt.execute();
		}
	}

	/**
	 * Every call refreshes the unread badge, even when news is null. Type 1 prepends, types 2 and
	 * 3 replace the entry with the same newsId in place, and type 4 removes it. An empty list
	 * after a removal shows the empty-state footer.
	 */
	public void sendLoad(NewsVO news, int type) {
		initRecList();
		if (news != null) {
			if (type == 1) {
				footerView.setVisibility(View.GONE);
				newsList.add(0, news);
				newsAdapter.notifyDataSetChanged();
			} else if (type == 2
					|| type == 3) {
				for (int i = 0; i < newsList.size(); i++) {
					String newsId = news.getNewsId();
					if (newsId.equals(newsList.get(i).getNewsId())) {
						newsList.set(i, news);
						break;
					}
				}
				newsAdapter.notifyDataSetChanged();
				return;
			} else if (type == 4) {
				for (int i = 0; i < newsList.size(); i++) {
					String newsId = news.getNewsId();
					if (newsId.equals(newsList.get(i).getNewsId())) {
						newsList.remove(i);
						break;
					}
				}
				newsAdapter.notifyDataSetChanged();
				if (newsList.size() == 0) {
					footerView.setText("没有好友动态");
					footerView.setVisibility(View.VISIBLE);
				}
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_unread:
			Intent intent = new Intent(context, AboutMeActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * offsize is the paging cursor taken from the response's pos. readNum starts at -2, so the
	 * first request always goes out; a readNum of 0 stops further requests.
	 */
	private int offsize = 0;
	private int readNum = -2;

	private class LoadTask extends AsyncTask<Integer, NewsVO, Integer> {

		private int type;
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_MORE = 2;

		private static final int RET_NONE = 1;
		private static final int RET_SUC = 2;
		private static final int RET_FAIL = 3;
		private static final int RET_CANCEL = 4;
		public static final int RET_NO_DATA = 5;

		private List<NewsVO> cNews;

		public LoadTask(int type) {
			this.type = type;
			cNews = new ArrayList<NewsVO>();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			switch (type) {
			case TYPE_MORE:
				if (offsize < 0) {
					return RET_NONE;
				}
				break;
			case TYPE_REFRESH:
				// A refresh restarts paging from the beginning.
				offsize = 0;
				readNum = -2;
				break;
			}
			// When the last response reported readNum 0, no request is sent and the result is
			// RET_NONE.
			if (readNum == 0) {
				return RET_NONE;
			}
			NGetFriendCircleNewsRequest request = new NGetFriendCircleNewsRequest();
			request.setOffsize(offsize);

			NGetFriendCircleNewsResponse response = (NGetFriendCircleNewsResponse) ConnectionService
					.sendNoLogicMessage(request);
			if (response == null) {
				return RET_FAIL;
			}
			List<NewsVO> list = response.getNewsList();
			// An empty first page shows the empty-state footer. An empty later page only shows a
			// "no more data" toast.
			if (type == TYPE_REFRESH && list.size() == 0) {
				return RET_NO_DATA;
			}
			if (list.size() == 0) {
				return RET_NONE;
			}
			// The cursor advances only after a non-empty page, so a failed or empty load can be
			// retried from the same place.
			readNum = response.getReadNum();
			offsize = response.getPos();
			for (NewsVO newsVO : list) {
				// Cancellation is checked once per item, before its download and user lookup.
				if (isCancelled()) {
					return RET_CANCEL;
				}
				newsVO = ConnectionService.getNewsDownload(newsVO);

				UserVO userVo = UserVO.getUserFromNet(newsVO.getName(), true);
				if (userVo != null) {
					// This is called directly rather than through publishProgress, so it runs on
					// this worker thread and only fills cNews. Items whose user lookup returns
					// null are dropped. newsList itself is changed only in onPostExecute.
					onProgressUpdate(newsVO);
				}

			}
			return RET_SUC;

		}

		@Override
		protected void onPostExecute(Integer result) {
			((BaseActivity) context).cancelProgressDialog();
			plv_news.onRefreshComplete();
			String notice = null;
			switch (result) {
			case RET_CANCEL:
				newsList.clear();
				break;
			case RET_NONE:
				notice = "没有更多数据";

				break;
			case RET_SUC:
				footerView.setVisibility(View.GONE);
				// A refresh replaces the visible list, while TYPE_MORE appends cNews after the
				// existing items.
				if (type == TYPE_REFRESH) {
					newsList.clear();
				}
				newsList.addAll(cNews);
				newsAdapter.notifyDataSetChanged();
				break;
			case RET_FAIL:
				notice = "加载失败，请稍候再试";
				break;
			case RET_NO_DATA:
				newsList.clear();
				newsAdapter.notifyDataSetChanged();
				notice = "暂无好友动态！";
				break;
			}
			if (notice != null) {
				// "No more data" is shown as a toast and leaves the footer alone. Other notices
				// replace the footer text and make it visible.
				if (result == RET_NONE) {
					CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
				} else {
					footerView.setText(notice);
					footerView.setVisibility(View.VISIBLE);
				}
			}
		}

		// 收集已下载的动态，加载完成后一并显示
		@Override
		protected void onProgressUpdate(NewsVO... values) {
			cNews.add(values[0]);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class LoadCommentTask extends AsyncTask<Void, Void, UserVO> {

		private int commentCount;

		@Override
		protected UserVO doInBackground(Void... params) {
			String myName = ConnectionService.myInfo().getName();
			commentCount = NewsRecVO.getCommentRecCount(myName);
			UserVO user = null;
			// The last commenter is looked up only when there are comment records. A null user
			// leaves the badge avatar as it was.
			if (commentCount > 0) {
				NewsRecVO recNewsVO = NewsRecVO.getLastCommentRec(myName);
				user = UserVO.getUserFromNet(recNewsVO.getName(), false);
			}
			return user;
		}

		@Override
		protected void onPostExecute(UserVO user) {
			if (commentCount > 0) {
				fl_unread.setVisibility(View.VISIBLE);
				// The count is turned into a String because TextView.setText(int) treats an int as
				// a string resource id.
				tv_unread_count.setText(new StringBuilder().append(commentCount)
						.toString());
				if (user != null) {
					ImageService.getInstance(context).setImage(
							iv_head_image,
							user.getUserInfo().getPhotoUrl(),
							R.drawable.login_head, R.drawable.login_head);
				}
			} else {
				fl_unread.setVisibility(View.GONE);
			}
		}
	}

	private View headView;

	private void ivBottomGone() {
		ivBottom.setVisibility(View.GONE);
	}

	private void ivBottomVisible(Boolean isNew) {
		ivBottom.setVisibility(View.VISIBLE);
	}

	private void lvToPosition(final int position) {
		// The selection is posted so it runs after any pending layout of the list.
		lv_news.post(new Runnable() {
			public void run() {
				lv_news.setSelection(position);
			}
		});
	}
}
