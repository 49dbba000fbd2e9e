/*
 * Thin wrapper over Android Log that tags every message DEBUG or ERROR and wraps the text in "===
 * ... ===" markers.
 */
package com.dalrevex.sdk.utils;

import android.util.Log;

public class LogUtil {

	private static String ERRORNAME  = "ERROR";
	private static String DEBUGNAME  = "DEBUG";

	/**
	 * 打印调试日志
	 * @param debugLog
	 */
	public static void logDebug( String debugLog ) {
		Log.d(LogUtil.DEBUGNAME, "=== "+debugLog + " ===");
	}

	/**
	 * 打印错误日志
	 * @param errorLog
	 */
	public static void logError( String errorLog ) {
		Log.e(LogUtil.ERRORNAME, "=== "+errorLog + " ===");
	}


}
