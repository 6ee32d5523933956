/*
 * setCycle must run before setData, which rebuilds the dot row, the adapter and the start page;
 * setWheel then schedules wheelRunnable on the handler made in onCreateView. Page changes arrive
 * through onPageSelected, which keeps currentPosition and the highlighted dot in step, and through
 * onPageScrollStateChanged, which tracks dragging and releaseTime and jumps off padding copies.
 * The wheel, the click listener and those jumps all read currentPosition.
 */
package com.caldetra.util.cycleViewPager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pengim.R;
import com.caldetra.data.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The turning banner: a fragment holding a pager over the given image views and a row of
 * indicator dots under it.
 * <p>
 * In cycle mode the caller pads the views at both ends (a copy of the last image first, a copy of
 * the first image last), so N banners come as N + 2 views; a move onto a copy jumps to the page it
 * copies, and the dots count only the N banners. With the wheel on, the pager turns to the next
 * page every {@link #setTime(int) time} ms unless the user touched it within that time.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	/**
	 * Empty until setData, so setIndicator does nothing before then.
	 */
	private ImageView[] indicators = new ImageView[0];
	private LinearLayout indicatorLayout;
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private CycleViewPagerHandler handler;
	private ImageCycleViewListener mImageCycleViewListener;

	/** 轮播间隔(ms) */
	private int time = 5000;
	/** 当前页在pager中的位置 */
	private int currentPosition = 0;
	private boolean isScrolling = false;
	private boolean isCycle = false;
	private boolean isWheel = false;
	/** 用户最后一次松手的时刻，轮播在此后一个间隔内不翻页 */
	private long releaseTime = 0;

	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			if (getActivity() == null || getActivity().isFinishing() || !isWheel) {
				return;
			}
			// Example with three banners in cycle mode: five views at positions 0 to 4; from
			// banner three at 3 the wheel turns to 4, the copy of the first, and the jump at rest
			// moves to 1.
			int count = imageViews.size();
			// A touch within the last period holds the turn back.
			if (count > 1 && !isScrolling && System.currentTimeMillis() - releaseTime >= time - 500) {
				// Still on the copy of the first banner (the jump at rest did not come): go to the
				// banner itself first.
				if (isCycle && currentPosition >= count - 1) {
					// This reports page 1 through onPageSelected, so currentPosition becomes 1 and
					// the animated turn below goes on to 2.
					viewPager.setCurrentItem(1, false);
				}
				viewPager.setCurrentItem((currentPosition + 1) % count, true);
			}
			// Removing first keeps a single pending run; the early return above stops the loop
			// until setWheel(true) posts it again.
			handler.removeCallbacks(this);
			handler.postDelayed(this, time);
		}
	};

	/**
	 * Told of a click on a banner: its info, the page position in the pager (in cycle mode the
	 * padding copy at the start makes it one more than the banner's index) and the clicked view.
	 */
	public interface ImageCycleViewListener {
		public void onImageClick(ADInfo info, int position, View imageView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, null);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the pager still gets the touch; only the release time is
				// recorded.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					releaseTime = System.currentTimeMillis();
				}
				return false;
			}
		});
		// Made here, so setWheel, which posts to it, works only once the view exists.
		handler = new CycleViewPagerHandler(getActivity());
		return view;
	}

	/**
	 * Shows the views; infos holds one entry a banner (views.size() - 2 of them in cycle mode).
	 */
	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		// An empty list leaves the pager with no pages; the dots and start position are not
		// touched.
		if (views.size() == 0) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			return;
		}
		imageViews.addAll(views);

		// Five views in cycle mode give three dots.
		int ivSize = isCycle ? views.size() - 2 : views.size();
		indicatorLayout.removeAllViews();
		indicators = new ImageView[ivSize];
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < ivSize; i++) {
			View v = inflater.inflate(R.layout.view_cycle_viewpager_indicator, null);
			indicators[i] = (ImageView) v.findViewById(R.id.image_indicator);
			indicatorLayout.addView(v);
		}

		adapter = new ViewPagerAdapter();
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(adapter);
		// In cycle mode the first real banner sits behind the padding copy.
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition);
		setIndicator(isCycle ? 0 : currentPosition);
	}

	/** 设置指示器：选中的圆点高亮 */
	private void setIndicator(int selectedPosition) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setBackgroundResource(i == selectedPosition ? R.drawable.dot_selected : R.drawable.dot_unselect);
		}
	}

	/** 是否循环，须在setData之前设置 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/** 是否自动轮播，须在setData之后设置 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		handler.removeCallbacks(wheelRunnable);
		if (isWheel) {
			handler.postDelayed(wheelRunnable, time);
		}
	}

	/** 轮播间隔(ms) */
	public void setTime(int time) {
		this.time = time;
	}

	/** 圆点指示器居中于底部 */
	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLayout.setLayoutParams(params);
	}

	@Override
	public void onDestroyView() {
		if (handler != null) {
			handler.removeCallbacks(wheelRunnable);
		}
		super.onDestroyView();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isScrolling = true;
			return;
		}
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// The wheel's own animated turns also end here, a little after the run that started
			// them, so the next run finds slightly less than time elapsed; the 500 ms margin in
			// wheelRunnable lets it turn anyway.
			releaseTime = System.currentTimeMillis();
			// Landed on a padding copy: jump, without animation, to the banner it copies.
			int max = imageViews.size() - 1;
			// max is the last page: with five views page 0 jumps to 3 and page 4 to 1; fewer than
			// three views have no copies to jump from.
			if (isCycle && max > 1) {
				if (currentPosition == 0) {
					currentPosition = max - 1;
					viewPager.setCurrentItem(currentPosition, false);
				} else if (currentPosition == max) {
					currentPosition = 1;
					viewPager.setCurrentItem(currentPosition, false);
				}
			}
		}
		// Reached for settling as well as idle, so a drag counts as scrolling only until the
		// finger lets go.
		isScrolling = false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		int max = imageViews.size() - 1;
		// With five views in cycle mode max is 4: page 0 shows dot 2, page 4 dot 0 and page 2 dot
		// 1.
		int indicator = position;
		if (isCycle) {
			if (position == 0) {
				indicator = max - 2;
			} else if (position == max) {
				indicator = 0;
			} else {
				indicator = position - 1;
			}
		}
		setIndicator(indicator);
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The same view object is handed out each time a page is built again, so it is first
			// taken off any parent it still has.
			ImageView v = imageViews.get(position);
			if (mImageCycleViewListener != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads currentPosition rather than this page's own position; on a padding
						// copy the index falls outside infos, e.g. -1 on page 0, and the click is
						// dropped.
						int index = isCycle ? currentPosition - 1 : currentPosition;
						if (index >= 0 && index < infos.size()) {
							mImageCycleViewListener.onImageClick(infos.get(index), currentPosition, v);
						}
					}
				});
			}
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			container.addView(v);
			return v;
		}
	}
}
