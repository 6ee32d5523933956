/*
 * Any thread can call showToast: the first call builds one main-looper Handler under the class
 * lock, and each call posts the toast to it, so the toast is always shown on the main thread.
 */
package com.caldetra.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixreria.util.widget.CustomToast;

/**
 * 在任意线程中弹出提示：提示交给主线程显示
 */
public class ToastHandler {

	private static Handler mainHandler;

	public static void showToast(final Context context, final String text) {
		synchronized (ToastHandler.class) {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				CustomToast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
