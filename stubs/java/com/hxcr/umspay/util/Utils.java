// A plain stand-in for the UMS pay plugin's result store, a billing service that can't be had: the
// plugin's screen (com.hxcr.umspay.activity.Initialize) leaves its answer here for the caller to read.
// It answers unpaid; only a test's own call (setPaid) makes the plugin answer paid.
package com.hxcr.umspay.util;

public class Utils {

    private static String packageName;
    private static String payResult;
    private static boolean paid;

    /** The app the plugin returns to. */
    public static void setPackageName(String name) {
        packageName = name;
    }

    public static String getPackageName() {
        return packageName;
    }

    /** The plugin's answer (an XML document), or null when there is none. */
    public static String getPayResult() {
        return payResult;
    }

    public static void setPayResult(String result) {
        payResult = result;
    }

    public static void initPayResult() {
        payResult = null;
    }

    public static boolean isPaid() {
        return paid;
    }

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }
}
