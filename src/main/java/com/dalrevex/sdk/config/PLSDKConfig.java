package com.dalrevex.sdk.config;

public class PLSDKConfig {
	
    public static final String CONTENT_TYPE_JSON = "application/json:charset=utf-8";

    public static final String REQUEST_POST = "POST";
    public static final String REQUEST_GET = "GET";
    // 统计上传
    public static String SERVER_INIT(int channelType) {
    	return "http://203.0.113.10:9001/iboss/v20/init/init.php";
    }
    
    public static String SERVER_AUTH(int channelType) {
    	return "http://203.0.113.10:9001/iboss/v20/report/login_report.php";
    }

    public static String SERVER_ORDER(int channelType) {
    	return "http://203.0.113.10:9001/iboss/v20/report/order_report.php";
    }
    
    public static String SERVER_LOGOUT(int channelType) {
    	return "http://203.0.113.10:9001/iboss/v20/report/logout_report.php";
    }

    public static String SERVER_PAYMENT() {
        return "http://203.0.113.10:9001/iboss/v20/report/payment_report.php";
    }

    public static String SERVER_ROLEID() {
        return "http://203.0.113.10:9001/iboss/v20/report/character_report.php";
    }
}
