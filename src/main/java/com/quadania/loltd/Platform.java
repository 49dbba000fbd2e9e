/*
 * Declares the calls from Java into the game's native code, served by the cocos2dcpp library that
 * MainActivity loads. MainActivity uses them to pass platform and system details and to open the
 * exit UI or log out. PlatformListener uses them to report login and pay results.
 */
package com.quadania.loltd;

public class Platform {
	public static native void nativeSendCanAutoLoginParam(int canAutoLogin);
	public static native void loginPlatformOK(String account, long accid, String mac, String action,
	String mobileType, String token, String imei, String ip);
	public static native void loginPlatformFail();
	public static native void openPayViewOK();
	public static native void logoutGame();
	public static native void openExitGameUI();
	public static native void exitGame();
	public static native void setPlatformParam(int platformId, Boolean hasSwitchAccount, Boolean hasCenter, Boolean hasQuitDialog);
	public static native void setSystemInfo(String kernelVersion, String firmwareVersion, String model, String systemVersion);
	public static native void switchPlayer();
}
