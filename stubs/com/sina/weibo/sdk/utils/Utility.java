// Stand-in for the Sina Weibo SDK (not served): helpers.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	/** A new unique id, e.g. for a shared object. */
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
