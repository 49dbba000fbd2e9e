/*
 * Holds a channel's payment result as plain fields with getters and setters; SDKHelper.getPayType
 * reads paychid and writes the derived pay type back into the same object.
 */
package com.dalrevex.sdk.info;

/**
 * 渠道支付结果
 */
public class BackCPPayment {

	private String payStatus;
	private String payOrderid;
	private String amount;
	private String payTime;
	/**
	 * Channel id that SDKHelper.getPayType switches on; an id outside its cases gets a fixed label
	 * instead of a PAY_TYPE value.
	 */
	private int paychid;
	private String payType;

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getPayOrderid() {
		return payOrderid;
	}

	public void setPayOrderid(String payOrderid) {
		this.payOrderid = payOrderid;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public int getPaychid() {
		return paychid;
	}

	public void setPaychid(int paychid) {
		this.paychid = paychid;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}
}
