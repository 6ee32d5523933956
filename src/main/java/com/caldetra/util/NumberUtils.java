/*
 * Reports whether a numeric string has no fractional part.
 */
package com.caldetra.util;

public class NumberUtils {
	/**
	 * 判断string是否是一个整数
	 */
	public static boolean isInt(String str) {
		// parseDouble throws NumberFormatException for text that is not a number; for example
		// "3.5" gives d 3.5, i 3, difference 0.5, so false.
		double d = Double.parseDouble(str);
		int i = (int) d;
		if (d - i == 0.0)
			return true;
		else
			return false;
	}
}
