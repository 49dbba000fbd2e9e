/*
 * Carries one channel order: the item bought (id, name, type, unit price, count), the channel's
 * and the SDK's order ids, the payment notice URL and pay type, and the buying user's
 * ChannelUserInfo. It is a plain bean, and no method checks or derives any value.
 */
package com.dalrevex.sdk.info;

/**
 * 渠道订单信息
 */
public class ChannelPayInfo {

	/**
	 * Price of one item as an int; nothing here multiplies it by itemCount, so any total is left
	 * to the caller.
	 */
	private int itemPrice;
	private int itemCount;
	private String channelOrderId;
	private String itemId;
	private String itemName;
	private String itemType;
	private String cpInfo;
	private String payNoticeUrl;
	private String paytype;
	private String sdkOrderId;
	/**
	 * Held by reference, so the user, and through it the game role, travel with the order.
	 */
	private ChannelUserInfo channelUserInfo;

	public int getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(int itemPrice) {
		this.itemPrice = itemPrice;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public String getChannelOrderId() {
		return channelOrderId;
	}

	public void setChannelOrderId(String channelOrderId) {
		this.channelOrderId = channelOrderId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getCpInfo() {
		return cpInfo;
	}

	public void setCpInfo(String cpInfo) {
		this.cpInfo = cpInfo;
	}

	public String getPayNoticeUrl() {
		return payNoticeUrl;
	}

	public void setPayNoticeUrl(String payNoticeUrl) {
		this.payNoticeUrl = payNoticeUrl;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getSdkOrderId() {
		return sdkOrderId;
	}

	public void setSdkOrderId(String sdkOrderId) {
		this.sdkOrderId = sdkOrderId;
	}

	public ChannelUserInfo getChannelUserInfo() {
		return channelUserInfo;
	}

	public void setChannelUserInfo(ChannelUserInfo channelUserInfo) {
		this.channelUserInfo = channelUserInfo;
	}
}
