/*
 * Reports this device's model, id, Wi-Fi IP and MAC, which IZTLibBase.sendMessage adds to every
 * result. The id and address lookups read the context of IZTLibBase.getInstance(), so newInstance
 * must have succeeded first.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

/**
 * This device's model, id and network addresses, as the account server is told them.
 */
public class ZTDeviceInfo {
    private static ZTDeviceInfo mInstance = null;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static ZTDeviceInfo getInstance() {
        if (mInstance == null) {
            mInstance = new ZTDeviceInfo();
        }
        return mInstance;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The IMEI where the system gives it, else the Android id.
     */
    public String getDeviceId() {
        Context context = IZTLibBase.getInstance().getContext();
        String id = null;
        try {
            // Without the phone-state permission this throws SecurityException; catching it lets
            // the code fall back to the Android id.
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Both sources may yield null, in which case the caller gets "" rather than null.
        return id == null ? "" : id;
    }

    /**
     * The address the device has on Wi-Fi.
     */
    public String getAppIp() {
        return Formatter.formatIpAddress(wifiInfo().getIpAddress());
    }

    public String getAppMac() {
        String mac = wifiInfo().getMacAddress();
        return mac == null ? "" : mac;
    }

    private WifiInfo wifiInfo() {
        Context context = IZTLibBase.getInstance().getContext().getApplicationContext();
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    }
}
