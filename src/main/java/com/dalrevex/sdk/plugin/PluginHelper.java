/*
 * Builds JSON report bodies for init, login, role, order, payment and exit events, signs them, and
 * posts them to server endpoints taken from PLSDKConfig, returning the HTTP helper's result. Each
 * public report method fills "app", "device", "user" and "msghead" from private builders, adds its
 * event-specific sections, and then sets "sign" from the shared static signList and the platform
 * app key. The user, pay and order builders append name/value pairs to signList as a side effect,
 * so each method computes "sign" only after calling them. Every public entry point is static
 * synchronized, so they all lock the class and take turns on signList.
 */
package com.dalrevex.sdk.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalrevex.sdk.config.PLSDKConfig;
import com.dalrevex.sdk.info.BackCPPayment;
import com.dalrevex.sdk.info.ChannelPayInfo;
import com.dalrevex.sdk.info.ChannelPlatformInfo;
import com.dalrevex.sdk.info.ChannelUserInfo;
import com.dalrevex.sdk.info.GameRoleInfo;
import com.dalrevex.sdk.info.PLPlatformInfo;
import com.dalrevex.sdk.utils.DateUtil;
import com.dalrevex.sdk.utils.EncryptionUtil;
import com.dalrevex.sdk.utils.HttpUtil;
import com.dalrevex.sdk.utils.LogUtil;
import com.dalrevex.sdk.utils.Util;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only shared state is signList. getUserInfo, getPayInfo and getOrderInfo append pairs to it,
 * and each report method passes the whole list to EncryptionUtil.makeSign.
 */
public class PluginHelper {

	/**
	 * 构建上报需要的参数
	 */
	private static List<BasicNameValuePair> signList = new LinkedList<BasicNameValuePair>();

	/**
	 * getHeadInfo turns this into msghead.msgtype: INIT gives 800, AUTH 100, PAYMENT 201 and
	 * LOGOUT 101.
	 */
	public enum HEAD_TYPE {
		INIT, AUTH, PAYMENT, LOGOUT
	}

	/**
	 * Joins the game-side order in channelPayInfo with the channel payment result in back. The
	 * request goes to SERVER_PAYMENT(), the only endpoint here built without the channel id.
	 */
	public static synchronized String reportPayment(ChannelPayInfo channelPayInfo,
			BackCPPayment back, PLPlatformInfo plPlatformInfo,
			ChannelPlatformInfo channelPlatformInfo, Context context) {
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("app",
					getAppInfo(plPlatformInfo, context));
			JSONObject devInfo = Util.getDeviceJSON(context);
			postParams.put("device", devInfo);
			postParams.put("user",
					getUserInfo(devInfo, channelPayInfo.getChannelUserInfo()));
			postParams.put("data", getPayInfo(channelPayInfo, back));
			postParams.put("msghead", getHeadInfo(plPlatformInfo,
					channelPlatformInfo, HEAD_TYPE.PAYMENT, context));
			// "sign" is computed last so that it covers the pairs appended by getUserInfo and
			// getPayInfo.
			postParams.put("sign",
					EncryptionUtil.makeSign(signList, plPlatformInfo.getAppKey()));
		} catch (JSONException e) {
			// After a JSONException the error is only logged, and the request below is still sent
			// with whatever keys were put before the failure, possibly without "sign".
			LogUtil.logError("PluginHelper reportPayment :" + e.toString());
		}
		return HttpUtil.executeHttpRequest(PLSDKConfig.SERVER_PAYMENT(),
				PLSDKConfig.REQUEST_POST, postParams.toString(), PLSDKConfig.CONTENT_TYPE_JSON,
				plPlatformInfo);
	}

	/**
	 * 上传角色信息
	 * 
	 * @param plPlatformInfo
	 * @param channelPlatformInfo
	 * @param channelUserInfo
	 * @param context
	 * @return
	 */
	public static synchronized String reportRoleInfo(PLPlatformInfo plPlatformInfo,
			ChannelPlatformInfo channelPlatformInfo,
			ChannelUserInfo channelUserInfo, Context context) {
		JSONObject postParams = new JSONObject();
		try {
			// Role reports reuse the INIT head type, so their msgtype is 800, the same as
			// reportInitInfo.
			postParams.put("msghead", getHeadInfo(plPlatformInfo,
					channelPlatformInfo, HEAD_TYPE.INIT, context));
			postParams.put("app",
					getAppInfo(plPlatformInfo, context));
			JSONObject devInfo = Util.getDeviceJSON(context);
			postParams.put("device", devInfo);
			postParams.put("user", getUserInfo(devInfo, channelUserInfo));
			// "sign" is computed before "character" is added. getRoleInfo appends nothing to
			// signList, so this order does not change the signature.
			postParams.put("sign",
					EncryptionUtil.makeSign(signList, plPlatformInfo.getAppKey()));
			// channelUserInfo must be non-null here. getUserInfo tolerates null, but this
			// dereference would throw a NullPointerException, which the JSONException catch does
			// not handle.
			postParams.put("character",
					getRoleInfo(channelUserInfo.getGameRoleInfo()));
		} catch (JSONException e) {
			LogUtil.logError("PluginHelper - getChannelPlatformInfo, e: "
					+ e.toString());
		}
		return HttpUtil.executeHttpRequest(PLSDKConfig.SERVER_ROLEID(),
				PLSDKConfig.REQUEST_POST, postParams.toString(), PLSDKConfig.CONTENT_TYPE_JSON,
				plPlatformInfo);
	}

	/**
	 * 上传初始化信息
	 * 
	 * @param plPlatformInfo
	 * @param channelPlatformInfo
	 * @param channelUserInfo
	 * @param context
	 * @return
	 */
	public static synchronized String reportInitInfo(PLPlatformInfo plPlatformInfo,
			ChannelPlatformInfo channelPlatformInfo,
			ChannelUserInfo channelUserInfo, Context context) {
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("app",
					getAppInfo(plPlatformInfo, context));
			JSONObject devInfo = Util.getDeviceJSON(context);
			postParams.put("device", devInfo);
			postParams.put("user", getUserInfo(devInfo, channelUserInfo));
			postParams.put("msghead", getHeadInfo(plPlatformInfo,
					channelPlatformInfo, HEAD_TYPE.INIT, context));
			postParams.put("sign",
					EncryptionUtil.makeSign(signList, plPlatformInfo.getAppKey()));
		} catch (JSONException e) {
			LogUtil.logError("PluginHelper - getChannelPlatformInfo, e: "
					+ e.toString());
		}
		// The init endpoint is chosen per channel via getChannelId().
		return HttpUtil.executeHttpRequest(
				PLSDKConfig.SERVER_INIT(plPlatformInfo.getChannelId()),
				PLSDKConfig.REQUEST_POST, postParams.toString(), PLSDKConfig.CONTENT_TYPE_JSON,
				plPlatformInfo);
	}

	/**
	 * 获取登录参数
	 */
	public static synchronized String reportLoginInfo(PLPlatformInfo plPlatformInfo,
			ChannelPlatformInfo channelPlatformInfo,
			ChannelUserInfo channelUserInfo, Context context) {
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("app",
					getAppInfo(plPlatformInfo, context));
			JSONObject devInfo = Util.getDeviceJSON(context);
			postParams.put("device", devInfo);
			postParams.put("user", getUserInfo(devInfo, channelUserInfo));
			// Only the login body carries the platform's extend string under "pf". reportExitInfo
			// sends an empty object under the same key.
			postParams.put("pf", plPlatformInfo.getExtendStr());
			postParams.put("msghead", getHeadInfo(plPlatformInfo,
					channelPlatformInfo, HEAD_TYPE.AUTH, context));
			postParams.put("sign",
					EncryptionUtil.makeSign(signList, plPlatformInfo.getAppKey()));
		} catch (JSONException e) {
			LogUtil.logError("PluginHelper - getAuthResult, e: " + e.toString());
		}
		return HttpUtil.executeHttpRequest(
				PLSDKConfig.SERVER_AUTH(plPlatformInfo.getChannelId()), PLSDKConfig.REQUEST_POST,
				postParams.toString(), PLSDKConfig.CONTENT_TYPE_JSON,
				plPlatformInfo);
	}

	/**
	 * 平台订单号接口
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized String reportOrderInfo(ChannelPayInfo channelPayInfo,
			ChannelPlatformInfo channelPlatformInfo,
			PLPlatformInfo plPlatformInfo, Context context) {
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("app",
					getAppInfo(plPlatformInfo, context));
			JSONObject devInfo = Util.getDeviceJSON(context);
			postParams.put("device", devInfo);
			postParams.put("user",
					getUserInfo(devInfo, channelPayInfo.getChannelUserInfo()));
			// The "data" section comes from getOrderInfo, which takes paytype from channelPayInfo
			// because no channel callback exists yet at order time.
			postParams.put("data", getOrderInfo(channelPayInfo));
			postParams.put("msghead", getHeadInfo(plPlatformInfo,
					channelPlatformInfo, HEAD_TYPE.PAYMENT, context));
			postParams.put("sign",
					EncryptionUtil.makeSign(signList, plPlatformInfo.getAppKey()));
		} catch (JSONException e) {
			LogUtil.logError("PluginHelper - getChannelPlatformInfo, e: "
					+ e.toString());
		}
		return HttpUtil.executeHttpRequest(
				PLSDKConfig.SERVER_ORDER(plPlatformInfo.getChannelId()),
				PLSDKConfig.REQUEST_POST, postParams.toString(), PLSDKConfig.CONTENT_TYPE_JSON,
				plPlatformInfo);
	}

	/**
	 * 上传离开游戏信息
	 * 
	 * @param plPlatformInfo
	 * @param channelPlatformInfo
	 * @param channelUserInfo
	 * @param context
	 * @return
	 */
	public static synchronized String reportExitInfo(PLPlatformInfo plPlatformInfo,
			ChannelPlatformInfo channelPlatformInfo,
			ChannelUserInfo channelUserInfo, Context context) {
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("app",
					getAppInfo(plPlatformInfo, context));
			JSONObject devInfo = Util.getDeviceJSON(context);
			postParams.put("device", devInfo);
			postParams.put("user", getUserInfo(devInfo, channelUserInfo));
			// "pf" is an empty JSON object, which keeps the key present in the body.
			postParams.put("pf", new JSONObject());
			postParams.put("msghead", getHeadInfo(plPlatformInfo,
					channelPlatformInfo, HEAD_TYPE.LOGOUT, context));
			postParams.put("sign",
					EncryptionUtil.makeSign(signList, plPlatformInfo.getAppKey()));
		} catch (JSONException e) {
			LogUtil.logError("PluginHelper - getSdkOrderId, e: " + e.toString());
		}
		return HttpUtil.executeHttpRequest(
				PLSDKConfig.SERVER_LOGOUT(plPlatformInfo.getChannelId()), PLSDKConfig.REQUEST_POST,
				postParams.toString(), PLSDKConfig.CONTENT_TYPE_JSON,
				plPlatformInfo);
	}

	/**
	 * 获取app应用信息
	 * 
	 * @param plPlatformInfo
	 *            平台参数
	 * @param context
	 * @return
	 */
	private static JSONObject getAppInfo(PLPlatformInfo plPlatformInfo,
			Context context) {
		// Combines platform ids with values read from the running package through Util. If a put
		// fails, the error is logged and the object is returned holding only the keys set so far.
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("chid", plPlatformInfo.getChannelId());
			postParams.put("subchid", Util.getPlsubChid(context));
			postParams.put("appid", plPlatformInfo.getAppId());
			postParams.put("packagename", context.getPackageName());
			postParams.put("appname", Util.getAppName(context));
			postParams.put("versionname", Util.getVerName(context));
			postParams.put("versioncode", Util.getVerCode(context));
			postParams.put("fingerprint", Util.getSignInfo(context));
		} catch (JSONException e) {
			LogUtil.logError("PluginHelper - getAppInfo, e: " + e.toString());
		}
		return postParams;
	}

	/**
	 * 构建角色信息
	 * 
	 * @param gameRoleInfo
	 * @return
	 */
	private static JSONObject getRoleInfo(GameRoleInfo gameRoleInfo) {
		// Adds nothing to signList. gameRoleInfo must be non-null, because a NullPointerException
		// from the first getter escapes the JSONException catch.
		JSONObject character = new JSONObject();
		try {
			character.put("reporttype", gameRoleInfo.getReporttype());
			character.put("zoneid", gameRoleInfo.getZoneId());
			character.put("zonename", gameRoleInfo.getZoneName());
			character.put("roleid", gameRoleInfo.getRoleId());
			character.put("rolename", gameRoleInfo.getRoleName());
			character.put("rolesex", gameRoleInfo.getRolesex());
			character.put("rolelevel", gameRoleInfo.getLevel());
		} catch (JSONException e) {
			LogUtil.logError("PluginHelper --- getRoleInfo :" + e.toString());
		}
		return character;
	}

	private static JSONObject getUserInfo(JSONObject devInfo,
			ChannelUserInfo userInfo) {
		JSONObject user = new JSONObject();
		try {
			// The real-user branch needs both a user object and a non-null userId. It appends
			// pfuid and then token to signList.
			if (userInfo != null && userInfo.getUserId() != null) {
				user.put("username", userInfo.getUsername());
				user.put("autologin", userInfo.getAutologin());
				user.put("uid", userInfo.getUserId());
				signList.add(new BasicNameValuePair("pfuid", userInfo
						.getUserId()));
				user.put("token", userInfo.getToken());
				signList.add(new BasicNameValuePair("token", userInfo.getToken()));
			} else {
				// Fallback identity: uid is imei + imsi + manufacturer from devInfo, lowercased,
				// so "AB", "12" and "Cd" become "ab12cd". If devInfo lacks any of these keys,
				// getString throws. The catch below then leaves only "autologin" set and appends
				// no signList pairs.
				user.put("autologin", 11);
				user.put("uid", (devInfo.getString("imei")
						+ devInfo.getString("imsi") + devInfo
							.getString("manufacturer")).toLowerCase());
				user.put("username", "shangbaocuowu");
				signList.add(new BasicNameValuePair("pfuid", ""));
				user.put("token", "shangbaocuowu");
				signList.add(new BasicNameValuePair("token", ""));
			}
		} catch (Exception e) {
			LogUtil.logError("PluginHelper ----getUserInfo:" + e.toString());
		}
		return user;
	}

	/**
	 * 渠道支付通知数据等包装
	 * 
	 * @param channelPayInfo
	 * @param back
	 * @return
	 */
	private static JSONObject getPayInfo(ChannelPayInfo channelPayInfo,
			BackCPPayment back) {
		JSONObject pay = new JSONObject();
		try {
			// paytype, paychid, payorderid and paystatus come from the channel callback object
			// back, which must be non-null.
			pay.put("paytype", back.getPayType());
			pay.put("paychid", back.getPaychid());
			pay.put("orderid", channelPayInfo.getSdkOrderId());
			pay.put("payorderid", back.getPayOrderid());
			pay.put("paystatus", back.getPayStatus());
			// From here, pairs are appended to signList in the fixed order paytype, itemid, price,
			// cpinfo, roleid, zoneid, and that order shapes the signed list.
			signList.add(new BasicNameValuePair("paytype", ""));
			pay.put("coorderid", channelPayInfo.getChannelOrderId());
			pay.put("itemid", channelPayInfo.getItemId());
			signList.add(new BasicNameValuePair("itemid", channelPayInfo
					.getItemId()));
			pay.put("itemtype", channelPayInfo.getItemType());
			// amount is unit price times count, so a price of 6 and a count of 3 give 18.
			pay.put("amount",
					channelPayInfo.getItemPrice() * channelPayInfo.getItemCount());
			pay.put("quantity", channelPayInfo.getItemCount());
			pay.put("itemname", channelPayInfo.getItemName());
			pay.put("price", channelPayInfo.getItemPrice());
			signList.add(new BasicNameValuePair("price", channelPayInfo
					.getItemPrice() + ""));
			pay.put("cpinfo", channelPayInfo.getCpInfo());
			signList.add(new BasicNameValuePair("cpinfo", channelPayInfo.getCpInfo()));
			pay.put("quantity", channelPayInfo.getItemCount());
			pay.put("notifyurl", channelPayInfo.getPayNoticeUrl());
			// Role and zone fields are filled only when both the user info and its game role info
			// exist. Otherwise empty strings are used in the JSON and in signList, so the same
			// pair names are appended either way.
			if (channelPayInfo.getChannelUserInfo() != null
					&& channelPayInfo.getChannelUserInfo().getGameRoleInfo() != null) {
				pay.put("roleid", channelPayInfo.getChannelUserInfo()
						.getGameRoleInfo().getRoleId());
				signList.add(new BasicNameValuePair("roleid", channelPayInfo
						.getChannelUserInfo().getGameRoleInfo().getRoleId()));
				pay.put("rolename", channelPayInfo.getChannelUserInfo()
						.getGameRoleInfo().getRoleName());
				pay.put("zoneid", channelPayInfo.getChannelUserInfo()
						.getGameRoleInfo().getZoneId());
				signList.add(new BasicNameValuePair("zoneid", channelPayInfo
						.getChannelUserInfo().getGameRoleInfo().getZoneId()));
				pay.put("zonename", channelPayInfo.getChannelUserInfo()
						.getGameRoleInfo().getZoneName());
			} else {
				pay.put("roleid", "");
				signList.add(new BasicNameValuePair("roleid", ""));
				pay.put("rolename", "");
				pay.put("zoneid", "");
				signList.add(new BasicNameValuePair("zoneid", ""));
				pay.put("zonename", "");
			}
			// The debug flag is always sent as "0".
			pay.put("debug", "0");
		} catch (JSONException e) {
			LogUtil.logError("PluginHelper - getPayInfo, e: " + e.toString());
		}
		return pay;
	}

	/**
	 * 获取平台订单号类型数据
	 * 
	 * @param channelPayInfo
	 * @return
	 */
	private static JSONObject getOrderInfo(ChannelPayInfo channelPayInfo) {
		// Same layout and signList pairs as getPayInfo, minus the callback fields paychid,
		// orderid, payorderid and paystatus. paytype is read from channelPayInfo instead.
		JSONObject pay = new JSONObject();
		try {
			pay.put("paytype", channelPayInfo.getPaytype());
			signList.add(new BasicNameValuePair("paytype", ""));
			pay.put("coorderid", channelPayInfo.getChannelOrderId());
			pay.put("itemid", channelPayInfo.getItemId());
			signList.add(new BasicNameValuePair("itemid", channelPayInfo
					.getItemId()));
			pay.put("itemtype", channelPayInfo.getItemType());
			pay.put("amount",
					channelPayInfo.getItemPrice() * channelPayInfo.getItemCount());
			pay.put("quantity", channelPayInfo.getItemCount());
			pay.put("itemname", channelPayInfo.getItemName());
			pay.put("price", channelPayInfo.getItemPrice());
			signList.add(new BasicNameValuePair("price", channelPayInfo
					.getItemPrice() + ""));
			pay.put("cpinfo", channelPayInfo.getCpInfo());
			signList.add(new BasicNameValuePair("cpinfo", channelPayInfo.getCpInfo()));
			pay.put("quantity", channelPayInfo.getItemCount());
			pay.put("notifyurl", channelPayInfo.getPayNoticeUrl());
			if (channelPayInfo.getChannelUserInfo() != null
					&& channelPayInfo.getChannelUserInfo().getGameRoleInfo() != null) {
				pay.put("roleid", channelPayInfo.getChannelUserInfo()
						.getGameRoleInfo().getRoleId());
				signList.add(new BasicNameValuePair("roleid", channelPayInfo
						.getChannelUserInfo().getGameRoleInfo().getRoleId()));
				pay.put("rolename", channelPayInfo.getChannelUserInfo()
						.getGameRoleInfo().getRoleName());
				pay.put("zoneid", channelPayInfo.getChannelUserInfo()
						.getGameRoleInfo().getZoneId());
				signList.add(new BasicNameValuePair("zoneid", channelPayInfo
						.getChannelUserInfo().getGameRoleInfo().getZoneId()));
				pay.put("zonename", channelPayInfo.getChannelUserInfo()
						.getGameRoleInfo().getZoneName());
			} else {
				pay.put("roleid", "");
				signList.add(new BasicNameValuePair("roleid", ""));
				pay.put("rolename", "");
				pay.put("zoneid", "");
				signList.add(new BasicNameValuePair("zoneid", ""));
				pay.put("zonename", "");
			}
			pay.put("debug", "0");
		} catch (JSONException e) {
			LogUtil.logError("PluginHelper - getPayInfo, e: " + e.toString());
		}
		return pay;
	}

	/**
	 * 构建头部
	 * 
	 * @param plPlatformInfo
	 * @param channelPlatformInfo
	 * @param type
	 * @param context
	 * @return
	 */
	private static JSONObject getHeadInfo(PLPlatformInfo plPlatformInfo,
			ChannelPlatformInfo channelPlatformInfo, HEAD_TYPE type,
			Context context) {
		JSONObject postParams = new JSONObject();
		// msgType keeps its 0 default only when type is null, since each of the four enum values
		// is matched below.
		int msgType = 0;
		if (type == HEAD_TYPE.INIT) {
			msgType = 800;
		} else if (type == HEAD_TYPE.AUTH) {
			msgType = 100;
		} else if (type == HEAD_TYPE.PAYMENT) {
			msgType = 201;
		} else if (type == HEAD_TYPE.LOGOUT) {
			msgType = 101;
		}
		try {
			postParams.put("msgtype", msgType);
			// sendtime is taken from DateUtil when the head is built, not when the request is
			// sent.
			postParams.put("sendtime", DateUtil.getCurrentDateTime());
			postParams.put("version", plPlatformInfo.getVersion());
		} catch (JSONException e) {
			LogUtil.logError("PluginHelper - getUserInfo, e: " + e.toString());
		}
		return postParams;
	}

	/**
	 * 获取应用的版本号
	 * 
	 * @param context
	 * @return
	 */
	private static int getVersionCode(Context context) {
		// Reads versionCode for this app's own package through PackageManager, passing flag 0 for
		// no extra data. It returns 0 if the package name cannot be found.
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logError("PluginHelper - getVersionCode, e: " + e.toString());
		}
		return versionCode;
	}
}
