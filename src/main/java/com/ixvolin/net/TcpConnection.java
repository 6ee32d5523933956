/*
 * TCP endpoint on top of SynchStream: the socket constructor wraps an accepted connection and
 * starts its threads at once, while the host/port constructors wait until connect opens the socket
 * and calls start. close first stops the threads, then closes the socket, which makes a receiver
 * blocked in decode fail out of its read.
 */
package com.ixvolin.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 客户端类的连接
 */
public abstract class TcpConnection extends SynchStream {
	
	private Socket socket = null;
	private String server;
	private int port;
	private int timeout;

	/**
	 * @param server
	 *            服务器host地址
	 * @param port
	 *            服务器连接端口
	 * @param coder
	 *            编码解码
	 */
	public TcpConnection(String server, int port, StreamCoder coder) {
		super(coder);
		this.server = server;
		this.port = port;
	}

	/**
	 * @param server
	 *            服务器host地址
	 * @param port
	 *            服务器连接端口
	 * @param coder
	 *            编码解码
	 * @param timeout
	 *            连接超时时间,毫秒
	 */
	public TcpConnection(String server, int port, StreamCoder coder, int timeout) {
		super(coder);
		this.server = server;
		this.port = port;
		this.timeout = timeout;
	}

	/**
	 * 服务器类的封装，传入一个socket构造一个连接对象
	 * 
	 * @param newsocket
	 * @throws IOException
	 */
	public TcpConnection(Socket newsocket, StreamCoder coder)
			throws IOException {
		super(newsocket.getInputStream(), newsocket.getOutputStream(), coder,
				newsocket.toString());
		socket = newsocket;
		server = socket.getInetAddress().getHostAddress();
		port = socket.getPort();
	}

	/**
	 * 连接server
	 * 
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public void connect() throws UnknownHostException, IOException {
		// With the three-argument constructor timeout stays 0, so the plain Socket constructor is
		// used and no connect timeout applies.
		if (timeout > 0) {
			socket = new Socket();
			InetSocketAddress remoteAddr = new InetSocketAddress(server, port);
			socket.connect(remoteAddr, timeout);
		} else {
			socket = new Socket(server, port);
		}
		// A second connect without close reaches start with threads already set, which throws
		// RuntimeException.
		start(socket.getInputStream(), socket.getOutputStream(),
				socket.toString());
	}

	/**
	 * 带超时的连接服务器
	 * 
	 * @param timeouttemp
	 *            超时时间,毫秒
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public void connect(int timeouttemp) throws UnknownHostException,
			IOException {

		// A non-positive argument keeps the earlier timeout, e.g. built with 5000, connect(0)
		// still connects with 5000 ms.
		if (timeouttemp > 0) {
			timeout = timeouttemp;
		}

		connect();
	}

	/**
	 * 获取内部socket对象
	 * 
	 * @return
	 */
	public Socket getSocket() {
		return socket;
	}

	/**
	 * 关闭socket对象
	 */
	@Override
	public synchronized void close() throws IOException {
		// Threads are flagged first so the exceptions from closing the socket are suppressed by
		// the alreadyException flag.
		super.close();
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	@Override
	public String toString() {
		return "TcpClient[" + server + ":" + port + ",Protocol:" + this.getProtocol()
				+ "]";
	}

}
