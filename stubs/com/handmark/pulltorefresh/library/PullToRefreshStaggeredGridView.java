// Stand-in for PullToRefreshStaggeredGridView (not in the served PullToRefresh library): the served
// PullToRefreshBase around the StaggeredGridView stand-in, pulled from its top and its bottom.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.grid.StaggeredGridView;

public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		StaggeredGridView gv = new StaggeredGridView(context, attrs);
		gv.setId(R.id.gridview);
		return gv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() <= 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return mRefreshableView.getScrollY() >= mRefreshableView.getMaxScrollY();
	}

	/** Sets the adapter of the grid. */
	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	/** Item clicks of the grid; positions index the adapter directly. */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}
}
