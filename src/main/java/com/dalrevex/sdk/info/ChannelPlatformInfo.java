package com.dalrevex.sdk.info;

/**
 * 渠道平台信息
 */
public class ChannelPlatformInfo {

}
