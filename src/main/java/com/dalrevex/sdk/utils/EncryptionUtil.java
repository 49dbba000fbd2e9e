package com.dalrevex.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class EncryptionUtil {

	/**
	 * Lowercase hex MD5 of the pairs as name=value joined by & in the order gathered, followed
	 * by the app key. Empties signList once signed, so that the next report signs its own pairs.
	 * @param signList
	 * @param appKey
	 * @return
	 */
	public static String makeSign( List<BasicNameValuePair> signList, String appKey ) {
		StringBuilder sb = new StringBuilder();
		for ( BasicNameValuePair pair : signList ) {
			if ( sb.length() > 0 ) {
				sb.append("&");
			}
			sb.append(pair.getName()).append("=").append(pair.getValue());
		}
		sb.append(appKey);
		signList.clear();
		try {
			return Util.getMessageDigest(sb.toString().getBytes("UTF-8"));
		} catch ( UnsupportedEncodingException e ) {
			LogUtil.logError("EncryptionUtil - makeSign, e: " + e);
		}
		return null;
	}
}
