/*
 * Contract a wheel view uses to fetch item views by index, reusing a cached view, and to watch for
 * data changes.
 */
package com.cybelix.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮视图适配器接口.
 */
public interface WheelViewAdapter {
    public View getItem(int index, View cachedView, ViewGroup parent);

    public int getItemsCount();

    public View getEmptyItem(View cachedView, ViewGroup parent);

    public void registerDataSetObserver(DataSetObserver observer);

    public void unregisterDataSetObserver(DataSetObserver observer);
}
