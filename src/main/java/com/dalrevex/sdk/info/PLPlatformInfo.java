/*
 * Holds the statistics platform's app id, app key, channel id and extra string, plus a client
 * version taken from DorreLorConstant.CLIENT_VERSION when the object is built.
 */
package com.dalrevex.sdk.info;

import com.dalrevex.sdk.config.DorreLorConstant;

/**
 * 统计平台信息
 */
public class PLPlatformInfo {

	private String appId;
	private String appKey;
	private int channelId;
	private String extendStr;
	/**
	 * Has no setter, so every instance reports the same version constant.
	 */
	private String version = DorreLorConstant.CLIENT_VERSION;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getExtendStr() {
		return extendStr;
	}

	public String getVersion() {
		return version;
	}
}
