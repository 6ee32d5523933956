/*
 * Provides null-tolerant string checks: blankness after trimming, and a scan for any character
 * above U+00FF.
 */
package com.ixreria.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * @return true for null, "" or a string of blanks only
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 是否含有双字节字符（汉字、全角符号等）
	 *
	 * @return true when any character lies outside the single-byte range (above U+00FF)
	 */
	public static boolean hasDWord(String str) {
		if (str == null)
			return false;
		for (int i = 0; i < str.length(); i++) {
			// Latin-1 letters such as é (U+00E9) do not count; 中 does.
			if (str.charAt(i) > 0xFF)
				return true;
		}
		return false;
	}
}
