/*
 * Bridges the login web page and the native SDK: the page calls these JavascriptInterface methods,
 * and results go back to it through loadUrl("javascript:...") calls run on the UI thread. Most
 * methods either pass the call on to the ZTLibGA instance, or send an AsyncHttpClient GET with
 * device details and the stored auth_code and then react in a response handler. Shared state lives
 * in three places: the IZTLibBase user-info store (config URLs, temptoken, jsessionid, accid,
 * token, game_id), ZTSharedPrefs (accounts, passwords, auth_code, lastlogintype), and the
 * mProgress dialog field on ZTLibGA. The two one-click logins run two requests in order: a verify
 * call whose token is folded into a session_id, and then the login call.
 */
package com.quadania.mobileappsdk.ga;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTProgressUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.AsyncHttpClient;
import com.quadania.mobileappsdk.http.AsyncHttpResponseHandler;
import com.quadania.mobileappsdk.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields; its bridge methods work only through IZTLibBase.getInstance(), the user-info
 * store and shared preferences, so one instance can be attached to the WebView without setup.
 */
public class LoginJsObject {

	/**
	 * 将字符串转为 JavaScript 单引号字符串字面量的内容
	 */
	static String jsString(String value) {
		// String.valueOf turns a null argument into the text "null", so a missing preference is
		// escaped like any other text instead of throwing here.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				// A char is at most 0xffff, so %04x always gives exactly four lowercase hex
				// digits; a surrogate pair is escaped as two units, and JavaScript joins them back
				// into one character.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * 密保卡一键登录接口
	 * 
	 * @param coordinate1
	 * @param coordinate2
	 * @param coordinate3
	 */
	@JavascriptInterface
	public void mibaoka_login_js(String coordinate1, String coordinate2, String coordinate3) {
		Log.e("giant", "mibaoka_login_js");
		// The temptoken and jsessionid user-info values, plus networkaccount in preferences, must
		// already be set; the check below sends nothing if any of them is an empty string.
		final String temp_token = IZTLibBase.getUserInfo().get("temptoken");
		final String jsessionid = IZTLibBase.getUserInfo().get("jsessionid");
		final String networkAccount = ZTSharedPrefs.getString(IZTLibBase
				.getInstance().getContext(), "networkaccount");
		if (!temp_token.equals("") && !jsessionid.equals("")
				&& !networkAccount.equals("")) {
			RequestParams params = new RequestParams();
			// The first request only asks the server to check the three card coordinates for this
			// account and device; the login itself happens in the second request.
			params.put("action", "checkMbkForLogin");
			params.put("account", networkAccount);
			params.put("udid", ZTDeviceInfo.getInstance().getDeviceId());
			params.put("temp_token", temp_token);
			params.put("jsessionid", jsessionid);
			params.put("coordinate1", coordinate1);
			params.put("coordinate2", coordinate2);
			params.put("coordinate3", coordinate3);
			// Declared final so the nested success handler can reuse the same client for the
			// follow-up login request.
			final AsyncHttpClient client = new AsyncHttpClient();
			Log.d("giant",
					IZTLibBase.getUserInfo().get("config.ga.networklogin.url"));
			// The GET is asynchronous: the method returns at once, and the page learns the outcome
			// only through the toasts, dialogs or JavaScript calls in the handlers.
			client.get(IZTLibBase.getUserInfo().get("config.ga.networklogin.url"), params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, String content) {

							super.onSuccess(statusCode, content);

							// An empty response body ends the flow with no message to the user.
							if (content == null || content.length() < 0
									|| content.equals("")) {
								return;
							}

							try {
								Log.d("giant", content);
								JSONObject jsonObject = new JSONObject(content);
								// A code of 0 means the card check passed, and "data" then holds
								// the token for the session_id; a missing "code" or "data" key
								// throws JSONException, which the catch below only prints.
								int errCode = jsonObject.getInt("code");
								if (errCode == 0) {
									String sucToken = jsonObject
											.getString("data");

									// The session_id joins three values with commas in a fixed
									// order: jsessionid, then the verify token, then temp_token.
									// For example, "J", "S" and "T" give "J,S,T".
									String sessionId = jsessionid + ","
											+ sucToken + "," + temp_token;
									RequestParams params = new RequestParams();
									params.put("account", networkAccount);
									params.put("session_id", sessionId);
									params.put("device_type",
											ZTDeviceInfo.getInstance()
													.getDeviceModel());
									params.put("imei", ZTDeviceInfo
											.getInstance().getDeviceId());
									params.put("ip", ZTDeviceInfo.getInstance()
											.getAppIp());
									params.put("mac", ZTDeviceInfo.getInstance()
											.getAppMac());
									params.put("game_id", IZTLibBase
											.getUserInfo().get("game_id"));
									// The channel is the fixed value "80" here, while
									// bind_phone_js reads it from config.channel_id.
									params.put("channel", "80");
									params.put("os_type", "android");

									Log.d("giant", IZTLibBase.getUserInfo()
											.get("config.ga.loginurl") + "?"
											+ params.toString());

									// The second request reuses the client and sends the
									// session_id to config.ga.loginurl.
									client.get(IZTLibBase.getUserInfo().get(
											"config.ga.loginurl"), params,
											new AsyncHttpResponseHandler() {

												@Override
												public void onSuccess(
														String content) {
													if (content == null
															|| content.length() < 0
															|| content.equals("")) {
														return;
													}
													Log.e("giant", content);
													try {
														JSONObject json_data = new JSONObject(
																content);
														// The code starts at -1, so a response without a
														// "code" key is handled as a failed login.
														int code = -1;
														if (json_data
																.has("code")) {
															code = json_data
																	.getInt("code");
														}
														if (code == 0) {

															// The auth_code saved here is read back later by
															// active_account_js and bind_phone_js as their
															// credential.
															ZTSharedPrefs
																	.putPair(
																			IZTLibBase
																					.getInstance()
																					.getContext(),
																			"auth_code",
																			json_data
																					.getString("auth_code"));

															// accid and token are written to the shared
															// user-info store, where the rest of the SDK can
															// read them after a successful login.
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
																		// Runs on the UI thread because JavascriptInterface
																		// calls arrive on a WebView background thread, and
																		// WebView methods must be called from the UI thread.
																		@Override
																		public void run() {
																			// The account is escaped with jsString before it
																			// goes inside the quoted argument of
																			// set_welcome_account.
																			String js = String
																					.format("javascript:set_welcome_account('%s')",
																							jsString(networkAccount));
																			ZTLibGA.getWebView()
																					.loadUrl(
																							js);
																			// Switches the page to its welcome view and then
																			// calls the page's count() function.
																			ZTLibGA.getWebView()
																					.loadUrl(
																							"javascript:show('welcome');count();");
																		}
																	});

														} else {
															ZTMessage msg = new ZTMessage();
															msg.errcode = -1;
															msg.put("errmsg",
																	"登录失败");
															// The server's "error" text is shown when present;
															// otherwise a generic login-failed message is used.
															String content2 = json_data
																	.optString("error", null);
															if (content2 == null)
																content2 = "登录失败";
															Log.d("giant",
																	content2);
															((ZTLibGA) IZTLibBase
																	.getInstance())
																	.showDialogAlert(
																			"登录失败",
																			content2);
														}
													} catch (JSONException e) {
														// Malformed JSON, or a success response that lacks
														// auth_code, uid or token, ends with a generic
														// login-failed dialog.
														e.printStackTrace();
														((ZTLibGA) IZTLibBase
																.getInstance())
																.showDialogAlert(
																		"登录失败",
																		"登录失败");
													}
												}

												// When the second request fails, the user only gets
												// a toast; unlike the outer handler, no dialog is
												// shown.
												@Override
												public void onFailure(
														Throwable error,
														String content) {
													// The literal text "null" is treated like an empty
													// body, so the generic connection-error toast
													// appears instead.
													if (content != null
															&& !"null"
																	.equals(content)
															&& content.length() > 0) {
														Toast.makeText(
																IZTLibBase
																		.getInstance()
																		.getContext(),
																"" + content,
																Toast.LENGTH_SHORT)
																.show();
													} else {
														Toast.makeText(
																IZTLibBase
																		.getInstance()
																		.getContext(),
																"连接异常",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											});
								} else {
									// A non-zero verify code shows the server's strInfo text as a
									// toast; if strInfo is missing, the JSONException is only
									// printed.
									String message = jsonObject
											.getString("strInfo");
									Toast.makeText(
											IZTLibBase.getInstance()
													.getContext(), message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// A failed verify request shows a toast with the body (or a
							// connection-error text), and after that a network-check dialog.
							super.onFailure(error, content);
							if (content != null && !"null".equals(content)
									&& content.length() > 0) {
								Toast.makeText(
										IZTLibBase.getInstance().getContext(),
										"" + content, Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(
										IZTLibBase.getInstance().getContext(),
										"连接异常", Toast.LENGTH_SHORT).show();
							}
							((ZTLibGA) IZTLibBase.getInstance()).showDialogAlert(
									"失败", "请检查您的网络后再次尝试");
						}
					});
		} else {
			// Reached when any of the three prerequisites is empty; only a toast is shown and no
			// request is sent.
			Toast.makeText(IZTLibBase.getInstance().getContext(), "发生未知错误，请退出应用重试", Toast.LENGTH_SHORT)
			.show();
		}

	}

	/**
	 * 密保令一键登录接口
	 * 
	 * @param mibaoling
	 */
	@JavascriptInterface
	public void mibaoling_login_js(String mibaoling) {
		Log.e("giant", "mibaoling_login_js");
		// Same prerequisites as mibaoka_login_js: temptoken, jsessionid and networkaccount must
		// all be non-empty.
		final String temp_token = IZTLibBase.getUserInfo().get("temptoken");
		final String jsessionid = IZTLibBase.getUserInfo().get("jsessionid");
		final String networkAccount = ZTSharedPrefs.getString(IZTLibBase
				.getInstance().getContext(), "networkaccount");
		if (!temp_token.equals("") && !jsessionid.equals("")
				&& !networkAccount.equals("")) {
			RequestParams params = new RequestParams();
			// The two one-click logins differ only in this first request: here the action is
			// checkPassPodForLogin and a single password replaces the three coordinates.
			params.put("action", "checkPassPodForLogin");
			params.put("account", networkAccount);
			params.put("udid", ZTDeviceInfo.getInstance().getDeviceId());
			params.put("temp_token", temp_token);
			params.put("jsessionid", jsessionid);
			params.put("password", mibaoling);
			final AsyncHttpClient client = new AsyncHttpClient();
			Log.d("giant",
					IZTLibBase.getUserInfo().get("config.ga.networklogin.url"));
			// Everything from here on matches the card flow: verify, build
			// jsessionid,token,temp_token, then log in through config.ga.loginurl.
			client.get(IZTLibBase.getUserInfo().get("config.ga.networklogin.url"), params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, String content) {

							super.onSuccess(statusCode, content);

							if (content == null || content.length() < 0
									|| content.equals("")) {
								return;
							}

							try {
								Log.d("giant", content);
								JSONObject jsonObject = new JSONObject(content);
								int errCode = jsonObject.getInt("code");
								if (errCode == 0) {
									String sucToken = jsonObject
											.getString("data");
									// Same comma-joined session_id layout as the card login, in
									// the same order.
									String sessionId = jsessionid + ","
											+ sucToken + "," + temp_token;
									RequestParams params = new RequestParams();
									params.put("account", networkAccount);
									params.put("session_id", sessionId);
									params.put("device_type",
											ZTDeviceInfo.getInstance()
													.getDeviceModel());
									params.put("imei", ZTDeviceInfo
											.getInstance().getDeviceId());
									params.put("ip", ZTDeviceInfo.getInstance()
											.getAppIp());
									params.put("mac", ZTDeviceInfo.getInstance()
											.getAppMac());
									params.put("game_id", IZTLibBase
											.getUserInfo().get("game_id"));
									params.put("channel", "80");
									params.put("os_type", "android");

									Log.d("giant", IZTLibBase.getUserInfo()
											.get("config.ga.loginurl") + "?"
											+ params.toString());

									// The second request goes through the same client; its success
									// path stores auth_code, accid and token and then shows the
									// welcome view.
									client.get(IZTLibBase.getUserInfo().get(
											"config.ga.loginurl"), params,
											new AsyncHttpResponseHandler() {

												@Override
												public void onSuccess(
														String content) {
													if (content == null
															|| content.length() < 0
															|| content.equals("")) {
														return;
													}
													Log.e("giant", content);
													try {
														JSONObject json_data = new JSONObject(
																content);
														// A missing "code" key leaves -1, which falls
														// through to the failure dialog.
														int code = -1;
														if (json_data
																.has("code")) {
															code = json_data
																	.getInt("code");
														}
														if (code == 0) {

															ZTSharedPrefs
																	.putPair(
																			IZTLibBase
																					.getInstance()
																					.getContext(),
																			"auth_code",
																			json_data
																					.getString("auth_code"));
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
																		@Override
																		public void run() {
																			String js = String
																					.format("javascript:set_welcome_account('%s')",
																							jsString(networkAccount));
																			ZTLibGA.getWebView()
																					.loadUrl(
																							js);
																			ZTLibGA.getWebView()
																					.loadUrl(
																							"javascript:show('welcome');count();");
																		}
																	});

														} else {
															ZTMessage msg = new ZTMessage();
															msg.errcode = -1;
															msg.put("errmsg",
																	"登录失败");
															// optString with a null fallback lets the code
															// detect a missing "error" key and put in the
															// default text.
															String content2 = json_data
																	.optString("error", null);
															if (content2 == null)
																content2 = "登录失败";
															Log.d("giant",
																	content2);
															((ZTLibGA) IZTLibBase
																	.getInstance())
																	.showDialogAlert(
																			"登录失败",
																			content2);
														}
													} catch (JSONException e) {
														e.printStackTrace();
														((ZTLibGA) IZTLibBase
																.getInstance())
																.showDialogAlert(
																		"登录失败",
																		"登录失败");
													}
												}

												@Override
												public void onFailure(
														Throwable error,
														String content) {
													if (content != null
															&& !"null"
																	.equals(content)
															&& content.length() > 0) {
														Toast.makeText(
																IZTLibBase
																		.getInstance()
																		.getContext(),
																"" + content,
																Toast.LENGTH_SHORT)
																.show();
													} else {
														Toast.makeText(
																IZTLibBase
																		.getInstance()
																		.getContext(),
																"连接异常",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											});
								} else {
									// A rejected token is reported as a toast built from strInfo.
									String message = jsonObject
											.getString("strInfo");
									Toast.makeText(
											IZTLibBase.getInstance()
													.getContext(), message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// Same toast and network-check dialog as the card login's outer
							// failure handler.
							super.onFailure(error, content);
							if (content != null && !"null".equals(content)
									&& content.length() > 0) {
								Toast.makeText(
										IZTLibBase.getInstance().getContext(),
										"" + content, Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(
										IZTLibBase.getInstance().getContext(),
										"连接异常", Toast.LENGTH_SHORT).show();
							}
							((ZTLibGA) IZTLibBase.getInstance()).showDialogAlert(
									"失败", "请检查您的网络后再次尝试");
						}
					});
		} else {
			Toast.makeText(IZTLibBase.getInstance().getContext(), "发生未知错误，请退出应用重试", Toast.LENGTH_SHORT)
			.show();
		}
	}

	/**
	 * 单机登入
	 * 
	 * @param account
	 *            帐号
	 * @param pwd
	 *            密码
	 */
	@JavascriptInterface
	public void login_js(final String account, final String pwd) {
		// Logs the account name only; the password is handed to the runnable below.
		Log.e("------------", "Account:" + account);
		((ZTLibGA) IZTLibBase.getInstance()).getLoginActivity().runOnUiThread(
				new Runnable() {
					// Moves onto the login activity's UI thread; the request is sent only if
					// loginValidate accepts the account and password.
					@Override
					public void run() {
						if (ZTGiantCommonUtils.loginValidate(IZTLibBase
								.getInstance().getContext(), account, pwd)) {
							((ZTLibGA) IZTLibBase.getInstance())
									.send_http_login(account, pwd);
						}
					}
				});

	}

	/**
	 * 联网登录的回调
	 * 
	 * @param account
	 *            帐号
	 * @param password
	 *            密码
	 */
	@JavascriptInterface
	public void login_n_js(final String account, final String password) {
		// Network variant of login_js: the same validation, then send_http_login_network instead
		// of send_http_login.
		Log.d("giant", "network Account:" + account);
		((ZTLibGA) IZTLibBase.getInstance()).getLoginActivity().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						// A rejected input stops here; any message is up to loginValidate.
						if (ZTGiantCommonUtils.loginValidate(IZTLibBase
								.getInstance().getContext(), account, password)) {
							((ZTLibGA) IZTLibBase.getInstance())
									.send_http_login_network(account, password);
						}
					}
				});
	}

	/**
	 * 激活游戏
	 * 
	 * @param active_code
	 *            激活码
	 */
	@JavascriptInterface
	public void active_account_js(final String active_code) {
		// The network check runs before the progress dialog appears, so an offline device gets a
		// toast and never sees a dialog.
		boolean netAvailable = ZTDeviceUtil.netIsAvailable(IZTLibBase
				.getInstance().getContext());
		if (!netAvailable) {
			Toast.makeText(IZTLibBase.getInstance().getContext(), "网路未连接，请检查网络",
					Toast.LENGTH_SHORT).show();
			return;
		}
		((ZTLibGA) IZTLibBase.getInstance()).mProgress = ZTProgressUtil.show(
				IZTLibBase.getInstance().getContext(), "", "处理中，请稍后...");
		// Only the three values below are sent: the saved auth_code, the game_id and the
		// activation code.
		RequestParams params = new RequestParams();
		// The auth_code comes from preferences and is written there by a successful login or
		// password change in this class.
		String auth_code = ZTSharedPrefs.getString(IZTLibBase.getInstance()
				.getContext(), "auth_code");
		params.put("auth_code", auth_code);
		params.put("game_id", ZTLibGA.getUserInfo().get("game_id"));
		params.put("cdkey", active_code);
		AsyncHttpClient client = new AsyncHttpClient();
		Log.e("",
				IZTLibBase.getUserInfo().get("config.ga.game.active") + "?"
						+ params.toString());
		// Everything that happens after the response, including handling of the progress dialog
		// stored in mProgress, is done by ActiveAccountHandler.
		client.get(IZTLibBase.getUserInfo().get("config.ga.game.active"),
				params, new ActiveAccountHandler());
	}

	/**
	 * 文档加载完成的回调 切换到登录页面以及设置用户名和密码
	 */
	@JavascriptInterface
	public void document_loaded_js() {
		((Activity) IZTLibBase.getInstance().getContext())
				.runOnUiThread(new Runnable() {
					// Runs on the UI thread because every branch below calls WebView.loadUrl.
					@Override
					public void run() {
						// In user-center mode the page shows the user center, and the saved
						// credentials are neither filled in nor used to log in.
						if (((ZTLibGA) IZTLibBase.getInstance()).isUserCenter())
							ZTLibGA.getWebView()
									.loadUrl("javascript:show_user_center();");
						else {
							// lastlogintype chooses between the network and mobile login forms and
							// decides which auto-login is tried; any value other than "network"
							// counts as mobile.
							String lastLoginType = ZTSharedPrefs.getString(
									IZTLibBase.getInstance().getContext(),
									"lastlogintype");
							String account = ZTSharedPrefs.getString(IZTLibBase
									.getInstance().getContext(), "account");
							String networkAccount = ZTSharedPrefs.getString(
									IZTLibBase.getInstance().getContext(),
									"networkaccount");
							// With no saved account of either kind the page opens registration; if
							// at least one is saved it opens login.
							if (account.length() == 0
									&& networkAccount.length() == 0) {
								ZTLibGA.getWebView().loadUrl(
												"javascript:show('reg');");
							} else {
								ZTLibGA.getWebView().loadUrl(
												"javascript:show('login');");
								if (lastLoginType.equals("network")) {
									ZTLibGA.getWebView().loadUrl(
													"javascript:show_network_login();");
								} else {
									ZTLibGA.getWebView().loadUrl(
													"javascript:show_mobile_login();");
								}
								// Both passwords are read with getSecret, while the account names
								// are read with getString.
								String password = ZTSharedPrefs.getSecret(IZTLibBase
										.getInstance().getContext(), "password");
								String networkPassword = ZTSharedPrefs.getSecret(
										IZTLibBase.getInstance().getContext(),
										"networkpassword");
								// All four saved values are escaped with jsString before being put
								// into the single-quoted arguments, so both forms are prefilled in
								// one loadUrl call.
								String js = String
										.format("javascript:set_account('%s');set_pwd('%s');set_account_n('%s');set_pwd_n('%s');",
												jsString(account), jsString(password), jsString(networkAccount),
												jsString(networkPassword));
								ZTLibGA.getWebView()
										.loadUrl(js);
								// An automatic login starts only for the last-used type, and only
								// when both its account and its password are non-empty; otherwise
								// the user sees the prefilled form.
								if (lastLoginType.equals("network")) {
									if (networkAccount.length() > 0
											&& networkPassword.length() > 0) {
										((ZTLibGA) IZTLibBase.getInstance())
										.send_http_login_network(networkAccount,
												networkPassword);
									}
								} else {
									if (account.length() > 0
											&& password.length() > 0) {
										((ZTLibGA) IZTLibBase.getInstance())
										.send_http_login(account,
												password);
									}
								}
							}
						}
					}
				});
	}

	/**
	 * 获取绑定码
	 * 
	 * @param mobileNum
	 *            手机号
	 */
	@JavascriptInterface
	public void getbindCode_js(String mobileNum) {
		((ZTLibGA) IZTLibBase.getInstance()).getBindingCode(mobileNum);
	}

	/**
	 * 关闭登录页面
	 */
	@JavascriptInterface
	public void close_login_js() {
		((ZTLibGA) IZTLibBase.getInstance()).closeLoginPage();
	}

	/**
	 * Sends a phone-binding request with the saved auth_code and an SMS captcha; the reply is
	 * handled by BindPhoneHandler, and the progress dialog is stored in mProgress before the
	 * request goes out.
	 */
	@JavascriptInterface
	public void bind_phone_js(final String phone, final String code) {

		// Being offline stops the call before any dialog or request is created.
		boolean netAvailable = ZTDeviceUtil.netIsAvailable(IZTLibBase
				.getInstance().getContext());
		if (!netAvailable) {
			Toast.makeText(IZTLibBase.getInstance().getContext(), "网路未连接，请检查网络",
					Toast.LENGTH_SHORT).show();
			return;
		}
		((ZTLibGA) IZTLibBase.getInstance()).mProgress = ZTProgressUtil.show(
				IZTLibBase.getInstance().getContext(), "", "处理中，请稍后...");
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		// The auth_code saved by an earlier login is what links this phone number to the logged-in
		// account.
		String auth_code = ZTSharedPrefs.getString(IZTLibBase.getInstance()
				.getContext(), "auth_code");
		params.put("auth_code", auth_code);
		params.put("captcha", code);
		// The channel here comes from config.channel_id instead of the fixed "80" used by the
		// one-click logins.
		params.put("channel", IZTLibBase.getUserInfo().get("config.channel_id"));
		params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
		params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
		params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
		params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
		params.put("game_id", ZTLibGA.getUserInfo().get("game_id"));
		params.put("os_type", "android");
		AsyncHttpClient client = new AsyncHttpClient();
		Log.e("",
				IZTLibBase.getUserInfo().get("config.ga.bindphone.url") + "?"
						+ params.toString());
		// This method adds nothing after the response; BindPhoneHandler does all of that work.
		client.get(IZTLibBase.getUserInfo().get("config.ga.bindphone.url"),
				params, new BindPhoneHandler());
	}

	/**
	 * 注册
	 * 
	 * @param account
	 *            账号
	 * @param password
	 *            密码
	 */
	@JavascriptInterface
	public void regist_js(String account, String password){
		((ZTLibGA) IZTLibBase.getInstance()).regist(account, password);
	}
	
	/**
	 * 手机注册获取短信验证码
	 * @param phoneNumber 手机号
	 */
	@JavascriptInterface
	public void regist_phone_sms_js(String phoneNumber){
		((ZTLibGA) IZTLibBase.getInstance()).registSms(phoneNumber);
	}
	
	/**
	 * 手机号注册
	 * @param account 手机号
	 * @param captcha 验证码
	 */
	@JavascriptInterface
	public void regist_phone_js(String account, String captcha){
		((ZTLibGA) IZTLibBase.getInstance()).registPhone(account, captcha);
	}
	
	/**
	 * 进入游戏
	 * 
	 */
	@JavascriptInterface
	public void enterGame_js(){
		((ZTLibGA) IZTLibBase.getInstance()).doEnterGame();
	}
	
	/**
	 * 注销
	 * 
	 */
	@JavascriptInterface
	public void logout_js(){
		((Activity) IZTLibBase.getInstance().getContext())
		.runOnUiThread(new Runnable() {
			// Closing the login page touches the UI, so it is posted to the activity's UI thread;
			// no server request is made.
			@Override
			public void run() {
				((ZTLibGA) IZTLibBase.getInstance()).closeLoginPage();
			}
		});
	}
	
	/**
	 * 联网修改密码/忘记密码
	 * @param account 手机号
	 * @param code 验证码
	 * @param newPwd 新密码
	 */
	@JavascriptInterface
	public void changepwd_js(final String account, String code, final String newPwd){

		// The checks run in a fixed order: network, then mobile, captcha and new password must be
		// non-empty, then the password format. The first one that fails shows its message and
		// returns before the progress dialog appears.
		boolean netAvailable = ZTDeviceUtil.netIsAvailable(IZTLibBase
				.getInstance().getContext());
		if (!netAvailable) {
			Toast.makeText(IZTLibBase.getInstance().getContext(), "网路未连接，请检查网络",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (account == null || account.equals("")) {
			((ZTLibGA) IZTLibBase.getInstance()).showDialogAlert("失败",
					"手机号不能为空");
			return;
		}
		if (code == null || code.equals("")) {
			((ZTLibGA) IZTLibBase.getInstance()).showDialogAlert("失败",
					"验证码不能为空");
			return;
		}
		if (newPwd == null || newPwd.equals("")) {
			((ZTLibGA) IZTLibBase.getInstance()).showDialogAlert("失败",
					"新密码不能为空");
			return;
		}

		// The new password must be 6 to 20 ASCII letters or digits. For example, "abc123" passes,
		// "abc12" fails because it has only five characters, and "abc_123" fails because of the
		// underscore.
		Pattern patt_pass = Pattern.compile("^[0-9a-zA-Z]{6,20}$");
		Matcher match_pass = patt_pass.matcher(newPwd);
		if (!match_pass.matches()) {
			((ZTLibGA) IZTLibBase.getInstance()).showDialogAlert("失败",
					"密码格式错误，请输入数字或者字母");
			return;
		}
		((ZTLibGA) IZTLibBase.getInstance()).mProgress = ZTProgressUtil.show(
				IZTLibBase.getInstance().getContext(), "", "加载中，请稍后...");
		// The server receives the MD5 of the new password; the plain value is kept only for the
		// local save and for the form fields below.
		String md5_passwd = ZTGiantCommonUtils.getMD5Str(newPwd);
		RequestParams params = new RequestParams();
		params.put("mobile", account);
		params.put("password", md5_passwd);
		params.put("captcha", code);
		params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
		params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
		params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
		params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
		params.put("game_id", ZTLibGA.getUserInfo().get("game_id"));
		params.put("os_type", "android");
		AsyncHttpClient client = new AsyncHttpClient();
		Log.e("",
				IZTLibBase.getUserInfo().get("config.ga.changepwd"));
		client.get(IZTLibBase.getUserInfo().get("config.ga.changepwd"), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// The progress dialog is dismissed before the empty-body check, so it also
						// closes when the body is empty.
						ZTProgressUtil.dismiss(((ZTLibGA)IZTLibBase.getInstance()).mProgress);
						if (content == null || content.length() < 0
								|| content.equals("")) {
							return;
						}
						try {
							JSONObject json_data = new JSONObject(content);
							int code = -1;
							if (json_data.has("code"))
								code = json_data.getInt("code");
							// On success the account, the new password and the returned auth_code
							// are saved, and accid and token are updated, so this counts as a
							// login as well as a password change.
							if (code == 0) {
								ZTSharedPrefs.putPair(IZTLibBase.getInstance()
										.getContext(), "account", account);
								ZTSharedPrefs.putSecret(IZTLibBase.getInstance()
										.getContext(), "password", newPwd);
								ZTSharedPrefs.putPair(IZTLibBase.getInstance()
										.getContext(), "auth_code", json_data
										.getString("auth_code"));
								IZTLibBase.getUserInfo().set("accid",
										json_data.getString("uid"));
								IZTLibBase.getUserInfo().set("token",
										json_data.getString("token"));
								((ZTLibGA) IZTLibBase.getInstance())
										.showDialogAlert("成功", "密码修改成功");
								// game_status, game_activated and mobile_mask must all be present;
								// if one is missing, getString throws and the generic catch below
								// only prints it, after the success dialog has already been shown.
								final String gameStatus = json_data
										.getString("game_status");

								final String userStates = json_data
										.getString("game_activated");
								final String mobileMask = json_data
										.getString("mobile_mask");
								((Activity) IZTLibBase.getInstance()
										.getContext())
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Only game_status "2" with game_activated "0" leads
												// to the activation page, and only after
												// loginValidate accepts the credentials; every other
												// combination fills the form and opens the welcome
												// view.
												if ("2".equals(gameStatus)) {
													if ("0".equals(userStates)) {
														if (ZTGiantCommonUtils
																.loginValidate(
																		IZTLibBase
																				.getInstance()
																				.getContext(),
																		account,
																		newPwd)) {
															ZTLibGA.getWebView()
																	.loadUrl(
																			"javascript:show('active');");
														}
													} else {
														// The same escaped four-call script appears in both
														// non-activation branches, filling the account,
														// password, welcome name and masked mobile number.
														String js = String
																.format("javascript:set_account('%s');set_pwd('%s');set_welcome_account('%s');set_mobile_number('%s');",
																		jsString(account),
																		jsString(newPwd),
																		jsString(account),
																		jsString(mobileMask));
														ZTLibGA.getWebView()
																.loadUrl(js);
														ZTLibGA.getWebView()
																.loadUrl(
																		"javascript:show('welcome');count();");
													}

												} else {
													String js = String
															.format("javascript:set_account('%s');set_pwd('%s');set_welcome_account('%s');set_mobile_number('%s');",
																	jsString(account),
																	jsString(newPwd),
																	jsString(account),
																	jsString(mobileMask));
													ZTLibGA.getWebView()
															.loadUrl(js);
													ZTLibGA.getWebView()
															.loadUrl(
																	"javascript:show('welcome');count();");
												}
											}
										});
							} else {
								// When the server gives no "error" text, a default password-change
								// failure message is shown.
								String content2 = json_data.optString("error", null);
								if (content2 == null)
									content2 = "密码修改失败";
								((ZTLibGA) IZTLibBase.getInstance())
										.showDialogAlert("失败", content2);
							}
						} catch (Exception e) {
							// The catch takes any Exception, so failures in parsing or saving are
							// printed and nothing is shown to the user.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ZTProgressUtil.dismiss(((ZTLibGA)IZTLibBase.getInstance()).mProgress);
						if (content != null && !"null".equals(content)
								&& content.length() > 0) {
							Toast.makeText(IZTLibBase.getInstance().getContext(),
									"" + content, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(IZTLibBase.getInstance().getContext(),
									"连接异常", Toast.LENGTH_SHORT).show();
						}
						((ZTLibGA) IZTLibBase.getInstance()).showDialogAlert("失败",
								"密码修改失败,请检查您的网络后再次尝试");
					}
				});
	}
	
	/**
	 * 获取找回密码验证码
	 * @param mobile 手机号
	 */
	@JavascriptInterface
	public void findkeyRequest_js(String mobile) {
		// Requests a password-reset SMS; only the mobile number and os_type are sent, and no
		// auth_code.
		boolean netAvailable = ZTDeviceUtil.netIsAvailable(IZTLibBase
				.getInstance().getContext());
		if (!netAvailable) {
			Toast.makeText(IZTLibBase.getInstance().getContext(),
					"网路未连接，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}

		((ZTLibGA) IZTLibBase.getInstance()).mProgress = ZTProgressUtil.show(
				IZTLibBase.getInstance().getContext(), "", "正在获取验证码");
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("os_type", "android");
		AsyncHttpClient client = new AsyncHttpClient();
		Log.e("",
				IZTLibBase.getUserInfo().get("config.ga.changepwd_sms") + "?"
						+ params.toString());
		client.get(IZTLibBase.getUserInfo().get("config.ga.changepwd_sms"),
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// The dialog is dismissed before parsing, so it closes even when the
						// response cannot be read.
						ZTProgressUtil.dismiss(((ZTLibGA) IZTLibBase
								.getInstance()).mProgress);
						try {
							JSONObject json_data = new JSONObject(content);
							int code = -1;
							if (json_data.has("code"))
								code = json_data.getInt("code");
							// On code 0 a confirmation dialog is shown, and the page's
							// all_sms_count() runs on the UI thread.
							if (code == 0) {
								((ZTLibGA) IZTLibBase.getInstance())
										.showDialogAlert("验证码发送成功",
												"验证码已发送到你的手机，请及时查收");
								Activity activity = (Activity) IZTLibBase
										.getInstance().getContext();
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ZTLibGA.getWebView()
												.loadUrl(
														"javascript:all_sms_count();");
									}
								});
							} else {
								// When the server gives no "error" text, a default
								// failed-to-get-code message is shown.
								String error = json_data.optString("error", null);
								if (error == null)
									error = "获取验证码失败";
								((ZTLibGA) IZTLibBase.getInstance())
										.showDialogAlert("失败", error);
							}
							// The response is logged only after a successful parse, on both the
							// success and the error branch.
							Log.e("", content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ZTProgressUtil.dismiss(((ZTLibGA) IZTLibBase
								.getInstance()).mProgress);
						if (content != null && !"null".equals(content)
								&& content.length() > 0) {
							Toast.makeText(
									IZTLibBase.getInstance().getContext(),
									"" + content, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									IZTLibBase.getInstance().getContext(),
									"连接异常", Toast.LENGTH_SHORT).show();
						}
					}
				});

	}
	
	
	/** 
	 * 修改密码 
	 * @param oldPwd
	 * @param newPwd
	 */
	@JavascriptInterface
	public void changePwd_js(String oldPwd, String newPwd){
		((ZTLibGA) IZTLibBase.getInstance()).changePwd(oldPwd, newPwd);
	}
	

	/**
	 * 显示用户管理界面
	 */
	@JavascriptInterface
	public static void show_manage_panel() {
		((Activity) IZTLibBase.getInstance().getContext())
				.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A network login hides the change-password entry and always opens
						// "manage"; a mobile login shows that entry and chooses the panel from the
						// mobile-binding flag.
						String lastLoginType = ZTSharedPrefs.getString(IZTLibBase
								.getInstance().getContext(), "lastlogintype");
						if (lastLoginType.equals("network")) {
							ZTLibGA.getWebView()
									.loadUrl("javascript:hide_changekey_js();");
							ZTLibGA.getWebView()
									.loadUrl("javascript:show('manage')");
						} else {
							ZTLibGA.getWebView()
									.loadUrl("javascript:show_changekey_js();");
							// Only a mobilebinded value of exactly "1" opens the phone management
							// panel; any other value opens the plain one.
							if (IZTLibBase.getUserInfo().get("mobilebinded")
									.equals("1")) {
								ZTLibGA.getWebView().loadUrl(
												"javascript:show('manage_phone')");
							} else {
								ZTLibGA.getWebView().loadUrl(
												"javascript:show('manage')");
							}
						}

					}
				});
	}

	/**
	 * 显示登录界面
	 */
	@JavascriptInterface
	public void show_login_panel() {
		((Activity) IZTLibBase.getInstance().getContext())
				.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Opens the login view together with the form that matches the last login
						// type, the same choice document_loaded_js makes.
						String lastLoginType = ZTSharedPrefs.getString(IZTLibBase
								.getInstance().getContext(), "lastlogintype");
						if (lastLoginType.equals("network")) {
							ZTLibGA.getWebView()
									.loadUrl(
											"javascript:show('login');show_network_login();");
						} else {
							ZTLibGA.getWebView()
									.loadUrl(
											"javascript:show('login');show_mobile_login();");
						}
					}
				});
	}
	
	
}
