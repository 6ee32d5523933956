/*
 * Checks a typed phone number against a precompiled pattern after trimming surrounding blanks;
 * null is rejected.
 */
package com.ixreria.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class CheckInput {

	/** 中国大陆手机号：1 开头，第二位 3~9，共 11 位数字 */
	private static final Pattern PHONE_NUM = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * @return whether the text, after trimming, is a mainland China mobile number
	 */
	public static boolean isPhoneNum(String phone) {
		if (phone == null)
			return false;
		return PHONE_NUM.matcher(phone.trim()).matches();
	}
}
