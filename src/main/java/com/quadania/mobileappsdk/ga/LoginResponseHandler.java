/*
 * Handles the reply to an account/password login. On code 0 it saves the account, the password
 * (through putSecret), login type "mobile" and auth_code in preferences. It copies mobile,
 * game_status, uid and token into user info, then drives the login web page on the UI thread. That
 * page either shows the activation screen or prefills account data and shows the welcome screen. A
 * non-zero code or a parse error shows a failure dialog, and a transport failure only shows a
 * toast.
 */
package com.quadania.mobileappsdk.ga;

import android.app.Activity;
import android.widget.Toast;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTProgressUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseHandler extends AsyncHttpResponseHandler {
	/**
	 * The credentials from the constructor are persisted after success and written into the web
	 * page's fields.
	 */
	private final String str_username;
	private final String str_passwd;
	
	LoginResponseHandler(String str_username, String str_passwd) {
		this.str_username = str_username;
		this.str_passwd = str_passwd;
	}

	@Override
	public void onSuccess(String response) {
		ZTProgressUtil.dismiss(((ZTLibGA)IZTLibBase.getInstance()).mProgress);

		// Only null or "" replies are skipped, since length() >= 0 is always true.
		if (response != null && response.length() >= 0 && !response.equals("")) {
			JSONObject json_data;
			final ZTMessage msg = new ZTMessage();
			try {
				json_data = new JSONObject(response);
				int code = -1;
				
				if(json_data.has("code")){
					code = json_data.getInt("code");
				}

				if (code == 0) {					
					// If any key read later (mobile, mobile_mask, game_status, uid, token) is
					// missing, getString throws into the catch, but the account, password and
					// login type are already saved.
					ZTSharedPrefs.putPair(IZTLibBase.getInstance()
							.getContext(), "account", str_username);
					ZTSharedPrefs.putSecret(IZTLibBase.getInstance()
							.getContext(), "password", str_passwd);
					ZTSharedPrefs.putPair(IZTLibBase.getInstance()
							.getContext(), "lastlogintype", "mobile");
					ZTSharedPrefs.putPair(IZTLibBase.getInstance()
							.getContext(), "auth_code", json_data
							.getString("auth_code"));
					
					final String mobileBinded = json_data.getString("mobile");
					final String mobileMask = json_data.getString("mobile_mask");				
					IZTLibBase.getUserInfo().set("mobilebinded", mobileBinded);
				
					final String gameStatus = json_data.getString("game_status");
					IZTLibBase.getUserInfo().set("game_mode", gameStatus);					
	
					IZTLibBase.getUserInfo().set("accid", json_data.getString("uid"));
					IZTLibBase.getUserInfo().set("token", json_data.getString("token"));
					
					((Activity) IZTLibBase.getInstance().getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Stays "-1" when game_activated is absent or unreadable, and that
							// value leads to the welcome path, not activation.
							String userStates = "-1";
							if (json_data.has("game_activated")){
								try {
									userStates = json_data.getString("game_activated");
									IZTLibBase.getUserInfo().set("user_status",userStates);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}								

							// Example: game_status "2" with game_activated "0" runs loginValidate
							// and shows 'active' only if it returns true, otherwise the page is
							// not touched. game_status "2" with "1", or any other game_status,
							// prefills the page and shows the welcome screen.
							if("2".equals(gameStatus)) {
								if("0".equals(userStates)) {
									if (ZTGiantCommonUtils.loginValidate(IZTLibBase.getInstance().getContext(),
											str_username, str_passwd)) {
										ZTLibGA.getWebView().loadUrl("javascript:show('active');");
									}
								}								
								else {
									// Each value passes through jsString before it sits inside the
									// single-quoted JS arguments. The page receives mobile_mask,
									// not the full mobile number.
									String js = String.format("javascript:set_account('%s');set_pwd('%s');set_welcome_account('%s');set_mobile_number('%s');", 
											LoginJsObject.jsString(str_username), LoginJsObject.jsString(str_passwd), LoginJsObject.jsString(str_username), LoginJsObject.jsString(mobileMask));
									ZTLibGA.getWebView().loadUrl(js);
			
									// Runs after the setters, so the welcome screen and count()
									// see the fields already filled.
									ZTLibGA.getWebView().loadUrl("javascript:show('welcome');count();");
								}								
							}
							else {
								String js = String.format("javascript:set_account('%s');set_pwd('%s');set_welcome_account('%s');set_mobile_number('%s');", 
										LoginJsObject.jsString(str_username), LoginJsObject.jsString(str_passwd), LoginJsObject.jsString(str_username), LoginJsObject.jsString(mobileMask));
								ZTLibGA.getWebView().loadUrl(js);

								ZTLibGA.getWebView().loadUrl("javascript:show('welcome');count();");
							}
						}
					});					
				} else {
					msg.errcode = -1;
					msg.put("errmsg", "登录失败");

					// The server's "error" text is preferred, with the fixed title text as
					// fallback.
					String content = json_data.optString("error", null);
					if (content == null) {
						content = "登录失败";
					}
					
					((ZTLibGA)IZTLibBase.getInstance()).showDialogAlert("登录失败", content);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				((ZTLibGA)IZTLibBase.getInstance()).showDialogAlert("登录失败", "登录失败");
			}
		}
	}

	@Override
	public void onFailure(Throwable e, String response) {
		// Unlike a failed parse, a transport failure shows no dialog, only a toast.
		ZTProgressUtil.dismiss(((ZTLibGA) IZTLibBase.getInstance()).mProgress);

		if (response != null && !"null".equals(response)
				&& response.length() > 0) {
			Toast.makeText(IZTLibBase.getInstance().getContext(),
					"" + response, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(IZTLibBase.getInstance().getContext(),
					"连接异常", Toast.LENGTH_SHORT).show();
		}
	}
}
