/*
 * Static helpers that read device identifiers, network type, manifest meta-data, package version,
 * the signing certificate's digest and the Wi-Fi IP address. getDeviceJSON gathers telephony and
 * Build values and calls getMac and getIP to fill one JSON object. getSignInfo calls
 * getRawSignature and then getMessageDigest on each signature, joining the MD5 hex strings. The
 * class holds no state, and each method reads everything it needs from the Context or Activity it
 * is given.
 */
package com.dalrevex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalrevex.sdk.config.DorreLorConstant;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * 获取手机设备信息
	 * @param ctx
	 * @return
	 */
	public static JSONObject getDeviceJSON(Context ctx) {
        // The object is returned even when a JSONException stops the filling, so keys put before
        // the failure stay and later keys are absent.
        JSONObject device = new JSONObject();
        try{
	        TelephonyManager mTelephonyMgr;
	        mTelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	        String info = mTelephonyMgr.getDeviceId();
	        // A null or empty value is stored as "", so the key is still present.
	        info = TextUtils.isEmpty(info)?"":info;
	        device.put("imei", info);

	        info = mTelephonyMgr.getSubscriberId();
	        info = (TextUtils.isEmpty(info))?"":info;
	        device.put("imsi", info);

	        info = TextUtils.isEmpty(Build.MODEL)?"":Build.MODEL;
	        device.put("model", info);

	        info = TextUtils.isEmpty(Build.VERSION.RELEASE)?"":Build.VERSION.RELEASE;
	        device.put("osversion", info);

	        info = TextUtils.isEmpty(Build.MANUFACTURER)?"":Build.MANUFACTURER;
	        device.put("manufacturer", info);

	        // getMac's result is stored unchanged; org.json drops a key whose value is null.
	        info = Util.getMac(ctx);
	        device.put("mac", info);

	        info = Util.getIP(ctx);
			device.put("ip", info);

	        info = mTelephonyMgr.getLine1Number();
	        info = TextUtils.isEmpty( info )?"":info;
	        device.put("mobile", info);


	        ConnectivityManager connectMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();
	        // Stays "UNKNOWN" when there is no active network.
	        String networkTypeName = "UNKNOWN";
	        if (activeNetInfo != null) {
	        	// Mobile data gets a finer name from HttpUtil based on the telephony network type
	        	// code, and any other connection uses the system's type name.
	        	if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
	        		networkTypeName = HttpUtil.getNetworkTypeName(mTelephonyMgr.getNetworkType());
	        	} else {
	        		networkTypeName = activeNetInfo.getTypeName();
	        	}
	        }
	        device.put("network",networkTypeName);
        }catch( JSONException e ) {
        	//打印异常信息
        	 LogUtil.logError( "Util - getDeviceJSON,  e: " + e );
        }
        return device;
    }



	/**
	 * 获取 META 标签的 Appid
	 * @param activity
	 * @return
	 */
	public static String getAppid( Activity activity ) {
		// Starts as "" so any failure returns "", which UnionFunction tests to choose its fallback
		// id.
		String USAppId = "";
		int id = 0 ;
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo( activity.getPackageName(),
							PackageManager.GET_META_DATA );
			// Bundle.getInt returns 0 for a missing key, so an absent entry gives "0", not "". A
			// null metaData throws, which the generic catch turns into "".
			id = appInfo.metaData.getInt( DorreLorConstant.APPID );
			// Appending the int to "" gives its decimal text; for example, 1234 becomes "1234".
			USAppId += id;
		} catch( NameNotFoundException e ) {

		} catch( Exception e ) {

		}
		return USAppId;
	}

	/**
	 * 获取 META 标签的 AppKey
	 * @param app
	 * @return
	 */
	public static String getAppkey( Activity app ) {
		// Stays null when the lookup fails; getString also returns null when the key is absent.
		String appKey = null;
		try {
			ApplicationInfo appInfo = app.getPackageManager()
					.getApplicationInfo( app.getPackageName(),
							PackageManager.GET_META_DATA );
			appKey = appInfo.metaData.getString( DorreLorConstant.APPKEY );
		} catch( NameNotFoundException e ) {
			LogUtil.logError( "Util - getAppkey, e:" + e);
		} catch( Exception e ) {
			LogUtil.logError( "Util - getAppid, e:" + e );
		}
		return appKey;
	}


	/**
	 * 获取 META 标签的 子渠道 id
	 * @param context
	 * @return
	 */
	public static int getPlsubChid(Context context) {
		// Returns 0 when the key is missing or any lookup step throws.
		int subid = 0;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			subid = appInfo.metaData.getInt(DorreLorConstant.SUB_CHANNEL_ID);
		} catch (NameNotFoundException e) {
		} catch( Exception e ) {
		}
		return subid;
	}

	/**
	 * 获取应用的名称
	 * @param context
	 * @return
	 */
	public static String getAppName(Context context) {
		try{
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					0);
			// The concatenation turns the CharSequence label into a String.
			return ""+appInfo.loadLabel(context.getPackageManager());
		} catch( NameNotFoundException e ) {
			LogUtil.logError( "Util - getAppkey, e:" + e.toString());
		} catch( Exception e ) {
			LogUtil.logError( "Util - getAppid, e:" + e.toString() );
		}
		// Reached only when the lookup throws.
		return null;
	}






	/**
	 * 获取手机的 MAC 地址
	 * @return
	 */
	public static String getMac(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress(); // Mac Address
    }

	/**
	 * 获取版本号
	 * @param context
	 * @return
	 */
	public static String getVerCode( Context context ) {
		// Returns "" if the package lookup fails.
		String versionCode = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0);
			versionCode = packageInfo.versionCode+"";
		} catch (NameNotFoundException e) {
			LogUtil.logError("Util - getVerCode" + e.toString());
		}
		return versionCode;
	}

	/**
	 * 获取版本名称
	 * @param context
	 * @return
	 */
	public static String getVerName( Context context ) {
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0);
			// A null versionName becomes the text "null" through the concatenation.
			versionName = packageInfo.versionName+"";
		} catch (NameNotFoundException e) {
			LogUtil.logError("Util - getVerCode" + e.toString());
		}
		return versionName;
	}






	public static String getSignInfo(Context context) {
		// Stays "" when there are no signatures; each signature otherwise adds its 32-character
		// MD5 hex.
		String subSignName = "";
		Signature[] signatures = getRawSignature( context );
        if ( signatures != null && signatures.length != 0 ) {
        	for ( Signature signature : signatures) {
        		subSignName += getMessageDigest(signature.toByteArray());
        	}
        }
		return subSignName;
	}





	private static Signature[] getRawSignature( Context context ) {
		// Returns null before any lookup when the package name is null or empty.
		if (context.getPackageName() == null || context.getPackageName().length() == 0) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			// GET_SIGNATURES is required for PackageInfo.signatures to be filled.
			pi = pm.getPackageInfo( context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (pi == null) {
				return null;
			}
		} catch (NameNotFoundException e) {
			return null;
		}
		return pi.signatures;
	}




	/**
	 * Get signature MD5 code,
	 */
	public final static String getMessageDigest(byte[] signature) {
		// Lookup table for lowercase hex digits.
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.update(signature);
			byte[] dataBytes = messagedigest.digest();
			int len = dataBytes.length;
			// MD5 yields 16 bytes, so the buffer holds 32 characters, two per byte.
			char str[] = new char[len * 2];
			int k = 0;
			for (int i = 0; i < len; i++) {
				byte byte0 = dataBytes[i];
				// The byte is sign-extended to an int before the shift, and & 0xf keeps only the
				// high nibble; for example, byte 0xAB (-85) gives 'a' here and 'b' on the next
				// line.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception ignored) {
		}
		// Returns null only when computing the digest throws.
		return null;
	}

		/**
		 * Parses the bytes as an X.509 certificate, writes its algorithm, public key, serial
		 * number and subject to the error log, and returns the signature algorithm name, or "" if
		 * parsing fails.
		 */
		public static String parseSignature(byte[] signature) {
			String signStr = "";
			try {
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				X509Certificate cert = (X509Certificate) certFactory
						.generateCertificate(new ByteArrayInputStream(signature));
				String pubKey = cert.getPublicKey().toString();
				String signNumber = cert.getSerialNumber().toString();
				LogUtil.logError("signName:" + cert.getSigAlgName()
						+ "\n pubKey:" + pubKey
						+ "\n signNumber:" + signNumber
						+ "\n subjectDN:" + cert.getSubjectDN());
				signStr = cert.getSigAlgName()+"";
			} catch (CertificateException e) {
				LogUtil.logError("Util - parseSignature" + e.toString());
			}
			return signStr;
		}








	    /**
	     * 获取IP地址
	     * @param context
	     * @return
	     */
	    public static String getIP(Context context) {
	    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress;
			if (wifiInfo == null) {
				ipAddress = 0;
			} else {
				ipAddress = wifiInfo.getIpAddress();
			}
			byte[] rawAddress = new byte[] { (byte) (ipAddress & 0xff), (byte) (ipAddress >> 8 & 0xff),
					(byte) (ipAddress >> 16 & 0xff), (byte) (ipAddress >> 24 & 0xff) };
			String address = "";
			try {
				// getByAddress only checks the array length and does no name lookup, and the array
				// here always has four bytes.
				address = InetAddress.getByAddress(rawAddress).getHostAddress().toString();
			} catch (UnknownHostException e) {
				LogUtil.logError( "Util   GetIp   e:"+e.toString() );
			}
			return address;
	    }




}
