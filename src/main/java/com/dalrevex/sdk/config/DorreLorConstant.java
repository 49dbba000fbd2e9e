/*
 * Fixed values shared by the SDK: version strings, a server host, string names for the app id, app
 * key and sub-channel id, numeric ids for five payment channels and the splash image prefix, along
 * with enums for HTTP request kinds and payment types.
 */
package com.dalrevex.sdk.config;

public class DorreLorConstant {

    public static final String CLIENT_VERSION = "2.0.2";
    public static final String SERVER_HOST = "sdk-server.example";
    public static final String SERVER_VERSION = "v20";
    // AppId
    public static final String APPID = "USAppId";
    // AppKey
    public static final String APPKEY = "USAppKey";
    // 渠道号
    public static final String SUB_CHANNEL_ID = "USSubChannelId";
    // 支付渠道ID
    public static final int PAYMENT_ALIPAY = 10001; // 支付宝
    public static final int PAYMENT_TENPAY = 10002; // 财付通
    public static final int PAYMENT_BILL = 10003; // 快钱
    public static final int PAYMENT_UNIONPAY = 10004; // 银联
    public static final int PAYMENT_YEEPAY = 10005; // 易宝

    // sdk 启动动画图片前缀
    public static final String ANIM_PREFIX = "dorrelor_splash_";

    public enum HTTP_TYPE {
        INIT, LOGIN, PAYMENT, EXIT, OTHER
    }

    /**
     * Lists the same five channels in the same order as PAYMENT_ALIPAY to PAYMENT_YEEPAY.
     */
    public enum PAY_TYPE {
        ALIPAY, TENPAY, BILL, UNIONPAY, YEEPAY
    }
}
