/*
 * Converts strings to and from Base64 over their UTF-8 bytes, without line breaks; null input
 * gives an empty string.
 */
package com.ixreria.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class UrlUtil {
	
	// Base64 编码
	public static String encodeUrl(String url) {
		String ret = "";
		if (null == url) {
			return ret;
		}
		// For example "ab" encodes to "YWI=".
		ret = new String(Base64.encode(url.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), Charset.forName("UTF-8"));
		return ret;
	}
	
	// Base64 解码
	public static String decodeUrl(String url) {
		String ret = "";
		if (null == url) {
			return ret;
		}
		ret = new String(Base64.decode(url, Base64.NO_WRAP), Charset.forName("UTF-8"));
		return ret;
	}
	

}
