package com.quadania.websdk.payment.common;

/**
 * The game's answer to a payment: state 10 paid, 20 failed, 30 plugin error, 50 cancelled.
 */
public interface CommonCallback {

    void callback(int state, PayCallbackInfo backInfo);
}
