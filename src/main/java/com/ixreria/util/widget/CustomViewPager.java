/*
 * ViewPager subclass that only adds a context constructor and changes no behavior.
 */
package com.ixreria.util.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}
}
