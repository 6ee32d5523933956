/*
 * Small static helpers for the running system version, text fields and the screen size.
 */
package com.ralrilia.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.EditText;

/**
 * 通用工具
 */
public class Util {

	/**
	 * AsyncTask.executeOnExecutor exists from Android 3.0 (API 11) on; older systems must use
	 * execute().
	 *
	 * @return whether a task may be run on a custom executor
	 */
	public static boolean isCanUseCustomExecutor() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Checks an input field for content. Callers show their "please fill in" notice when this
	 * returns false.
	 *
	 * @return true when the field holds text other than blanks, false when it is empty
	 */
	public static boolean isEditTextFilled(EditText et) {
		if (et == null || et.getText() == null)
			return false;
		// A field holding only blanks counts as empty, so "  " gives false.
		return et.getText().toString().trim().length() > 0;
	}

	/**
	 * @return 屏幕宽度（像素）
	 */
	public static int getWidthPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The width comes from the current display metrics, which follow the current orientation.
		return dm.widthPixels;
	}
}
