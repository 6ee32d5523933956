/*
 * Shows a swipeable full-screen gallery of images handed in by the caller. It opens on one picture
 * with a zoom-in from that picture's on-screen origin rectangle, and leaves with a matching
 * zoom-out or a fade. onCreate reads the lists, the start index, the origin rectangle and the edit
 * flag from the intent, then init wires the ViewPager to the inner adapter, which builds one
 * SmoothPhotoView per position and tags it with that position. Back, a photo tap, or deleting the
 * last image all return the possibly shortened picList as the result. A long press or the
 * operation button opens a popup that saves the current image to the photo folder or, in edit
 * mode, deletes it from both lists.
 */
package com.cybelix.activitys.users;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.FileType;
import com.ralrilia.util.ClickUtil;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.photoview.PhotoViewAttacher;
import com.ixreria.photoview.SmoothPhotoView;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.RecyclingGifDrawable;
import com.ixreria.util.widget.dialog.CustomAlertDialog;
import com.ixreria.util.widget.popup.CustomPopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

public class PicShowVActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager mViewPager;

	private RelativeLayout rl_title, rl_pic_show;
	private ProgressBar pb_pic;
	private TextView tv_pic_position;
	private Context context;
	/**
	 * exitAnim is the window close animation applied in onPause, and it stays 0 (none) when the
	 * exit is done by the zoom-out transform. picIndex is the page opened first and the only one
	 * that zooms back to the origin rectangle.
	 */
	private int mHeight, mWidth, mLocationX, mLocationY, exitAnim = 0, picIndex;
	private CustomPopupWindow pop;
	/**
	 * picList holds local paths and picUrlList, when present, the matching remote URLs; both are
	 * indexed by page position and kept aligned, and a position past the end of picUrlList loads
	 * from the local path only.
	 */
	private List<String> picList, picUrlList;
	private SamplePagerAdapter adapter;
	private boolean isEdit;
	private final static String TAG = "=====PicShowActivity=====";
	public static final String EXTRA_PIC_LIST = "com.pp.picList";
	public static final String EXTRA_PIC_URL_LIST = "com.pp.picUrlList";
	public static final String EXTRA_PIC_INDEX = "com.pp.picIndex";
	public static final String EXTAR_BITMAP_X = "com.pp.location.x";
	public static final String EXTAR_BITMAP_Y = "com.pp.location.y";
	public static final String EXTAR_BITMAP_WIDTH = "com.pp.width";
	public static final String EXTAR_BITMAP_HEIGHT = "com.pp.height";
	public static final String EXTAR_IS_EDIT = "com.pp.isEdit";
	/**
	 * These hide Activity.RESULT_OK inside this class, so every setResult(RESULT_OK, ...) here
	 * sends 0xc9 rather than the platform value; callers must compare against this constant.
	 */
	public static final int RESULT_OK = 0xc9;
	public static final int RESULT_NONE = 0xca;
	public static final int REQUEST_PIC_LIST = 0x62;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_show_v);
		getSlidingMenu().setSlidingEnabled(false);
		// 关闭菜单的触摸滑动
		getSlidingMenu().setTouchModeAbove(2);
		// Unchecked casts: the caller must put List<String> values under these keys, and picList
		// must be non-null because the adapter and the counter call size() on it.
		picList = (List<String>) getIntent().getSerializableExtra(
				EXTRA_PIC_LIST);
		picUrlList = (List<String>) getIntent().getSerializableExtra(
				EXTRA_PIC_URL_LIST);
		picIndex = getIntent().getIntExtra(EXTRA_PIC_INDEX, 0);
		mLocationX = getIntent().getIntExtra(EXTAR_BITMAP_X, 0);
		mLocationY = getIntent().getIntExtra(EXTAR_BITMAP_Y, 0);
		mWidth = getIntent().getIntExtra(EXTAR_BITMAP_WIDTH, 0);
		mHeight = getIntent().getIntExtra(EXTAR_BITMAP_HEIGHT, 0);
		isEdit = getIntent().getBooleanExtra(EXTAR_IS_EDIT, false);
		context = this;
		init();
	}

	public void init() {
		tv_pic_position = (TextView) findViewById(R.id.tv_pic_position);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_title.setVisibility(View.GONE);

		pb_pic = (ProgressBar) findViewById(R.id.pb_pic);
		rl_pic_show = (RelativeLayout) findViewById(R.id.rl_pic_show);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.dip_20));

		// 预加载两边页面
		mViewPager.setOffscreenPageLimit(1);

		adapter = new SamplePagerAdapter();
		mViewPager.setAdapter(adapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				setPicIndexText();
				/**
				 *  初始化放大倍数
				 */
				View v = adapter.getCurrentView();
				// Resets the view the adapter last marked as primary to its minimum scale with
				// animation, so a page is not left zoomed in.
				if (v != null && (v instanceof SmoothPhotoView)) {
					SmoothPhotoView pv = (SmoothPhotoView) v;
					float scale = pv.getScale();
					if (scale != pv.getMinimumScale())
						pv.setScale(pv.getMinimumScale(), true);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		findViewById(R.id.btn_opera).setOnClickListener(this);
		// 设置当前显示哪张图
		mViewPager.setCurrentItem(picIndex);
		// Called after setCurrentItem so the counter reads the starting page; for example picIndex
		// 2 of 5 pictures shows 3/5.
		setPicIndexText();
		// 长按屏幕的操作
		rl_pic_show.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showSettingPop();
				return true;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			// exitAnim is 0 after a zoom-out exit, so no window animation is laid over it; the
			// fade exits set it before calling finish.
			overridePendingTransition(0, exitAnim);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			// Every exit path returns picList under EXTRA_PIC_LIST so the caller sees any
			// deletions made here.
			Intent data = new Intent();
			data.putExtra(EXTRA_PIC_LIST, (Serializable) picList);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.btn_opera:
			showSettingPop();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Presses that ClickUtil reports as fast repeats are ignored but still consumed, so a
			// quick double back does not start two exits.
			boolean isFast = ClickUtil.isFastDoubleClick();
			if (!isFast) {
				Intent data = new Intent();
				data.putExtra(EXTRA_PIC_LIST, (Serializable) picList);
				setResult(RESULT_OK, data);
				View vpagerCurrentView = adapter.getCurrentView();
				// The page tag holds its position, and only the page first opened zooms back to
				// the origin rectangle. Example: opened at 2 and swiped to 3, tag 3 differs from
				// 2, so the fade set here is applied in onPause.
				if (picIndex == Integer.parseInt(vpagerCurrentView.getTag().toString())) {
					viewExitAnimation(vpagerCurrentView);
				} else {
					exitAnim = R.anim.anim_activity_exit;
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 设置图片的个数提示文本
	private void setPicIndexText() {
		int count = picList.size();
		int index = mViewPager.getCurrentItem();
		// Shows a 1-based position; current item 0 of 4 pictures gives 1/4.
		tv_pic_position.setText(new StringBuilder().append(index + 1).append("/").append(count).toString());
	}

	/**
	 * Builds a SmoothPhotoView per page and remembers the primary page for the activity's exit and
	 * zoom-reset logic.
	 */
	private class SamplePagerAdapter extends PagerAdapter {
		/**
		 * Ensures only the first creation of the picIndex page runs the zoom-in transform; later
		 * recreations, such as after scrolling beyond the offscreen limit or after a deletion,
		 * appear without it.
		 */
		private boolean isFristLoad = true;
		private View mCurrentView;

		private SamplePagerAdapter() {
			isFristLoad = true;
		}

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so after a
			// deletion the tags and list indexes line up again.
			return POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			// ViewPager calls this for the page it treats as current; getCurrentView returns null
			// until the first call.
			mCurrentView = (View) object;
		}

		public View getCurrentView() {
			return mCurrentView;
		}

		@SuppressLint("NewApi")
		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			SmoothPhotoView pv = new SmoothPhotoView(context);
			// This tag is the value onKeyDown compares with picIndex.
			pv.setTag(position);
			pv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			/* 这里设置其缩放到原始大小所需要的动画数据 */
			if (position == picIndex && isFristLoad) {
				isFristLoad = false;
				// Gives transformIn the caller's origin rectangle so the image grows from there to
				// full size.
				pv.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
				pv.transformIn();
				pv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				container.addView(pv);
			} else {
				container.addView(pv, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			pv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					Intent data = new Intent();
					data.putExtra(EXTRA_PIC_LIST, (Serializable) picList);
					setResult(RESULT_OK, data);
					// position is the one captured when this page was built, so only the
					// first-opened page uses the zoom-out exit.
					if (position == picIndex) {
						viewExitAnimation(view);
					} else {
						TitleShowHide();
						exitAnim = R.anim.anim_activity_exit;
						finish();
					}
				}
			});
			pv.setOnTransformListener(new SmoothPhotoView.TransformListener() {

				@Override
				public void onTransformComplete(int mode) {
					// Mode 2 finishes the activity; mode 1 toggles the title bar and background.
					if (mode == 2) {
						finish();
					} else if (mode == 1) {
						TitleShowHide();
					}
				}
			});
			// 长按屏幕的操作
			pv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showSettingPop();
					return true;
				}
			});
			// A page with a remote URL is downloaded by PictureService, with the local path, the
			// screen width and the shared progress bar, behind a transparent placeholder.
			// Otherwise a GIF becomes an animated drawable and any other file a bitmap decoded
			// from the local path.
			if (picUrlList != null && picUrlList.size() > position) {
				pb_pic.setVisibility(View.VISIBLE);
				pv.setImageResource(R.drawable.transparent);
				PictureService.downSetPic(picUrlList.get(position),
						picList.get(position), pv, getSWidth(), pb_pic,
						"图片加载失败", context);
			} else if (FileType.isGif(picList.get(position))) {
				try {
					pv.setImageDrawable(new RecyclingGifDrawable(picList
							.get(position)));
				} catch (IOException e) {
					// If the GIF cannot be read, the page stays empty.
					e.printStackTrace();
				}
			} else {
				pv.setImageBitmap(PictureService.getPicByUri(picList
						.get(position)));
			}
			return pv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/** 将activity退出的动画以渐变的形式展示 */
	private void acitivityExitAnimation() {
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.anim_activity_exit);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}
		});
		mViewPager.startAnimation(animation);
	}

	/* 当退出时候调用这个transform函数，完成从原始大小缩放到原始没有放大缩小的大小。 */
	private void viewExitAnimation(View v) {
		try {
			SmoothPhotoView view = (SmoothPhotoView) v;
			view.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
			view.transformOut();
			view.postDelayed(new Runnable() {

				@Override
				public void run() {
					TitleShowHide();
				}
			}, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 控制标题条显示隐藏 全屏显示 */
	private void TitleShowHide() {
		if (rl_title.isShown()) {
			mViewPager.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			AlphaAnimation alpha = new AlphaAnimation(1f, 0.1f);
			alpha.setDuration(500);
			rl_title.setAnimation(alpha);
			rl_title.setVisibility(View.GONE);
		} else {
			mViewPager.setBackgroundColor(getResources().getColor(
					R.color.black));
			AlphaAnimation alpha = new AlphaAnimation(0.1f, 1);
			alpha.setDuration(500);
			rl_title.setAnimation(alpha);
			rl_title.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示设置pop
	 */
	private void showSettingPop() {
		// The popup is built once on first use, so its options reflect isEdit as read in onCreate.
		if (pop == null)
			SettingPop();
		pop.showAtLocation((View) findViewById(R.id.rl_pic_show), Gravity.BOTTOM, 0, 0);
	}

	/** 设置对话框弹出，点击事件实现 */
	private void SettingPop() {
		// 选项
		String[] options = null;
		// The delete item exists only in edit mode, so case 1 below is reachable only then.
		if (isEdit)
			options = new String[] { "保存到手机", "删除" };
		else {
			options = new String[] { "保存到手机" };
		}
		pop = new CustomPopupWindow(this);
		pop.setTitle("操作");
		pop.setItems(options);
		pop.setOnItemClickListener(new CustomPopupWindow.OnItemtClickListener() {
			@Override
			public void OnClick(int which) {
				switch (which) {
				case 0:
					pop.dismiss();
					int index = mViewPager.getCurrentItem();
					final String path = picList.get(index);
					String fileType = FileType.getFileType(path);
					// The file is saved in the camera photo folder as <millis>.<type>, falling
					// back to .jpg when FileType returns null; for example a png source gives
					// <millis>.png.
					String savePath = ConnectionService.CAMERA_PHOTO_PATH
							+ "/" + System.currentTimeMillis();
					if (fileType != null)
						savePath += "." + fileType;
					else
						savePath += ".jpg";
					// savePath is reassigned above, so this final copy is what the background task
					// captures.
					final String finalPath = savePath;
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							// Runs off the UI thread, and the media scanner broadcast is sent only
							// after a successful copy so the gallery can list the new file.
							if (!copyFile(path, finalPath))
								return false;
							Uri localUri = Uri.fromFile(new File(finalPath));
							Intent localIntent = new Intent(
									"android.intent.action.MEDIA_SCANNER_SCAN_FILE",
									localUri);
							sendBroadcast(localIntent);
							return true;
						}

						@Override
						protected void onPostExecute(Boolean isSuc) {
							if (isSuc)
								CustomToast.makeText(context,
										String.format("保存到手机 %s", finalPath),
										Toast.LENGTH_SHORT).show();
							else
								CustomToast.makeText(context, "复制失败！", Toast.LENGTH_SHORT)
										.show();
						}
					}.execute();
					break;
				case 1:
					pop.dismiss();
					// 删除
					CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
					aBuilder.setTitle("删除图片");
					aBuilder.setMessage("确定要删除该图片吗？");
					aBuilder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									int index = mViewPager.getCurrentItem();
									// Removes the same index from both lists to keep them aligned;
									// notifyDataSetChanged then rebuilds all pages through
									// POSITION_NONE.
									picList.remove(index);
									if (picUrlList != null)
										picUrlList.remove(index);
									mViewPager.getAdapter()
											.notifyDataSetChanged();
									// When the last picture is gone, the empty list is returned
									// and the activity closes; otherwise the counter is refreshed.
									if (picList.size() == 0) {
										Intent data = new Intent();
										data.putExtra(EXTRA_PIC_LIST,
												(Serializable) picList);
										setResult(RESULT_OK, data);
										finish();
									} else
										setPicIndexText();
								}
							});
					aBuilder.setNegativeButton("取消", null);
					CustomAlertDialog dia = aBuilder.create();
					dia.show();
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf.txt
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf.txt
	 * @return boolean
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				inStream = new FileInputStream(oldPath);
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null)
					inStream.close();
				if (fs != null)
					fs.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return false;
	}
}
