/*
 * Handles the account server's answer to an activation request, and both callbacks close ZTLibGA's
 * progress dialog. On code 0 it fills the login page with the saved account and password, shows
 * its welcome view and sends the game a what-1 success. Any other code, or a parse failure, shows
 * an alert instead. A network failure only closes the dialog.
 */
package com.quadania.mobileappsdk.ga;

import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTProgressUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

class ActiveAccountHandler extends AsyncHttpResponseHandler {
    @Override
    public void onSuccess(String response) {
        super.onSuccess(response);
        ZTProgressUtil.dismiss(((ZTLibGA) IZTLibBase.getInstance()).mProgress);

        // A null or empty body does nothing beyond closing the dialog: no alert and no message.
        if (response != null && response.length() >= 0 && !response.equals("")) {
            JSONObject json_data;
            try {
                json_data = new JSONObject(response);

                // A body without "code" keeps -1 and so takes the failure branch.
                int code = -1;
                if (json_data.has("code")) {
                    code = json_data.getInt("code");
                }

                if (code == 0) {
                    ZTMessage msg = new ZTMessage();
                    msg.errcode = 0;
                    msg.put("action", "active success");
                    // getSecret returns "" when the password can't be decrypted, so the page may
                    // receive an empty password.
                    String password = ZTSharedPrefs.getSecret(IZTLibBase
                            .getInstance().getContext(), "password");
                    String account = ZTSharedPrefs.getString(IZTLibBase
                            .getInstance().getContext(), "account");
                    String js = String.format(
                            "javascript:set_account('%s');set_pwd('%s');set_welcome_account('%s')",
                            LoginJsObject.jsString(account),
                            LoginJsObject.jsString(password),
                            LoginJsObject.jsString(account));

                    // The fields are set both before and after the page switches to its welcome
                    // view.
                    ZTLibGA.getWebView()
                            .loadUrl(js);
                    ZTLibGA.getWebView()
                            .loadUrl("javascript:show('welcome');count();");
                    ZTLibGA.getWebView()
                            .loadUrl(js);

                    // sendMessage with what 1 and errcode 0 also marks the SDK as logged in.
                    IZTLibBase.getInstance().sendMessage(1, msg);
                } else {
                    Log.d("Giant Error", response);
                    ((ZTLibGA) IZTLibBase.getInstance()).showDialogAlert("失败",
                            "激活游戏失败");
                }
            } catch (Exception e) {
                // Malformed JSON or a non-integer code lands here and shows the same alert.
                e.printStackTrace();
                ((ZTLibGA) IZTLibBase.getInstance()).showDialogAlert("失败",
                        "激活游戏失败");
            }
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        ZTProgressUtil.dismiss(((ZTLibGA) IZTLibBase.getInstance()).mProgress);
    }
}
