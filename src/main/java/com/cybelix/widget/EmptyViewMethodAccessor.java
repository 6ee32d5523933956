package com.cybelix.widget;

import android.view.View;

/**
 * Exposes a public and an internal setter for the view shown when the adapter is empty.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the view to show if the adapter is empty
	 */
	public void setEmptyView(View emptyView);
	
	public void setEmptyViewInternal(View emptyView);
}
