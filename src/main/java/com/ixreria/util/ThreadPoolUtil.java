/*
 * Lazily creates one pool and returns it to every later caller.
 */
package com.ixreria.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*
 * 共享的缓存线程池，空闲线程30秒后回收。
 */
public class ThreadPoolUtil {
	private static ExecutorService execService;

	public static ExecutorService newCachedThreadPool() {
		if (execService == null) {
			// No core threads and a SynchronousQueue: each task takes an idle thread or starts a
			// new one.
			execService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS,
					new SynchronousQueue<Runnable>());
		}
		return execService;
	}

}
