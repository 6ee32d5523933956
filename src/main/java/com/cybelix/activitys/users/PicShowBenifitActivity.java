/*
 * Shows a swipeable, full-screen gallery of the picture path strings passed in the launching
 * Intent, starting at a given index, and in edit mode lets the user delete the current picture.
 * onCreate reads the extras, init wires the views and the delete bar, and vpInit builds a cached
 * ImageFetcher and a fragment pager over picList. The fetcher follows the activity lifecycle,
 * being resumed, flushed and closed in onResume, onPause and onDestroy. Pressing back, or deleting
 * the last picture, hands the possibly shortened list back to the caller with this class's
 * RESULT_OK.
 */
package com.cybelix.activitys.users;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pengim.R;
import com.cybelix.activitys.MainActivity;
import com.cybelix.activitys.base.BaseActivity;
import com.cybelix.constant.Constant;
import com.cybelix.services.ConnectionService;
import com.ixreria.bitmapfun.util.ImageCache;
import com.ixreria.bitmapfun.util.ImageFetcher;
import com.ixreria.util.Log;
import com.ixreria.util.widget.dialog.CustomAlertDialog;

import java.io.Serializable;
import java.util.List;

public class PicShowBenifitActivity extends BaseActivity implements View.OnClickListener{

	public static final String EXTRA_PIC_LIST = "com.pp.picList";
	public static final String EXTRA_PIC_INDEX = "com.pp.picIndex";
	public static final int REQUEST_PIC_LIST = 0x62;
	public static final String EXTAR_IS_EDIT = "com.pp.isEdit";
	
	private static final String TAG = "=====PicShowBenifitActivity=====";
	/**
	 * This hides Activity.RESULT_OK (-1) with its own value, so the caller's onActivityResult must
	 * compare against this class's constant.
	 */
	public static final int RESULT_OK = 0xc9;
	public static final int RESULT_NONE = 0xca;

	private ImageFetcher mImageFetcher;
	private ImagePagerAdapter mAdapter;
	private ViewPager vpPic;
	private int picIndex;
	/**
	 * The adapter and the delete handler share this list; deletions shrink it in place, and it is
	 * the list returned to the caller.
	 */
	private List<String> picList;
	private TextView tv_pic_position;
	private Context context;
	private RelativeLayout rl_title;
	private RelativeLayout rl_vf;
	private FrameLayout fl_del;
	private boolean isEdit;
	private GestureDetector detector;
	public void vpInit() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, ConnectionService.getPicCache());
        // The memory cache gets 5% of the app's memory budget; the rest of the caching goes
        // through the disk cache named by ConnectionService.
        cacheParams.setMemCacheSizePercent(0.05f);
        
        // The width passed here is the size that images are decoded to. It comes from getSWidth in
        // sliding-menu mode and from the static MainActivity.screenWidth otherwise.
        if (Constant.isSlidingMenu) {
        	 mImageFetcher = new ImageFetcher(this, getSWidth());
		} else {
        mImageFetcher = new ImageFetcher(this, MainActivity.screenWidth);
		}
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);
        
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        // Set up ViewPager and backing adapter
        vpPic = (ViewPager) findViewById(R.id.vpPic);
        vpPic.setAdapter(mAdapter);
        // This keeps one page alive on each side of the visible one, so at most three image
        // fragments exist at once.
        vpPic.setOffscreenPageLimit(1);
        vpPic.setCurrentItem(picIndex);
        // This runs after setCurrentItem so the counter reflects the starting picture; for
        // example, index 2 of five pictures shows "3/5".
        setPicIndexText();
        
        vpPic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				setPicIndexText();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	
	
	public void init() {
		tv_pic_position = (TextView) findViewById(R.id.tv_pic_position);
		rl_title	= (RelativeLayout) findViewById(R.id.rl_title); 
		rl_vf = (RelativeLayout) findViewById(R.id.rl_vf);
		fl_del = (FrameLayout) findViewById(R.id.fl_del); 
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		// isEdit must already be read from the Intent, which is why onCreate calls init only after
		// reading the extras.
		if (isEdit) {
			fl_del.setVisibility(View.VISIBLE);
		} else {
			fl_del.setVisibility(View.GONE);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_show_benifit);
		picList = (List<String>) getIntent().getSerializableExtra(EXTRA_PIC_LIST);
		picIndex = getIntent().getIntExtra(EXTRA_PIC_INDEX, 0);
		isEdit = getIntent().getBooleanExtra(EXTAR_IS_EDIT, false);
		context = getApplicationContext();
		init();
		// vpInit comes after init because setPicIndexText writes to tv_pic_position, which init
		// looks up.
		vpInit();
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // This lets queued image loads run again after a pause.
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending loads stop early while the activity is hidden, and in-memory cache entries are
        // written to disk.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Intent data = new Intent();
			// The list is returned even when nothing was deleted, so the caller always receives
			// the current list.
			data.putExtra(EXTRA_PIC_LIST, (Serializable)picList);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.btn_delete:
			CustomAlertDialog.Builder builder = getMyAlertDialog();
			builder.setTitle("删除图片");
			builder.setMessage("确定要删除该图片吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			    public void onClick(DialogInterface dialog, int which) 
			    {
			    	int index = vpPic.getCurrentItem();
			    	// This removes the picture at the visible page. When the list becomes empty
			    	// the result is set and the activity finishes; otherwise the pager reloads its
			    	// pages from the shortened list.
			    	picList.remove(index);
			    	if (picList.size()==0 ) {
			    		//列表消空了，结束activity
			    		Intent data = new Intent();
						data.putExtra(EXTRA_PIC_LIST, (Serializable)picList);
						setResult(RESULT_OK, data);
			    		finish();
			    	}
			    	mAdapter.notifyDataSetChanged();
			    	setPicIndexText();
			    }
			});
			builder.setNegativeButton("取消", null);
			CustomAlertDialog alertDialog = builder.create();
			alertDialog.show();
			break;
		case R.id.rl_vf:
			Log.i(TAG, "rl_vf");
			break;
		default:
			break;
		}
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (detector == null) {
			return super.onTouchEvent(event);
		}
		// Without a detector, touches get the default Activity handling.
		return detector.onTouchEvent(event);
	}
	
	private void setPicIndexText() {
		int count = mAdapter.getCount();
		int index = vpPic.getCurrentItem();
    	// The counter is one-based against the live list size, so deleting the third of four
    	// pictures leaves a three-picture count.
    	tv_pic_position.setText((index+1) + "/" + count);
	}
	 public ImageFetcher getImageFetcher() {
	        return mImageFetcher;
	 }

	/**
	 * The main adapter that backs the ViewPager. A subclass of
	 * FragmentStatePagerAdapter so that pages are created and destroyed
	 * on the fly instead of being kept in memory all at once.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The count is read live from picList, so removals show after notifyDataSetChanged.
			return picList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(picList.get(position));
		}
		
		@Override  
		public int getItemPosition(Object object) {
		    // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged;
		    // otherwise a deleted picture's fragment could stay on screen.
		    return POSITION_NONE;  
		}
	}

	public void setTextBar() {
		// This toggles the title bar with a 500 ms fade: it fades to 10% alpha and is then hidden,
		// or it is shown and fades back to full alpha.
		if (rl_title.getVisibility()==View.VISIBLE) {
			Log.i(TAG, "visiblility");
			AlphaAnimation alpha = new AlphaAnimation(1f, 0.1f);
			alpha.setDuration(500);
			rl_title.setAnimation(alpha);
			 
			rl_title.setVisibility(View.GONE);
		}else {
			AlphaAnimation alpha = new AlphaAnimation(0.1f, 1f);
			alpha.setDuration(500);
			rl_title.setAnimation(alpha);
			rl_title.setVisibility(View.VISIBLE);
		}
	}
}
