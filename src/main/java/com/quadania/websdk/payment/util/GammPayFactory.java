/*
 * Process-wide state shared by SDKLibPlatform, AlipayUtil and the pay screens: the order map, the
 * landscape flag, a type, an appid and the screens added so far. Only getInstance is synchronized,
 * so the rest is meant for one thread.
 */
package com.quadania.websdk.payment.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The payment in progress: the order's values, the screen's orientation and the pay screens open.
 */
public class GammPayFactory {

    /**
     * A constant, so isDebug always returns false.
     */
    private static final boolean DEBUG = false;

    private static GammPayFactory instance;

    /**
     * getMap hands out this live map, which callers clear and fill directly; LinkedHashMap keeps
     * the keys in the order they were put.
     */
    private final Map<String, String> mMap = new LinkedHashMap<String, String>();
    /**
     * Each activity added stays referenced here until exit.
     */
    private final List<Activity> mActivities = new ArrayList<Activity>();
    private boolean mIsHorizontalScreen;
    private int mType;
    private String mAppid;

    public static synchronized GammPayFactory getInstance() {
        if (instance == null) {
            instance = new GammPayFactory();
        }
        return instance;
    }

    public Map<String, String> getMap() {
        return mMap;
    }

    public String get(String key) {
        return mMap.get(key);
    }

    public boolean getmIsHorizontalScreen() {
        return mIsHorizontalScreen;
    }

    public void setmIsHorizontalScreen(boolean isHorizontalScreen) {
        mIsHorizontalScreen = isHorizontalScreen;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setAppid(String appid) {
        mAppid = appid;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    /**
     * Closes every pay screen.
     */
    public void exit() {
        for (Activity activity : mActivities) {
            activity.finish();
        }
        // Clearing keeps a second exit from finishing the same screens again and drops the
        // references.
        mActivities.clear();
    }

    public boolean isDebug() {
        return DEBUG;
    }
}
