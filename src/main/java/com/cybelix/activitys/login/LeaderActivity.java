/*
 * Builds a five-page guide from fixed layouts inside a ViewPager. The pages are inflated once in
 * onCreate, and the adapter only attaches and detaches those same View objects. The start button
 * on the last page stores isFirstIn as false in the com.pengim.userInfo preferences and closes the
 * guide; other code reads that flag to decide whether to show the guide again.
 */
package com.cybelix.activitys.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pengim.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：第一次启动时在主界面之上显示，翻到最后一页点击开始后不再显示
 */
public class LeaderActivity extends Activity {

	/** 是否第一次启动，保存在com.pengim.userInfo中 */
	public static final String KEY_IS_FIRST_IN = "isFirstIn";

	/**
	 * Page order follows this array; the last entry must contain btn_start, or the lookup below
	 * throws.
	 */
	private static final int[] GUIDE_LAYOUTS = new int[] { R.layout.guide1, R.layout.guide2, R.layout.guide3,
			R.layout.guide4, R.layout.guide5 };

	private List<View> pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leader_acitivity);

		LayoutInflater inflater = LayoutInflater.from(this);
		pages = new ArrayList<View>();
		for (int layout : GUIDE_LAYOUTS) {
			// Inflated without a parent so the pager can attach each page later; the list keeps
			// one View per layout for the activity's lifetime.
			pages.add(inflater.inflate(layout, null));
		}
		// 最后一页的按钮进入主界面
		pages.get(pages.size() - 1).findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor ed = getSharedPreferences("com.pengim.userInfo", Context.MODE_PRIVATE).edit();
				ed.putBoolean(KEY_IS_FIRST_IN, false);
				// commit writes synchronously, so the flag is stored before the activity finishes.
				ed.commit();
				finish();
			}
		});

		ViewPager vp = (ViewPager) findViewById(R.id.vp_guide);
		vp.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = pages.get(position);
				// The same View instance is reused each time; destroyItem removes it first,
				// because addView fails on a view that still has a parent.
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
