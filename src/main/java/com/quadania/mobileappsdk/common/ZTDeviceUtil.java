/*
 * Tells whether the device has an active network that is connected; with no active network it
 * returns false.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ZTDeviceUtil {

    public static boolean netIsAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
