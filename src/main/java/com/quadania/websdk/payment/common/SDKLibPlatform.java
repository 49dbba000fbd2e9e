/*
 * Entry point that the game reaches through getInstance. initSDK must run first: it keeps the
 * activity and records whether the screen is in landscape. pay then stores the callback, resets
 * GammPayFactory's type and order map, fills the map from the LibPlatform and starts
 * WebPayActivity. Later the static callback forwards each result to whichever CommonCallback the
 * last pay stored.
 */
package com.quadania.websdk.payment.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.quadania.websdk.payment.ui.WebPayActivity;
import com.quadania.websdk.payment.util.GammPayFactory;

import java.util.Map;

public class SDKLibPlatform {

    private static SDKLibPlatform instance;
    /**
     * Static, so the static callback can reach it without an instance; each pay replaces the
     * callback of the one before.
     */
    private static CommonCallback mCallback;

    private Activity mActivity;

    public static synchronized SDKLibPlatform getInstance() {
        if (instance == null) {
            instance = new SDKLibPlatform();
        }
        return instance;
    }

    public void initSDK(Activity activity) {
        // mActivity stays null until this runs, and pay dereferences it.
        mActivity = activity;
        GammPayFactory.getInstance().setmIsHorizontalScreen(
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Opens the pay screen for the order; its result comes back through callback.
     */
    public void pay(LibPlatform plat, CommonCallback callback) {
        mCallback = callback;

        GammPayFactory factory = GammPayFactory.getInstance();
        factory.setType(0);
        Map<String, String> map = factory.getMap();
        // Clearing first keeps no key from the previous order in this one.
        map.clear();
        map.put("appid", plat.appid);
        map.put("pid", plat.pid);
        map.put("timestamp", plat.timestamp);
        map.put("notify", plat.notify);
        map.put("uid", plat.uid);
        map.put("fee", plat.fee);
        map.put("order3rd", plat.order3rd);
        map.put("viewtype", plat.viewtype);
        map.put("v", plat.v);
        map.put("sign", plat.sign);

        // The map is filled before the screen starts; AlipayUtil later reads order3rd from it.
        mActivity.startActivity(new Intent(mActivity, WebPayActivity.class));
    }

    public static void callback(int state, PayCallbackInfo info) {
        // A result that comes before any pay has set a callback is dropped.
        if (mCallback != null) {
            mCallback.callback(state, info);
        }
    }
}
