/*
 * A Handler that only keeps a Context and adds no message handling; its implicit no-argument super
 * constructor binds it to the constructing thread's Looper.
 */
package com.caldetra.util.cycleViewPager;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {

	Context context;

	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}
}
