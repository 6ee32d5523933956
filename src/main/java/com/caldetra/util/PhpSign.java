/*
 * Builds a short request signature by hashing the input with a fixed suffix appended and keeping
 * only the digest's last 16 characters.
 */
package com.caldetra.util;

import com.ixvolin.util.MD5;

public class PhpSign {
	public static String makeSign(String unSign) {
		MD5 md51 = new MD5();
		String sign = md51.getMD5ofStrLowerCase(unSign
				+ "YOUR_PHP_SIGN_SECRET");
		return sign.substring(sign.length() - 16);
	}

}
