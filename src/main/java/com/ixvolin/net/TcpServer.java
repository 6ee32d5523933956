package com.ixvolin.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;

public abstract class TcpServer implements Runnable {
	private ServerSocket serverSocket = null;
	private Thread thread = null;
	private boolean exit = false;
	private int port;
	private StreamCoder coder=null;
	protected Log logger=null;
	
	private String name=null;
	
	/**
	 * @param port
	 *            服务器连接端口号
	 * @param coder
	 *            创建Interface用的解码类
	 * @param log
	 *            日志
	 */
	public TcpServer(int port,StreamCoder coder,Log log) { 
		this.port = port;
		this.coder=coder;
		this.logger=log;
		name="TcpServer["+port+":"+coder.getProtocol()+"]";
	}

	/**
	 * @param port
	 *            服务器连接端口号
	 * @param coder
	 *            创建Interface用的解码类
	 * @param log
	 *            日志
	 * @param direct 是否直接开启线程
	 */
	public TcpServer(int port,StreamCoder coder,Log log,boolean direct) throws IOException { 
		this.port = port;
		this.coder=coder;
		this.logger=log;
		name="TcpServer["+port+":"+coder.getProtocol()+"]";
		// With direct true the port is bound and the thread started before the constructor
		// returns, so a bind failure throws out of construction.
		if(direct)
			start();
	}	

	/**
	 * 开启监听服务器线程
	 * 
	 * @throws IOException
	 */
	public synchronized void start() throws IOException {
		// Only one listening thread at a time; stop clears thread, after which start may bind the
		// port again.
		if (thread != null)
			throw new RuntimeException(name+"已经启动，不能再调用start方法");

		// 创建连接管理器
		try {
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			if(logger!=null)
				logger.info(name +"的start方法，创建服务器端侦听端口，发生异常："+e.getMessage());
			// The failure is logged, then rethrown so the caller sees that the port could not be
			// bound; thread stays null.
			throw e;
		}
		exit = false;
		thread = new Thread(this, name);
		thread.start();
	}

	/**
	 * 对服务器停止，停止侦听服务器线程
	 */
	public synchronized void stop() {
		// Calling stop on a server that is not running does nothing.
		if (thread != null) {
			exit = true;
			Socket socket = null;

			try {
				// This self-connection is what wakes the accept loop; if it fails, the exception
				// is logged and the listening socket is still closed below.
				socket = new Socket("127.0.0.1", port);
				thread.join(1000);
			} catch (Exception e) {
				if(logger!=null)
					logger.info(name+"的stop方法发生异常："+e.getMessage());
			}

			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					if(logger!=null)
						logger.info(name+"的stop方法发生异常："+e.getMessage());
				}
			}
			// Cleared even if join timed out after one second, so the server counts as stopped.
			thread = null;

			// 关闭连接
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e) {
					if(logger!=null)
						logger.info(name+"的stop方法，关闭服务器端端口时发生异常："+e.getMessage());
				}
			}
		}
	}

	/**
	 * 侦听线程执行，accept方法，并且调用onAccept
	 */
	public void run() {
		Socket socket = null;

		while (!exit) {
			socket = null;
			try {
				// An accept failure, such as after the listening socket is closed, is logged and
				// the loop tests exit again.
				socket = serverSocket.accept();
			} catch (IOException e) {
				if(logger!=null)
					logger.info(name+"侦听线程发生异常："+e.getMessage());
			}

			if (socket == null)
				continue;

			// A socket accepted after exit is set is taken to be stop's own wake-up connection, so
			// it is closed and the loop ends.
			if (!exit) {
				try {
					// When onAccept returns true the subclass keeps the socket and the loop no
					// longer touches it; false means the loop closes it here.
					boolean ret = onAccept(socket, coder);
					if (!ret) {
						socket.close();
						if(logger!=null)
							logger.info(name + "侦听线程端口：["+ port+"]调用onAccept["+socket.getRemoteSocketAddress().toString()+":"+socket.getPort()+"]时返回错误，关闭socket");
						}
				} catch (IOException e) {
					if(logger!=null)
						logger.info(name + "侦听线程创建TcpInterface["
								+ socket.getRemoteSocketAddress().toString()
								+ ":" + socket.getPort() + "]时发生异常："+e.getMessage());
				}
			} else {
				try {
					socket.close();
				} catch (IOException e) {
					if(logger!=null)
						logger.info(name +"侦听线程关闭socket时发生异常："+e.getMessage());
				}

				// 来自stop接口内部逻辑处理产生的socket
				break;
			}
		}
	}

	/**
	 * 侦听线程成功收到一个socket时，调用此接口，参数可以构造一个InterfaceImpl对象出来
	 * 
	 * @param newsock
	 *            从accept返回的socket,参数可以构造TcpInterface对象
	 * @param coder
	 *            编码类
	 * @return 成功与否，不成功则关闭此连接
	 */
	public abstract boolean onAccept(Socket newsock,StreamCoder coder);

	/**
	 * Built once in the constructor from the port and the coder's protocol name.
	 */
	public String toString() {
        return name;
    }
}
