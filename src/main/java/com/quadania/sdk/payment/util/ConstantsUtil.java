/*
 * Holds shared payment constants: server endpoint URLs, chosen once by the payment factory's debug
 * flag, plus key name strings.
 */
package com.quadania.sdk.payment.util;

import com.quadania.websdk.payment.util.GammPayFactory;

public class ConstantsUtil {

	public static final String ALIPAY_ACCOUNT_PAYMENTS = "alipaydirect";
	public static final String ALIPAY_FAST_PAYMENTS = "alipaydut";
	
	public static class URL {
		public static String BASIC_URL = "";
		static {
			// Runs when URL is first used and before the fields below, since static initializers
			// run in textual order; the debug flag is read only then, so changing it later leaves
			// every URL unchanged.
			if(GammPayFactory.getInstance().isDebug()){
				BASIC_URL = "http://203.0.113.1:91";
			}else {
				BASIC_URL = "http://203.0.113.2:8082";
			}
		}
		/**
		 * 请求配送地址
		 */
		public final static String APP_SHIP_URL = BASIC_URL + "/app";

		/**
		 * 请求支付充值档次
		 */
		public final static String APP_MONEY_LIST = BASIC_URL + "/app/paylist";
		
		/**
		 * 请求支付
		 */
		public final static String APP_PAY = BASIC_URL + "/pay";
		
		public final static String PAY_19CHANLE = BASIC_URL + "/pay/pay19chanle";
		
	}
	
	/**
	 * Key name strings; each constant's value is its own name in lowercase except the last, which
	 * keeps mixed case.
	 */
	public static class KEY {
	
		public final static String FEE = "fee";
		
		public final static String APPID = "appid";
		
		public final static String NOTIFY = "notify";
		
		public final static String ORDER3RD = "order3rd";
		
		public final static String RESULTINFO = "resultinfo";
		
		public final static String PAYMENTLISTS = "paymentlists";
		
		public final static String BTNMONEY = "btnmoney";
				
		public final static String UID = "uid";
				
		public final static String PID = "pid";
		
		public final static String PAYID = "payid";
		
		public final static String SHOWMONEY = "showmoney";
		
		public final static String SHIPNAME = "shipname";
		
		public final static String SHIPPRICE = "shipprice";
		
		public final static String SIGN = "sign";
		
		public final static String TIMESTAMP = "timestamp";
		
		public final static String MISHORIZONTALSCREEN = "mIsHorizontalScreen";
		
	}
	
}
