// Stand-in for the Baidu map SDK (not served): the stand-in's map services need no setting up, so
// initialize() has nothing to do.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Empty here, where the real call initializes the map SDK.
	 */
	public static void initialize(Context context) {
	}
}
