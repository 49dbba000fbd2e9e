/*
 * Performs a two-stage network-account login. The first reply, on code 0, saves the network
 * credentials and login type "network", stores temp_token and jsessionid in user info and posts a
 * prefill of the page's account fields. It then branches on data.bindtype. A value of 0
 * immediately sends a second GET to "config.ga.loginurl", carrying the joined session tokens and
 * device details, and that reply saves auth_code, mobile, uid and token and shows the welcome
 * screen. A value of 1 passes coordinates to the page and shows 'mibaoka', and 2 shows
 * 'mibaoling'. Failures close the page's loading indicator and show a dialog or toast.
 */
package com.quadania.mobileappsdk.ga;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTProgressUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.AsyncHttpClient;
import com.quadania.mobileappsdk.http.AsyncHttpResponseHandler;
import com.quadania.mobileappsdk.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkLoginResponseHandler extends AsyncHttpResponseHandler {
	private final String str_username;
	private final String str_passwd;

	NetworkLoginResponseHandler(String str_username, String str_passwd) {
		this.str_username = str_username;
		this.str_passwd = str_passwd;
	}

	@Override
	public void onSuccess(String response) {
		// The loading indicator and progress dialog are closed before parsing, so neither stays up
		// whatever the outcome.
		ZTLibGA.getWebView().loadUrl("javascript:loading('close');");
		ZTProgressUtil.dismiss(((ZTLibGA) IZTLibBase.getInstance()).mProgress);

		if (response != null && response.length() >= 0 && !response.equals("")) {
			JSONObject json_data;
			try {
				ZTLibGA.getWebView().loadUrl("javascript:loading('close');");
				json_data = new JSONObject(response);

				int code = -1;
				if (json_data.has("code")) {
					code = json_data.getInt("code");
				}

				if (code == 0) {
					ZTSharedPrefs.putPair(IZTLibBase.getInstance()
							.getContext(), "networkaccount", str_username);
					ZTSharedPrefs.putSecret(IZTLibBase.getInstance()
							.getContext(), "networkpassword", str_passwd);
					ZTSharedPrefs.putPair(IZTLibBase.getInstance()
							.getContext(), "lastlogintype", "network");

					// A reply without "data", or without any of its keys read here, throws into
					// the catch after the credentials were already saved.
					JSONObject data = json_data.getJSONObject("data");

					String coordinates = data.getString("coordinates");
					String jsessionid = data.getString("jsessionid");
					// suc_token is read only in the bindtype 0 branch.
					String suc_token = "";
					String temp_token = data.getString("temp_token");
					IZTLibBase.getUserInfo().set("temptoken", temp_token);
					IZTLibBase.getUserInfo().set("jsessionid", jsessionid);

					((Activity) IZTLibBase.getInstance().getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String js = String.format(
									"javascript:set_account_n('%s');set_pwd_n('%s')",
									LoginJsObject.jsString(str_username), LoginJsObject.jsString(str_passwd));
							ZTLibGA.getWebView().loadUrl(js);
						}
					});

					// Values of bindtype other than 0, 1 and 2 leave the page with only the
					// prefilled fields.
					int bindtype = data.getInt("bindtype");
					if (bindtype == 0) {
						suc_token = data.getString("suc_token");

						AsyncHttpClient client = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						params.put("account", str_username);
						// The three tokens are joined with commas in fixed order: jsessionid "A",
						// suc_token "B" and temp_token "C" give "A,B,C".
						params.put("session_id",
								jsessionid + "," + suc_token + "," + temp_token);
						params.put("channel", "80");
						params.put("device_type", ZTDeviceInfo.getInstance()
								.getDeviceModel());
						params.put("imei", ZTDeviceInfo.getInstance()
								.getDeviceId());
						params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
						params.put("mac", ZTDeviceInfo.getInstance()
								.getAppMac());
						params.put("game_id",
								IZTLibBase.getUserInfo().get("game_id"));
						params.put("os_type", "android");

						// The request parameters carry session tokens, so only the URL is logged
						Log.d("giant",
								IZTLibBase.getUserInfo().get(
										"config.ga.loginurl"));

						((ZTLibGA) IZTLibBase.getInstance()).mProgress = ZTProgressUtil
								.show(IZTLibBase.getInstance().getContext(), "",
										"登录中...");

						// The anonymous handler reads str_username from this enclosing handler for
						// the welcome text.
						client.get(IZTLibBase.getUserInfo().get(
								"config.ga.loginurl"), params,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String response) {
										// Empty replies skip parsing, but execution still reaches
										// the dismiss call at the end.
										if (response != null
												&& response.length() >= 0
												&& !response.equals("")) {
											JSONObject json_data;
											final ZTMessage msg = new ZTMessage();
											try {
												json_data = new JSONObject(
														response);

												int code = -1;
												if (json_data.has("code")) {
													code = json_data
															.getInt("code");
												}

												// Only code 0 saves the second-stage results, and a
												// missing auth_code, mobile, uid or token throws
												// into the catch below.
												if (code == 0) {
													ZTSharedPrefs.putPair(
															IZTLibBase
																	.getInstance()
																	.getContext(),
															"auth_code",
															json_data
																	.getString("auth_code"));

													final String mobileBinded = json_data
															.getString("mobile");
													IZTLibBase
															.getUserInfo()
															.set("mobilebinded",
																	mobileBinded);

													IZTLibBase
															.getUserInfo()
															.set("accid",
																	json_data
																			.getString("uid"));
													IZTLibBase
															.getUserInfo()
															.set("token",
																	json_data
																			.getString("token"));

													((Activity) IZTLibBase
															.getInstance()
															.getContext())
															.runOnUiThread(new Runnable() {
																// Posted to the UI thread because this callback
																// updates the WebView.
																@Override
																public void run() {
																	String js = String
																			.format("javascript:set_welcome_account('%s')",
																					LoginJsObject.jsString(str_username));
																	ZTLibGA.getWebView()
																			.loadUrl(
																					js);

																	ZTLibGA.getWebView()
																			.loadUrl(
																					"javascript:show('welcome');count();");
																}
															});
												} else {
													msg.errcode = -1;
													msg.put("errmsg", "登录失败");

													// The second stage reads its message from "error",
													// while the first stage reads "strInfo".
													String content = json_data
															.optString("error", null);
													if (content == null) {
														content = "登录失败";
													}

													((ZTLibGA) IZTLibBase
															.getInstance())
															.showDialogAlert(
																	"登录失败",
																	content);
													Log.d("giant", content);
												}
											} catch (JSONException e) {
												e.printStackTrace();
												((ZTLibGA) IZTLibBase.getInstance())
														.showDialogAlert("登录失败", "登录失败");
											}
										}

										((ZTLibGA) IZTLibBase.getInstance()).mProgress
												.dismiss();
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										// The literal text "null" counts as no body, so the
										// generic connection message is shown.
										if (content != null
												&& !"null".equals(content)
												&& content.length() > 0) {
											Toast.makeText(
													IZTLibBase.getInstance()
															.getContext(),
													"" + content,
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													IZTLibBase.getInstance()
															.getContext(),
													"连接异常",
													Toast.LENGTH_SHORT).show();
										}
										((ZTLibGA) IZTLibBase.getInstance()).mProgress
												.dismiss();
									}
								});
					} else if (bindtype == 1) {
						// The coordinates are escaped by jsString before they sit inside the
						// quoted JS argument.
						ZTLibGA.getWebView().loadUrl(
								"javascript:set_coordinates('"
										+ LoginJsObject.jsString(coordinates)
										+ "');");
						ZTLibGA.getWebView().loadUrl(
								"javascript:show('mibaoka');");
					} else if (bindtype == 2) {
						ZTLibGA.getWebView().loadUrl(
								"javascript:show('mibaoling');");
					}
				} else {
					// The first-stage failure text comes from "strInfo", with the fixed message as
					// fallback.
					String content = json_data.optString("strInfo", null);
					if (content == null) {
						content = "登录失败";
					}

					((ZTLibGA)IZTLibBase.getInstance()).showDialogAlert("登录失败", content);
				}
			} catch (JSONException e) {
				ZTLibGA.getWebView().loadUrl("javascript:loading('close');");
				e.printStackTrace();
				((ZTLibGA)IZTLibBase.getInstance()).showDialogAlert("登录失败", "登录失败");
			}
		}
	}

	@Override
	public void onFailure(Throwable e, String response) {
		// A transport failure closes both indicators like the success path does, but shows only a
		// toast.
		ZTLibGA.getWebView().loadUrl("javascript:loading('close');");
		ZTProgressUtil.dismiss(((ZTLibGA)IZTLibBase.getInstance()).mProgress);

		if (response != null && !"null".equals(response)
				&& response.length() > 0) {
			Toast.makeText(IZTLibBase.getInstance().getContext(),
					"" + response, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(IZTLibBase.getInstance().getContext(), "连接异常",
					Toast.LENGTH_SHORT).show();
		}
	}
}
