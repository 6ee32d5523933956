/*
 * Wraps android.util.Log so that every message is dropped unless Constant.DEBUG is true. Each
 * level has a plain overload and a format overload taking String.format arguments.
 */
package com.ixreria.util;

import com.cybelix.constant.Constant;

/**
 * 
 * 为了方便修改llog等级的工具类。
 * 
 * 
 */
public class Log {
	/**
	 * With two string arguments, calls resolve here rather than to the varargs overload, so a
	 * message containing % is logged as is.
	 */
	public static void d(String tag, String msg) {
		if (Constant.DEBUG)
			android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (Constant.DEBUG)
			android.util.Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (Constant.DEBUG)
			android.util.Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (Constant.DEBUG)
			android.util.Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (Constant.DEBUG)
			android.util.Log.w(tag, msg);
	}

	/**
	 * The string is only formatted when debugging is on, so disabled logging skips the formatting
	 * cost; a bad format string still throws then.
	 */
	public static void d(String tag, String msgFormat, Object... args) {
		if (Constant.DEBUG)
			android.util.Log.d(tag, String.format(msgFormat, args));
	}

	public static void e(String tag, String msgFormat, Object... args) {
		if (Constant.DEBUG)
			android.util.Log.e(tag, String.format(msgFormat, args));
	}

	public static void i(String tag, String msgFormat, Object... args) {
		if (Constant.DEBUG)
			android.util.Log.i(tag, String.format(msgFormat, args));
	}

	public static void v(String tag, String msgFormat, Object... args) {
		if (Constant.DEBUG)
			android.util.Log.v(tag, String.format(msgFormat, args));
	}

	public static void w(String tag, String msgFormat, Object... args) {
		if (Constant.DEBUG)
			android.util.Log.w(tag, String.format(msgFormat, args));
	}
}
