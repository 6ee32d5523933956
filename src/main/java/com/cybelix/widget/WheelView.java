/*
 * Draws a window of item views, built by buildItems into an off-screen LinearLayout and shifted by
 * scrollingOffset, so the current item sits centred. Drags come from the GestureDetector's
 * onScroll into doScroll, which moves the offset and changes the current item whenever it passes
 * half a row. Flings and snap-backs run through the Scroller, and computeScroll feeds its steps to
 * doScroll. When the finger is up and the Scroller has stopped, justify glides the offset to zero
 * and then reports the end of scrolling. Any change of current item or width discards itemsLayout,
 * so the next measure or draw rebuilds it.
 */
package com.cybelix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.cybelix.wheel.widget.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：竖排显示 visibleItems 项，中间一项为当前项，可拖动或甩动选择，停下时对齐到一项。
 * Items come from a {@link WheelViewAdapter}. Changing listeners hear of every change of the
 * current item; scrolling listeners hear when a drag or fling starts and when the wheel stops.
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	/**
	 * Length in milliseconds of the snap-back and of an animated setCurrentItem.
	 */
	private static final int SCROLL_DURATION = 400;
	/**
	 * An offset of this many pixels or fewer is set to zero at once instead of animated.
	 */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	/**
	 * Opaque at the edge and transparent from the middle of the gradient on, so the shadows fade
	 * only the outer rows.
	 */
	private static final int[] SHADOWS_COLORS = new int[] { 0xFF111111, 0x00AAAAAA, 0x00AAAAAA };

	private WheelViewAdapter viewAdapter;
	/**
	 * Index of the item drawn in the middle; the setters and doScroll keep it within 0 to count-1.
	 */
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Height of one row in pixels, taken from the tallest item in buildItems; while it is 0,
	 * scrolling, animation and drawing do nothing.
	 */
	private int itemHeight = 0;

	/**
	 * Off-screen rows around the current item; null means stale, and the next measure or draw
	 * rebuilds it.
	 */
	private LinearLayout itemsLayout;
	/**
	 * Adapter index of the top row in itemsLayout; it may be negative, and such rows show an empty
	 * item.
	 */
	private int firstItem;

	/**
	 * Pixels the rows are drawn below their resting place, negative for above; doScroll keeps it
	 * within half a row except at the ends.
	 */
	private int scrollingOffset;
	/**
	 * True from the first drag, fling or animated move until finishScrolling, so scroll listeners
	 * hear one start and one finish.
	 */
	private boolean isScrollingPerformed;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * Scroller position already applied; computeScroll passes on only the change since then.
	 */
	private int lastScrollY;
	/**
	 * True between ACTION_DOWN and ACTION_UP or CANCEL; while it is set the wheel never snaps
	 * back.
	 */
	private boolean touching;
	/** true while the items glide to an item set by setCurrentItem(index, true) */
	private boolean settling;

	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any fling or glide; an animated setCurrentItem has already made
				// its target current, so dropping the offset just shows that item in place.
				scroller.forceFinished(true);
				if (settling) {
					settling = false;
					scrollingOffset = 0;
					invalidate();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the old position minus the new one, so it is negated to make a
				// downward drag positive.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling starts from 0 with limits as wide as an int allows, so it is never cut
				// short; computeScroll turns its positions into deltas.
				lastScrollY = 0;
				int maxY = 0x7FFFFFFF;
				scroller.fling(0, lastScrollY, 0, (int) velocityY, 0, 0, -maxY, maxY);
				startScrolling();
				invalidate();
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
		centerPaint.setColor(0x70AAAAAA);
		centerPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
	}

	/**
	 * @param count how many items show at a time (the middle one is the current item)
	 */
	public void setVisibleItems(int count) {
		// The measured height is itemHeight times this count, hence the new layout pass.
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Keeps the current item inside a smaller adapter; an empty adapter leaves it at 0.
		if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
			currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
		}
		invalidateWheel();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index the current item; out-of-range indexes are clamped. With animated the wheel
	 * scrolls there; the changing listeners hear of each item passed.
	 */
	public void setCurrentItem(int index, boolean animated) {
		// Without items nothing changes and no listener is told.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0) {
			index = 0;
		} else if (index >= count) {
			index = count - 1;
		}
		if (index == currentItem) {
			return;
		}
		// Animation needs a known row height, so before the first measure the move is immediate.
		if (animated && itemHeight > 0) {
			// The new item is current at once; the items then glide from where they are shown
			// now until it sits in the middle.
			int old = currentItem;
			// Example: with itemHeight 40, going from item 2 to item 5 adds 120, so item 2 still
			// shows in the middle; the Scroller then moves the offset by -120 over
			// SCROLL_DURATION.
			scrollingOffset += (index - old) * itemHeight;
			currentItem = index;
			// Discarded so that buildItems rebuilds around the new item, with extra rows on the
			// side of the offset.
			itemsLayout = null;
			// Listeners get one call from the old index to the new one; the glide goes through the
			// settling branch of computeScroll, not doScroll, so it reports nothing more.
			notifyChangingListeners(old, currentItem);
			scroller.forceFinished(true);
			lastScrollY = 0;
			settling = true;
			startScrolling();
			scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION);
			invalidate();
		} else {
			// A leftover offset from an unfinished drag would otherwise draw the new item off
			// centre.
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidateWheel();
		}
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void startScrolling() {
		// Guarded so the many onScroll calls of one drag notify only once.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	private void invalidateWheel() {
		itemsLayout = null;
		requestLayout();
		invalidate();
	}

	/**
	 * Moves the items by delta pixels (down is positive). Once an item is more than half past the
	 * middle the next one becomes current; at the first and last item the wheel moves at most one
	 * item's height further.
	 */
	private void doScroll(int delta) {
		// Without a measured row height there is nothing to compare the offset with.
		if (viewAdapter == null || itemHeight <= 0) {
			return;
		}
		int itemsCount = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		int old = currentItem;
		// Example with itemHeight 40: offset 15 plus delta 10 gives 25, which is past 20, so the
		// previous item becomes current and the offset becomes -15.
		while (scrollingOffset > itemHeight / 2 && currentItem > 0) {
			currentItem--;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2 && currentItem < itemsCount - 1) {
			currentItem++;
			scrollingOffset += itemHeight;
		}
		// At the first item the loop above cannot lower currentItem, so the overscroll is capped
		// at one row; the last item is capped the same way below.
		if (currentItem == 0 && scrollingOffset > itemHeight) {
			scrollingOffset = itemHeight;
		}
		if (currentItem == itemsCount - 1 && scrollingOffset < -itemHeight) {
			scrollingOffset = -itemHeight;
		}
		// A single large delta may pass several items, but it brings only one notification.
		if (old != currentItem) {
			itemsLayout = null;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	/**
	 * Scrolls back so the current item sits exactly in the middle, then reports the end of
	 * scrolling.
	 */
	private void justify() {
		lastScrollY = 0;
		// Otherwise the Scroller runs and computeScroll applies it through doScroll; when it ends,
		// computeScroll calls justify again, and the small remainder lands in the else branch.
		if (Math.abs(scrollingOffset) > MIN_DELTA_FOR_SCROLLING) {
			scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION);
			invalidate();
		} else {
			scrollingOffset = 0;
			finishScrolling();
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the Scroller has finished, so this branch runs
		// once per frame while it moves.
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			// A glide only moves the picture, because the target is already current, so it
			// bypasses the item changes and notifications of doScroll.
			if (settling) {
				scrollingOffset += delta;
			} else if (delta != 0) {
				doScroll(delta);
			}
			// Asks for the next frame, which calls computeScroll again.
			postInvalidate();
			return;
		}
		// Ends a glide exactly on its item, whatever rounding the Scroller left.
		if (settling) {
			settling = false;
			scrollingOffset = 0;
		}
		// While a finger is down the wheel stays where it was dragged; the snap-back waits for the
		// release handled in onTouchEvent.
		if (isScrollingPerformed && !touching) {
			justify();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are still consumed, but they move nothing.
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (getParent() != null) {
				// Keeps a scrolling parent such as a ScrollView from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			break;
		}
		gestureDetector.onTouchEvent(event);
		// A drag that ends without a fling leaves the Scroller idle, so the snap-back starts here;
		// after a fling, computeScroll starts it instead.
		if (!touching && scroller.isFinished() && isScrollingPerformed) {
			justify();
		}
		return true;
	}

	/**
	 * Lays out the item views from the first partly visible one to the last.
	 */
	private void buildItems(int width) {
		itemsLayout = new LinearLayout(getContext());
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		// One row more than half the visible count on each side covers rows shown in part while
		// scrolling; with 5 visible items half is 3, so 7 rows are built.
		int half = visibleItems / 2 + 1;
		// While the items glide, more of them show above (positive offset) or below.
		int extra = itemHeight > 0 ? Math.abs(scrollingOffset) / itemHeight + 1 : 0;
		// Example: an animated move from item 2 to 5 with itemHeight 40 gives offset 120 and extra
		// 4, so firstItem is 5-3-4 = -2 and rows -2 to 8 are built.
		firstItem = currentItem - half - (scrollingOffset > 0 ? extra : 0);
		int lastItem = currentItem + half + (scrollingOffset < 0 ? extra : 0);
		for (int i = firstItem; i <= lastItem; i++) {
			View view = null;
			// Indexes outside the adapter get its empty item so the rows stay evenly spaced; a
			// plain View fills in when the adapter returns none.
			if (viewAdapter != null && i >= 0 && i < viewAdapter.getItemsCount()) {
				view = viewAdapter.getItem(i, null, itemsLayout);
			} else if (viewAdapter != null) {
				view = viewAdapter.getEmptyItem(null, itemsLayout);
			}
			if (view == null) {
				view = new View(getContext());
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// First pass: the width is exact when it is known and the height unbounded, to learn each
		// item's natural height.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Every item gets the height of the tallest one, so the rows line up.
		int h = 0;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			h = Math.max(h, itemsLayout.getChildAt(i).getMeasuredHeight());
		}
		// If no item has any height, the last known itemHeight stays.
		if (h > 0) {
			itemHeight = h;
		}
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			itemsLayout.getChildAt(i).getLayoutParams().height = itemHeight;
		}
		// Second pass fixes the common height and the width found by the first pass, then lays the
		// rows out at the origin.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(itemsLayout.getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Measuring builds the rows, because the wheel's height depends on the row height they
		// give.
		buildItems(widthMode == MeasureSpec.UNSPECIFIED ? 0 : widthSize);
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: Math.min(itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(),
						widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
		// Example: rows 40 high with 5 visible and no padding ask for 200 pixels, which
		// resolveSize then limits by the parent's spec.
		int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The rows were built for the old width.
		itemsLayout = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Rebuilds when something discarded the rows or when the view's width differs from the
		// width they were laid out for.
		if (itemsLayout == null || itemsLayout.getMeasuredWidth() != getWidth()) {
			buildItems(getWidth());
		}
		if (itemHeight <= 0) {
			return;
		}
		// Draws the items so the current one is in the middle, moved by the scrolling offset.
		int top = (currentItem - firstItem) * itemHeight + (itemHeight - getHeight()) / 2;
		canvas.save();
		// Example: with 7 rows of 40 in a 200-pixel view, top is 3*40 + (40-200)/2 = 40, so the
		// current row, at 120 in the layout, draws from 80 to 120, centred on 100.
		canvas.translate(0, -top + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();

		int center = getHeight() / 2;
		int half = itemHeight / 2;
		// The two lines frame the middle row, half a row above and below the centre.
		canvas.drawLine(0, center - half, getWidth(), center - half, centerPaint);
		canvas.drawLine(0, center + half, getWidth(), center + half, centerPaint);

		// Each shadow covers one and a half rows at its edge.
		int shadowHeight = (int) (1.5 * itemHeight);
		topShadow.setBounds(0, 0, getWidth(), shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}
}
