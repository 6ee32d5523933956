/*
 * Mutable holder for connection and login settings: server address and port, credentials, login
 * type, auto-login flag, and three timing values. Each constructor fills a different subset of
 * fields and leaves the rest at Java defaults, so callers fill the remainder through the setters.
 */
package com.cybelix.net;

/**
 * 用户注册和登陆的配置
 */
public class ConnectionConfig {
	/**
	 * Candidate values for loginType; loginType is set only through setLoginType and starts at 0,
	 * which matches neither constant.
	 */
	public static final int LOGIN_TYPE_NAME = 1;
	public static final int LOGIN_TYPE_PPNUM = 2;
	/**
	 * 用户名
	 */
	private String name;

	/**
	 * 登陆类型
	 */
	private int loginType;

	/**
	 * 密码
	 */
	private String password;

	/**
	 * 服务器IP
	 */
	private String serverIp;

	/**
	 * 连接端口
	 */
	private int port;

	/**
	 * 是否自动登陆
	 */
	private boolean isAutoLogin = false;

	/**
	 * 等待响应时间
	 */
	private int waitTime;

	/**
	 * 握手时间间隔
	 */
	private int shakeHandTime;

	/**
	 * 连接超时时间
	 */
	private int connectTimeout;

	public ConnectionConfig() {

	}

	/**
	 * Only this constructor sets connectTimeout; it leaves name, password and loginType unset and
	 * isAutoLogin false.
	 */
	public ConnectionConfig(String serverIp, int port, int waitTime,
			int shakeHandTime, int connectTimeout) {
		this.serverIp = serverIp;
		this.port = port;
		this.waitTime = waitTime;
		this.shakeHandTime = shakeHandTime;
		this.connectTimeout = connectTimeout;
	}

	/**
	 * Sets the auto-login flag but not connectTimeout, which stays 0 unless setConnectTimeout is
	 * called.
	 */
	public ConnectionConfig(String serverIp, int port, boolean isAutoLogin,
			int waitTime, int shakeHandTime) {
		this.serverIp = serverIp;
		this.port = port;
		this.isAutoLogin = isAutoLogin;
		this.waitTime = waitTime;
		this.shakeHandTime = shakeHandTime;
	}

	/**
	 * The only constructor that takes credentials; connectTimeout and loginType still stay 0 here.
	 */
	public ConnectionConfig(String name, String password, String serverIp,
			int port, boolean isAutoLogin, int waitTime, int shakeHandTime) {
		this.name = name;
		this.password = password;
		this.serverIp = serverIp;
		this.port = port;
		this.isAutoLogin = isAutoLogin;
		this.waitTime = waitTime;
		this.shakeHandTime = shakeHandTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}

	public int getShakeHandTime() {
		return shakeHandTime;
	}

	public void setShakeHandTime(int shakeHandTime) {
		this.shakeHandTime = shakeHandTime;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

}
