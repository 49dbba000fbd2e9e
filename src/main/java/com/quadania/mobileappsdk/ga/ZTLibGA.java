/*
 * Connects a game to account login, registration, phone binding, password change, payment and a
 * floating toolbar, built on the IZTLibBase lifecycle. loginQuadaNia starts LoginActivity, whose
 * instance is held in mLoginActivity and which hosts a WebView built by loadWebView from an asset
 * HTML template. The page calls into Java through a LoginJsObject. The send_* and regist* methods
 * then issue GET requests whose handlers store credentials in ZTSharedPrefs, fill getUserInfo()
 * and drive the page through javascript: URLs on the shared static WebView. doEnterGame closes the
 * page, points mActivity back at the game activity, sends message 1 and reports the user and role
 * to DorreLor. postPayQuadaNia reports the order, then pays through SDKLibPlatform using the JSON
 * held in payextra.
 */
package com.quadania.mobileappsdk.ga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalrevex.sdk.DorreLor;
import com.dalrevex.sdk.info.BackCPPayment;
import com.dalrevex.sdk.info.ChannelPayInfo;
import com.dalrevex.sdk.info.ChannelUserInfo;
import com.dalrevex.sdk.info.GameRoleInfo;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTProgressUtil;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.AsyncHttpClient;
import com.quadania.mobileappsdk.http.AsyncHttpResponseHandler;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.websdk.payment.common.CommonCallback;
import com.quadania.websdk.payment.common.LibPlatform;
import com.quadania.websdk.payment.common.PayCallbackInfo;
import com.quadania.websdk.payment.common.SDKLibPlatform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is protected, so only subclasses or classes in this package can create
 * instances. Most UI work here goes through mActivity, which is the login activity while the page
 * is open and the game activity otherwise.
 */
public class ZTLibGA extends IZTLibBase {

    /**
     * Static, so it is shared by every instance and reachable through getWebView. loadWebView
     * assigns it and doEnterGame sets it back to null, so the javascript: calls below expect to
     * run between those two points.
     */
    private static WebView m_pWebView = null;
    /**
     * Holds the most recently shown progress dialog. Each request overwrites it, and the matching
     * response handler dismisses it.
     */
    public ProgressDialog mProgress;
    /**
     * Holds "1" when the last loginQuadaNia was an auto login and "0" otherwise. It is forwarded
     * to DorreLor as the autologin flag in userInfoUp and as the report type in roleInfoUp.
     */
    private String unionAutoLogin;

    /**
     * Reset to false by every loginQuadaNia and set to true by a click on the floating button.
     * closeLoginPage reads it to decide whether to report a cancelled login.
     */
    private boolean isUserCenter = false;
    /**
     * The floating button is created once by toolBarQuadaNia and afterwards only shown or hidden.
     * params is shared with its touch listener, which changes x and y while the button is dragged.
     */
    private RelativeLayout btn = null;
    private WindowManager.LayoutParams params;

    protected ZTLibGA() {
    }

    public boolean isUserCenter() {
        return isUserCenter;
    }

    /**
     * Needs mLoginActivity to be non-null. Unless the page was opened from the user center, it
     * sends message 1 with errcode 1 and "user cancel", so the game learns that the login was
     * abandoned.
     */
    public void closeLoginPage() {
        mLoginActivity.finish();
        mLoginActivity = null;
        mActivity = mGameActivity;

        if (!isUserCenter) {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 1;
            msg.put("error", "user cancel");
            sendMessage(1, msg);
        }

    }

    public static WebView getWebView() {
        return m_pWebView;
    }

    /**
     * The channel id is compared as a BigInteger, so values too large for an int do not throw
     * before the comparison. compareTo returns -1, 0 or 1, so ids up to 10000 are returned as
     * parsed. For example "42" gives 42 and "10000" gives 10000, while "20000" gives 1. A
     * non-numeric id throws NumberFormatException.
     */
    @Override
    public int getPlatform() {
        int nChannelId;
        BigInteger b1 = new BigInteger(getUserInfo().get("config.channel_id"));
        int result = b1.compareTo(BigInteger.valueOf(10000));
        if (result != 1) {
            nChannelId = Integer.parseInt(getUserInfo().get("config.channel_id"));
        } else {
            nChannelId = 1;
        }

        return nChannelId;
    }

    @Override
    public void enableDebugMode() {
    }

    @Override
    public void initQuadaNia(String gameId, String appName, boolean isLandScape, IZTListener listener) {
        // The base class initialises first. Message 8 with errcode 0 is then sent straight away,
        // before DorreLor is initialised with the current activity.
        super.initQuadaNia(gameId, appName, isLandScape, listener);

        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        sendMessage(8, msg);

        DorreLor.getInstance().doInit(mActivity);
    }

    @Override
    public void destroyQuadaNia() {

    }

    @Override
    public void onResumeQuadaNia() {
    }

    @Override
    public void onStopQuadaNia() {
        Log.d("giant", "OnStop called");
    }

    @Override
    public void onPauseQuadaNia() {

    }

    @Override
    public void loginQuadaNia(String zoneId, String zoneName, final boolean isAutoLogin) {
        super.loginQuadaNia(zoneId, zoneName, isAutoLogin);
        unionAutoLogin = "0";
        if (isAutoLogin) {
            unionAutoLogin = "1";
        }

        isUserCenter = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAutoLogin) {
                    login();
                } else {
                    switchAccount();
                }
            }
        });
    }

    @Override
    public void switchAccountQuadaNia() {
        super.switchAccountQuadaNia();
        switchAccount();
    }

    @Override
    protected void postPayQuadaNia() {
        doOrderPay();

        SDKLibPlatform.getInstance().initSDK(mActivity);

        getPayInfo();
        try {
            String str = getUserInfo().get("payextra");
            Log.d("giant", str);

            JSONObject jb = new JSONObject(str);

            String appid = jb.getString("appid");
            Log.d("giant", "The apppid is" + appid);
            String pid = jb.getString("pid");
            String timestamp = jb.getString("timestamp");
            String notify = jb.getString("notify");
            String uid = jb.getString("uid");
            String fee = jb.getString("fee");
            String order3rd = jb.getString("order3rd");
            // viewtype is stored as a JSON number and turned into text, so 2 becomes "2".
            String viewtype = "" + jb.getInt("viewtype");
            String v = jb.getString("v");
            String sign = jb.getString("sign");

            LibPlatform plat = new LibPlatform(appid, pid, timestamp, null, notify, uid, fee, order3rd, viewtype, v, sign);

            SDKLibPlatform.getInstance().pay(plat, new CommonCallback() {

                @Override
                public void callback(int state, PayCallbackInfo backInfo) {

                    Log.i("--------->", "state:" + state + " orderid: "
                            + backInfo.getOrder3rd());

                    // 10 表示支付成功
                    if (10 == state) {
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = 0;
                        sendMessage(3, msg);
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Without a network connection it shows a toast and returns, and no login message is sent to
     * the game.
     */
    private void login() {
        // 判断是否有网络连接
        if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
            Toast.makeText(mActivity, "网路未连接，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(mActivity, LoginActivity.class);
        mActivity.startActivity(intent); // 启动Activity
    }

    public Activity getLoginActivity() {
        return mLoginActivity;
    }

    /**
     * Posts to the UI thread because getBindingCode_http shows a toast and a progress dialog,
     * whatever thread the caller is on.
     */
    public void getBindingCode(final String account) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindingMobileValidate(account);
            }
        });
    }

    private void bindingMobileValidate(final String str_username) {
        getBindingCode_http(str_username);
    }

    /**
     * Removes only the saved account and password. auth_code stays, whereas resetLoginData also
     * removes it.
     */
    private void switchAccount() {
        // 清除保存的帐号和密码
        ZTSharedPrefs.deleteValue(mActivity, "account");
        ZTSharedPrefs.deleteValue(mActivity, "password");

        login();
    }

    /**
     * Can be called from any thread because it posts itself to the UI thread. The dialog cannot be
     * cancelled, so it stays until OK is pressed, and OK only dismisses it.
     */
    public void showDialogAlert(final String title, final String content) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(title);
                builder.setMessage(content);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
            }
        });

    }

    /**
     * Sends the saved auth_code with the mobile number to config.ga.bandurl.
     * GetBindingCodeResponseHandler dismisses the progress dialog shown here on both success and
     * failure.
     */
    private void getBindingCode_http(String str_username) {
        // 检测网络连接状态
        if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
            Toast.makeText(mActivity, "网路未连接，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }

        mProgress = ZTProgressUtil.show(mActivity, "", "正在获取验证码");
        RequestParams params = new RequestParams();

        String auth_code = ZTSharedPrefs.getString(mActivity, "auth_code");

        params.put("auth_code", auth_code);
        params.put("mobile", str_username);

        AsyncHttpClient client = new AsyncHttpClient();
        String url_token = getUserInfo().get("config.ga.bandurl");
        Log.e("", url_token);

        client.get(getUserInfo().get("config.ga.bandurl"), params, new GetBindingCodeResponseHandler(str_username));
    }

    /**
     * Validation and the request both happen in registerValidate, which calls send_http_register
     * only when every check passes.
     */
    public void regist(final String account, final String password) {
        registerValidate(account, password);
    }

    /**
     * Nothing is sent unless registerPhoneValidate passes. The page's loading() indicator is
     * opened before the request and closed by both callbacks.
     */
    public void registPhone(final String account, final String captcha) {
        if (registerPhoneValidate(account, captcha)) {
            RequestParams params = new RequestParams();
            params.put("mobile", account);
            params.put("captcha", captcha);
            params.put("channel", getUserInfo().get("config.channel_id"));
            params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
            params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
            params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
            params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
            params.put("game_id", getUserInfo().get("game_id"));
            params.put("os_type", "android");

            AsyncHttpClient client = new AsyncHttpClient();
            Log.e("", getUserInfo().get("config.ga.registerurl"));
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_pWebView.loadUrl("javascript:loading();");
                }
            });

            client.get(getUserInfo().get("config.ga.registerurl"), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_pWebView.loadUrl("javascript:loading('close');");
                        }
                    });

                    // An empty body returns silently after the loader has closed, so the page
                    // stays where it was.
                    if (response == null || response.length() < 0 || response.equals("")) {
                        return;
                    }

                    // Starts at -1 so that a reply without "code" is treated as a failure.
                    int rtn_code = -1;
                    ZTMessage msg = new ZTMessage();
                    try {
                        JSONObject json_data = new JSONObject(response);
                        if (json_data.has("code")) {
                            rtn_code = json_data.getInt("code");
                        }
                        if (rtn_code == 0) {
                            // On success the server supplies the password in extra.password. It is
                            // saved as a secret along with the account, login type "mobile" and
                            // the new auth_code, so that isUseAuthCode can match it later.
                            JSONObject json_extra = json_data.getJSONObject("extra");
                            final String password = json_extra.getString("password");

                            // 写入用户名和密码
                            ZTSharedPrefs.putPair(mActivity, "account", account);
                            ZTSharedPrefs.putSecret(mActivity, "password", password);
                            ZTSharedPrefs.putPair(mActivity, "lastlogintype", "mobile");
                            ZTSharedPrefs.putPair(mActivity, "auth_code", json_data.getString("auth_code"));

                            final String mobileBinded = json_data.getString("mobile");
                            final String mobileMask = json_data.getString("mobile_mask");

                            // 写入用户信息
                            getUserInfo().set("mobilebinded", mobileBinded);
                            getUserInfo().set("accid", json_data.getString("uid"));
                            getUserInfo().set("token", json_data.getString("token"));

                            //先set 再跳转 welcome
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The account, password and masked number are placed inside
                                    // single-quoted JavaScript string literals before the welcome
                                    // page is shown.
                                    String js = String.format("javascript:set_account('%s');set_pwd('%s');set_welcome_account('%s');set_mobile_number('%s');", account, password, account, mobileMask);
                                    m_pWebView.loadUrl(js);
                                    m_pWebView.loadUrl("javascript:show('welcome');count();");
                                }
                            });
                        } else // 登陆失败
                        {
                            msg.errcode = -1;
                            msg.put("errmsg", "登录失败");

                            // optString with a null default lets a reply without "error" fall back
                            // to the fixed failure text.
                            String errmsg = json_data.optString("error", null);
                            if (errmsg == null) {
                                errmsg = "登录失败";
                            }
                            showDialogAlert("登录失败", errmsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, final String response) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_pWebView.loadUrl("javascript:loading('close');");
                            if (response == null || "null".equals(response) || response.length() <= 0) {
                                Toast.makeText(mActivity, "连接异常", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, "" + response, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Unlike the other requests, this has no network check, progress dialog or page loader. On
     * code 0 it confirms by alert and calls the page's all_sms_count(). Otherwise it shows the
     * server's "error" text or a default.
     */
    public void registSms(final String phoneNumber) {
        RequestParams params = new RequestParams();
        params.put("mobile", phoneNumber);
        params.put("os_type", "android");
        AsyncHttpClient client = new AsyncHttpClient();
        Log.e("", getUserInfo().get("config.ga.registersmsurl") + "?" + params.toString());

        client.get(getUserInfo().get("config.ga.registersmsurl"), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                Log.e("giant", response);
                try {
                    JSONObject json_data = new JSONObject(response);
                    int rtn_code;
                    if (json_data.has("code")) {
                        rtn_code = json_data.getInt("code");
                    } else {
                        rtn_code = -1;
                    }
                    if (rtn_code == 0) {
                        // 发送验证码成功，弹窗提示！
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialogAlert("验证码发送成功", "验证码已发送到你的手机，请及时查收");
                                m_pWebView.loadUrl("javascript:all_sms_count();");
                            }
                        });
                    } else // 发送验证码失败，提示用户
                    {
                        String errmsg = json_data.optString("error", null);
                        if (errmsg == null) {
                            errmsg = "获取验证码失败";
                        }
                        showDialogAlert("失败", errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                if (response == null || "null".equals(response) || response.length() <= 0) {
                    Toast.makeText(mActivity, "连接异常", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, "" + response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * The password passes through getMD5Str before sending. LoginResponseHandler, the same handler
     * the login path uses, receives the original password, so a successful registration is handled
     * like a login.
     */
    private void send_http_register(String str_username, String str_passwd) {
        mProgress = ZTProgressUtil.show(mActivity, "", "处理中，请稍后...");

        String md5_passwd = ZTGiantCommonUtils.getMD5Str(str_passwd);

        RequestParams params = new RequestParams();

        params.put("account", str_username);
        params.put("password", md5_passwd);
        params.put("channel", getUserInfo().get("config.channel_id"));
        params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
        params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
        params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
        params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
        params.put("game_id", getUserInfo().get("game_id"));
        params.put("os_type", "android");

        // 调用注册接口
        AsyncHttpClient client = new AsyncHttpClient();
        Log.e("", getUserInfo().get("config.ga.registerurl"));
        client.get(getUserInfo().get("config.ga.registerurl"), params, new LoginResponseHandler(str_username, str_passwd));
    }

    /**
     * Shows the page loader first. Any exception while encrypting or building the request closes
     * the loader again and shows a failure alert.
     */
    public void send_http_login_network(final String account, final String password) {
        Log.d("giant", "network login");

        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_pWebView.loadUrl("javascript:loading();");
                }
            });

            byte[] data = password.getBytes("UTF-8");
            byte[] key = "YOUR_KEY".getBytes("UTF-8");
            byte[] keyiv = "YOUR_KEY".getBytes("UTF-8");

            // DES in CBC mode with PKCS7 padding from the "BC" provider. The same byte array
            // serves as both the key and the IV.
            SecretKeySpec pKey = new SecretKeySpec(key, "DES");

            IvParameterSpec ips = new IvParameterSpec(keyiv);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, pKey, ips);

            byte[] b64pwd = cipher.doFinal(data);
            RequestParams params = new RequestParams();
            params.put("action", "login");
            params.put("account", account);
            // The ciphertext is Base64 encoded, and each '+' is written as %2B so that it is not
            // read as a space in the query string.
            params.put("pwd", Base64.encodeToString(b64pwd, Base64.DEFAULT).replaceAll("\\+", "%2B"));
            params.put("udid", ZTDeviceInfo.getInstance().getDeviceId());

            AsyncHttpClient client = new AsyncHttpClient();
            Log.d("giant", getUserInfo().get("config.ga.networklogin.url"));

            // NetworkLoginResponseHandler receives the plain password for use after the reply.
            client.get(getUserInfo().get("config.ga.networklogin.url"), params, new NetworkLoginResponseHandler(account, password));

        } catch (Exception e1) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_pWebView.loadUrl("javascript:loading('close');");
                }
            });
            showDialogAlert("登录失败", "登录失败");

            e1.printStackTrace();
        }

    }

    /**
     * Same parameters as registration, sent to config.ga.loginurl and handled by the same
     * LoginResponseHandler.
     */
    public void send_http_login(String str_username, String str_passwd) {

        Log.d("giant", "account password login");
        mProgress = ZTProgressUtil.show(mActivity, "", "加载中，请稍后...");

        String md5_passwd = ZTGiantCommonUtils.getMD5Str(str_passwd);
        RequestParams params = new RequestParams();

        params.put("account", str_username);
        params.put("password", md5_passwd);
        params.put("channel", getUserInfo().get("config.channel_id"));
        params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
        params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
        params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
        params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
        params.put("game_id", getUserInfo().get("game_id"));
        params.put("os_type", "android");

        // init() runs before getPromoterId. promoter_id is added only when the id is non-null and
        // non-empty.
        ZTPromoterUtils ztPromoterUtil = ZTPromoterUtils.getInstance();
        ztPromoterUtil.init();
        String promoterId = ZTPromoterUtils.getPromoterId();
        if (null != promoterId && !"".equals(promoterId)) {
            params.put("promoter_id", promoterId);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        Log.e("", getUserInfo().get("config.ga.loginurl"));

        client.get(getUserInfo().get("config.ga.loginurl"), params, new LoginResponseHandler(str_username, str_passwd));
    }

    public void changePwd(String oldPwd, String newPwd) {
        send_http_ChangePWD(oldPwd, newPwd);
    }

    /**
     * The checks run in order and the first one that fails returns after a toast or alert:
     * network, saved account, old password present, new password present, new differs from old,
     * then the format. The account comes from storage, not from the page.
     */
    private void send_http_ChangePWD(String str_passwd, String newPwd) {
        if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
            Toast.makeText(mActivity, "网路未连接，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }

        //读出本地存储的帐号
        String str_username = ZTSharedPrefs.getString(mActivity, "account");
        if (str_username == null || str_username.equals("")) {
            showDialogAlert("失败", "账号不能为空");
            return;
        }

        if (str_passwd == null || str_passwd.equals("")) {
            showDialogAlert("失败", "旧密码不能为空");
            return;
        }

        if (newPwd == null || newPwd.equals("")) {
            showDialogAlert("失败", "新密码不能为空");
            return;
        }

        if (str_passwd.equals(newPwd)) {
            showDialogAlert("失败", "新密码不能和旧密码相同");
            return;
        }

        // The new password must be 6 to 20 ASCII letters or digits. "abc12" fails with five
        // characters, "abc_123" fails because of the underscore, and "abc123" passes.
        Pattern patt_pass = Pattern.compile("^[0-9a-zA-Z]{6,20}$");
        Matcher match_pass = patt_pass.matcher(newPwd);

        if (!match_pass.matches()) {
            Toast.makeText(mActivity, "密码格式错误，请输入数字或者字母", Toast.LENGTH_SHORT).show();
            return;
        }

        mProgress = ZTProgressUtil.show(mActivity, "", "加载中，请稍后...");

        String md5_passwd = ZTGiantCommonUtils.getMD5Str(str_passwd);
        String md5_newpwd = ZTGiantCommonUtils.getMD5Str(newPwd);

        RequestParams params = new RequestParams();

        params.put("account", str_username);
        params.put("old_password", md5_passwd);
        params.put("new_password", md5_newpwd);
        params.put("channel", getUserInfo().get("config.channel_id"));
        params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
        params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
        params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
        params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
        params.put("game_id", getUserInfo().get("game_id"));
        params.put("os_type", "android");

        AsyncHttpClient client = new AsyncHttpClient();
        Log.e("", getUserInfo().get("config.ga.chgpwd"));

        // Both passwords are sent after getMD5Str. The handler receives the new password in plain
        // form so that it can store it on success.
        client.get(getUserInfo().get("config.ga.chgpwd"), params, new ChangePwdResponseHandler(str_username, newPwd));
    }

    /**
     * Applies the same 6 to 20 letter-or-digit rule as a password change, then starts the register
     * request. Every failed check ends with a toast and sends nothing.
     */
    public void registerValidate(final String username, final String password) {
        if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
            Toast.makeText(mActivity, "网路未连接，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }

        if (username == null || username.equals("") || username.length() < 0) {
            Toast.makeText(mActivity, "输入帐号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (password == null || password.equals("") || password.length() < 0) {
            Toast.makeText(mActivity, "输入密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        Pattern patt_pass = Pattern.compile("^[0-9a-zA-Z]{6,20}$");
        Matcher match_pass = patt_pass.matcher(password);

        if (!match_pass.matches()) {
            Toast.makeText(mActivity, "密码格式错误，请输入数字或者字母", Toast.LENGTH_SHORT).show();
            return;
        }

        // 调用注册接口
        send_http_register(username, password);
    }

    /**
     * Returns false after showing a toast for the first failing check: network, phone number, then
     * captcha. It returns true only when all of them pass.
     */
    public boolean registerPhoneValidate(final String phoneNum, final String captcha) {
        boolean bValidate = false;
        if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
            Toast.makeText(mActivity, "网路未连接，请检查网络", Toast.LENGTH_SHORT).show();
        } else if (phoneNum == null || phoneNum.equals("") || phoneNum.length() < 0) {
            Toast.makeText(mActivity, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (captcha == null || captcha.equals("") || captcha.length() < 0) {
            Toast.makeText(mActivity, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            bValidate = true;
        }
        return bValidate;
    }

    /**
     * Returns true only when the account is non-empty, an auth_code is saved and non-empty, and
     * both the account and the password equal the saved pair. With "bob" and "pw1" saved,
     * ("bob","pw1") gives true while ("bob","pw2") and ("amy","pw1") give false.
     */
    public boolean isUseAuthCode(String account, String password) {
        boolean is_use_auth_code = false;

        if (account == null || account.equals("")) {
            return is_use_auth_code;
        }

        String auth_code = ZTSharedPrefs.getString(mActivity, "auth_code");

        if (auth_code == null || auth_code.equals("")) {
            return is_use_auth_code;
        }

        boolean is_same_acct = true;
        String sav_acct = ZTSharedPrefs.getString(mActivity, "account");
        String sav_pwd = ZTSharedPrefs.getSecret(mActivity, "password");
        if (!account.equals(sav_acct) || !password.equals(sav_pwd)) {
            is_same_acct = false;
        }

        if (is_same_acct) {
            is_use_auth_code = true;
        }

        return is_use_auth_code;
    }

    /**
     * Clears everything a later login would reuse, including auth_code, which switchAccount keeps.
     */
    public void resetLoginData() {
        ZTSharedPrefs.deleteValue(mActivity, "account");
        ZTSharedPrefs.deleteValue(mActivity, "password");
        ZTSharedPrefs.deleteValue(mActivity, "auth_code");
    }

    /**
     * Blanking the page and clearing the static WebView are posted to the login activity's UI
     * thread. The finish and the switch of mActivity below happen at once on the calling thread,
     * so the posted runnable can run after them.
     */
    protected void doEnterGame() {
        mLoginActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                m_pWebView.loadUrl("about:blank");
                m_pWebView = null;
            }
        });

        mLoginActivity.finish();
        mLoginActivity = null;
        mActivity = mGameActivity;

        // Message 1 with errcode 0 is the successful login result. It carries the channel from
        // getPlatform, the accid and token stored by the response handlers, and a fixed account
        // label.
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;

        msg.put("action", "login");
        msg.put("channel", getPlatform());
        msg.put("accid", getUserInfo().get("accid"));
        msg.put("account", "默认账号");
        msg.put("token", getUserInfo().get("token"));

        sendMessage(1, msg);

        // These run after mActivity has been switched, so DorreLor receives the game activity, not
        // the finished login activity.
        userInfoUp();
        roleInfoUp();
    }

    /**
     * Needs mLoginActivity to be set. It makes a transparent, full-size WebView the login
     * activity's content, using a software layer on API 14 and 15 only.
     */
    @SuppressLint("NewApi")
    public void loadWebView() {
        m_pWebView = new WebView(mLoginActivity);

        m_pWebView.setBackgroundColor(Color.parseColor("#00000000"));
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            m_pWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_pWebView.setLayoutParams(layoutParams);
        mLoginActivity.setContentView(m_pWebView);

        // 横竖屏设置
        if (mIsLandScape) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                mLoginActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                mLoginActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
        // 竖屏
        else {
            mLoginActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // JavaScript is required because the page's controls and the javascript: calls in this
        // class depend on it. From API 16, file URLs may also reach other origins.
        m_pWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            m_pWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        m_pWebView.setEnabled(true);
        m_pWebView.clearCache(false);
        m_pWebView.getSettings().setSupportZoom(false);

        StringBuilder builder = new StringBuilder();
        // Reads the template line by line and re-adds each newline. An IOException leaves whatever
        // was read so far, possibly an empty page.
        try {
            InputStream is = mLoginActivity.getAssets().open("ztgameres/index.html");

            BufferedReader file = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = file.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }

            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String strHTML = builder.toString();
        // Fills the placeholders: ###cssfile### becomes l.css or p.css by orientation, and each
        // ###...pwd### becomes input type "password" when its config.ui.hide flag is "1" and
        // "text" otherwise. A transparentbg of "1" removes the id="bodybg" attribute, and
        // config.ui.css is inserted as custom style.
        if (mIsLandScape) {
            strHTML = strHTML.replace("###cssfile###", "l.css");
        } else {
            strHTML = strHTML.replace("###cssfile###", "p.css");
        }

        if (getUserInfo().get("config.ui.transparentbg").equals("1")) {
            strHTML = strHTML.replace("id=\"bodybg\"", "");
        }

        if (getUserInfo().get("config.ui.hideloginpwd").equals("1")) {
            strHTML = strHTML.replace("###loginpwd###", "password");
        } else {
            strHTML = strHTML.replace("###loginpwd###", "text");
        }

        if (getUserInfo().get("config.ui.hideregpwd").equals("1")) {
            strHTML = strHTML.replace("###regpwd###", "password");
        } else {
            strHTML = strHTML.replace("###regpwd###", "text");
        }

        if (getUserInfo().get("config.ui.hidefindpwd").equals("1")) {
            strHTML = strHTML.replace("###findpwd###", "password");
        } else {
            strHTML = strHTML.replace("###findpwd###", "text");
        }

        if (getUserInfo().get("config.ui.hidechangepwd").equals("1")) {
            strHTML = strHTML.replace("###changepwd###", "password");
        } else {
            strHTML = strHTML.replace("###changepwd###", "text");
        }

        if (getUserInfo().get("config.ui.hidemibaolingpwd").equals("1")) {
            strHTML = strHTML.replace("###mibaolingpwd###", "password");
        } else {
            strHTML = strHTML.replace("###mibaolingpwd###", "text");
        }

        strHTML = strHTML.replace("###customize_style###", getUserInfo().get("config.ui.css"));

        // The interface is registered before the page loads, so page scripts can reach
        // loginJsObject. The base URL lets relative references such as l.css resolve inside the
        // ztgameres asset folder.
        m_pWebView.addJavascriptInterface(new LoginJsObject(), "loginJsObject");
        m_pWebView.loadDataWithBaseURL("file:///android_asset/ztgameres/", strHTML, "text/html", "utf-8", null);
        m_pWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        m_pWebView.setWebChromeClient(new WebChromeClient() {
                                          // Shows page alerts as a native dialog. Returning true
                                          // marks the alert as handled, and confirm() on OK
                                          // releases the page's script, which stays blocked until
                                          // then.
                                          public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                                              // Use dialog
                                              AlertDialog alert = new AlertDialog.Builder(mLoginActivity)
                                                      // set dialog message
                                                      .setTitle("javaScript dialog")
                                                      .setMessage(message)

                                                      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                          public void onClick(DialogInterface dialog, int which) {
                                                              result.confirm();
                                                          }
                                                      })
                                                      .setCancelable(false)
                                                      .create();
                                              alert.show();
                                              return true;
                                          }
                                      }
        );
    }

    /**
     * Forwards the accid, token, account and auto-login flag to DorreLor, using whatever values
     * getUserInfo holds at that moment.
     */
    private void userInfoUp() {


        ChannelUserInfo userInfo = new ChannelUserInfo();
        userInfo.setUserId(getUserInfo().get("accid"));
        userInfo.setToken(getUserInfo().get("token"));

        userInfo.setUsername(getUserInfo().get("account"));
        userInfo.setAutologin(unionAutoLogin);

        DorreLor.getInstance().doLogin(mActivity, userInfo);
    }

    /**
     * The role fields come from getUserInfo keys such as charid and zoneId. Party and VIP are sent
     * as empty strings, and the report type reuses the auto-login flag.
     */
    private void roleInfoUp() {
        GameRoleInfo gameroleinfo = new GameRoleInfo();
        gameroleinfo.setRoleId(getUserInfo().get("charid"));
        gameroleinfo.setRoleName(getUserInfo().get("charname"));
        gameroleinfo.setLevel(getUserInfo().get("charlevel"));
        gameroleinfo.setZoneId(getUserInfo().get("zoneId"));
        gameroleinfo.setZoneName(getUserInfo().get("zoneName"));
        gameroleinfo.setUserPartyName("");
        gameroleinfo.setUserVip("");

        gameroleinfo.setReporttype(unionAutoLogin);


        DorreLor.getInstance().doReportRoleInfo(mActivity, gameroleinfo);

    }

    /**
     * Reports the pending order as a single item, with the amount, order id, product and extra
     * data taken from getPayInfo. The notice URL is config.paynotify.url followed by "/quadania/"
     * and game_id, so a base of "N" with game_id "77" gives "N/quadania/77".
     */
    private void doOrderPay() {

        ChannelPayInfo payInfo = new ChannelPayInfo();
        payInfo.setItemPrice(getPayInfo().getAmount());
        payInfo.setChannelOrderId(getPayInfo().getOrderId());
        payInfo.setItemCount(1);
        payInfo.setItemId(getPayInfo().getProductId());
        payInfo.setItemName(getPayInfo().getProductName());
        payInfo.setCpInfo(getPayInfo().getExtra());

        String payNotice = getUserInfo().get("config.paynotify.url") + "/quadania/" + getUserInfo().get("game_id");
        payInfo.setPayNoticeUrl(payNotice);

        payInfo.setItemType(getPayInfo().getMoneyName());
        payInfo.setPaytype("支付类型");

        DorreLor.getInstance().doOrderId(mActivity, payInfo);
    }

    /**
     * State 10 is reported as success and any other state as failure. payTime is taken as seconds,
     * multiplied to milliseconds and formatted in the device's time zone, so "60" becomes 60000
     * ms. A non-numeric payTime throws NumberFormatException.
     */
    private void doPayResultUp(int state, String payOrderId, String payTime, int payChid) {

        BackCPPayment backCPPayment = new BackCPPayment();
        if (10 == state)
            backCPPayment.setPayStatus("成功");
        else
            backCPPayment.setPayStatus("失败");

        backCPPayment.setPayOrderid(payOrderId);
        backCPPayment.setAmount(getPayInfo().getAmount() + "");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long ltime = Long.parseLong(payTime) * 1000;
        backCPPayment.setPayTime(sdf.format(ltime));

        backCPPayment.setPaychid(payChid);

        DorreLor.getInstance().doPayment(mActivity, backCPPayment);
    }

    /**
     * Holds the account and the new password for the reply. On code 0 it stores them with the
     * fresh auth_code and refreshes accid and token. It then shows success and opens manage_phone
     * when mobilebinded is "1", otherwise manage.
     */
    class ChangePwdResponseHandler extends AsyncHttpResponseHandler {
        private final String str_username;
        private final String str_passwd;

        ChangePwdResponseHandler(String str_username, String str_passwd) {
            this.str_username = str_username;
            this.str_passwd = str_passwd;
        }

        @Override
        public void onSuccess(String response) {
            // The dialog is dismissed before the body is checked, so an empty reply still clears
            // it.
            ZTProgressUtil.dismiss(mProgress);

            if (response == null || response.length() < 0 || response.equals("")) {
                return;
            }

            int rtn_code;
            try {
                JSONObject json_data = new JSONObject(response);
                if (json_data.has("code")) {
                    rtn_code = json_data.getInt("code");
                } else {
                    rtn_code = -1;
                }

                if (rtn_code == 0) {
                    // 更新change password 页面上带出的帐号和密码
                    ZTSharedPrefs.putPair(mActivity, "account", str_username);
                    ZTSharedPrefs.putSecret(mActivity, "password", str_passwd);
                    ZTSharedPrefs.putPair(mActivity, "auth_code", json_data.getString("auth_code"));

                    getUserInfo().set("accid", json_data.getString("uid"));
                    getUserInfo().set("token", json_data.getString("token"));

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialogAlert("成功", "密码修改成功");
                            // 界面跳转时，先根据是否绑定手机号，进入不同的页面
                            // 0-未绑定手机号 1-已绑定手机号
                            if (getUserInfo().get("mobilebinded").equals("1")) {
                                m_pWebView.loadUrl("javascript:show('manage_phone')");
                            } else {
                                m_pWebView.loadUrl("javascript:show('manage')");
                            }
                        }
                    });


                } else // 密码修改失败
                {
                    String errmsg = json_data.optString("error", null);
                    if (errmsg == null) {
                        errmsg = "密码修改失败";
                    }
                    showDialogAlert("失败", errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable e, String response) {
            ZTProgressUtil.dismiss(mProgress);
            if (response == null || "null".equals(response) || response.length() <= 0) {
                Toast.makeText(mActivity, "连接异常", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, "" + response, Toast.LENGTH_SHORT).show();
            }
            showDialogAlert("失败", "密码修改失败");
        }
    }

    /**
     * Mirrors the registSms reply handling, and also dismisses the progress dialog shown by
     * getBindingCode_http.
     */
    class GetBindingCodeResponseHandler extends AsyncHttpResponseHandler {
        GetBindingCodeResponseHandler(String str_username) {
        }

        @Override
        public void onSuccess(String response) {
            ZTProgressUtil.dismiss(mProgress);
            if (response == null || response.length() < 0 || response.equals("")) {
                return;
            }
            Log.e("", response);
            try {
                JSONObject json_data = new JSONObject(response);
                int rtn_code;
                if (json_data.has("code")) {
                    rtn_code = json_data.getInt("code");
                } else {
                    rtn_code = -1;
                }

                if (rtn_code == 0) {
                    // 发送验证码成功，弹窗提示！
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialogAlert("验证码发送成功", "验证码已发送到你的手机，请及时查收");
                            m_pWebView.loadUrl("javascript:all_sms_count();");
                        }
                    });
                } else // 发送验证码失败，提示用户
                {
                    String errmsg = json_data.optString("error", null);
                    if (errmsg == null) {
                        errmsg = "获取验证码失败";

                    }
                    showDialogAlert("失败", errmsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable e, String response) {
            ZTProgressUtil.dismiss(mProgress);
            if (response == null || "null".equals(response) || response.length() <= 0) {
                Toast.makeText(mActivity, "连接异常", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, "" + response, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A button already created is only made visible again. Otherwise a 90 by 90 overlay window is
     * placed at the top-left origin.
     */
    @Override
    public void toolBarQuadaNia() {
        if (btn != null) {

            btn.setVisibility(View.VISIBLE);
            return;
        }

        params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_PHONE;

        params.format = PixelFormat.RGBA_8888;

        // 不获取焦点，不拦截窗口外的事件
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.x = 0;
        params.y = 0;
        params.width = 90;
        params.height = 90;

        params.gravity = Gravity.LEFT | Gravity.TOP;

        // If reading giantbtn.png fails, btn stays null and the next call tries again from the
        // start.
        try {
            InputStream in = mActivity.getAssets().open("giantbtn.png");
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();

            btn = new RelativeLayout(mActivity);

            Drawable dr = new BitmapDrawable(bitmap);
            btn.setBackgroundDrawable(dr);

            btn.setOnTouchListener(new View.OnTouchListener() {

                private float mLastX;
                private float mLastY;
                private int mOldOffsetX;
                private int mOldOffsetY;
                private long mTouchDur;
                private int mRecordFlag;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int act = event.getAction();
                    float x = event.getX();
                    float y = event.getY();

                    // A zero flag means a new gesture, so the current window position is captured
                    // as the starting point used to detect a click on release.
                    if (mRecordFlag == 0) {
                        mOldOffsetX = params.x;
                        mOldOffsetY = params.y;
                    }

                    if (act == MotionEvent.ACTION_DOWN) {
                        mLastX = x;
                        mLastY = y;

                        mTouchDur = System.currentTimeMillis();
                    } else if (act == MotionEvent.ACTION_MOVE) {
                        // The event coordinates are relative to the button, which moves with the
                        // finger, so mLastX is not updated. A press at x=40 that moves to x=55
                        // shifts params.x by 15, after which the finger is again near 40 inside
                        // the view.
                        params.x += (int) (x - mLastX);
                        params.y += (int) (y - mLastY);
                        mRecordFlag = 1;

                        mActivity.getWindowManager().updateViewLayout(btn, params);
                    } else if (act == MotionEvent.ACTION_UP) {
                        // Becomes the press duration in milliseconds. A press shorter than 100 ms,
                        // or one that ends where it started, counts as a click.
                        mTouchDur = System.currentTimeMillis() - mTouchDur;

                        int newOffsetX = params.x;
                        int newOffsetY = params.y;

                        // 按下时间短或未拖动时视为点击
                        if (mTouchDur < 100 || (mOldOffsetX == newOffsetX && mOldOffsetY == newOffsetY)) {
                            Log.d("giant", "clicked");

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A click marks the user-center mode, so a later
                                    // closeLoginPage does not report a cancelled login.
                                    isUserCenter = true;
                                    Toast.makeText(mActivity, "You clicked icond", 3 * 1000).show();

                                }
                            });

                        } else {
                            // Only a drag clears the flag, so the next gesture captures its
                            // starting position afresh.
                            mRecordFlag = 0;
                        }
                    }

                    // Every touch event is consumed, so none reach views beneath the button.
                    return true;
                }
            });
            mActivity.getWindowManager().addView(btn, params);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE keeps the overlay window attached, so toolBarQuadaNia can show it again without
     * adding it a second time.
     */
    @Override
    public void hideToolBar() {
        if (btn != null) {
            btn.setVisibility(View.INVISIBLE);
        }
    }
}
