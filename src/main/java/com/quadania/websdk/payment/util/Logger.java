/*
 * Lazily created singleton that writes info and error lines to Android's log under one fixed tag.
 */
package com.quadania.websdk.payment.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "websdk";

    private static Logger logger;

    public static synchronized Logger getLogger() {
        if (logger == null) {
            logger = new Logger();
        }
        return logger;
    }

    public void i(String msg) {
        Log.i(TAG, msg);
    }

    public void e(String msg) {
        Log.e(TAG, msg);
    }
}
