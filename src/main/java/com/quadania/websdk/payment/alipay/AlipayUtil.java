/*
 * Runs one payment through AlipayService. The pay call blocks until the user is done, so it runs
 * on a background thread. Its answer is then posted to the UI thread, where report turns it into a
 * state for SDKLibPlatform.callback and closes the pay screens through GammPayFactory.
 */
package com.quadania.websdk.payment.alipay;

import android.app.Activity;

import com.alipay.android.app.AlipayService;
import com.quadania.websdk.payment.common.PayCallbackInfo;
import com.quadania.websdk.payment.common.SDKLibPlatform;
import com.quadania.websdk.payment.util.GammPayFactory;
import com.quadania.websdk.payment.util.Logger;

/**
 * Hands an order to Alipay and reports its answer: 10 paid, 20 failed, 50 cancelled.
 */
public class AlipayUtil {

    private Activity mActivity;
    private String mOrder;

    public AlipayUtil(Activity activity, String order) {
        mActivity = activity;
        mOrder = order;
    }

    public void pay() {
        // Alipay answers only when the user is done: wait for it off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The call blocks until the user finishes, so it must stay off the UI thread, and
                // mActivity must still be usable when it returns.
                final String answer = new AlipayService(mActivity).pay(mOrder);
                // Posting to the UI thread puts the game's callback and the finish calls made by
                // exit on that thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        report(answer);
                    }
                });
            }
        }).start();
    }

    private void report(String answer) {
        Logger.getLogger().i("alipay===>" + answer);
        PayCallbackInfo platform = new PayCallbackInfo();
        // order3rd comes from the map that SDKLibPlatform.pay filled, so it is null unless pay ran
        // for this order.
        platform.setOrder3rd(GammPayFactory.getInstance().get("order3rd"));
        if (AlipayService.PAID.equals(answer)) {
            SDKLibPlatform.callback(10, platform);
        } else if (AlipayService.CANCELLED.equals(answer)) {
            platform.setExceptionMsg("取消支付");
            SDKLibPlatform.callback(50, platform);
        } else {
            platform.setExceptionMsg("支付失败");
            SDKLibPlatform.callback(20, platform);
        }
        // Runs after the callback whatever the outcome, so the pay screens close on success,
        // cancel and failure alike.
        GammPayFactory.getInstance().exit();
    }
}
