package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved values (accounts, passwords, auth code), in one preferences file.
 */
public class ZTSharedPrefs {
    private static final String PREFS_NAME = "ztsdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putPair(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void deleteValue(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
