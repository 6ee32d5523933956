/*
 * Shows a user's photo album as a pull-to-refresh list in which each row is a date heading over a
 * grid of photos. GetTask fetches pages of photos from the server through ConnectionService and
 * passes each photo to addAlbum, which groups photos by date in map, while keyList keeps the order
 * of the headings. MyAdapter draws one row per key and gives each row a ChildAdapter for its
 * photos. On the user's own album, btn_op switches edit mode, in which checked photos collect in
 * delMap for doDel, and tv_take picks a picture for UploadPic to send and insert at the top.
 * isNeedReload records a successful change, so that leaving returns REQUEST_RESULT_OK.
 */
package com.cybelix.activitys.users;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrilia.util.Util;
import com.pengim.R;
import com.cybelix.activitys.base.PictureActivity;
import com.cybelix.model.album.AlbumVO;
import com.cybelix.net.messages.album.AddPhotoRequest;
import com.cybelix.net.messages.album.AddPhotoResponse;
import com.cybelix.net.messages.album.DeletePhotoRequest;
import com.cybelix.net.messages.album.DeletePhotoResponse;
import com.cybelix.net.messages.album.GetAlbumRequest;
import com.cybelix.net.messages.album.GetAlbumResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.cybelix.widget.MyGridView;
import com.ixreria.util.ThreadPoolUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.NoticeView;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumActivity extends PictureActivity implements View.OnClickListener {
	/**
	 * Intent extra holding the album owner's name; onCreate calls equals on it, so the caller must
	 * supply it.
	 */
	public static final String EXTRA_NAME = "com.ixreria.album.user";
	public static final int REQUEST_CODE_ALBUM = 4357;
	/**
	 * Result code set on leaving once an upload or delete has succeeded.
	 */
	public static final int REQUEST_RESULT_OK = 1;

	/**
	 * Photos asked for per page; a response with any other count ends paging.
	 */
	private final static int pageSize = 10;

	private Context context;

	private String userName;

	private Button btn_op;

	/**
	 * Becomes true after a successful upload or delete and is checked on both back paths.
	 */
	private boolean isNeedReload = false;

	private TextView tv_take;

	private RelativeLayout rl_bottom;

	/**
	 * While true, grid cells show delete toggles, and a tap on an image flips its toggle instead
	 * of opening the viewer.
	 */
	private boolean isEditing = false;

	/**
	 * Photos checked for deletion, keyed by photo id; cells restore their toggle state from it
	 * when rebound, so checks survive scrolling.
	 */
	private Map<String, AlbumVO> delMap = new HashMap<String, AlbumVO>();

	private String tmpPic;

	/**
	 * Number of photos received since the last refresh, sent as the position of the next page;
	 * after two full pages it is 20.
	 */
	private int curIndex = 0;

	/**
	 * Makes the loading dialog appear only for the first GetTask built.
	 */
	private boolean isFirstIn = true;
	/**
	 * Maps a date string to the photos of that date in display order; every key in keyList has a
	 * non-empty list here.
	 */
	private Map<String, List<AlbumVO>> map;
	private List<String> keyList;

	private PullToRefreshListView lv;

	/**
	 * The load task currently tracked; starting a new load cancels a running one first.
	 */
	private GetTask getTask;

	private MyAdapter adapter;

	/**
	 * Cleared when a page comes back short or empty, and reset by a refresh.
	 */
	private boolean hasMore = true;
	private NoticeView nv_loading;

	LayoutTransition transitioner;

	/**
	 * Shares one LayoutTransition of 300 ms between both parent views so that visibility changes
	 * animate; LayoutTransition exists only from API 11, hence the version check at the caller.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void resetTransition() {
		transitioner = new LayoutTransition();
		((ViewGroup) findViewById(R.id.parent)).setLayoutTransition(transitioner);
		((ViewGroup) findViewById(R.id.parent2)).setLayoutTransition(transitioner);
		transitioner.setDuration(300);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxPic = 9;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_main);
		context = getApplicationContext();

		// Keeps the screen on while the album is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		userName = getIntent().getStringExtra(EXTRA_NAME);

		nv_loading = (NoticeView) findViewById(R.id.nv_loading);
		lv = (PullToRefreshListView) findViewById(R.id.elv);
		tv_take = (TextView) findViewById(R.id.tv_take);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		tv_take.setVisibility(View.GONE);
		rl_bottom.setVisibility(View.GONE);

		btn_op = (Button) findViewById(R.id.btn_op);
		// Only the owner of the album gets the title change and the edit button.
		if (userName.equals(ConnectionService.myInfo().getName())) {
			((TextView) findViewById(R.id.tv_title)).setText("我的相册");
			btn_op.setVisibility(View.VISIBLE);
		} else {
			btn_op.setVisibility(View.GONE);
		}
		btn_op.setOnClickListener(this);

		findViewById(R.id.btn_del).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		tv_take.setOnClickListener(this);

		map = new HashMap<String, List<AlbumVO>>();
		keyList = new ArrayList<String>();
		adapter = new MyAdapter();
		lv.setAdapter(adapter);

		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Cancels a running load so that its pages do not mix with the fresh list the new
				// refresh task starts.
				if (getTask != null && getTask.getStatus() == Status.RUNNING) {
					// 取消任务
					getTask.cancel(true);
				}
				// Building a TYPE_REFRESH task at once clears the list and resets paging on the UI
				// thread, before anything is fetched.
				getTask = new GetTask(GetTask.TYPE_REFRESH);
				if (Util.isCanUseCustomExecutor())
					getTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
				else
					getTask.execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no more pages no task is started; onRefreshComplete is posted so that it
				// runs after this callback returns.
				if (!hasMore) {
					cancelProgressDialog();
					lv.post(new Runnable() {

						@Override
						public void run() {
							lv.onRefreshComplete();
						}
					});
					CustomToast.makeText(context, "没有更多", Toast.LENGTH_SHORT).show();
				} else {
					if (getTask != null && getTask.getStatus() == Status.RUNNING) {
						// A running refresh already loads from the first page, so let it finish.
						if (getTask.type == GetTask.TYPE_REFRESH) {
							refreshView.onRefreshComplete();
							return;
						}
						// 取消任务
						getTask.cancel(true);
					}
					// A TYPE_MORE task keeps the current list and continues from curIndex.
					getTask = new GetTask(GetTask.TYPE_MORE);
					if (Util.isCanUseCustomExecutor())
						getTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
					else
						getTask.execute();
				}
			}
		});

		if (Build.VERSION.SDK_INT >= 11)
			resetTransition();
		if (getTask != null && getTask.getStatus() == Status.RUNNING) {
			// 取消任务
			getTask.cancel(true);
		}
		// First load of the album.
		getTask = new GetTask(GetTask.TYPE_REFRESH);
		if (Util.isCanUseCustomExecutor())
			getTask.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
		else
			getTask.execute();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			if (isNeedReload)
				setResult(REQUEST_RESULT_OK);
			finish();
		} else if (id == R.id.btn_op) {
			// The visibility of tv_take serves as the edit-mode flag; the bars and isEditing
			// switch together, and notifyDataSetChanged redraws the grids with or without toggles.
			// Leaving edit mode keeps the entries in delMap.
			if (tv_take.isShown()) {
				tv_take.setVisibility(View.GONE);
				rl_bottom.setVisibility(View.GONE);
				isEditing = false;
				adapter.notifyDataSetChanged();
			} else {
				tv_take.setVisibility(View.VISIBLE);
				rl_bottom.setVisibility(View.VISIBLE);
				isEditing = true;
				adapter.notifyDataSetChanged();
			}
		} else if (id == R.id.btn_del) {
			// Deletion needs at least one checked photo, and it runs only after the dialog is
			// confirmed.
			if (delMap.size() == 0) {
				CustomToast.makeText(context, "没有选择要删除的照片", Toast.LENGTH_SHORT).show();
			} else {
				CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
				aBuilder.setTitle("删除");
				aBuilder.setMessage("您确定删除吗？");
				aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 删除照片
						doDel();
					}
				});
				aBuilder.setNegativeButton("取消", null);
				CustomAlertDialog aDialog = aBuilder.create();
				aDialog.show();
			}
		} else if (id == R.id.tv_take) {
			// The chosen picture comes back through onPhotograph or onPhotoGallery.
			selectPicture("上传相册");
		}
	}

	/**
	 * Groups a photo under its date; isTop puts both a new heading and the photo first, otherwise
	 * both go last. With keyList [d1], a top photo dated d2 gives [d2, d1]; a top photo dated d1
	 * goes first in the d1 group, wherever that heading sits.
	 */
	private void addAlbum(AlbumVO vo, boolean isTop) {
		String time = vo.getDate();
		if (map.containsKey(time)) {
			if (isTop)
				map.get(time).add(0, vo);
			else
				map.get(time).add(vo);
		} else {
			if (isTop)
				keyList.add(0, time);
			else
				keyList.add(time);
			List<AlbumVO> list = new ArrayList<AlbumVO>();
			list.add(vo);
			map.put(time, list);
		}
	}

	private void doDel() {
		setProgressDialog("删除照片", "删除中...", true);
		new AsyncTask<Void, AlbumVO, Integer>() {

			private static final int RET_SUC = 0x1;
			private static final int RET_FAIL = 0x2;

			@Override
			protected Integer doInBackground(Void... params) {
				// Copies the selection so that the loop walks a snapshot while onProgressUpdate
				// removes entries from delMap on the UI thread.
				List<AlbumVO> list = new ArrayList<AlbumVO>(delMap.values());
				DeletePhotoResponse resp;
				boolean deleted = false;
				for (AlbumVO vo : list) {
					// Sends one request per photo; a null response counts as failure for that
					// photo only, and the loop goes on.
					resp = (DeletePhotoResponse) ConnectionService.sendNoLogicMessage(new DeletePhotoRequest(vo.getId()));
					if (resp != null) {
						// A single successful delete is enough to return RET_SUC.
						deleted = true;
						publishProgress(vo);
					}
				}
				// Drops the whole selection, including photos whose delete failed.
				delMap.clear();
				return deleted ? RET_SUC : RET_FAIL;
			}

			protected void onProgressUpdate(AlbumVO... values) {
				AlbumVO vo = values[0];
				// Removes the photo from its date group and drops the heading once the group is
				// empty, so that keyList and map stay in step.
				map.get(vo.getDate()).remove(vo);
				if (map.get(vo.getDate()).size() == 0) {
					keyList.remove(vo.getDate());
					map.remove(vo.getDate());
				}
				delMap.remove(vo.getId());
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(Integer ret) {
				cancelProgressDialog();
				String notice = null;
				switch (ret) {
				case RET_FAIL:
					break;
				case RET_SUC:
					notice = "删除照片成功";
					isNeedReload = true;
					break;
				}
				if (notice != null) {
					CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

	private class UploadPic extends AsyncTask<Void, AlbumVO, Integer> {

		private static final int RET_SUC = 0x1;
		private static final int RET_FAIL = 0x2;

		/**
		 * These initial temporary paths are replaced in doInBackground.
		 */
		private String path = ConnectionService.genPhotoPathTmp();
		private String bigPath = ConnectionService.genPhotoPathTmp();
		private String picPath;

		private UploadPic(String picPath) {
			this.picPath = picPath;
		}

		protected Integer doInBackground(Void... params) {

			// Writes the full picture to bigPath and a copy resized to 200 by 200 to path, then
			// sends both paths in one AddPhotoRequest.
			Bitmap pic = PictureService.getPicByUri(picPath);
			bigPath = ConnectionService.genPhotoPathTmp();
			PictureService.pic2File(pic, bigPath);
			path = ConnectionService.genPhotoPathTmp();
			PictureService.pic2File(PictureService.resizePic(pic, 200, 200), path);

			AddPhotoResponse resp = (AddPhotoResponse) ConnectionService.sendNoLogicMessage(new AddPhotoRequest(path, bigPath));
			if (resp == null)
				return RET_FAIL;
			AlbumVO vo = new AlbumVO();
			vo.setId(resp.getPid());
			// The server returns the time as a decimal string.
			vo.setTime(Long.parseLong(resp.getTime()));
			vo.setUrl(resp.getUrl());
			// On the UI thread the new photo goes to the top of its date group.
			publishProgress(vo);
			return RET_SUC;
		}

		protected void onProgressUpdate(AlbumVO... values) {
			AlbumVO vo = values[0];
			addAlbum(vo, true);
			adapter.notifyDataSetChanged();
		}

		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			String notice = null;
			switch (ret) {
			case RET_FAIL:
				notice = "上传照片失败，请稍后再试！";
				break;
			case RET_SUC:
				isNeedReload = true;
				break;
			}
			if (notice != null) {
				CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void uploadPic(String picPath) {
		// Rejects a null or empty path with a toast, which covers a gallery URI that could not be
		// resolved.
		if (picPath == null || picPath.equals("")) {
			CustomToast.makeText(context, "图片数据错误，请重新选择！", Toast.LENGTH_SHORT).show();
		} else {
			if (Util.isCanUseCustomExecutor())
				new UploadPic(picPath).executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
			else
				new UploadPic(picPath).execute();
		}
	}

	@Override
	protected void onPhotograph() {
		// currentPic comes from the base class after a photo is taken.
		tmpPic = currentPic.getPath();
		uploadPic(tmpPic);
	}

	@Override
	protected void onPhotoGallery(Uri uri) {
		// A file URI gives its path directly; any other URI is resolved through the DATA column of
		// the first row, leaving tmpPic null if the cursor, the column or the row is missing.
		if (uri.getScheme().equals("file")) {
			tmpPic = uri.getPath();
		} else {
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			tmpPic = null;
			if (cursor != null) {
				int col = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				if (col >= 0 && cursor.moveToFirst())
					tmpPic = cursor.getString(col);
				cursor.close();
			}
		}
		uploadPic(tmpPic);
	}

	@Override
	protected void onPhotoResoult(Bitmap bitmap) {
		
	}

	@Override
	protected void onPhotoFilter(String savePath) {
		
	}

	/**
	 * On back, the result is set before the default handling closes the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isNeedReload)
			setResult(REQUEST_RESULT_OK);
		return super.onKeyDown(keyCode, event);
	}

	/********************************************** 数据 ****************************************************/

	private class GetTask extends AsyncTask<Void, AlbumVO, Integer> {

		public static final int TYPE_REFRESH = 0x1;
		public static final int TYPE_MORE = 0x2;

		private static final int RET_NET_ERROR = 0x1;
		private static final int RET_NO_DATA = 0x2;
		private static final int RET_SUC = 0x3;

		/**
		 * Counts the photos this task has delivered to the list.
		 */
		private int sum = 0;

		private int type;

		/**
		 * Runs on the UI thread where the task is built, hiding any old notice and, for a refresh,
		 * emptying the list at once.
		 */
		public GetTask(int type) {
			this.type = type;
			nv_loading.setVisibility(View.GONE);
			if (isFirstIn) {
				setProgressDialog("个人相册", "加载中...", true);
				isFirstIn = false;
			}
			if (type == TYPE_REFRESH) {
				map.clear();
				keyList.clear();
				adapter.notifyDataSetChanged();
				curIndex = 0;
				hasMore = true;
			}
		}

		protected Integer doInBackground(Void... params) {

			// A refresh has just set hasMore, so only a TYPE_MORE task can stop here.
			if (!hasMore)
				return RET_NO_DATA;
			GetAlbumRequest req = new GetAlbumRequest();
			req.setName(userName);
			req.setPos(curIndex);
			req.setPageNum(pageSize);
			GetAlbumResponse resp = (GetAlbumResponse) ConnectionService.sendNoLogicMessage(req);
			if (resp == null)
				return RET_NET_ERROR;
			// With pageSize 10, a count of 7 adds those 7 and ends paging, and a count of 0
			// returns RET_NO_DATA.
			if (pageSize != resp.getCount())
				hasMore = false;
			if (resp.getCount() == 0)
				return RET_NO_DATA;
			for (AlbumVO vo : resp.getList()) {
				// curIndex advances on the background thread for each photo published, so the next
				// page starts after the last one received.
				curIndex++;
				publishProgress(vo);
			}
			return RET_SUC;
		}

		protected void onPostExecute(Integer ret) {
			cancelProgressDialog();
			lv.onRefreshComplete();
			String notice = null;
			switch (ret) {
			case RET_NET_ERROR:
				notice = "获取数据失败，请稍后再试";
				break;
			case RET_NO_DATA:
				// An empty first page reports that the user has no photos, and an empty further
				// page reports that there are no more.
				if (sum == 0) {
					switch (type) {
					case TYPE_REFRESH:
						notice = "用户没有上传照片";
						break;
					case TYPE_MORE:
						notice = "没有更多";
						break;
					}
				}
				hasMore = false;
				break;
			}
			if (notice != null) {
				// The no-more notice for paging is a toast; other notices stay in nv_loading until
				// the next GetTask hides it.
				if (ret == RET_NO_DATA && type == TYPE_MORE)
					CustomToast.makeText(context, notice, Toast.LENGTH_SHORT).show();
				else {
					nv_loading.setText(notice);
					nv_loading.setVisibility(View.VISIBLE);
				}
			}
		}

		protected void onProgressUpdate(AlbumVO... values) {
			sum++;
			addAlbum(values[0], false);
			adapter.notifyDataSetChanged();
		}

		/**
		 * A cancelled task still closes the dialog and the pull indicator.
		 */
		protected void onCancelled() {
			cancelProgressDialog();
			lv.onRefreshComplete();
		}

	}

	private class MyAdapter extends BaseAdapter {

		private class Holder {
			public TextView tv_title;
			public MyGridView gv_photo;
		}

		public int getCount() {
			return keyList.size();
		}

		public Object getItem(int position) {
			return keyList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.album_group_item, null);
				Holder holder = new Holder();
				holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
				holder.gv_photo = (MyGridView) v.findViewById(R.id.gv_photo);
				v.setTag(holder);
			}
			Holder h = (Holder) v.getTag();
			String key = keyList.get(position);
			h.tv_title.setText(key);

			List<AlbumVO> list = map.get(key);
			// A new ChildAdapter is built at each bind around the live list in map, so the grid
			// shows the current contents of its group.
			ChildAdapter ca = new ChildAdapter(list);
			h.gv_photo.setAdapter(ca);
			return v;
		}

		private class ChildAdapter extends BaseAdapter {

			private List<AlbumVO> myList;

			public ChildAdapter(List<AlbumVO> myList) {
				this.myList = myList;
			}

			public int getCount() {
				return myList.size();
			}

			public Object getItem(int position) {
				return myList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View v, ViewGroup parent) {
				if (v == null) {
					v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.album_child_item, null);
					Holder holder = new Holder();
					holder.iv = (ImageView) v.findViewById(R.id.iv);
					holder.tb = (ToggleButton) v.findViewById(R.id.tb_del);
					v.setTag(holder);
				}

				final Holder h = (Holder) v.getTag();
				final AlbumVO vo = myList.get(position);
				// Loads the thumbnail for the cell through PictureService.downSetPic.
				PictureService.downSetPic(vo.getUrl(), vo.genPath(), h.iv, 200, null, null, null);
				if (isEditing) {
					h.tb.setVisibility(View.VISIBLE);
					// The new listener is attached before setChecked so that a recycled cell no
					// longer changes the entry of its previous photo; the callback fired by the
					// restore just writes the same state back into delMap.
					h.tb.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked)
								delMap.put(vo.getId(), vo);
							else
								delMap.remove(vo.getId());
						}
					});

					if (delMap.containsKey(vo.getId()))
						h.tb.setChecked(true);
					else
						h.tb.setChecked(false);
				} else {
					h.tb.setVisibility(View.GONE);
				}

				h.iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isEditing) {
							List<String> picList = new ArrayList<String>();
							List<String> picUrlList = new ArrayList<String>();

							int index = 0;
							int finalIndex = 0;

							String key;
							List<AlbumVO> albums;

							// Flattens all groups in display order into local paths and URLs;
							// finalIndex is the tapped photo's place in that order, found by
							// matching its list and position. With groups of 3 and 2, the second
							// photo of the second group gives 4.
							for (int j = 0; j < keyList.size(); j++) {
								key = keyList.get(j);
								albums = map.get(key);
								for (int i = 0; i < albums.size(); i++) {
									if (albums == myList && i == position)
										finalIndex = index;

									index++;
									picList.add(albums.get(i).genBigPath());
									picUrlList.add(albums.get(i).getBigUrl());
								}
							}

							Intent intent = new Intent(context, PicShowActivity.class);
							intent.putExtra("com.pp.picList", (Serializable) picList);
							intent.putExtra("com.pp.picUrlList", (Serializable) picUrlList);
							intent.putExtra("com.pp.picIndex", finalIndex);
							intent.putExtra("com.pp.isEdit", false);
							startActivity(intent);
						} else
							h.tb.setChecked(!h.tb.isChecked());
					}
				});

				return v;
			}

			private class Holder {
				public ImageView iv;
				public ToggleButton tb;
			}
		}
	}
}
