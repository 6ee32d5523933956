/*
 * Formats and parses dates in the Chinese locale. Each call builds its own SimpleDateFormat, so no
 * formatter is shared between threads. Time-of-day windows and remaining-time texts are computed
 * in whole minutes.
 */
package com.ixvolin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间的格式化与解析，默认格式 yyyy-MM-dd HH:mm:ss
 */
public class DateTimeUtil {
	public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE = "yyyy-MM-dd";

	public static Date nowDate() {
		return new Date();
	}

	/** 今天，yyyy-MM-dd */
	public static String getDateString() {
		return toDateTimeString(new Date(), DATE);
	}

	public static String getDateTimeString() {
		return toDateTimeString(new Date(), DATE_TIME);
	}

	public static String getDateTimeString(String pattern) {
		return toDateTimeString(new Date(), pattern);
	}

	public static String toDateTimeString(Date date, String pattern) {
		// Pattern letters follow SimpleDateFormat; an invalid pattern throws
		// IllegalArgumentException.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String toDateTimeString(long millis, String pattern) {
		return toDateTimeString(new Date(millis), pattern);
	}

	public static String toDateTimeString(Date date) {
		return toDateTimeString(date, DATE_TIME);
	}

	public static String toDateTimeString(long millis) {
		return toDateTimeString(new Date(millis), DATE_TIME);
	}

	public static String toDateTimeStringFromNow() {
		return getDateTimeString();
	}

	/**
	 * 当前时间，各部分以 sep 分隔，如 sep 为 "/" 时得 2014/05/01/12/00/00 (the news and comment
	 * times that DateTimeConvertUtil.commentDateConvert splits into year/month/day/hour/minute)
	 */
	public static String toDateTimeStringFromNowWithSep(String sep) {
		return getDateTimeString("yyyy" + sep + "MM" + sep + "dd" + sep + "HH" + sep + "mm" + sep + "ss");
	}

	/** 如 2014年5月1日 12:00 */
	public static String toDateTimeStringWithHan(long millis) {
		return toDateTimeString(millis, "yyyy年M月d日 HH:mm");
	}

	/** 解析 yyyy-MM-dd HH:mm:ss，也接受只有日期的 yyyy-MM-dd；无法解析时返回 null */
	public static Date toDate(String s) {
		if (s == null)
			return null;
		try {
			// Length decides the pattern: a ten-character day string uses DATE and anything longer
			// uses DATE_TIME, so a day and time without seconds fails to parse and gives null.
			return new SimpleDateFormat(s.trim().length() > 10 ? DATE_TIME : DATE, Locale.CHINA).parse(s.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** 从 from 到 to 还剩多久，如 1天2小时3分 */
	public static String getTimeDiffString(long from, long to) {
		// Whole minutes are kept and the remainder dropped, and a negative span counts as zero,
		// giving "0分". For 93,780,000 ms the span is 1563 minutes, which is 1 day, 2 hours and 3
		// minutes.
		long diff = Math.max(0, to - from) / 60000;
		long days = diff / (24 * 60), hours = diff / 60 % 24, minutes = diff % 60;
		StringBuilder sb = new StringBuilder();
		if (days > 0)
			sb.append(days).append("天");
		// Hours are kept whenever there are days, so 1441 minutes gives "1天0小时1分".
		if (days > 0 || hours > 0)
			sb.append(hours).append("小时");
		return sb.append(minutes).append("分").toString();
	}

	/** 现在是否在 begin 与 end（H:mm，如 8:00 与 22:00）之间；end 早于 begin 时跨过午夜 */
	public static boolean isBetween(String begin, String end) {
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		int b = minutes(begin), e = minutes(end);
		// Both ends are inclusive at minute resolution. With 22:00 and 8:00, b is 1320 and e is
		// 480, so 23:30 (1410) counts and 12:00 does not.
		return b <= e ? now >= b && now <= e : now >= b || now <= e;
	}

	private static int minutes(String hm) {
		String[] p = hm.trim().split(":");
		// An hour without minutes, such as "8", means 480; non-numeric parts throw
		// NumberFormatException.
		return Integer.parseInt(p[0]) * 60 + (p.length > 1 ? Integer.parseInt(p[1]) : 0);
	}
}
