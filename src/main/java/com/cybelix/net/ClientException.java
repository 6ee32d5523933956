/*
 * Carries a numeric error code for client network failures and builds a readable message from it.
 * Negative codes -1 to -8 are client-side conditions with fixed labels, positive codes get their
 * description from BaseMessage.getErrorDesc, and any other code gets the unknown-error label.
 */
package com.cybelix.net;

import com.ixvolin.net.message.BaseMessage;

public class ClientException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 服务器校验错误
	 */
	public static final int E_SERVER_MD5_INVALID = -1;

	/**
	 * 请求超时
	 */
	public static final int E_TIMEOUT = -2;

	/**
	 * 接口状态错误
	 */
	public static final int E_INTERFACE_BROKEN = -3;

	/**
	 * 接口未登录
	 */
	public static final int E_INTERFACE_NOLOGIN = -4;

	/**
	 * 超过短消息内容的最大长度
	 */
	public static final int E_OVER_MAX_SMCOUNT = -5;

	/**
	 * 参数错误
	 */
	public static final int E_PARAMETER_ERROR = -6;
	
	/**
	 * 对象不完整
	 */
	public static final int E_INVALID_OBJECT = -7;
	
	/**
	 * 手机号码格式错误
	 */
	public static final int E_PHONEFORMATER_ERROR = -8;

	/**
	 * The initial 0 is always replaced, since both constructors assign error.
	 */
	private int error = 0;

	public ClientException(int error) {
		this.error = error;
	}

	/** error is a code in decimal text, as ProtocolException gives it */
	public ClientException(String error) {
		// Text that is not a decimal integer throws NumberFormatException from this constructor.
		this(Integer.parseInt(error));
	}

	public int getError() {
		return this.error;
	}

	/**
	 * Every branch yields "错误码:" followed by the code, a comma, and a description; for example,
	 * error 5 gives that prefix with 5 and then BaseMessage.getErrorDesc(5).
	 */
	@Override
	public String getMessage() {
		String info = "";

		switch (error) {
		case E_SERVER_MD5_INVALID:
			info = "错误码:" + error + "," + "服务端校验错误";
			break;
		case E_TIMEOUT:
			info = "错误码:" + error + "," + "客户端请求超时";
			break;
		case E_INTERFACE_BROKEN:
			info = "错误码:" + error + "," + "接口状态错误";
			break;
		case E_INTERFACE_NOLOGIN:
			info = "错误码:" + error + "," + "接口未登录";
			break;
		case E_OVER_MAX_SMCOUNT:
			info = "错误码:" + error + "," + "超过短消息内容的最大长度";
			break;
		case E_PARAMETER_ERROR:
			info = "错误码:" + error + "," + "参数错误";
			break;
		case E_INVALID_OBJECT:
			info = "错误码:" + error + "," + "对象信息不完整";
			break;
		case E_PHONEFORMATER_ERROR:
			info = "错误码:" + error + "," + "手机号码格式错误";
			break;
		default:
			// Zero and negative codes outside -1..-8 land here and get the unknown-error label.
			if (error > 0) {
				info = "错误码:" + error + "," + BaseMessage.getErrorDesc(error);
			} else {
				info = "错误码:" + error + "," + "未知错误";
			}
			break;
		}

		return info;
	}

}
