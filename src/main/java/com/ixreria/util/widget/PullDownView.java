package com.ixreria.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a ScrollOverListView and adds pull-down-to-refresh above it and "more" below it. Pulling
 * the list down from its top far enough and letting go asks the listener to refresh; a tap on the
 * footer asks it for more. The listener reports back with
 * notifyDidRefresh, notifyDidLoad (the first load) and notifyDidMore.
 */
public class PullDownView extends LinearLayout {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private static final int HEADER_HEIGHT_DIP = 60;

	/**
	 * True from notifyToRefresh until notifyDidRefresh.
	 */
	public boolean mIsRefreshing = false;

	private boolean mIsFetchMoreing = false;
	private boolean mShowMore = true;
	private boolean mLoaded = false;

	private final int mHeaderHeight;
	private final TextView mHeaderView;
	private TextView mFooterView;
	private ScrollOverListView mListView;
	private OnPullDownListener mOnPullDownListener;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderHeight = (int) (HEADER_HEIGHT_DIP * context.getResources().getDisplayMetrics().density);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setText("下拉可以刷新");
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	/**
	 * Adopts the list: its moves feed the pull-down header, and it gets the "more" footer.
	 */
	public void setListView(ScrollOverListView listView) {
		mListView = listView;
		mListView.setOnScrollOverListener(new ScrollOverListView.OnScrollOverListener() {
			private int mPullRemainder = 0;

			@Override
			public boolean onMotionMove(int delta) {
				if (mIsRefreshing) {
					return false;
				}
				int height = getHeaderHeight();
				if (height == 0 && (delta <= 0 || !mListView.isAtTop())) {
					return false;
				}
				// the header follows the finger at half its speed
				int pull = delta + mPullRemainder;
				mPullRemainder = pull % 2;
				setHeaderHeight(Math.max(0, height + pull / 2));
				mHeaderView.setText(getHeaderHeight() >= mHeaderHeight ? "松开立即刷新" : "下拉可以刷新");
				return true;
			}

			@Override
			public boolean onMotionUp() {
				if (mIsRefreshing) {
					return false;
				}
				int height = getHeaderHeight();
				if (height >= mHeaderHeight) {
					notifyToRefresh();
					return true;
				} else if (height > 0) {
					setHeaderHeight(0);
					return true;
				}
				return false;
			}
		});

		mFooterView = new TextView(getContext());
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setMinHeight(mHeaderHeight);
		mFooterView.setText("更多");
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		mListView.addFooterView(mFooterView, null, false);
	}

	/**
	 * Only the footer asks for more: fetching by itself near the end (enable, index) is not kept.
	 *
	 * @param showMore the footer that asks for more on a tap is shown
	 */
	public void enableAutoFetchMore(boolean enable, boolean showMore, int index) {
		mShowMore = showMore;
		updateFooter();
	}

	/**
	 * Shows the refreshing header and asks the listener to refresh.
	 */
	public void notifyToRefresh() {
		mIsRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeaderView.setText("正在刷新...");
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onRefresh();
		}
	}

	/**
	 * A refresh is done.
	 */
	public void notifyDidRefresh() {
		mIsRefreshing = false;
		mLoaded = true;
		setHeaderHeight(0);
		mHeaderView.setText("下拉可以刷新");
		updateFooter();
	}

	/**
	 * The first load (not started by the header) is done.
	 */
	public void notifyDidLoad() {
		mLoaded = true;
		setHeaderHeight(0);
		updateFooter();
	}

	/**
	 * A fetch of more rows is done.
	 */
	public void notifyDidMore() {
		mIsFetchMoreing = false;
		updateFooter();
	}

	private void fetchMore() {
		if (mIsFetchMoreing || mIsRefreshing) {
			return;
		}
		mIsFetchMoreing = true;
		updateFooter();
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onMore();
		}
	}

	private void updateFooter() {
		if (mFooterView == null) {
			return;
		}
		mFooterView.setText(mIsFetchMoreing ? "加载中..." : "更多");
		mFooterView.setVisibility(mLoaded && mShowMore ? View.VISIBLE : View.GONE);
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			mHeaderView.setLayoutParams(lp);
		}
	}
}
