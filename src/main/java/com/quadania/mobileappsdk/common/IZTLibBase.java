/*
 * Base of the account SDK. newInstance builds the channel subclass by reflection and keeps it as a
 * static singleton. initQuadaNia loads settings into the shared static UserInfo, and the login,
 * role and pay calls record session values there. Results reach the game only through sendMessage,
 * which adds device fields and tracks the logged-in state. newInstance must run first, because
 * initQuadaNia and ZTDeviceInfo read the activity it stores.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account SDK's entry point. newInstance loads the channel class by name; the game reaches
 * the channel only through this class.
 */
public abstract class IZTLibBase {
    private static final String CHANNEL_CLASS = "com.quadania.mobileappsdk.ga.ZTLibGA";
    private static final String CONFIG_FILE = "ztsdk_config.properties";

    private static IZTLibBase mInstance = null;
    /**
     * Static, so it outlives any instance replaced by newInstance and is shared by every caller of
     * getUserInfo.
     */
    private static UserInfo mUserInfo = new UserInfo();

    /**
     * The activity dialogs and toasts use: the game's, or the login screen's while it is open.
     */
    public Activity mActivity;
    /**
     * The activity passed to newInstance; unlike mActivity, nothing here replaces it when the
     * login screen opens.
     */
    public Activity mGameActivity;
    public Activity mLoginActivity;
    public boolean mIsLandScape;

    private IZTListener mListener;
    private ZTPayInfo mPayInfo;
    /**
     * Set by a what-1 message with errcode 0 in sendMessage, and cleared only by
     * switchAccountQuadaNia.
     */
    private boolean mIsLogined = false;

    /**
     * Key/value store of the SDK's settings and session; get returns "" for a key never set.
     */
    public static class UserInfo {
        private final HashMap<String, String> mValues = new HashMap<String, String>();

        public String get(String key) {
            String value = mValues.get(key);
            // Mapping a missing key to "" lets callers compare or concatenate without null checks;
            // for example, get("charid") before any role call gives "".
            return value == null ? "" : value;
        }

        public void set(String key, String value) {
            mValues.put(key, value);
        }
    }

    /**
     * Any failure (class absent, no no-arg constructor, wrong type) is logged, and the previous
     * mInstance is returned instead, which is null on the first call. On success the new instance
     * replaces it, and both activity fields point at the given activity.
     */
    public static IZTLibBase newInstance(Activity activity) {
        try {
            Class<?> clz = Class.forName(CHANNEL_CLASS);
            Constructor<?> ctor = clz.getDeclaredConstructor();
            // The channel's constructor is protected.
            ctor.setAccessible(true);
            mInstance = (IZTLibBase) ctor.newInstance();
            mInstance.mActivity = activity;
            mInstance.mGameActivity = activity;
        } catch (Exception e) {
            Log.e("giant", "IZTLibBase - newInstance e: " + e.toString());
        }
        return mInstance;
    }

    public static IZTLibBase getInstance() {
        return mInstance;
    }

    public static UserInfo getUserInfo() {
        return mUserInfo;
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Must follow newInstance, because reading the assets needs mActivity. A missing or unreadable
     * config file is only printed, and game_id is still stored afterwards.
     */
    public void initQuadaNia(String gameId, String appName, boolean isLandScape, IZTListener listener) {
        mIsLandScape = isLandScape;
        mListener = listener;

        // The SDK's settings, each under "config." + key.
        try {
            InputStream in = mActivity.getAssets().open(CONFIG_FILE);
            Properties config = new Properties();
            config.load(new InputStreamReader(in, "UTF-8"));
            in.close();
            for (String key : config.stringPropertyNames()) {
                // For example, a line appId=123 in the file becomes key "config.appId" with value
                // "123".
                mUserInfo.set("config." + key, config.getProperty(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mUserInfo.set("game_id", gameId);
    }

    /**
     * Hands a result to the game's listener, with this device's fields added.
     */
    public void sendMessage(int what, ZTMessage msg) {
        JSONObject json = msg.json;
        try {
            json.put("mac", ZTDeviceInfo.getInstance().getAppMac());
            json.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
            json.put("ip", ZTDeviceInfo.getInstance().getAppIp());
            json.put("mobile_type", ZTDeviceInfo.getInstance().getDeviceModel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only what 1 with errcode 0 counts as a successful login; any other result leaves
        // mIsLogined as it was.
        if (what == 1 && msg.errcode == 0) {
            mIsLogined = true;
        }
        // Without a listener the result is dropped, but the login flag above has already been
        // updated.
        if (mListener != null) {
            mListener.onFinished(what, msg.errcode, json);
        }
    }

    public boolean isLogined() {
        return mIsLogined;
    }

    public void loginQuadaNia(String zoneId, String zoneName, boolean isAutoLogin) {
        mUserInfo.set("zoneId", zoneId);
        mUserInfo.set("zoneName", zoneName);
    }

    public void setZoneId(String zoneId) {
        mUserInfo.set("zoneId", zoneId);
    }

    /**
     * Every role call funnels here, so each one overwrites the zone values that loginQuadaNia or
     * setZoneId stored.
     */
    private void setRole(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        mUserInfo.set("charid", roleId);
        mUserInfo.set("charname", roleName);
        mUserInfo.set("charlevel", roleLevel);
        mUserInfo.set("zoneId", zoneId);
        mUserInfo.set("zoneName", zoneName);
    }

    public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        setRole(roleId, roleName, roleLevel, zoneId, zoneName);
    }

    public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        setRole(roleId, roleName, roleLevel, zoneId, zoneName);
    }

    /**
     * Here the level comes last and as an int; String.valueOf turns 35 into "35" to match the
     * other role calls.
     */
    public void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, int roleLevel) {
        setRole(roleId, roleName, String.valueOf(roleLevel), zoneId, zoneName);
    }

    public void switchAccountQuadaNia() {
        mIsLogined = false;
    }

    /**
     * Stores the order for getPayInfo, and its extra under "payextra", before calling the
     * subclass's postPayQuadaNia, so that method can read both.
     */
    public void payQuadaNia(ZTPayInfo payInfo) {
        mPayInfo = payInfo;
        mUserInfo.set("payextra", payInfo.getExtra());
        postPayQuadaNia();
    }

    public ZTPayInfo getPayInfo() {
        return mPayInfo;
    }

    /**
     * Without a quit dialog of its own the SDK tells the game to exit (what 4).
     */
    public void quitQuadaNia() {
        // The base isHasQuitDialog returns false, so unless a subclass overrides it, every call
        // sends what 4 with errcode 0.
        if (!isHasQuitDialog()) {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            sendMessage(4, msg);
        }
    }

    public boolean isHasSwitchAccountQuadaNia() {
        return false;
    }

    public boolean isHasCenterQuadaNia() {
        return false;
    }

    public boolean isHasQuitDialog() {
        return false;
    }

    public void onStartQuadaNia() {
    }

    public void onRestartQuadaNia() {
    }

    public void onActivityResultQuadaNia(int requestCode, int resultCode, Intent data) {
    }

    public abstract int getPlatform();

    public abstract void enableDebugMode();

    public abstract void destroyQuadaNia();

    public abstract void onResumeQuadaNia();

    public abstract void onStopQuadaNia();

    public abstract void onPauseQuadaNia();

    protected abstract void postPayQuadaNia();

    public abstract void toolBarQuadaNia();

    public abstract void hideToolBar();
}
