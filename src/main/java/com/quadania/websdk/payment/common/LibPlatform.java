/*
 * Holds one order's eleven values as package-private finals, so only classes in this package, such
 * as SDKLibPlatform.pay, can read them.
 */
package com.quadania.websdk.payment.common;

/**
 * One order, as the game's server signed it.
 */
public class LibPlatform {

    final String appid;
    final String pid;
    final String timestamp;
    final String payid;
    final String notify;
    final String uid;
    final String fee;
    final String order3rd;
    final String viewtype;
    final String v;
    final String sign;

    /**
     * Every parameter is a String, so arguments passed in the wrong order still compile and go out
     * under the wrong keys.
     */
    public LibPlatform(String appid, String pid, String timestamp, String payid, String notify, String uid,
            String fee, String order3rd, String viewtype, String v, String sign) {
        this.appid = appid;
        this.pid = pid;
        this.timestamp = timestamp;
        this.payid = payid;
        this.notify = notify;
        this.uid = uid;
        this.fee = fee;
        this.order3rd = order3rd;
        this.viewtype = viewtype;
        this.v = v;
        this.sign = sign;
    }
}
