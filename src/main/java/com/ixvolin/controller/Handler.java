package com.ixvolin.controller;

/**
 * 请求处理器接口
 */
public interface Handler {
	/**
	 * 控制器处理消息的入口<br/>
	 * 
	 * @param request - Object 任意对象。注意：<br/>
	 *            1. request是在运行控制器的线程中执行，使用request要注意。 <br/>
	 *            2. 不要和在其他线程中运行的对象访问公共数据。 <br/>
	 *            3.
	 *            不要调用过多的其他对象的方法。对象要把数据推进来供自己处理，不要到处推送过去，这样会数据混乱不安全
	 */
	public void process(Object request);
}
