// Stand-in for StaggeredGridView (not in the served PullToRefresh library): a vertical grid of
// columns, each adapter item placed under the shortest column, scrolled by drag and fling.
package com.handmark.pulltorefresh.library.grid;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.pengim.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every item of the adapter is a child (no recycling). Items keep their measured height; all
 * columns have the same width. Attributes (R.styleable.StaggeredGridView): column_count,
 * column_count_portrait, column_count_landscape, item_margin and grid_padding*.
 */
public class StaggeredGridView extends AdapterView<ListAdapter> {

	private static final int DEFAULT_COLUMN_COUNT = 2;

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

	private int mColumnCount = DEFAULT_COLUMN_COUNT;
	private int mColumnCountPortrait = 0;
	private int mColumnCountLandscape = 0;
	private int mItemMargin = 0;
	private int mGridPaddingLeft, mGridPaddingRight, mGridPaddingTop, mGridPaddingBottom;

	/** Column and top of each item, by position, from the last measure. */
	private final List<View> mItems = new ArrayList<View>();
	private int[] mItemColumn = new int[0];
	private int[] mItemTop = new int[0];
	private int mColumnWidth;
	private int mContentHeight;

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mDownX, mDownY, mLastY;
	private boolean mDragging;

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
			mColumnCount = a.getInteger(R.styleable.StaggeredGridView_column_count, DEFAULT_COLUMN_COUNT);
			mColumnCountPortrait = a.getInteger(R.styleable.StaggeredGridView_column_count_portrait, 0);
			mColumnCountLandscape = a.getInteger(R.styleable.StaggeredGridView_column_count_landscape, 0);
			mItemMargin = a.getDimensionPixelSize(R.styleable.StaggeredGridView_item_margin, 0);
			mGridPaddingLeft = a.getDimensionPixelSize(R.styleable.StaggeredGridView_grid_paddingLeft, 0);
			mGridPaddingRight = a.getDimensionPixelSize(R.styleable.StaggeredGridView_grid_paddingRight, 0);
			mGridPaddingTop = a.getDimensionPixelSize(R.styleable.StaggeredGridView_grid_paddingTop, 0);
			mGridPaddingBottom = a.getDimensionPixelSize(R.styleable.StaggeredGridView_grid_paddingBottom, 0);
			a.recycle();
		}
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mScroller = new OverScroller(context);
		setWillNotDraw(false);
		setVerticalScrollBarEnabled(true);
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
			scrollTo(0, mItemTop[position] - getPaddingTop() - mGridPaddingTop);
		}
	}

	public int getColumnCount() {
		int orientation = getResources().getConfiguration().orientation;
		int count = mColumnCount;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && mColumnCountLandscape > 0) {
			count = mColumnCountLandscape;
		} else if (orientation != Configuration.ORIENTATION_LANDSCAPE && mColumnCountPortrait > 0) {
			count = mColumnCountPortrait;
		}
		return Math.max(1, count);
	}

	public void setColumnCount(int count) {
		mColumnCount = Math.max(1, count);
		mColumnCountPortrait = 0;
		mColumnCountLandscape = 0;
		requestLayout();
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
			if (lp == null || !checkLayoutParams(lp)) {
				lp = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, lp, true);
			mItems.add(child);
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			populate();
		}
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			width = getSuggestedMinimumWidth();
		}

		int columns = getColumnCount();
		int inner = width - getPaddingLeft() - getPaddingRight() - mGridPaddingLeft - mGridPaddingRight;
		mColumnWidth = Math.max(0, (inner - mItemMargin * (columns - 1)) / columns);

		int top = getPaddingTop() + mGridPaddingTop;
		int[] colBottoms = new int[columns];
		for (int c = 0; c < columns; c++) {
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
			for (int c = 1; c < columns; c++) {
				if (colBottoms[c] < colBottoms[col]) {
					col = c;
				}
			}
			mItemColumn[i] = col;
			mItemTop[i] = colBottoms[col];
			colBottoms[col] += child.getMeasuredHeight() + mItemMargin;
		}
		int bottom = top;
		for (int c = 0; c < columns; c++) {
			int b = colBottoms[c] - (colBottoms[c] > top ? mItemMargin : 0);
			bottom = Math.max(bottom, b);
		}
		mContentHeight = bottom + mGridPaddingBottom + getPaddingBottom();

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			height = mContentHeight;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, mContentHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left0 = getPaddingLeft() + mGridPaddingLeft;
		for (int i = 0; i < mItems.size(); i++) {
			View child = mItems.get(i);
			int left = left0 + mItemColumn[i] * (mColumnWidth + mItemMargin);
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
		int max = getMaxScrollY();
		super.scrollTo(0, Math.max(0, Math.min(y, max)));
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected int computeVerticalScrollRange() {
		return Math.max(mContentHeight, getHeight());
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return getScrollY();
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			trackVelocity(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				recycleVelocity();
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			mScroller.forceFinished(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				mLastY = ev.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mDragging) {
				int dy = (int) (mLastY - ev.getY());
				mLastY = ev.getY();
				scrollTo(0, getScrollY() + dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int vy = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(vy) > mMinFlingVelocity) {
					mScroller.fling(0, getScrollY(), 0, -vy, 0, 0, 0, getMaxScrollY());
					postInvalidateOnAnimation();
				}
			} else {
				int position = pointToPosition((int) mDownX, (int) mDownY);
				if (position >= 0) {
					playSoundEffect(SoundEffectConstants.CLICK);
					performItemClick(mItems.get(position), position,
							mAdapter.getItemId(position));
				}
			}
			mDragging = false;
			recycleVelocity();
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			recycleVelocity();
			return true;
		}
		return true;
	}

	/** The adapter position of the item under a point of this view, or INVALID_POSITION. */
	public int pointToPosition(int x, int y) {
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

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void recycleVelocity() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new ViewGroup.LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p != null;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mScroller.forceFinished(true);
	}
}
