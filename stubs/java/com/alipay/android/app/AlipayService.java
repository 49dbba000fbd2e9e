// A plain stand-in for the Alipay billing service, which can't be had: it takes an order and
// answers unpaid; only a test's own call (setPaid) makes it answer paid.
package com.alipay.android.app;

import android.app.Activity;

public class AlipayService {

    public static final String PAID = "paid";
    public static final String UNPAID = "unpaid";
    public static final String CANCELLED = "cancelled";

    private static boolean paid;

    public AlipayService(Activity activity) {
    }

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Blocks until the order is settled and answers PAID, UNPAID or CANCELLED. */
    public String pay(String order) {
        System.out.println("alipay-service: pay " + order);
        return paid ? PAID : UNPAID;
    }
}
