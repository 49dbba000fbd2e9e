package com.dalrevex.sdk.utils;

import com.dalrevex.sdk.info.PLPlatformInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	// Indexed by the values of TelephonyManager.NETWORK_TYPE_*
	private static final String[] NETWORK_TYPES = { "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA",
			"EVDO_0", "EVDO_A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE",
			"EHRPD", "HSPAP", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR" };

	/**
	 * Sends the body and returns the answer's text, or null when the request fails.
	 * @param url
	 * @param method
	 * @param body
	 * @param contentType
	 * @param plPlatformInfo
	 * @return
	 */
	public static String executeHttpRequest( String url, String method, String body,
			String contentType, PLPlatformInfo plPlatformInfo ) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Content-Type", contentType);
			if ( body != null ) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for ( int n; (n = in.read(buf)) != -1; ) {
				answer.write(buf, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} catch ( Exception e ) {
			LogUtil.logError("HttpUtil - executeHttpRequest " + url + ", e: " + e);
		} finally {
			if ( conn != null ) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * 获取移动网络类型名称 ("UNKNOWN" for a type not listed)
	 * @param type TelephonyManager.getNetworkType()
	 * @return
	 */
	public static String getNetworkTypeName( int type ) {
		if ( type < 0 || type >= NETWORK_TYPES.length ) {
			return NETWORK_TYPES[0];
		}
		return NETWORK_TYPES[type];
	}
}
