/*
 * Base wheel adapter with no-op observer hooks, leaving the item count and the item views to
 * subclasses.
 */
package com.cybelix.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮适配器基类：空白项为 null（由滚轮自己补空）。No caller announces a change of items (a
 * wheel is given a new adapter instead), so observers are not kept.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * Nothing is stored, so unregistering an observer that was never registered has no effect.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
