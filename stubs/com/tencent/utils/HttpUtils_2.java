// Stand-in for the Tencent QQ Connect SDK (not served): the failures an open API request reports.
package com.tencent.utils;

public class HttpUtils_2 {

	/** The open API answered with an HTTP status other than 200. */
	public static class HttpStatusException extends Exception {
		private static final long serialVersionUID = 1L;

		public HttpStatusException(String message) {
			super(message);
		}
	}

	/** No network to send the request over. */
	public static class NetworkUnavailableException extends Exception {
		private static final long serialVersionUID = 1L;

		public NetworkUnavailableException(String message) {
			super(message);
		}
	}
}
