/*
 * Receives SDK results and routes them by the what code. Some codes set or clear MainActivity's
 * static flags, some are forwarded as native Platform calls, and one ends the process.
 */
package com.quadania.loltd;

import com.quadania.mobileappsdk.common.IZTListener;

import org.json.JSONException;
import org.json.JSONObject;

class PlatformListener implements IZTListener {
	public PlatformListener(MainActivity mainActivity) {
	}

	@Override
	public void onFinished(int what, int errcode, JSONObject json_obj) {
		switch (what) {
		case 8:
			//SDK初始化完成
			MainActivity.m_isInitSDKOK = true;
			break;
		case 1:
			//登录结果
			MainActivity.m_isLogining = false;
			Boolean loginResult = false;
			// A nonzero errcode, or a missing or mistyped field that raises JSONException, leaves
			// loginResult false, so the game receives loginPlatformFail.
			if (errcode == 0) {
				try {
					String account = json_obj.getString("account");
					long accid = json_obj.getLong("accid");
					String mac = json_obj.getString("mac");
					String action = json_obj.getString("action");
					String mobile = json_obj.getString("mobile_type");
					String token = json_obj.getString("token");
					String imei = json_obj.getString("imei");
					String ip = json_obj.getString("ip");
					Platform.loginPlatformOK(account, accid, mac, action, mobile, token, imei, ip);
					loginResult = true;
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
			if (loginResult == false) {
				Platform.loginPlatformFail();
			}
			break;
		case 3:
			//充值
			Platform.openPayViewOK();
			break;
		case 7:
			//注销
			if (MainActivity.m_haveNotSDKLogout == false) {
				MainActivity.logoutGame();
			}
			break;
		case 4:
			//退出游戏
			MainActivity.thisActivity.doExitGame();
			break;
		default:
			break;
		}
	}

}
