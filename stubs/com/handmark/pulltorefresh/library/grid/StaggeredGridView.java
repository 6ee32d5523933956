// Stand-in for StaggeredGridView (not in the served PullToRefresh library): a vertical grid of two
// columns, each adapter item placed under the shortest column, scrolled by drag.
package com.handmark.pulltorefresh.library.grid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Every item of the adapter is a child (no recycling). Items keep their measured height; both
 * columns have the same width. The app's layouts set none of the library's attributes, so the grid
 * has its default two columns, without item margins or grid padding.
 */
public class StaggeredGridView extends AdapterView<ListAdapter> {

	private static final int COLUMNS = 2;

	private ListAdapter mAdapter;
	private boolean mDataChanged = true;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	/** Column and top of each item, by position, from the last measure. */
	private final List<View> mItems = new ArrayList<View>();
	private int[] mItemColumn = new int[0];
	private int[] mItemTop = new int[0];
	private int mColumnWidth;
	private int mContentHeight;

	private final int mTouchSlop;
	private float mDownX, mDownY, mLastY;
	private boolean mDragging;

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		removeAllViewsInLayout();
		mItems.clear();
		mDataChanged = true;
		scrollTo(0, 0);
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so the item at the position is at the top (as far as the content allows). */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < mItemTop.length) {
			scrollTo(0, mItemTop[position] - getPaddingTop());
		}
	}

	/** Rebuilds the children from the adapter, handing each position its old view to reuse. */
	private void populate() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		List<View> old = new ArrayList<View>(mItems);
		removeAllViewsInLayout();
		mItems.clear();
		for (int i = 0; i < count; i++) {
			View convert = i < old.size() ? old.get(i) : null;
			View child = mAdapter.getView(i, convert, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
			mItems.add(child);
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			populate();
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		mColumnWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / COLUMNS);

		int top = getPaddingTop();
		int[] colBottoms = new int[COLUMNS];
		for (int c = 0; c < COLUMNS; c++) {
			colBottoms[c] = top;
		}
		int n = mItems.size();
		mItemColumn = new int[n];
		mItemTop = new int[n];
		int childWidthSpec = MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY);
		for (int i = 0; i < n; i++) {
			View child = mItems.get(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int childHeightSpec = lp != null && lp.height >= 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			// The shortest column takes the item; on a tie the leftmost one.
			int col = 0;
			for (int c = 1; c < COLUMNS; c++) {
				if (colBottoms[c] < colBottoms[col]) {
					col = c;
				}
			}
			mItemColumn[i] = col;
			mItemTop[i] = colBottoms[col];
			colBottoms[col] += child.getMeasuredHeight();
		}
		int bottom = top;
		for (int c = 0; c < COLUMNS; c++) {
			bottom = Math.max(bottom, colBottoms[c]);
		}
		mContentHeight = bottom + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(mContentHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < mItems.size(); i++) {
			View child = mItems.get(i);
			int left = getPaddingLeft() + mItemColumn[i] * mColumnWidth;
			child.layout(left, mItemTop[i], left + child.getMeasuredWidth(),
					mItemTop[i] + child.getMeasuredHeight());
		}
		// Content may have shrunk below the current scroll position.
		scrollTo(getScrollX(), getScrollY());
	}

	/** How far the content can scroll: 0 when it fits. */
	public int getMaxScrollY() {
		return Math.max(0, mContentHeight - getHeight());
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(0, Math.max(0, Math.min(y, getMaxScrollY())));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		follow(ev);
		return mDragging;
	}

	/** A touch past the touch slop drags the content; a tap clicks the item under it. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		follow(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mDragging) {
			int position = pointToPosition((int) mDownX, (int) mDownY);
			if (position >= 0) {
				performItemClick(mItems.get(position), position, mAdapter.getItemId(position));
			}
		}
		return true;
	}

	/**
	 * Scrolling follows the finger only, and lifting it stops the content at once; the library
	 * grid flings instead.
	 */
	private void follow(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				mLastY = ev.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mDragging) {
				scrollTo(0, getScrollY() + (int) (mLastY - ev.getY()));
				mLastY = ev.getY();
			}
			break;
		}
	}

	/** The adapter position of the item under a point of this view, or INVALID_POSITION. */
	private int pointToPosition(int x, int y) {
		int cx = x + getScrollX();
		int cy = y + getScrollY();
		for (int i = 0; i < mItems.size(); i++) {
			View child = mItems.get(i);
			if (child.getVisibility() == View.VISIBLE && cx >= child.getLeft() && cx < child.getRight()
					&& cy >= child.getTop() && cy < child.getBottom()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}
}
