/*
 * Logs the stack trace of any uncaught exception with the thread and package names, then passes
 * the exception to the handler that was the default when the single instance was made.
 */
package com.ixreria.application;

import android.content.Context;

import com.ixreria.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 程序异常处理：记录未捕获的异常，再交给系统原来的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "=====CrashHandler=====";

	private static CrashHandler instance;

	private Context context;
	/** 系统原来的处理 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler();
			// Read only when the instance is first made; later calls only replace the context.
			instance.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		instance.context = context;
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		Log.e(TAG, "uncaught exception in thread " + thread.getName() + " of " + context.getPackageName() + "\n" + sw);
		// Skipping itself avoids endless recursion if this instance was already the default when
		// it was made.
		if (defaultHandler != null && defaultHandler != this) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
