/*
 * Builds the report endpoint URLs: each method joins the base address from SERVER() with a fixed
 * path, and the string constants give the JSON content type and HTTP method names used for the
 * requests.
 */
package com.dalrevex.sdk.config;

public class PLSDKConfig {
	
    public static final String CONTENT_TYPE_JSON = "application/json;charset=utf-8";

    public static final String REQUEST_POST = "POST";
    public static final String REQUEST_GET = "GET";
    // The statistics server's address: system property dorrelor.server
    private static String SERVER() {
        return System.getProperty("dorrelor.server", "http://203.0.113.10:9001");
    }
    // 统计上传
    public static String SERVER_INIT(int channelType) {
    	return SERVER() + "/iboss/v20/init/init.php";
    }
    
    public static String SERVER_AUTH(int channelType) {
    	return SERVER() + "/iboss/v20/report/login_report.php";
    }

    public static String SERVER_ORDER(int channelType) {
    	return SERVER() + "/iboss/v20/report/order_report.php";
    }
    
    public static String SERVER_LOGOUT(int channelType) {
    	return SERVER() + "/iboss/v20/report/logout_report.php";
    }

    public static String SERVER_PAYMENT() {
        return SERVER() + "/iboss/v20/report/payment_report.php";
    }

    public static String SERVER_ROLEID() {
        return SERVER() + "/iboss/v20/report/character_report.php";
    }
}
