/*
 * Tests text against a regular expression compiled on each call.
 */
package com.ixvolin.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidateUtil {
	/** str 中能否找到 regExp 的匹配；str 为 null 时为 false */
	public static boolean isRegExp(String str, String regExp) {
		// find accepts a match anywhere, so "\\d" passes "a1"; anchor with ^ and $ to test the
		// whole string.
		return str != null && Pattern.compile(regExp).matcher(str).find();
	}
}
