/*
 * Full-screen image viewer that pages through local image paths passed by intent, optionally
 * paired with remote URLs, and in edit mode lets the user toggle each picture in or out of a
 * selection and return it. onCreate reads the extras into picList, picUrlList and finalPic, then
 * init wires the pager and buttons. onClick and setPicIndexText keep finalPic and the check button
 * in step, and finish packs finalPic and isSend into the result when editing. SamplePagerAdapter
 * builds one PhotoView per page, and a long press opens a popup whose copy action writes the
 * current file into the camera folder on a background task.
 */
package com.cybelix.activitys.users;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolin.util.FileType;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.PictureService;
import com.ixreria.photoview.PhotoView;
import com.ixreria.photoview.PhotoViewAttacher;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.HackyViewPager;
import com.ixreria.util.widget.RecyclingGifDrawable;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ShowToast")
public class PicShowActivity extends BaseActivity implements OnClickListener {

	/**
	 * Intent keys; EXTRA_PIC_LIST is also the key under which the selection is handed back in the
	 * result.
	 */
	public static final String EXTRA_PIC_LIST = "com.pp.picList";
	public static final String EXTRA_PIC_URL_LIST = "com.pp.picUrlList";
	public static final String EXTRA_PIC_INDEX = "com.pp.picIndex";
	public static final String EXTAR_IS_EDIT = "com.pp.isEdit";
	public static final String EXTAR_RESULT_IS_SEND = "com.pp.isSend";
	public static final String EXTRA_BUTTON_TEXT = "com.button.text";
	public static final String EXTRA_REQUEST_IS_DIRECT_SEND = "com.pic.direct.send";

	public static final int REQUEST_PIC_LIST = 98;
	/**
	 * These values hide the inherited Activity.RESULT_OK, so callers must compare the result code
	 * against 201, not -1.
	 */
	public static final int RESULT_OK = 201;
	public static final int RESULT_NONE = 202;
	private SamplePagerAdapter adapter;
	private List<String> picList, picUrlList;
	private String btnText;
	/**
	 * Selected subset of picList; it starts as a full copy, so every picture begins checked.
	 */
	private List<String> finalPic;
	private int picIndex;
	private boolean isEdit, isSend = false, isDirectSend = false,
			isChange = false;

	// UI
	private TextView tv_pic_position;
	private Button btn_send, btn_delete;
	private RelativeLayout rl_title, rl_bottom, rl_pic_show;
	private HackyViewPager mViewPager;
	private ProgressBar pb_pic;
	private static final String TAG = "=====PicShowActivity=====";
	private FrameLayout fl_middle;
	private Context context;
	private PopupWindow window = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_show);
		getSlidingMenu().setSlidingEnabled(false);

		// 获取数据
		finalPic = new ArrayList<>();
		// picList must be supplied, because finalPic.addAll below dereferences it. picUrlList may
		// be null or shorter than picList.
		picList = (List<String>) getIntent().getSerializableExtra(
				EXTRA_PIC_LIST); // 本地的list
		picUrlList = (List<String>) getIntent().getSerializableExtra(
				EXTRA_PIC_URL_LIST); // 网络图片list
		picIndex = getIntent().getIntExtra(EXTRA_PIC_INDEX, 0);
		isEdit = getIntent().getBooleanExtra(EXTAR_IS_EDIT, false);
		btnText = getIntent().getStringExtra(EXTRA_BUTTON_TEXT);
		isDirectSend = getIntent().getBooleanExtra(
				EXTRA_REQUEST_IS_DIRECT_SEND, false);

		if (btnText == null)
			btnText = getResources().getString(R.string.sure);
		finalPic.addAll(picList);

		this.context = getApplicationContext();
		init();
	}

	public void init() {
		this.tv_pic_position = (TextView) findViewById(R.id.tv_pic_position);
		this.rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		this.rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		this.fl_middle = (FrameLayout) findViewById(R.id.fl_middle);
		this.pb_pic = (ProgressBar) findViewById(R.id.pb_pic);
		this.btn_delete = (Button) findViewById(R.id.btn_delete);
		this.mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		this.btn_send = (Button) findViewById(R.id.btn_send);
		// The hint holds a format template, e.g. btnText "OK" gives "OK(%d)", which initSendButton
		// turns into "OK(3)" for three selected pictures.
		btn_send.setHint(btnText + "(%d)");

		mViewPager
				.setPageMargin(getResources().getDimensionPixelSize(R.dimen.dip_20));
		// Keeps one page on each side alive, so neighbours are already decoded when swiped to.
		mViewPager.setOffscreenPageLimit(1);
		adapter = new SamplePagerAdapter();
		mViewPager.setAdapter(adapter);

		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int index) {
						// Refreshes the "n/count" label and the check button for the page just
						// reached.
						if (isEdit)
							setPicIndexText();

						// Resets any zoom on the view the adapter last marked as primary, so pages
						// are not left magnified.
						View view = adapter.getCurrentView();
						if (view != null && view instanceof PhotoView) {
							PhotoView photo = (PhotoView) view;

							float currentScale = photo.getScale();
							if (currentScale != photo.getMinimumScale())
								photo.setScale(photo.getMinimumScale(), true);
						}

					}
				});

		// When picIndex is 0 the pager does not change item, so onPageSelected never fires; the
		// explicit setPicIndexText call at the end of init covers that case.
		mViewPager.setCurrentItem(picIndex);

		findViewById(R.id.btn_back).setOnClickListener(this);
		this.rl_pic_show = (RelativeLayout) findViewById(R.id.rl_pic_show);
		this.btn_delete.setOnClickListener(this);
		this.btn_send.setOnClickListener(this);

		if (isEdit) {
			this.rl_title.setVisibility(View.VISIBLE);
			this.rl_bottom.setVisibility(View.VISIBLE);
		} else {
			this.rl_title.setVisibility(View.GONE);
			this.rl_bottom.setVisibility(View.GONE);
		}
		// Passing true forces the send button style to match the initial selection size.
		initSendButton(true);
		if (picList.size() == 1 || picIndex == 0)
			setPicIndexText();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (isFinishing()) {
			// The exit animation is applied only when the activity is really closing, not when it
			// is merely paused.
			overridePendingTransition(0, R.anim.anim_activity_exit);
		}
	}

	@Override
	public void onClick(View v) {
		int index;
		boolean isChange;
		switch (v.getId()) {
		case R.id.btn_back:
			isSend = false;
			finish();
			break;
		case R.id.btn_delete:
			// Toggles the current picture in finalPic. isChange is true only when the selection
			// crosses between empty and non-empty: removing the last of one picture gives 1-1==0,
			// and adding to an empty list gives size 0. Only then is the send button restyled.
			index = mViewPager.getCurrentItem();
			if (finalPic.contains(picList.get(index))) {
				isChange = finalPic.size() - 1 == 0;
				finalPic.remove(picList.get(index));
				btn_delete
						.setBackgroundResource(R.drawable.album_photo_unchecked);
			} else {
				isChange = finalPic.size() == 0;
				finalPic.add(picList.get(index));
				btn_delete.setBackgroundResource(R.drawable.album_photo_checked);
			}
			initSendButton(isChange);
			break;
		case R.id.btn_send:
			// Sending is refused only in direct-send mode with nothing selected; otherwise even an
			// empty selection is returned with isSend true.
			if (finalPic.size() != 0 || !isDirectSend) {
				isSend = true;
				finish();
			}
			break;
		}
	}

	private void initSendButton(boolean isChange) {
		// The text always shows the current count, but colours change only when isChange marks an
		// empty/non-empty crossing. The gray style applies only in direct-send mode, where an
		// empty selection cannot be sent.
		if (finalPic.size() != 0) {
			btn_send.setText(String.format(btn_send.getHint().toString(),
					finalPic.size()));
			if (isChange) {
				btn_send.setBackgroundResource(R.drawable.btn_album_theme);
				btn_send.setTextColor(getResources().getColor(R.color.white));
			}
		} else {
			btn_send.setText(btnText);
			if (isChange && isDirectSend) {
				btn_send.setBackgroundResource(R.drawable.btn_album_gray);
				btn_send.setTextColor(getResources().getColor(R.color.gray2));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press closes the viewer without sending; repeated key events from holding
		// the key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			isSend = false;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setPicIndexText() {
		if (isEdit) {
			int count = picList.size();
			int index = mViewPager.getCurrentItem();
			// A single picture shows the preview string; otherwise the position is 1-based, e.g.
			// index 1 of 5 shows "2/5".
			tv_pic_position
					.setText(count == 1 ? getResources().getString(
							R.string.preview) : (index + 1) + "/" + count);

			if (finalPic.contains(picList.get(index))) {
				btn_delete.setBackgroundResource(R.drawable.album_photo_checked);
			} else {
				btn_delete
						.setBackgroundResource(R.drawable.album_photo_unchecked);
			}
		}
	}

	@Override
	public void finish() {
		// Outside edit mode no result is set, so the caller receives the default cancelled result.
		if (isEdit) {
			Intent data = new Intent();
			data.putExtra(EXTRA_PIC_LIST, (Serializable) finalPic);
			data.putExtra(EXTAR_RESULT_IS_SEND, isSend);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

	private void TitleShowHide() {
		if (rl_title.isShown()) {
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.1f);
			alpha.setDuration(500);
			rl_title.setAnimation(alpha);
			rl_title.setVisibility(View.GONE);
		} else {
			AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
			alpha.setDuration(500);
			rl_title.setAnimation(alpha);
			rl_title.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private class SamplePagerAdapter extends PagerAdapter {

		/**
		 * Set by setPrimaryItem as the pager settles, and read by the page-change listener to
		 * reset zoom.
		 */
		private View mCurrentView;

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so that
			// after a deletion no page keeps showing a removed picture.
			return POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(View container, int position,
				Object object) {
			mCurrentView = (View) object;
		}

		public View getCurrentView() {
			return mCurrentView;
		}

		@SuppressLint("NewApi")
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// 图片初始化
			PhotoView photoView = new PhotoView(container.getContext());
			if (Build.VERSION.SDK_INT >= 11) {
				photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			// The remote branch is taken only when a URL exists for this position; later positions
			// fall back to the local path. A transparent placeholder and the progress bar show
			// until the download finishes.
			if (picUrlList != null && picUrlList.size() > position) {
				pb_pic.setVisibility(View.VISIBLE);
				photoView.setImageResource(R.drawable.transparent); // 透明图
				// GIFs are always decoded from the local path, even when a URL exists, and a
				// decoding failure leaves the placeholder in place.
				if (FileType.isGif(picList.get(position))) {
					try {
						photoView.setImageDrawable(new RecyclingGifDrawable(
								picList.get(position)));
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// PictureService gets the URL, the local path, the target view, the screen
					// width and the shared progress bar to finish the load asynchronously.
					PictureService.downSetPic(picUrlList.get(position),
							picList.get(position), photoView, getSWidth(),
							pb_pic, "图片加载失败", context);
				}
			} else {
				if (FileType.isGif(picList.get(position))) {
					try {
						photoView.setImageDrawable(new RecyclingGifDrawable(
								picList.get(position)));
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// Local stills are decoded synchronously on the UI thread when the page is
					// instantiated.
					photoView.setImageBitmap(PictureService.getPicByUri(picList
							.get(position)));
				}
			}

			// A single tap closes the viewer; in edit mode finish still returns finalPic, with
			// isSend as it currently stands.
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});

			photoView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showBottomMenu();
					return true;
				}
			});

			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			return photoView;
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

	private void showBottomMenu() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.pic_show_popmenu, null);
		Button btn_copy = (Button) v.findViewById(R.id.btn_copy);
		Button btn_del = (Button) v.findViewById(R.id.btn_del);
		// Only the copy action is offered; the delete button is hidden.
		btn_del.setVisibility(View.GONE);

		// The popup is built once, around the first inflated view, and kept in the field for later
		// long presses. A background drawable is set so the popup can be dismissed by touching
		// outside it.
		if (window == null) {
			window = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			window.setAnimationStyle(R.style.popuStyle);
			window.setBackgroundDrawable(new ColorDrawable(0x00000000));
		}

		window.showAtLocation(rl_pic_show, Gravity.BOTTOM, 0, 0);

		btn_copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				int index = mViewPager.getCurrentItem();
				final String path = picList.get(index);
				// The copy is named after the current millisecond time and always gets a .jpg
				// extension, whatever the source type.
				final String savePath = ConnectionService.CAMERA_PHOTO_PATH
						+ "/" + System.currentTimeMillis() + ".jpg";
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						boolean isCopy = copyFile(path, savePath);
						if (!isCopy) {
							return false;
						}
						// Broadcasting a media-scan request makes the new file visible to gallery
						// apps.
						Uri uri = Uri.fromFile(new File(savePath));
						Intent intent = new Intent(
								"android.intent.action.MEDIA_SCANNER_SCAN_FILE",
								uri);
						sendBroadcast(intent);
						return true;
					}

					@Override
					protected void onPostExecute(Boolean isSuc) {
						if (isSuc) {
							CustomToast.makeText(
									context,
									String.format("保存到手机 %s", savePath),
									Toast.LENGTH_SHORT).show();
						} else {
							CustomToast.makeText(context, "复制失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();

			}
		});

		btn_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				CustomAlertDialog.Builder aBuilder = getMyAlertDialog();
				aBuilder.setTitle("删除图片");
				aBuilder.setMessage("确定要删除该图片吗？");
				aBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Removes the current entry from both lists and forces all pages
								// to rebuild. If the last picture is removed, an empty list is
								// returned and the viewer closes.
								int index = mViewPager.getCurrentItem();
								picList.remove(index);
								if (picUrlList != null)
									picUrlList.remove(index);
								mViewPager.getAdapter().notifyDataSetChanged();
								if (picList.size() == 0) {
									Intent data = new Intent();
									data.putExtra(EXTRA_PIC_LIST,
											(Serializable) picList);
									setResult(RESULT_OK, data);
									finish();
								} else {
									setPicIndexText();
								}
							}
						});

				aBuilder.setNegativeButton("取消", null);
				CustomAlertDialog dia = aBuilder.create();
				dia.show();
			}
		});

	}

	/**
	 * Returns true only when the source exists and the whole stream was copied in 1024-byte
	 * chunks. A missing source or any exception returns false. An existing file at newPath is
	 * overwritten, and both streams are closed in the finally block.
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
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
