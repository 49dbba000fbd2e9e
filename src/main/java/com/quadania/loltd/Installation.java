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

	/**
	 * Synchronized, so concurrent first calls get the same value. It lasts only for the life of
	 * the process.
	 */
	public synchronized static String id() {
		if (sID == null) {
			Date now = new Date();
			long now_tims = now.getTime();
			double math = Math.random();
			sID = now_tims + "_" + math;
		}
		return sID;
	}

	public static String kernelVersion() {
		String output = null;
		try {
			FileReader localFileReader = new FileReader("/proc/version");
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);
			// The third whitespace token of the first line. Any failure returns null.
			output = localBufferedReader.readLine().split("\\s+")[2];
			localFileReader.close();
		} catch (Exception e) {
		}
		return output;
	}

	public static String firmwareVersion() {
		String idfile = Build.VERSION.RELEASE;
		return idfile;
	}

	public static String model() {
		String model = Build.MODEL;
		return model;
	}

	public static String systemVersion() {
		String version = Build.DISPLAY;
		return version;
	}

}
