// A plain stand-in for WeChat's app interface factory, a billing service that can't be had: sendReq
// hands the pay request to the WeChat app (package com.tencent.mm) as an Intent. WeChat never
// answers paid here.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static final String ACTION_PAY = "com.tencent.mm.action.PAY";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String registered = appId;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                Intent intent = new Intent(ACTION_PAY);
                intent.setPackage("com.tencent.mm");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("registeredAppId", registered);
                intent.putExtra("appId", req.appId);
                intent.putExtra("partnerId", req.partnerId);
                intent.putExtra("prepayId", req.prepayId);
                intent.putExtra("nonceStr", req.nonceStr);
                intent.putExtra("timeStamp", req.timeStamp);
                intent.putExtra("packageValue", req.packageValue);
                intent.putExtra("sign", req.sign);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
