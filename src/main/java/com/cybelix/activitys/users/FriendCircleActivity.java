/*
 * Shows the signed-in user's news feed under a header with avatar, nickname and cover image, next
 * to a list of comment reminders. A static BaseHandler built in onCreate takes results from
 * background work and other components and updates newsList, the adapters and the header on the
 * main thread. onResume clears notifications, reloads the feed and rebuilds the reminder list;
 * isAcitvityAlive is true from onResume until onStop. Long-pressing your own item deletes it
 * through a network request on an AsyncTask. Tapping the cover runs the inherited pick, crop and
 * filter chain, then uploads on a thread that reports back through the handler.
 */
package com.cybelix.activitys.users;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.HandlerMessage;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseHandler;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.adapter.news.FriendCircleListAdapter;
import com.cybelix.adapter.news.NewsRecAdapter;
import com.cybelix.constant.Constant;
import com.cybelix.model.NewsRecVO;
import com.cybelix.model.PPBgVO;
import com.cybelix.model.news.CommentVO;
import com.cybelix.model.news.NewsVO;
import com.cybelix.net.messages.DeleteNewsRequest;
import com.cybelix.net.messages.DeleteNewsResponse;
import com.cybelix.net.messages.SetBackgroundRequest;
import com.cybelix.net.messages.SetBackgroundResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.NotifyManager;
import com.cybelix.services.PictureService;
import com.cybelix.services.UserNewsCommentManager;
import com.ixreria.sm.activitys.news.other.AllCommentsActivity;
import com.ixreria.sm.activitys.news.other.PublishNewsActivity;
import com.ixreria.util.Log;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.File;
import java.util.List;

public class FriendCircleActivity extends PictureActivity implements
		OnClickListener {
	private static final String TAG = "=====FriendCircleActivity=====";

	public static final String EXTRA_FRIENG_NAME = "com.friendCircle.name";
	/**
	 * Static so code outside the instance can check whether this screen is in the foreground; set
	 * in onResume, cleared in onStop.
	 */
	public static boolean isAcitvityAlive = false;
	/**
	 * Static so background threads, such as the upload in onPhotoFilter, can post results without
	 * holding the activity; replaced on every onCreate.
	 */
	public static BaseHandler activityHandler = null;

	private Context context;

	private int lastItem = 0;
	/**
	 * When true, loadFriendCircle rereads the feed from storage and builds a new adapter; when
	 * false it only refreshes comment counts. Executors and onActivityResult set it back to true
	 * to force a full reload.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Shared with newsAdapter. ListView rows are shifted by one because headView sits at row 0, so
	 * row n maps to newsList index n-1.
	 */
	private List<NewsVO> newsList;
	private FriendCircleListAdapter newsAdapter;
	private ListView lv_news;

	/**
	 * Reread from storage on every initRecList call, so removals made elsewhere are picked up
	 * there.
	 */
	private List<NewsRecVO> recList;
	private ListView lvRec;
	private NewsRecAdapter recAdapter;
	private LinearLayout llNotice;
	private TextView tvNotice;
	private TextView tvNoticeX;
	private LinearLayout llRec;
	private View headView;
	private ImageView iv_head_bg;
	private TextView tv_my_name;
	private ImageView ib_head;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_circle);

		context = getApplicationContext();

		// Views are looked up before the executors are registered, since the executors use
		// llNotice, iv_head_bg and the list fields.
		init();
		// init message handlers
		activityHandler = new BaseHandler();
		// user news show handler
		activityHandler.addExecuter(21,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType == 21) {
							cancelProgressDialog();
							switch (msgStatus) {
							case 1:
								// A new item goes to index 0 so it appears just below the header.
								// The notice bar lets the user jump to it, and a ring plays only
								// when the isNotifyNews setting (default true) allows.
								newsList.add(0, (NewsVO) msgObj);
								newsAdapter.notifyDataSetChanged();
								llNotice.setVisibility(View.VISIBLE);
								if (NotifyManager.getInstance(context)
										.getIsNotify("isNotifyNews",
												true))
									NotifyManager.getInstance(context)
											.notifyJustRing(-1000);
								break;
							case 2:
								// Only the first entry with a matching id is removed; with no
								// match the list is unchanged, but the adapter still refreshes.
								String newsId = (String) msgObj;
								for (int i = 0; i < newsList.size(); ++i)
									if (newsId.equals(newsList.get(i).getNewsId())) {
										newsList.remove(i);
										break;
									}
								newsAdapter.notifyDataSetChanged();
								break;
							case 5:
								// Resetting the flag makes loadFriendCircle reread the whole feed
								// instead of just updating counts.
								isFirstLoad = true;
								loadFriendCircle();
								break;
							}
						}
					}
				});
		// user info op handler
		activityHandler.addExecuter(23,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType == 23) {
							cancelProgressDialog();
							switch (msgStatus) {
							case 1:
								// On success msgObj is the local path sent by onPhotoFilter. It is
								// shown and saved as the user's stored cover, so later
								// loadFriendCircle calls find it.
								String newBg = (String) msgObj;
								iv_head_bg
										.setImageBitmap(PictureService
												.getPicByUri(newBg));
								PPBgVO.updateUserBg(new PPBgVO(ConnectionService
										.myInfo().getName(), newBg));
								CustomToast.makeText(context, "背景设置成功!", Toast.LENGTH_SHORT).show();
								break;
							case 2:
								// On failure msgObj carries the text to show.
								CustomToast.makeText(context, (String) msgObj, Toast.LENGTH_SHORT)
										.show();
								break;
							default:
								break;
							}
						}
					}
				});
		activityHandler.addExecuter(17,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType == 17) {
							switch (msgStatus) {
							case 1:
								// The normal-end and damaged-file statuses both reset the
								// adapter's audio-playing state, so no row keeps a playing
								// indicator.
								FriendCircleListAdapter.clearAudioPlayingStatus();
								newsAdapter.notifyDataSetChanged();
								break;
							case 2:
								CustomToast.makeText(
										context,
										"文件已损坏",
										Toast.LENGTH_SHORT).show();
								FriendCircleListAdapter.clearAudioPlayingStatus();
								newsAdapter.notifyDataSetChanged();
								break;
							default:
								Log.d(TAG, "wrong msgStatus=" + msgStatus);
								break;
							}
						}
					}
				});
		activityHandler.addExecuter(28,
				new BaseHandler.Executer() {
					@Override
					public void execute(int msgType, int msgStatus, Object msgObj) {
						if (msgType == 28) {
							// With a position in msgObj, that reminder is dropped from the list
							// and from storage first. With null, the list is only reread. Either
							// way initRecList rebuilds it from storage.
							if (msgObj != null) {
								int position = (Integer) msgObj;
								NewsRecVO rec = recList.remove(position);
								NewsRecVO.deleteRecById(
										ConnectionService.myInfo().getName(),
										rec.getPid(), 2);
							}
							initRecList();
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		isAcitvityAlive = true;
		NotifyManager.getInstance(context).clearNewsNotify();
		NotifyManager.getInstance(context).clearCommentNotify();
		// Every resume deletes all stored news reminders for the user before the feed is loaded.
		NewsRecVO.deleteALLNewsRec(ConnectionService.myInfo().getName());
		// The first resume builds the list; later resumes only refresh comment counts unless
		// isFirstLoad was reset.
		loadFriendCircle();
		initRecList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		isAcitvityAlive = false;
	}

	@SuppressWarnings("deprecation")
	public void init() {
		// Inflated without a parent and attached below as the list header, so it scrolls with the
		// feed.
		headView = LayoutInflater.from(this).inflate(R.layout.user_space_headview, null);

		iv_head_bg = (ImageView) headView.findViewById(R.id.iv_head_bg);

		tv_my_name = (TextView) headView.findViewById(R.id.tv_my_name);
		tv_my_name.setText(ConnectionService.myInfo().getUserInfo().getNick());

		// The cover is square, with its side equal to the screen width, taken from getSWidth or
		// MainActivity.screenWidth depending on Constant.isSlidingMenu.
		if (Constant.isSlidingMenu) {
			iv_head_bg.getLayoutParams().width = getSWidth();
			iv_head_bg.getLayoutParams().height = getSWidth();
		} else {
			iv_head_bg.getLayoutParams().width = MainActivity.screenWidth;
			iv_head_bg.getLayoutParams().height = MainActivity.screenWidth;
		}

		ib_head = (ImageView) headView.findViewById(R.id.ib_head);

		ib_head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendCircleActivity.this,
						UserSpaceActivity.class);
				intent.putExtra("com.userspace.name",ConnectionService.myInfo().getUserInfo().getName());
				startActivity(intent);
			}
		});

		iv_head_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the inherited picture flow; onPhotograph or onPhotoGallery, then
				// onPhotoResoult and onPhotoFilter below carry it on.
				selectPicture("选择背景");
			}
		});

		lv_news = (ListView) findViewById(R.id.lv_news);
		// The header is added here, before loadFriendCircle first calls setAdapter.
		lv_news.addHeaderView(headView);
		lv_news.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// the header view has no news item
				if (position == 0)
					return false;

				final NewsVO news = newsList.get(position - 1);

				String[] ops;
				// Only the author of an item gets the delete option. For others the array has one
				// entry, so which can only be 0.
				if (!news.getName().equals(
						ConnectionService.myInfo().getName()))
					ops = new String[] {"复制文本内容" };
				else
					ops = new String[] { "复制文本内容", "删除动态" };

				AlertDialog.Builder aBuilder = getAlertDialog();
				aBuilder.setTitle("操作");
				aBuilder.setItems(ops, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 复制文本内容
							if (news.getNewsType() != 2) {
								ClipboardManager cmb = (ClipboardManager) context
										.getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(news.getNewsContent()); // 设置内容到剪贴板
							}
							break;
						case 1:
							// 删除动态
							CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
							aBuilder.setTitle("删除动态");
							aBuilder.setMessage("您确定要删除此动态吗？");
							aBuilder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											setProgressDialog("删除动态", "正在删除",
													true);
											// The request runs off the main thread. A null
											// response counts as failure; otherwise the local copy
											// is removed through UserNewsCommentManager before
											// success is returned.
											AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
												private static final int RET_SUC = 1;
												private static final int RET_FAIL = 2;

												@Override
												protected Integer doInBackground(
														Void... params) {
													DeleteNewsRequest req = new DeleteNewsRequest();
													req.setNewsId(news
															.getNewsId());
													DeleteNewsResponse resp = (DeleteNewsResponse) ConnectionService
															.sendNoLogicMessage(req);
													if (resp == null)
														return RET_FAIL;
													else {
														UserNewsCommentManager
																.deleteNews(news
																		.getNewsId());
														return RET_SUC;
													}
												}

												@Override
												protected void onPostExecute(
														Integer ret) {
													cancelProgressDialog();
													switch (ret) {
													case RET_SUC:
														// onPostExecute runs on the main thread and removes
														// the entry by the position captured at long-press
														// time, minus one for the header.
														newsList.remove(position - 1);
														newsAdapter
																.notifyDataSetChanged();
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
											};
											task.execute();
										}
									});
							aBuilder.setNegativeButton("取消", null);
							aBuilder.create().show();
							break;
						}
					}
				});
				// The action dialog is shown straight away; deletion waits for the second
				// confirmation dialog.
				aBuilder.create().show();

				// Returning true consumes the long press.
				return true;
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_news).setOnClickListener(this);
		llNotice = (LinearLayout) findViewById(R.id.llNewsNotice);
		llNotice.setVisibility(View.GONE);
		tvNotice = (TextView) findViewById(R.id.tvNewsNotice);
		tvNotice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row 0 is the header, so row 1 is the newest item, where incoming news is
				// inserted.
				lv_news.setSelection(1);
				llNotice.setVisibility(View.GONE);
			}
		});
		tvNoticeX = (TextView) findViewById(R.id.tvNoticeX);
		tvNoticeX.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llNotice.setVisibility(View.GONE);
			}
		});
		lvRec = (ListView) findViewById(R.id.lv_rec);
		llRec = (LinearLayout) findViewById(R.id.ll_rec);
	}

	private void initRecList() {
		// Each call builds a new adapter and listener over a freshly read list.
		recList = NewsRecVO.getCommentsRecList(ConnectionService.myInfo()
				.getName());
		llRec.setVisibility(View.VISIBLE);
		recAdapter = new NewsRecAdapter(context, recList);
		lvRec.setAdapter(recAdapter);
		lvRec.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tapped reminder is removed from the list and from storage before navigation.
				// Its pid finds the comment, whose newsId opens that item's comment screen.
				NewsRecVO rec = recList.remove(position);
				NewsRecVO.deleteRecById(
						ConnectionService.myInfo().getName(), rec.getPid(),
						2);
				recAdapter.notifyDataSetChanged();
				CommentVO comment = CommentVO.getComment(rec.getPid());
				Intent intent = new Intent(context,
						AllCommentsActivity.class);
				intent.putExtra("com.news.newsId",
						comment.getNewsId());
				intent.putExtra("com.news.isFormNet", false);
				startActivity(intent);
			}
		});
	}

	private void loadFriendCircle() {
		ConnectionService.myInfo().getUserInfo()
				.setImageViewRound(ib_head, false);

		String bgUri = PPBgVO.getBgUri(ConnectionService.myInfo().getName());

		// A null or empty stored URI falls back to the bundled cover1 image.
		if (bgUri == null || bgUri.equals(""))
			iv_head_bg.setImageResource(R.drawable.cover1);
		else
			iv_head_bg.setImageBitmap(PictureService.getPicByUri(bgUri));

		// On later loads only comment counts are refreshed from local storage. For example, an
		// item with 3 stored comments gets count 3, and the existing adapter redraws.
		if (!isFirstLoad) {
			for (NewsVO news : newsList) {
				news.setAllCommentCount(UserNewsCommentManager.getCommentCount(
						ConnectionService.myInfo().getName(),
						news.getNewsId()));
				newsAdapter.notifyDataSetChanged();
			}
		} else {
			// A full load replaces newsList and the adapter, so any earlier references to them are
			// dropped.
			newsList = UserNewsCommentManager.getNewsList(ConnectionService
					.myInfo().getName());
			newsAdapter = new FriendCircleListAdapter(newsList,
					this);
			lv_news.setAdapter(newsAdapter);
			lv_news.setSelection(0);
			lv_news.setOnItemClickListener(onItemClickListener);
			isFirstLoad = false;
		}
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Row 0 is the header and is ignored; for example, tapping row 3 opens the comments of
			// newsList.get(2).
			if (position != 0) {
				parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

				Intent intent = new Intent(context,
						AllCommentsActivity.class);
				intent.putExtra("com.news.newsId", newsList
						.get(position - 1).getNewsId());
				intent.putExtra("com.news.isFormNet", false);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from the publish screen, started with request 301, whose result is 101
		// triggers a full reload.
		if (requestCode == 301
				&& resultCode == 101) {
			isFirstLoad = true;
			loadFriendCircle();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_news:
			Intent intent = new Intent(this, PublishNewsActivity.class);
			startActivityForResult(intent, 301);
			break;
		}
	}

	@Override
	protected void onPhotograph() {
		// A fresh temp path receives the crop, which is sized 640 by 380.
		tmpPic = ConnectionService.genPhotoPathTmp(); // 剪切后的照片地址
		PictureService.startPhotoZoom(Uri.fromFile(currentPic), 640, 380,
				this, tmpPic);
	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		tmpPic = ConnectionService.genPhotoPathTmp(); // 剪切后的照片地址
		PictureService.startPhotoZoom(uri, 640, 380, this, tmpPic);
	}

	@Override
	protected void onPhotoFilter(final String savePath) {
		// The temp crop file is deleted once the filtered picture exists at savePath. The upload
		// runs on a plain thread, and its result goes to activityHandler as message type 23, whose
		// executor updates the UI.
		if (tmpPic != null && !tmpPic.equals(""))
			new File(tmpPic).delete();
		setProgressDialog("设置背景", "设置背景", true);
		new Thread() {
			public void run() {
				SetBackgroundRequest req = new SetBackgroundRequest();
				req.setPic(PictureService.picUri2bytes(savePath));
				SetBackgroundResponse resp = (SetBackgroundResponse) ConnectionService
						.sendNoLogicMessage(req);
				HandlerMessage hMsg = new HandlerMessage(23);
				Message toHandler = FriendCircleActivity.activityHandler
						.obtainMessage();
				if (resp == null) {
					hMsg.setMessageStatus(2);
					hMsg.setObj("背景设置失败，请稍候再试！");
					toHandler.obj = hMsg;
					FriendCircleActivity.activityHandler.sendMessage(toHandler);
				} else {
					hMsg.setMessageStatus(1);
					hMsg.setObj(savePath);
					toHandler.obj = hMsg;
					FriendCircleActivity.activityHandler.sendMessage(toHandler);
				}
			}
		}.start();
	}

	@Override
	protected void onPhotoResoult(Bitmap bitmap) {
		// The cropped bitmap is written to a new path, and that same path is the filter's input
		// and output; the result arrives in onPhotoFilter.
		String picUri = ConnectionService.genPhotoPath();
		PictureService.pic2File(bitmap, picUri);
		PictureService.startFilter(picUri, this, picUri);
	}
}
