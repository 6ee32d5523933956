/*
 * Holds two stateless helpers: dp-to-pixel conversion from the display density, and
 * full-width-to-half-width text conversion.
 */
package com.ixreria.util;

import android.content.Context;

/**
 * dp、px 转换及字符处理
 */
public class DensityUtil {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to nearest. Example: 10dp at density
		// 1.5 gives 15.5, which becomes 15; 11dp gives 17.0, which becomes 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 全角转半角 (DBC)：全角空格变为空格，全角可见字符（U+FF01..U+FF5E）减去 65248 成为对应的 ASCII 字符，
	 * 其余字符不变。A null input gives null.
	 */
	public static String ToDBC(String input) {
		if (input == null)
			return null;
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// Example: U+FF21 minus 65248 (0xFEE0) is U+0041.
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
