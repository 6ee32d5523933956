/*
 * Shows an emoji panel: face images listed from an assets folder are split into pages of 28, each
 * page a seven-column GridView inside a ViewPager. Under the pages sit a row of page dots and a
 * delete button, and below them a hidden tab bar. The constructors build the views, list the
 * current tab's folder and build the dots, then build the tabs; the pages themselves appear only
 * once setAdapter() is called. currentTabId, faceNames and viewPager_size are shared state:
 * initFootDots fills them, and setAdapter, the page builders and the click handlers read them.
 * Taps on a face reach OnFaceGridViewItemClick with a 25dp bitmap, GIFs open a confirmation
 * dialog, and delete taps go to OnDeleteButtonOnClick.
 */
package com.ixreria.util.widget.facepanel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pengim.R;
import com.cybelix.services.PictureService;
import com.cybelix.xml.FaceXml;
import com.ixreria.util.DensityUtil;
import com.ixreria.util.widget.CustomToast;
import com.ixreria.util.widget.RecyclingGifDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FaceGridView extends LinearLayout {
	private static final String TAG = "=====FaceGridView=====";
	// 页面
	private ViewPager _viewPager;
	/**
	 * Pages built by the last setAdapter call, one GridView per page.
	 */
	private List<GridView> list_Views;
	// 页面下部的表情tab
	private LinearLayout _llTab;
	/**
	 * Tab id to its label, used by tabStyle to recolor the labels.
	 */
	private Map<Integer, TextView> map_tab_tv;
	private Context _context;
	// 底部的点
	private LinearLayout _llDot;
	/**
	 * One indicator per page, only filled when the page count is not 1; the dot that is disabled
	 * marks the current page.
	 */
	private ImageView[] dots;

	/**
	 * A double so faceNames.length / pageItemCount divides without truncation before Math.ceil; it
	 * is cast to int where used as a page size.
	 */
	private double pageItemCount = 28;
	private int viewPageHeight = 260;
	private int backColor = 0xffcccfd0;
	// 当前位置
	private int currentIndex;
	/**
	 * Screen size in pixels read by the constructors; width sets the text width in the GIF dialog.
	 */
	private int width;
	private int height;

	/*** 删除按钮 **/
	private FrameLayout fl_guide;
	private ImageView iv_delete;
	/*** view pager 页数 **/
	private int viewPager_size;

	/**
	 * Asset file names of the current tab's folder, refreshed by initFootDots; its indexes are
	 * shared by the page data, the click lookup and the bitmap and GIF loading.
	 */
	public String[] faceNames;
	private String facePath = "faces";

	private String peachesPath = facePath + "/peaches";
	private String classicPath = facePath + "/classic";
	private String gifPath = facePath + "/gif";

	private String backBtnName = facePath + "/" + "del_btn_nor.png";
	/**
	 * Index into facePaths and also the id of the selected tab view.
	 */
	private int currentTabId = 0; // 当前tab的id
	// tab栏颜色调整，标题、文字颜色
	private int tabBackground = 0xff888888; // 整个tab背景色 默认 888888
	private int tabCheckedTextColor = 0xff0000ff; // 默认 0000ff 蓝色
	private int tabUncheckedTextColor = 0xff000000; // 普通的tab默认 000000 黑色
	/**
	 * tabName and tabPic are read in step by initBottomTab, so they need the same length; tab i
	 * shows the folder facePaths[i].
	 */
	private String[] tabName = { "经典" }; // 每个tab的名称

	private Integer[] tabPic = { R.drawable.face_tab_classic };
	/**
	 * Built from the three paths above, which are already set because instance field initializers
	 * run in declaration order.
	 */
	private String[] facePaths = new String[] { classicPath, peachesPath,
			gifPath };

	public FaceGridView(Context context) {
		super(context);
		_context = context;
		map_tab_tv = new HashMap<Integer, TextView>();

		// This constructor casts the context to Activity to read the display metrics, so it needs
		// an Activity context.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		// Order matters: initFootDots fills _llDot and initBottomTab fills _llTab, and
		// initLinearLayout creates both.
		initLinearLayout();
		initFootDots();
		initBottomTab();

	}

	public FaceGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		map_tab_tv = new HashMap<Integer, TextView>();
		// Style colors are read before initLinearLayout so tabBackground is applied to the tab
		// bar; the one-argument constructor keeps the defaults.
		getFacepanelStyle(attrs, defStyle);
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		initLinearLayout();
		initFootDots();
		initBottomTab();

	}

	public FaceGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void getFacepanelStyle(AttributeSet attrs, int defStyle) {
		if (attrs != null) {
			TypedArray typedArray = _context.obtainStyledAttributes(attrs,
					R.styleable.facepanelStyle, defStyle, 0);
			// getIndexCount covers only attributes actually set, so unset ones keep the field
			// defaults.
			int n = typedArray.getIndexCount();
			for (int i = 0; i < n; i++) {
				int attr = typedArray.getIndex(i);
				if (attr == R.styleable.facepanelStyle_tabSpiltColor) {
					tabBackground = typedArray.getColor(attr, 0xff888888);
				} else if (attr == R.styleable.facepanelStyle_bottomTabCheckedTextColor) {
					tabCheckedTextColor = typedArray.getColor(attr, 0xff000000);
				} else if (attr == R.styleable.facepanelStyle_bottomTabunCheckedTextColor) {
					tabUncheckedTextColor = typedArray.getColor(attr,
							0xff000000);
				}
			}
			// 回收资源
			typedArray.recycle();
		}

	}

	private void initLinearLayout() {
		setOrientation(LinearLayout.VERTICAL);

		_viewPager = new ViewPager(_context);

		fl_guide = new FrameLayout(_context);

		_llTab = new LinearLayout(_context);

		_viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(_context, 165)));

		fl_guide.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(_context, LayoutParams.WRAP_CONTENT)));

		_llTab.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		_llTab.setBackgroundColor(tabBackground);

		_llTab.setGravity(Gravity.CENTER);
		_llTab.setOrientation(LinearLayout.HORIZONTAL);
		// The tab bar starts hidden, and nothing in this class makes it visible again.
		_llTab.setVisibility(View.GONE);

		LinearLayout ll_delete = new LinearLayout(_context);
		ll_delete.setGravity(Gravity.RIGHT);
		ll_delete.setBackgroundColor(getResources().getColor(
				R.color.transparent));

		iv_delete = new ImageView(_context);
		iv_delete.setBackgroundResource(R.drawable.backspace_button); // 删除表情按钮

		LayoutParams params_iv_delete = new LayoutParams(
				DensityUtil.dip2px(_context, 33),
				DensityUtil.dip2px(_context, 23));
		// These margins are raw pixels, unlike the dp-converted size.
		params_iv_delete.setMargins(5, 1, 15, 3);

		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a registered listener the tap is only logged.
				if (onDeleteButtonOnClick == null) {
					Log.e("tag", "请先实现接口setOnDeleteButtonOnClick");
					return;
				}
				onDeleteButtonOnClick.onDeleteItemClick();
			}
		});
		ll_delete.addView(iv_delete, params_iv_delete);

		_llDot = new LinearLayout(_context);
		_llDot.setGravity(Gravity.CENTER);
		_llDot.setOrientation(LinearLayout.HORIZONTAL);

		LayoutParams params_ll_dot = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params_ll_dot.gravity = Gravity.CENTER;

		// Dots and the delete row share the FrameLayout with the same params, so the right-aligned
		// delete button sits on top of the centered dots.
		fl_guide.addView(_llDot, params_ll_dot);
		fl_guide.addView(ll_delete, params_ll_dot);

		addView(_viewPager);
		addView(fl_guide);
		addView(_llTab);
	}

	private void initFootDots() {
		try {
			// Reads the names in the selected tab's assets folder; if listing throws, the
			// exception is printed and the previous faceNames is kept.
			faceNames = getResources().getAssets().list(
					facePaths[currentTabId]);
			if (faceNames == null) {
				Log.e(TAG, "没有图片");
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		viewPager_size = 0;
		_llDot.removeAllViews();
		// Page count is rounded up: 60 faces give 60 / 28.0 = 2.14, so 3 pages, while 28 faces
		// give exactly 1.
		viewPager_size = (int) Math.ceil(faceNames.length / pageItemCount);
		if (viewPager_size > 0) {
			// A single page gets no dots at all, only the visible empty row.
			if (viewPager_size == 1) {
				_llDot.setVisibility(View.VISIBLE);
			} else {
				_llDot.setVisibility(View.VISIBLE);
				for (int i = 0; i < viewPager_size; i++) {
					ImageView image = new ImageView(_context);
					image.setTag(i);
					LayoutParams params = new LayoutParams(
							DensityUtil.dip2px(_context, 10),
							DensityUtil.dip2px(_context, 10));
					params.leftMargin = 5;
					params.rightMargin = 5;
					image.setBackgroundResource(R.drawable.dots_set);
					image.setEnabled(false);
					_llDot.addView(image, params);
				}
			}
		}

		// The dots array and page-change listener are set up only when the page count is not 1;
		// each call replaces the previous listener.
		if (1 != viewPager_size) {
			dots = new ImageView[viewPager_size];
			for (int i = 0; i < viewPager_size; i++) {
				dots[i] = (ImageView) _llDot.getChildAt(i);
				dots[i].setEnabled(true);
				dots[i].setTag(i);
			}

			currentIndex = 0;
			// Page 0 starts as the current dot, shown by its disabled state.
			dots[currentIndex].setEnabled(false);
			_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					setCurDot(position);
				}

				@Override
				public void onPageScrolled(int position,
						float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

		}
	}

	/****
	 * 底部的Tab
	 */
	private void initBottomTab() {
		LinearLayout ll_item = null;
		for (int i = 0; i < tabName.length; i++) {
			ll_item = new LinearLayout(_context);
			// 整个tab背景色
			ll_item.setBackgroundColor(getResources().getColor(
					R.color.facepenal_background));
			// The tab's view id is its index, which the click handler copies into currentTabId.
			ll_item.setId(i);
			ll_item.setOrientation(LinearLayout.HORIZONTAL);
			ll_item.setGravity(Gravity.CENTER);

			// Zero width with weight 1 makes all tabs share the bar width equally.
			LayoutParams params_ll = new LayoutParams(0,
					DensityUtil.dip2px(_context, 40));
			params_ll.weight = 1;
			params_ll.setMargins(0, 1, 1, 0);
			params_ll.gravity = Gravity.CENTER;

			ImageView iv_item = new ImageView(_context);
			iv_item.setImageResource(tabPic[i]);
			LayoutParams params_iv = new LayoutParams(
					DensityUtil.dip2px(_context, 20),
					DensityUtil.dip2px(_context, 20));
			params_iv.rightMargin = 5;

			ll_item.addView(iv_item, params_iv);

			TextView tv = new TextView(_context);
			tv.setText(tabName[i]);

			LayoutParams params_tv = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params_tv.leftMargin = 5;
			ll_item.addView(tv, params_tv);

			_llTab.addView(ll_item, params_ll);

			map_tab_tv.put(ll_item.getId(), tv);
			ll_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Switching tabs reloads in order: recolor the labels, relist the folder and
					// rebuild the dots, then rebuild the pages from the new names.
					currentTabId = v.getId();
					tabStyle(currentTabId);
					initFootDots();
					setAdapter();

				}
			});

		}

		// 初始化tab的风格
		tabStyle(currentTabId);
	}

	/**
	 * tab栏回复默认样式， 当前处于选取状态，文字颜色高亮
	 */
	private void tabStyle(int currentTabId) {
		Iterator<Integer> keys = map_tab_tv.keySet().iterator();
		int key;
		TextView tv;
		while (keys.hasNext()) {
			key = keys.next();
			tv = map_tab_tv.get(key);
			// Only the tab whose id equals currentTabId gets the checked color; all others are
			// reset to unchecked.
			if (key == currentTabId) {
				tv.setTextColor(tabCheckedTextColor);
			} else {
				tv.setTextColor(tabUncheckedTextColor);
			}
		}
	}

	/***
	 * 设置 view pager 的 underline 图片坐标
	 * 
	 * @param position
	 */
	private void setCurDot(int position) {
		// Out-of-range positions and reselecting the current page are ignored; otherwise the new
		// dot is disabled and the old one enabled.
		if (0 <= position && position <= (viewPager_size - 1)
				&& currentIndex != position) {
			dots[position].setEnabled(false);
			dots[currentIndex].setEnabled(true);
			currentIndex = position;
		}
	}

	/**
	 * 动态设置VIewpager的Adapter GridView的数据填充
	 */
	public void setAdapter() {
		// Must run after initFootDots, since viewPager_size and faceNames come from it; each call
		// builds fresh GridViews and a new ViewPageAdapter.
		list_Views = new ArrayList<GridView>();
		for (int i = 0; i < viewPager_size; i++) {
			list_Views.add(getViewPagerItem(i));
		}
		_viewPager.setAdapter(new ViewPageAdapter(list_Views));

	}

	/***
	 * 为GridView 设置数据
	 * 
	 * @param index
	 * @return
	 */
	private String[] getGridViewData(int index) {
		int startPos, endPos, num;
		// Page index times the page size gives the slice: with 60 faces, page 2 covers 56 up to
		// 84, clamped to 60, so 4 entries.
		startPos = (index + 1 - 1) * (int) pageItemCount;
		endPos = (index + 1) * (int) pageItemCount;
		if (endPos > faceNames.length)
			endPos = faceNames.length;
		String[] tmps = new String[endPos - startPos];
		num = 0;
		for (int i = startPos; i < endPos; i++) {
			// Entries are full asset paths, folder plus file name.
			tmps[num] = facePaths[currentTabId] + "/" + faceNames[i];
			num++;
		}
		return tmps;
	}

	/**
	 * GridView 初始化
	 * 
	 * @param index
	 * @return
	 */
	private GridView getViewPagerItem(int index) {
		final GridView gridView = new GridView(_context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);
		// Seven columns and 28 items per page give four rows on a full page.
		gridView.setNumColumns(7);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setHorizontalScrollBarEnabled(false);
		gridView.setBackgroundColor(Color.TRANSPARENT);

		gridView.post(new Runnable() {

			@Override
			public void run() {
				gridView.setSelector(R.color.transparent);

			}
		});

		GridViewAdapter gridViewAdapter = new GridViewAdapter(_context,
				getGridViewData(index));
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (onFaceGridViewItemClick != null) {
					int n;
					// The clicked id is matched back to a face by comparing it with the hashCode
					// of each full asset path; this linear search stops at the first match.
					for (n = 0; n < faceNames.length; n++) {
						if ((facePaths[currentTabId] + "/" + faceNames[n])
								.hashCode() == id) {
							break;
						}
					}
					// When no path matches, n equals faceNames.length and the tap is handled as a
					// delete.
					if (n != faceNames.length) {
						String[] fileNames = faceNames[n].split("\\.");
						// The extension is the text after the last dot, compared case-sensitively,
						// so only lowercase .gif files go to the confirmation dialog instead of
						// the callback.
						if (fileNames[fileNames.length - 1].equals("gif")) {
							showGifDialog(n);
							return;
						}
						Bitmap bitmap = getBitmap(n);
						// The callback gets the 25dp bitmap and the file name without its
						// extension.
						onFaceGridViewItemClick.onItemClick(bitmap, faceNames[n]
								.substring(0, faceNames[n].lastIndexOf(".")));
						return;
					}

					if (onDeleteButtonOnClick == null) {
						Log.e("tag", "请先实现接口setOnDeleteButtonOnClick");
						return;
					}
					onDeleteButtonOnClick.onDeleteItemClick();
					return;

				}
				// Reached only when no item-click listener is registered.
				Log.e("tag", "请先实现接口OnFaceGridViewItemClick");

			}

		});

		return gridView;
	}

	/**
	 * from asset getting the png images to display
	 **/
	private Bitmap getBitmap(int position) {
		// Returns null if the asset cannot be opened; the stream is closed in finally whether
		// decoding succeeds or not.
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = getResources().getAssets().open(
					facePaths[currentTabId] + "/" + faceNames[position]);
			bitmap = BitmapFactory.decodeStream(is);
			// PictureService.resizePic receives the decoded bitmap and a 25dp target, in pixels,
			// for both sides.
			bitmap = PictureService.resizePic(bitmap,
					DensityUtil.dip2px(_context, 25),
					DensityUtil.dip2px(_context, 25));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return bitmap;
	};

	/**
	 * 当发送动态图片时，弹出一个Dialog进行提示
	 */
	private void showGifDialog(int position) {
		// FaceXml.getInstance is called only while the static emijMap is still null, before the
		// map is used for the label.
		if (FaceXml.emijMap == null) {
			FaceXml.getInstance(_context);// 静态文件初始化
		}
		String picName = faceNames[position];
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());

		LinearLayout _container = new LinearLayout(_context);
		_container.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		_container.setGravity(Gravity.CENTER);
		_container.setOrientation(LinearLayout.VERTICAL);
		_container.setBackgroundColor(Color.WHITE);

		TextView tv_msg = new TextView(_context);
		// The label is looked up by the file name without its extension; a missing key is
		// formatted as the text null.
		tv_msg.setText(String.format("确定发送动态图片%s", FaceXml.emijMap.get(
				picName.substring(0, picName.lastIndexOf(".")))));
		// The text takes half the screen width in pixels.
		LayoutParams tv_params = new LayoutParams(width / 2,
				LayoutParams.WRAP_CONTENT);
		tv_params.setMargins(10, 5, 10, 5);
		_container.addView(tv_msg, tv_params);

		ImageView iv_gif = new ImageView(_context);
		// The GIF view is a fixed 120 by 120 pixels, not converted from dp.
		LayoutParams params = new LayoutParams(120, 120);

		// If the GIF cannot be loaded, the error is printed and the dialog still shows with an
		// empty image.
		try {
			iv_gif.setImageDrawable(new RecyclingGifDrawable(
					_context.getAssets(), facePaths[currentTabId] + "/"
							+ faceNames[position]));
		} catch (IOException e) {
			e.printStackTrace();
		}
		_container.addView(iv_gif, params);

		EditText ed = new EditText(_context);
		LayoutParams ed_params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		ed_params.setMargins(10, 5, 10, 5);
		ed.setHint("附件信息");
		ed.setTextSize(14);
		_container.addView(ed, ed_params);

		// The send button only dismisses the dialog and shows a short toast.
		dialog.setPositiveButton("发送", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CustomToast.makeText(_context, "发送", Toast.LENGTH_SHORT).show();
			}

		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		dialog.setView(_container);
		dialog.setCancelable(true);
		dialog.show();

	}

	/************************* 接口实现区域 ****************************/

	/**
	 * item被点击的接口
	 */
	public interface OnFaceGridViewItemClick {

		void onItemClick(Bitmap bitmap, String imageName);
	}

	/**
	 * Stays null until setOnFaceGridViewItemClick is called; until then taps are only logged.
	 */
	private OnFaceGridViewItemClick onFaceGridViewItemClick;

	public void setOnFaceGridViewItemClick(
			OnFaceGridViewItemClick onFaceGridViewItemClick) {
		this.onFaceGridViewItemClick = onFaceGridViewItemClick;
	}

	/**
	 * 输入框删除 按钮点击 接口
	 */
	public interface OnDeleteButtonOnClick {

		void onDeleteItemClick();
	}

	/**
	 * Shared by the delete button and unmatched grid taps; while it is null those taps are only
	 * logged.
	 */
	private OnDeleteButtonOnClick onDeleteButtonOnClick;

	public void setOnFaceGridViewDeleteButtonOnClick(
			OnDeleteButtonOnClick onDeleteButtonOnClick) {
		this.onDeleteButtonOnClick = onDeleteButtonOnClick;
	}

	/************************* 接口实现区域 ****************************/
	public void setCurrentTabId(int currentTabId) {
		// Only stores the index; faceNames, dots and pages are not reloaded until initFootDots and
		// setAdapter run again.
		this.currentTabId = currentTabId;
	}

}
