/*
 * Handles the server reply to a phone-binding request. On success it dismisses the shared progress
 * dialog and parses the JSON. Code 0 saves auth_code in preferences, saves accid and token in user
 * info, shows a success dialog and opens the manage panel. Any other code shows the server's error
 * text or a fixed message. A transport failure shows a toast for the reply body, or a connection
 * message, and then a failure dialog.
 */
package com.quadania.mobileappsdk.ga;

import android.widget.Toast;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTProgressUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

class BindPhoneHandler extends AsyncHttpResponseHandler {
    @Override
    public void onSuccess(String response) {
        super.onSuccess(response);
        ZTProgressUtil.dismiss(((ZTLibGA) IZTLibBase.getInstance()).mProgress);

        // length() >= 0 always holds, so only null and "" are filtered, and an empty reply shows
        // no dialog at all.
        if (response != null && response.length() >= 0 && !response.equals("")) {
            JSONObject json_data;
            try {
                json_data = new JSONObject(response);

                // A reply without "code" keeps ret at -1 and takes the failure branch.
                int ret = -1;
                String error = "";
                if (json_data.has("code")) {
                    ret = json_data.getInt("code");
                }

                if (ret == 0) {
                    // getString throws when auth_code, uid or token is absent, and the catch below
                    // then shows the failure dialog. Values stored before the missing key stay
                    // saved.
                    ZTSharedPrefs.putPair(IZTLibBase.getInstance()
                            .getContext(), "auth_code", json_data
                            .getString("auth_code"));
                    IZTLibBase.getUserInfo().set("accid",
                            json_data.getString("uid"));
                    IZTLibBase.getUserInfo().set("token",
                            json_data.getString("token"));
                    ((ZTLibGA)IZTLibBase.getInstance()).showDialogAlert("成功", "绑定手机成功");
                    LoginJsObject.show_manage_panel();
                } else {
                    // The fixed message is used only when the reply has no "error" key.
                    error = json_data.optString("error", null);
                    if (error == null) {
                        error = "手机绑定失败";
                    }
                    ((ZTLibGA)IZTLibBase.getInstance()).showDialogAlert("失败", error);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ((ZTLibGA)IZTLibBase.getInstance()).showDialogAlert("失败", "手机绑定失败");
            }
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        ZTProgressUtil.dismiss(((ZTLibGA) IZTLibBase.getInstance()).mProgress);

        // The literal text "null" is treated like an empty body, so the generic connection message
        // is shown.
        if (content != null && !"null".equals(content) && content.length() > 0) {
            Toast.makeText(IZTLibBase.getInstance()
                    .getContext(), "" + content,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(IZTLibBase.getInstance()
                    .getContext(), "连接异常",
                    Toast.LENGTH_SHORT).show();
        }

        ((ZTLibGA)IZTLibBase.getInstance()).showDialogAlert("失败", "密码修改失败,请检查您的网络后再次尝试");
    }
}
