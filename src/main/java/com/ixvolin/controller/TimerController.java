/*
 * Extends the asynchronous controller with timers that fire a TimerHandler a set number of times
 * or without end. setTimer registers a handler and a ControllerTimerTask under a generated ID and
 * schedules the task on a java.util.Timer. Each firing builds a TimerRequest and posts it to a
 * separate timer queue. The run loop serves that queue before the normal message queue and hands
 * each request to its handler. The handler map and the task map are kept apart: killTimer clears
 * both, and a finished timer removes its task entry from the timer thread and its handler from the
 * run loop.
 */
package com.ixvolin.controller;

import com.ixvolin.util.MessageQueue;
import com.ixreria.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 基于消息队列并提供定时器功能
 */
public final class TimerController extends AsynchController {
	/**
	 * 表示时钟循环次数为无限
	 */
	public static final int INFINITE = -1;
	
	private static int index = 0;
	
	private Timer timer;

	/**
	 * 保存时钟对象（用于处理时钟消息） 保存时钟ID（用于清除注册的时钟）<br/>
	 * Key：ID<br/>
	 * Value：TimerHandler（时钟对象）<b>泛型(String,TimerHandler)</b><br/>
	 */
	private Map timerRequestMap;

	/**
	 * 保存时钟请求对象
	 */
	private Map timerMap;

	/**
	 * 时钟请求消息，需要放到优先队列中
	 */
	private MessageQueue timerMessageQueue;

	/**
	 * 控制器ID的锁对象<br/>
	 * ID格式：SeedID
	 */
	private Object timerIdLock;

	/**
	 * ID种子值
	 */
	private int timerIDSeed;

	/**
	 * The default name appends the static counter, so successive unnamed controllers get names
	 * like TimerController0 and TimerController1.
	 */
	public TimerController() {
		super("TimerController" + index++);
		this.timer = new Timer();
		this.timerRequestMap = new HashMap();
		this.timerMap = new HashMap();
		this.timerMessageQueue = new MessageQueue();
		this.timerIdLock = new Object();
		this.timerIDSeed = 0;

		create();
	}

	public TimerController(int threadnum) {
		super("TimerController" + index++, threadnum);
		this.timer = new Timer();
		this.timerRequestMap = new HashMap();
		this.timerMap = new HashMap();
		this.timerMessageQueue = new MessageQueue();
		this.timerIdLock = new Object();
		this.timerIDSeed = 0;

		create();
	}

	public TimerController(String name) {
		super(name);
		this.timer = new Timer();
		this.timerRequestMap = new HashMap();
		this.timerMap = new HashMap();
		this.timerMessageQueue = new MessageQueue();
		this.timerIdLock = new Object();
		this.timerIDSeed = 0;

		create();
	}

	public TimerController(String name, int threadnum) {
		super(name, threadnum);
		this.timer = new Timer();
		this.timerRequestMap = new HashMap();
		this.timerMap = new HashMap();
		this.timerMessageQueue = new MessageQueue();
		this.timerIdLock = new Object();
		this.timerIDSeed = 0;

		create();
	}

	public void destroy() {
		// Cancelling the Timer first stops any further firings from posting into the queues while
		// the base controller shuts down.
		timer.cancel();
		super.destroy();
	}

	public int getMessageQueueSize() {
		// Counts both queues, so the total includes timer requests waiting alongside normal
		// requests.
		return messageQueue.getMessageSum() + timerMessageQueue.getMessageSum();
	}

	public int getTimeMessageQueueSize() {
		return this.timerMessageQueue.getMessageSum();
	}

	public int getNormalMessageQueueSize() {
		return this.messageQueue.getMessageSum();
	}

	/**
	 * 增加时钟处理器
	 * @param name - String
	 * @param handler - TimerHandler
	 */
	private void addTimerHandler(String name, TimerHandler handler) {
		synchronized (timerRequestMap) {
			if (timerRequestMap.containsKey(name)) {
				// Only a warning is logged; the new handler still replaces the old one under the
				// same name.
				Log.w(controllerName, "TimerController内部错误，" + controllerName + "已经有处理[" + name + "]消息的处理器");
			}

			timerRequestMap.put(name, handler);
		}
	}

	private void removeTimerHandler(String name) {
		synchronized (timerRequestMap) {
			timerRequestMap.remove(name);
		}
	}

	private TimerHandler getTimerHandler(String name) {
		synchronized (timerRequestMap) {
			TimerHandler handler = (TimerHandler)timerRequestMap.get(name);
			return handler;
		}
	}
	
	/**
	 * 增加一个时钟<br/>
	 * 线程安全性：是
	 * @param milliSeconds - int 间隔（毫秒）
	 * @param times - int[系统提供{@link TimerController#INFINITE}] 如果times=INFINITE，
	 * 			表示这个时钟不断重复，直至取消为止，直至调用destroy方法，结束所有时钟 <br/>
	 *            否则到达定义循环次数时，自动取消
	 * @param param - Object可为空
	 * @param handler - TimerHandler
	 * @return 返回时钟ID
	 */
	public String setTimer(int milliSeconds, int times, Object param, TimerHandler handler) {
		// Only INFINITE (-1) or a positive count is accepted; for example times=0 or times=-2
		// throws.
		if ((TimerController.INFINITE != times) && (times <= 0)) {
			Log.e(this.getName(), "调用" + this.getName() + "的setTimer的参数times无效");
			throw new IllegalArgumentException("调用" + this.getName() + "的setTimer的参数times无效");
		}
		
		String timerID = getNewTimerID();
		ControllerTimerTask timerTask = new ControllerTimerTask(timerID, times, param);
		// The handler and task are registered before scheduling, so the first firing can already
		// find the handler and is not dropped by postTimerRequest.
		this.addTimerHandler(timerID, handler);
		this.addTimerKey(timerID, timerTask);

		if (1 == times) {
			// 如果times==1相当于是延时事件队列的功能
			timer.schedule(timerTask, milliSeconds);
		} else {
			// Repeating timers use the interval both as the first delay and as the period. With
			// times=3 and 500, the timer fires at about 500, 1000 and 1500 and then cancels
			// itself.
			timer.schedule(timerTask, milliSeconds, milliSeconds);
		}
		
		return timerID;
	}
	
	/**
	 * 结束一个相应的时钟ID<br/>
	 * 线程安全性：是
	 * @param timerID - String
	 */
	public void killTimer(String timerID) {
		// The handler is removed first, so requests for this ID that are already queued find no
		// handler in run and are skipped.
		this.removeTimerHandler(timerID);
		
		ControllerTimerTask timerTask = this.removeTimerKey(timerID);
		if (timerTask != null) {
			timerTask.cancel();
		}
	}
	
	/**
	 * 添加时钟记录<br/>
	 * 线程安全性：是
	 * @param timerID - String
	 * @param task - ControllerTimerTask
	 */
	private void addTimerKey(String timerID, ControllerTimerTask task) {
		synchronized (timerMap) {
			if (timerMap.containsKey(timerID)) {
				Log.e(this.getName(), getName() + "已经有处理[" + timerID + "]时钟消息的处理器");
			} else {
				timerMap.put(timerID, task);
			}
		}
	}

	/**
	 * 移除时钟记录<br/>
	 * 线程安全性：是
	 * @param timerID - String
	 * @return ControllerTimerTask可能为空
	 */
	private ControllerTimerTask removeTimerKey(String timerID) {
		synchronized (timerMap) {
			return (ControllerTimerTask)timerMap.remove(timerID);
		}
	}

	/**
	 * 获取一个ID种子，到达int最大值时种子重置为0<br/>
	 * 线程安全性：是
	 * @return int
	 */
	private int getIdSeed() {
		synchronized (timerIdLock) {
			int id = ++timerIDSeed;

			// When the counter reaches Integer.MAX_VALUE, that value is still returned once. The
			// seed then drops to 0, so the next ID seed is 1.
			if (Integer.MAX_VALUE == id) {
				timerIDSeed = 0;
			}

			return id;
		}
	}

	/**
	 * 根据ID种子产生一个新的时钟ID。<br/>
	 * 线程安全性：是
	 * @return String - 返回产生的新ID
	 */
	private String getNewTimerID() {
		int id = getIdSeed();
		while (true) {
			StringBuffer timerID = new StringBuffer(64);
			// The ID joins the seed, the current time in milliseconds and a fixed suffix, for
			// example "7-<millis>-timer".
			timerID.append(id).append("-").append(System.currentTimeMillis()).append("-timer");
			// IDSeed-时间-timer
			// 要验证这个ID是否存在，如果有那么要重新计算一次ID，直至为止

			if (this.getExactHandler(timerID.toString()) == null) {
				return timerID.toString();
			}

			// If the ID is already taken, a fresh seed is drawn and the loop builds a new ID.
			id = getIdSeed();
		}
	}
	
	/**
	 * 时钟消息请求
	 * @param request - TimerRequest
	 */
	private void postTimerRequest(TimerRequest request) {
		if (isExit()) {
			Log.w(this.controllerName, controllerName + "已经destroy，对象不可用");
		} else if (this.getTimerHandler(request.getName()) != null) {
			this.timerMessageQueue.postMessage(request);
			// The normal queue is notified because run waits on that queue whenever the timer
			// queue is empty. The notification lets the loop wake and check the timer queue again.
			this.messageQueue.notifyMessage();
		} else {
			Log.e(this.controllerName, controllerName + "没有消息[" + request.getName() + "]的处理器");
		}
	}

	/**
	 * 控制器入口<br/>
	 * 线程安全性：是
	 */
	public void run() {
		while (!isExit) {
			// Timer requests always take priority. Normal messages are read only when no timer
			// request is pending.
			if (this.timerMessageQueue.getMessageSum() > 0) {
				TimerRequest request = null;
				request = (TimerRequest)this.timerMessageQueue.waitForNormalMessage(1000);
				if (request != null) {
					TimerHandler handler = this.getTimerHandler(request.getName());
					if (handler != null) {
						try {
							handler.process(request.getName(), request.getParam());
						} catch (Exception e) {
							Log.e(getName(), "控制器[" + getName() + "]的时钟调用请求[" + request.getName() + "]的处理器["
									+ handler.toString() + "]时发生异常：" + e.getMessage());
						}
					}
					
					// The last firing carries a remaining count of 0, so its handler is dropped
					// after it runs. The task already removed its own key from the timer thread.
					if (request.getRemainTimes() != TimerController.INFINITE && request.getRemainTimes() == 0) {
						this.removeTimerHandler(request.getName());
					}
				}
			} else {
				Object request = messageQueue.waitForNormalMessage(1000);
				if (request != null) {
					// The handler is looked up by the request's class, as registered through
					// addHandler.
					Handler handler = getHandler(request.getClass());
					if (handler != null) {
						try {
							handler.process(request);
						} catch (Exception e) {
							Log.e(getName(), "控制器[" + getName() + "]的调用请求[" + request.getClass().getName() + "]的处理器["
													+ handler.toString() + "]时发生异常：" + e.getMessage());
						}
					} else {
						Log.e(getName(), "控制器[" + getName() + "]的请求[" + request.getClass().getName() + "]没有相应的处理器");
					}
				}
			}
		}
	}

	/**
	 * 时钟任务
	 */
	private final class ControllerTimerTask extends TimerTask {
		private String timerID;
		private int times;
		private Object param;
		/**
		 * Counts down from times on each firing of a bounded timer and is left unchanged for
		 * INFINITE timers.
		 */
		private int remainTimes;

		public ControllerTimerTask(String timerID, int times, Object param) {
			this.timerID = timerID;
			this.times = times;
			this.param = param;
			this.remainTimes = times;
		}

		public void run() {
			TimerRequest request;
			if (this.times == TimerController.INFINITE) {
				request = new TimerRequest(timerID, param, TimerController.INFINITE, new Date());
			} else {
				// 将时钟放入消息队列，由特定的的消息继续处理，并进行退出检查
				remainTimes--;
				request = new TimerRequest(timerID, param, remainTimes, new Date());
			}

			// The request is posted before any cancellation, so the final firing still reaches the
			// queue.
			postTimerRequest(request);

			// 到达定义循环次数时，自动取消
			if (times != INFINITE) {
				if (remainTimes == 0) {
					removeTimerKey(timerID);

					// Cancelling from inside run stops further executions of this task; the Timer
					// itself keeps running for other timers.
					this.cancel();
				}
			}
		}
	}

	/**
	 * 时间消息
	 */
	private final class TimerRequest {
		// 时钟名称
		private String name;
		// 参数
		private Object param;
		// 剩下的执行次数
		private int remainTimes;

		// 激活时间
		private Date activeDate;

		/**
		 * The remaining count is copied at creation, so each queued request keeps the value it had
		 * when it fired.
		 */
		public TimerRequest(String name, Object param, int remainTimes, Date activeDate) {
			this.name = name;
			this.param = param;
			this.remainTimes = remainTimes;
			this.activeDate = activeDate;
		}

		public String getName() {
			return name;
		}

		public Object getParam() {
			return param;
		}

		public int getRemainTimes() {
			return remainTimes;
		}

		public Date getActiveDate() {
			return activeDate;
		}
	}
}
