/*
 * Carries the order3rd being reported and a message, which AlipayUtil sets only for a cancelled or
 * failed answer.
 */
package com.quadania.websdk.payment.common;

public class PayCallbackInfo {

    private String order3rd;
    private String exceptionMsg;

    public String getOrder3rd() {
        return order3rd;
    }

    public void setOrder3rd(String order3rd) {
        this.order3rd = order3rd;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }
}
