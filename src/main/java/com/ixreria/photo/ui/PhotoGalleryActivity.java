/*
 * Lets the user tick photos from an asynchronously loaded grid, up to a limit, and returns the
 * chosen image Uris to the caller. onCreate reads the limit and button text, sets up the shared
 * ImageLoader and posts the loader start; onLoadFinished fills the list the adapter already holds.
 * Checkbox clicks in PhotoAdapter update the shared checkNum and checkList, which the preview and
 * OK buttons read. A preview result can shrink checkList or make the activity return at once.
 */
package com.ixreria.photo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilia.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pengim.R;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.activitys.users.PicShowActivity;
import com.ixreria.photo.util.PhotoGalleryAsyncLoader;
import com.ixreria.photo.vo.PhotoItem;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PhotoGalleryActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<PhotoItem>>, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Result extra key; comeback stores checkList under it as a serializable list of Uris.
	 */
	public static final String EXTRA_RETURN_LIST = "com.ixreria.photo.gallery.list";
	/** 限制最大可选择数量，不传则为默认数量 */
	public static final String EXTRA_MAX_NUM = "com.ixreria.photo.gallery.maxNum";
	/** 默认最大可选择数量 */
	public static final int DEFAULT_MAX_NUM = 9;
	/**确认按钮上得文字，不传则为默认文字*/
	public static final String EXTRA_BUTTON_TEXT = "com.ixreria.photo.gallery.button.text";
	public static final int REQUEST_CODE_SELECT_PHOTO = 1234;
	/**
	 * Upper bound on ticked photos, enforced in the checkbox listener rather than on the data
	 * itself.
	 */
	private int maxNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_gallery);
		
		maxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, DEFAULT_MAX_NUM);
		okButtonText = getIntent().getStringExtra(EXTRA_BUTTON_TEXT);
		// An absent extra falls back to the string resource, so okButtonText is never null in
		// later format and display calls.
		if (okButtonText== null) okButtonText = getResources().getString(R.string.sure);
		
		// display image config
		DisplayImageOptions options= new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.loading_logo)
				.showImageOnFail(R.drawable.loading_logo)
				.delayBeforeLoading(0).build();
		// Configures the process-wide ImageLoader singleton; the adapter's displayImage calls
		// depend on this having run first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.memoryCacheExtraOptions(480, 800).threadPoolSize(3).build();
		ImageLoader.getInstance().init(config);
		
		// Created before the adapter can bind views, because getView and the click handlers read
		// checkList.
		checkList = new ArrayList<Uri>();
		
		tv_title = (TextView) findViewById(R.id.tv_title);

		mListView = (AbsListView) findViewById(R.id.gv);
		mListView.setOnItemClickListener(this);
		
		mPhotoListItem = new ArrayList<PhotoItem>();
		mAdapter = new PhotoAdapter(this, R.layout.photo_item, mPhotoListItem, false, Util.getWidthPixels(this));
		mListView.setAdapter(mAdapter);

		// Posting defers initLoader until after onCreate returns, so the loader starts once the
		// grid is attached.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				getSupportLoaderManager().initLoader(0, null, PhotoGalleryActivity.this);
			}
		});

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		btn_preview = (Button) findViewById(R.id.btn_preview);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		// The hint holds a format template that changLayout fills with checkNum, e.g. okButtonText
		// "Send" gives "Send(3)" for three photos.
		btn_ok.setHint(okButtonText+"(%d)");
		btn_preview.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		// With checkNum still 0 this sets the gray, unselected look.
		changLayout();
	}
	
	/**
	 * 更改布局
	 */
	private void changLayout() {
		// Must be called after every change to checkNum so the button label and colours match the
		// count.
		if (checkNum!=0) {//选中了数据
			btn_ok.setText(String.format(btn_ok.getHint().toString(), checkNum));//设置确定按钮上的数字
			btn_ok.setTextColor(getResources().getColor(R.color.white));
			btn_ok.setBackgroundResource(R.drawable.btn_album_theme);

			btn_preview.setTextColor(getResources().getColor(R.color.theme_color));
			btn_preview.setBackgroundResource(R.drawable.btn_album_white);
		}else {//没有选中数据时
			btn_ok.setText(okButtonText);
			btn_ok.setTextColor(getResources().getColor(R.color.gray2));
			btn_ok.setBackgroundResource(R.drawable.btn_album_gray);
			
			btn_preview.setTextColor(getResources().getColor(R.color.gray2));
			btn_preview.setBackgroundResource(R.drawable.btn_album_gray);
		}
		
	}

	private TextView tv_title;
	private Button btn_preview, btn_ok;

	protected AbsListView mListView;
	protected PhotoAdapter mAdapter;
	protected ArrayList<PhotoItem> mPhotoListItem;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_cancel) {
			finish();
		}else if (id == R.id.btn_preview) {
			if (checkList.size()!=0) {
				//去图片详情Activity
				Intent intent = new Intent(this, PicShowActivity.class);
				List<String> previews = new ArrayList<String>();
				for (int i = 0; i < checkList.size(); i++) {
					// Uri paths are passed as plain strings; onActivityResult later matches the
					// preview's answer against these same paths.
					previews.add(checkList.get(i).getPath());
				}
				intent.putExtra("com.pp.picList", (Serializable)previews);
				// The preview opens on the last photo in checkList, the most recently ticked one.
				intent.putExtra("com.pp.picIndex", previews.size()-1);
				intent.putExtra("com.pp.isEdit", true);
				intent.putExtra("com.button.text", okButtonText);
				intent.putExtra("com.pic.direct.send", true);
				startActivityForResult(intent, PicShowActivity.REQUEST_PIC_LIST);
			}else {
				CustomToast.makeText(this, "请选取", Toast.LENGTH_SHORT).show();
			}
		}else if (id == R.id.btn_ok) {
			if (checkList.size()==0) {
				CustomToast.makeText(this, "请选取", Toast.LENGTH_SHORT).show();
            }else {
            	comeback();
            }
		}
	}
	
	/**
	 * Shared exit for the OK button and for a preview that asks to send; returns checkList in the
	 * order photos were ticked.
	 */
	private void comeback() {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_RETURN_LIST, (Serializable)checkList);
		setResult(RESULT_OK, intent);// 返回数据
		finish();
	}

	public class PhotoAdapter extends ArrayAdapter<PhotoItem> {
		private Context context;
		private int resourceId;
		private int itemWidth;

		public PhotoAdapter(Context context, int resourceId, List<PhotoItem> objects, boolean isRefreshOnScrolling, int screenWidth) {
			super(context, resourceId, objects);
			this.context = context;
			this.resourceId = resourceId;
			setItemWidth(screenWidth);
		}

		/**
		 * 设置图片宽度
		 * @param screenWidth
		 */
		private void setItemWidth(int screenWidth) {
			int horizentalNum = 4;
			int horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.album_item_horizontalSpacing);
			// Four columns with three gaps, e.g. screen 1080 px and spacing 8 px give (1080 - 24)
			// / 4 = 264 px per square cell.
			itemWidth = (screenWidth - horizontalSpacing * (horizentalNum - 1)) / horizentalNum;
		}

		/**
		 * The Handler binds to the calling thread's looper and the load starts after a random
		 * delay of 0 to 9 ms.
		 */
		public void setImageDrawable(final String path,final ImageView iv) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					ImageLoader.getInstance().displayImage("file://" + path, iv);
				}
			}, new Random().nextInt(10));
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final PhotoItem photoItem = getItem(position);
			ViewHolder holder;
			View view = null;

			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(resourceId, null);

				holder.photoImageView = (ImageView) view.findViewById(R.id.imageView);
				holder.photoImageView.getLayoutParams().width = itemWidth;
				holder.photoImageView.getLayoutParams().height = itemWidth;
				holder.cb = (CheckBox) view.findViewById(R.id.cb);
				holder.cb.setTag(Integer.valueOf(position));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			
			// These per-call options, which apply EXIF orientation, are used for this call instead
			// of the defaults set in onCreate.
			DisplayImageOptions options = new DisplayImageOptions.Builder().considerExifParams(true).build();
			ImageLoader.getInstance().displayImage("file://" + photoItem.getFullImageUri().getPath(), holder.photoImageView, options);
			
			// Re-attached on every bind because recycled views must act on the photoItem now
			// shown, not the one they were created for.
			holder.cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// By the time onClick runs the CheckBox has already toggled itself, so
					// isChecked is the new state.
					boolean checked = ((CheckBox) v).isChecked();
					photoItem.setChecked(checked);// 当前图片状态，选中还是没选中，必要
					if (checked) {
						checkNum++;
						checkList.add(photoItem.getFullImageUri());
					}else {
						checkNum--;
						checkList.remove(photoItem.getFullImageUri());
					}
					// Over the limit the tick is undone: with maxNum 9, a tenth tick makes
					// checkNum 10, which is reset to 9 while the Uri is removed again and a dialog
					// is shown.
					if (checkNum > maxNum) {
						((CheckBox) v).setChecked(false);//没选上，不能设置成选中状态
						checkNum = maxNum;
						photoItem.setChecked(false);// 当前图片状态，选中还是没选中，必要
						checkList.remove(photoItem.getFullImageUri());
						CustomAlertDialog.Builder aBuilder = ((BaseActivity)context).getMyAlertDialog();
						aBuilder.setTitle("提示");
						aBuilder.setMessage("你最多只能选择"+maxNum+"张照片");
						aBuilder.setPositiveButton("我知道了", null);
						aBuilder.setPositiveButtonColor(getResources().getColor(R.color.blue1));
						aBuilder.create().show();
					}else {
						changLayout();					}
				}
			});
			// The checkbox state comes from checkList, not the view, so recycled views show the
			// current item's selection; setChecked does not fire the click listener.
			if (checkList.contains(photoItem.getFullImageUri())) {
				holder.cb.setChecked(true);
			}else {
				holder.cb.setChecked(false);
			}
			return view;
		}

		private class ViewHolder {
			ImageView photoImageView;
			boolean isLoadImag;
			CheckBox cb;
		}

	}
	/**
	 * Kept equal to checkList.size() by the click handler and by onActivityResult.
	 */
	private int checkNum = 0;// 已经选了照片文件的数量
	/**确认按钮上得文字*/
	private String okButtonText;

	/**
	 * Item clicks do nothing; selection happens only through the CheckBox listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	@Override
	public Loader<List<PhotoItem>> onCreateLoader(int id, Bundle args) {
		return new PhotoGalleryAsyncLoader(this);
	}
	
	/**
	 * Refills the same list instance the adapter was built with, so notifyDataSetChanged is enough
	 * to redraw.
	 */
	public void onLoadFinished(Loader<List<PhotoItem>> loader, List<PhotoItem> data) {
		mPhotoListItem.clear();
		for (int i = 0; i < data.size(); i++) {
			PhotoItem item = data.get(i);
			mPhotoListItem.add(item);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<List<PhotoItem>> loader) {
		// Clears the adapter's data so no views refer to items from a reset loader.
		mPhotoListItem.clear();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Selected image Uris in tick order; the adapter's listener adds and removes entries as boxes
	 * toggle.
	 */
	private List<Uri> checkList;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_PIC_LIST is the request code used to start the preview. The preview answers with
		// its RESULT_OK and the paths it kept.
		if (requestCode==PicShowActivity.REQUEST_PIC_LIST && resultCode==PicShowActivity.RESULT_OK) {
			// The preview returns the paths it kept, plus whether the user chose to send directly.
			List<String> showList = (List<String>) data.getSerializableExtra("com.pp.picList");
			boolean isSend = data.getBooleanExtra("com.pp.isSend", false);
			
			// Only a size change means the preview removed photos, so equal sizes skip the
			// pruning.
			if (checkList.size()!=showList.size()) {
				List<Uri> temp_checkList = new ArrayList<Uri>();
				for (int i = 0; i < checkList.size(); i++) {
					if (showList.contains(checkList.get(i).getPath())) {
					}else {
						// Removing shifts later entries left, so i is decremented to test the
						// element that moved into slot i, e.g. removing index 1 of three makes the
						// old index 2 the new index 1.
						checkList.remove(i);
						i--;
					}
				}
				// When sending, the grid is not refreshed because comeback finishes the activity
				// with the pruned checkList.
				if (!isSend) {
					checkNum = checkList.size();
					mAdapter.notifyDataSetChanged();
					changLayout();
				}
			}
			
			if (isSend) {
				comeback();
			}
		}
	}
}
