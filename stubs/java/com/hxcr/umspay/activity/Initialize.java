// A plain stand-in for the UMS pay plugin's screen, a billing service that can't be had: it takes the
// order XML (extra "xml"), leaves its answer in com.hxcr.umspay.util.Utils and closes. It answers
// unpaid (respCode 1111); only a test's own call (Utils.setPaid) makes it answer paid (0000).
package com.hxcr.umspay.activity;

import android.app.Activity;
import android.os.Bundle;

import com.hxcr.umspay.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Initialize extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String order = getIntent().getStringExtra("xml");
        System.out.println("umspay-plugin: pay for " + Utils.getPackageName() + " " + order);
        boolean paid = Utils.isPaid();
        Utils.setPayResult("<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp>"
                + "<transId>" + System.currentTimeMillis() + "</transId>"
                + element(order, "merchantId") + element(order, "merchantOrderId")
                + element(order, "merchantOrderAmt")
                + "<respCode>" + (paid ? "0000" : "1111") + "</respCode>"
                + "<respDesc>" + (paid ? "paid" : "unpaid") + "</respDesc></upomp>");
        setResult(RESULT_OK);
        finish();
    }

    /** The order's element of this name, as it stands, or nothing. */
    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">.*?</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group() : "";
    }
}
