// Stand-in for the Sina Weibo SDK (not served): a failed authorisation.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
