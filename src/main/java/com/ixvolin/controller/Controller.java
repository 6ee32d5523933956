package com.ixvolin.controller;

/**
 * 控制器接口
 */
public interface Controller {
	/**
	 * 申请销毁控制器，销毁后对象不可用<br/>
	 * 控制器实现应该不将实际销毁工作放到调用该方法的线程中，以防调用该方法的线程正是销毁需要等待的线程<br/>
	 * 线程安全性：是
	 */
	public void destroy();

	/**
	 * 获取消息队列大小<br/>
	 * 线程安全：是
	 * 
	 * @return int
	 */
	public int getMessageQueueSize();

	/**
	 * Identifies the controller; TimerController instances default to "TimerController" followed
	 * by a running index.
	 */
	public String getName();

	/**
	 * Queues the request behind pending ones, unlike postRequestToHead; it goes to the handler
	 * added for its class, or to the default handler.
	 */
	public void postRequest(Object request);

	/**
	 * 将消息放到队列头部。主要用于一些急需处理的消息，如登录<br/>
	 * 警告：使用时应该谨慎，不然会有消息饿死的危险，队列头部的消息可能永远不会被处理
	 * 
	 * @param request - Object
	 */
	public void postRequestToHead(Object request);

	/**
	 * 添加某类请求的处理器<br/>
	 * 线程安全性：是
	 * 
	 * @param messageClass - Class<br/>
	 *            <b>警告：如果messageClass为null，会导致该处理器成为默认处理器。对于SynchController和AsynchController而言，因为只有一个处理线程，所以该处理器可以处理所有的消息。对于PooledController而言就无法保证全部的消息处理了。
	 * </b>
	 * @param handler - Handler
	 */
	public void addHandler(Class messageClass, Handler handler);

	/**
	 * 删除某类请求的处理器，是和<i>Class</i>而不是<i>Object</i>有关<br/>
	 * 线程安全性：是
	 * 
	 * @param messageClass - Class
	 * @return Handler
	 */
	public Handler removeHandler(Class messageClass);

	/**
	 * 添加一个默认处理器<br/>
	 * 线程安全性：是
	 */
	public void addDefaultHandler(Handler handler);

	/**
	 * 删除默认处理器，使默认处理器成为null<br/>
	 * 线程安全性：是
	 */
	public void removeDefaultHandler();
}
