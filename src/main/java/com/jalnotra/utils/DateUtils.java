/*
 * Formats the current date and time with a caller-given SimpleDateFormat pattern in the default
 * locale, building a new formatter on each call.
 */
package com.jalnotra.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 *
 */

public class DateUtils {

	private static DateUtils instance = new DateUtils();

	public static DateUtils getInstance() {
		return instance;
	}

	/**
	 * 按 pattern 格式化的当前日期，如 "yyyy-MM-dd"
	 */
	public String getCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
