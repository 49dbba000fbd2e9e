/*
 * Returns the current local time as yyyy-MM-dd HH:mm:ss text on a 24-hour clock.
 */
package com.dalrevex.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 获取当前时间, 格式 yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
