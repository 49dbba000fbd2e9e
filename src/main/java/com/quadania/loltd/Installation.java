/*
 * Gives a per-process id and device details. id() builds a time-and-random string once and caches
 * it in sID, so it changes with each process start. The other methods read /proc/version and Build
 * fields.
 */
package com.quadania.loltd;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Date;

public class Installation {
	private static String sID = null;

	public static void init(Context c) {

	}

	public synchronized static String id() {
		if (sID == null) {
			sID = new Date().getTime() + "_" + Math.random();
		}
		return sID;
	}

	public static String kernelVersion() {
		String output = null;
		try {
			FileReader fileReader = new FileReader("/proc/version");
			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 8192);
			// Takes the third whitespace-separated token. Any exception returns null.
			output = bufferedReader.readLine().split("\\s+")[2];
			fileReader.close();
		} catch (Exception e) {
		}
		return output;
	}

	public static String firmwareVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String model() {
		return Build.MODEL;
	}

	public static String systemVersion() {
		return Build.DISPLAY;
	}

}
