/*
 * Holds a queue and a class-to-handler table that are shared by every worker thread create starts,
 * each running this same object's run. Requests go in through postRequest or postRequestToHead
 * until destroy sets isExit. Handlers are looked up by exact class key and fall back to the
 * default handler.
 */
package com.ixvolin.controller;

import com.ixvolin.util.MessageQueue;
import com.ixreria.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 基于消息队列的异步控制器：请求放入队列，由 threadnum 个处理线程取出并交给对应的处理器
 */
public abstract class AsynchController implements Controller, Runnable {
	protected String controllerName;
	protected MessageQueue messageQueue = new MessageQueue();
	/**
	 * volatile so posting threads and workers see destroy's flag without holding a lock.
	 */
	protected volatile boolean isExit = false;
	private int threadnum;
	private final Map<Object, Handler> handlers = new HashMap<Object, Handler>();
	private Handler defaultHandler;

	public AsynchController(String name) {
		this(name, 1);
	}

	public AsynchController(String name, int threadnum) {
		this.controllerName = name;
		// A zero or negative count becomes a single worker.
		this.threadnum = threadnum < 1 ? 1 : threadnum;
	}

	/** 启动处理线程，子类在字段初始化完成后调用 */
	protected void create() {
		for (int i = 0; i < threadnum; i++) {
			Thread t = new Thread(this, controllerName + "-" + i);
			// Daemon threads do not keep the process alive once the other threads end.
			t.setDaemon(true);
			t.start();
		}
	}

	public void destroy() {
		isExit = true;
		// One notification is sent per worker started by create, so each of them can be woken.
		for (int i = 0; i < threadnum; i++)
			messageQueue.notifyMessage();
	}

	public boolean isExit() {
		return isExit;
	}

	public int getMessageQueueSize() {
		return messageQueue.getMessageSum();
	}

	public String getName() {
		return controllerName;
	}

	public void postRequest(Object request) {
		if (isExit)
			Log.w(controllerName, controllerName + "已经destroy，对象不可用");
		else
			messageQueue.postMessage(request);
	}

	public void postRequestToHead(Object request) {
		if (isExit)
			Log.w(controllerName, controllerName + "已经destroy，对象不可用");
		else
			messageQueue.postMessageAtHead(request);
	}

	public void addHandler(Class messageClass, Handler handler) {
		if (messageClass == null) {
			addDefaultHandler(handler);
			return;
		}
		// The same lock guards the map and defaultHandler, so a lookup sees a consistent pair.
		synchronized (handlers) {
			handlers.put(messageClass, handler);
		}
	}

	public Handler removeHandler(Class messageClass) {
		synchronized (handlers) {
			return handlers.remove(messageClass);
		}
	}

	public void addDefaultHandler(Handler handler) {
		synchronized (handlers) {
			defaultHandler = handler;
		}
	}

	public void removeDefaultHandler() {
		synchronized (handlers) {
			defaultHandler = null;
		}
	}

	/** 为 key 注册的处理器，没有时为 null */
	protected Handler getExactHandler(Object key) {
		synchronized (handlers) {
			return handlers.get(key);
		}
	}

	/** 为该类注册的处理器，没有时为默认处理器 */
	protected Handler getHandler(Class messageClass) {
		synchronized (handlers) {
			Handler h = handlers.get(messageClass);
			// The key is matched exactly, so a subclass of a registered class gets the default
			// handler, which may be null.
			return h != null ? h : defaultHandler;
		}
	}
}
