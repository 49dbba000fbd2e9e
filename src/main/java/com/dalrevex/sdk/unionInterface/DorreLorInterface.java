package com.dalrevex.sdk.unionInterface;

import android.app.Activity;

import com.dalrevex.sdk.info.BackCPPayment;
import com.dalrevex.sdk.info.ChannelPayInfo;
import com.dalrevex.sdk.info.ChannelUserInfo;
import com.dalrevex.sdk.info.GameRoleInfo;

/**
 *全局函数类
 */
public abstract class DorreLorInterface {


	/**
	 * 渠道初始化
	 * @param activity
	 */
	public void doInit( Activity activity ){

	}


	/**
	 * 渠道登录
	 * @param activity
	 * @param channelUserInfo
	 */
	public void doLogin( Activity activity, ChannelUserInfo channelUserInfo ) {

	}

	/**
	 * 上报角色信息
	 * @param activity
	 * @param gameRoleInfo
	 */
	public void doReportRoleInfo( Activity activity, GameRoleInfo gameRoleInfo ) {

	}

	/**
	 * 渠道支付
	 * @param activity
	 * @param backCPPayment
	 */
	public void doPayment( Activity activity, BackCPPayment backCPPayment ) {

	}

	/**
	 * 退出
	 * @param activity
	 */
	public void doExit( Activity activity ) {

	}

	/**
	 * 获取 SDK 订单号
	 * @param activity
	 * @param channelPayInfo
	 */
	public void doOrderId(  Activity activity, ChannelPayInfo channelPayInfo ){

	}


}
