/*
 * Robolectric tests for WebPayActivity, which openPay starts through
 * MainActivity.openPlatformPayView. Links are fed through the page WebView's client as the page
 * would open them; alipay.dut, umpay and wxpay links each carry a Base64 order. The activity hands
 * that order to an installed package or the Initialize screen, or shows a download dialog when the
 * package is missing. Results are read from three places: the log lines under tag "--------->"
 * (states), the engine lines GameHost records, and the latest alert. setUp clears the static paid
 * flags and pay result of AlipayService and Utils and restarts the game, so each test starts
 * unpaid with an empty engine log.
 */
package com.quadania.websdk.payment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.alipay.android.app.AlipayService;
import com.hxcr.umspay.activity.Initialize;
import com.hxcr.umspay.util.Utils;
import com.quadania.loltd.GameHost;
import com.quadania.loltd.MainActivity;
import com.quadania.websdk.payment.util.ReflectUtils;
import com.quadania.websdk.payment.view.Web;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class WebPayActivityTest {

    /**
     * The order JSON the game hands over; its fields become the pay page's query in the same
     * order, with notify URL-encoded.
     */
    private static final String EXTRA = "{\"appid\":\"1001\",\"pid\":\"7\",\"timestamp\":\"1700000000\","
            + "\"notify\":\"http://game.example/notify\",\"uid\":\"42\",\"fee\":\"600\",\"order3rd\":\"ord-1\","
            + "\"viewtype\":2,\"v\":\"1.0\",\"sign\":\"abc\"}";
    private static final String DOWNLOAD = "&download=https%3A%2F%2Fdl.example%2Fplugin.apk";
    private static final String UMS_ORDER = "<upomp><merchantId>m1</merchantId>"
            + "<merchantOrderId>ord-1</merchantOrderId><merchantOrderAmt>600</merchantOrderAmt></upomp>";
    /**
     * The order part of each link is Base64 without line breaks; the umpay link carries UMS_ORDER,
     * which must reach Initialize unchanged.
     */
    private static final String ALIPAY_LINK = "alipay.dut://pay?alipaystr=" + b64("out_trade_no=ord-1") + DOWNLOAD;
    private static final String UMPAY_LINK = "umpay://pay?umpaystr=" + b64(UMS_ORDER) + DOWNLOAD;
    /**
     * The engine line recorded when a payment succeeds.
     */
    private static final String PAID = "engine: openPayViewOK()";

    @Before
    public void setUp() {
        // These flags and the pay result are static and outlive a test, so they are reset before
        // each one.
        AlipayService.setPaid(false);
        Utils.setPaid(false);
        Utils.initPayResult();
        GameHost.startGame();
        GameHost.clearEngine();
    }

    @Test
    public void payViewOpensThePayPageWithTheOrder() {
        final int reports = StandIns.stats.reports("order_report").size();
        WebPayActivity pay = openPay().get();
        assertEquals("https://pay-sdk.example:8088/app?appid=1001&pid=7&timestamp=1700000000"
                + "&notify=http%3A%2F%2Fgame.example%2Fnotify&uid=42&fee=600&order3rd=ord-1&viewtype=2&v=1.0&sign=abc",
                shadowOf(web(pay)).getLastLoadedUrl());
        // Counting order reports before opening lets the test read the one report this order sent,
        // which must mention ord-1.
        GameHost.idleUntil(() -> StandIns.stats.reports("order_report").size() > reports);
        assertTrue(StandIns.stats.reports("order_report").get(reports).contains("ord-1"));
    }

    @Test
    public void alipayAnswerReachesTheGame() {
        install("com.alipay.android.app");
        WebPayActivity pay = openPay().get();
        open(pay, ALIPAY_LINK);
        // Unpaid, the answer logs "state:20 orderid: ord-1", the engine hears no PAID, and the
        // page closes; once paid, a new page logs "state:10" and the engine hears PAID.
        GameHost.idleUntil(() -> states().size() == 1);
        assertEquals("state:20 orderid: ord-1", states().get(0));
        assertFalse(GameHost.engine().contains(PAID));
        assertTrue(pay.isFinishing());

        AlipayService.setPaid(true);
        open(openPay().get(), ALIPAY_LINK);
        GameHost.idleUntil(() -> states().size() == 2);
        assertEquals("state:10 orderid: ord-1", states().get(1));
        assertTrue(GameHost.engine().contains(PAID));
    }

    @Test
    public void umpayAnswerReachesTheGame() {
        install("com.umspay.nocard.websdk");
        ActivityController<WebPayActivity> pay = openPay();
        open(pay.get(), UMPAY_LINK);
        // The umpay answer arrives only after the plugin screen has covered the pay page and the
        // page resumes.
        runPlugin(pay);
        assertEquals(Arrays.asList("state:20 orderid: ord-1"), states());
        assertFalse(GameHost.engine().contains(PAID));

        Utils.setPaid(true);
        pay = openPay();
        open(pay.get(), UMPAY_LINK);
        runPlugin(pay);
        assertEquals("state:10 orderid: ord-1", states().get(1));
        assertTrue(GameHost.engine().contains(PAID));
    }

    @Test
    public void wxpayRequestReachesWeChat() {
        install("com.tencent.mm");
        open(openPay().get(), "wxpay://pay?wxstr=" + b64("appid=wx1&partnerid=p1&prepayid=pp1"
                + "&noncestr=n1&timestamp=1700000000&package=Sign=WXPay&sign=s1"));
        // The decoded wxstr fields reach the intent for com.tencent.mm under their own extra
        // names, checked in pairs of extra name and expected value.
        Intent wx = next("com.tencent.mm");
        String[] sent = { "appId", "wx1", "partnerId", "p1", "prepayId", "pp1", "nonceStr", "n1",
                "timeStamp", "1700000000", "packageValue", "Sign=WXPay", "sign", "s1" };
        for (int i = 0; i < sent.length; i += 2) {
            assertEquals(sent[i + 1], wx.getStringExtra(sent[i]));
        }
    }

    @Test
    public void missingPluginIsOfferedForDownloadOrCancelled() {
        WebPayActivity pay = openPay().get();
        open(pay, ALIPAY_LINK);
        // With no package installed, the link only raises the download dialog.
        assertEquals("没有支付宝插件,请先下载安装", message());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://dl.example/plugin.apk"), next(Intent.ACTION_VIEW).getData());
        assertTrue(states().isEmpty());
        // a plugin offered over plain http is not fetched
        open(pay, ALIPAY_LINK.replace("https", "http"));
        click(DialogInterface.BUTTON_POSITIVE);
        // Nothing is started for the http address.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        open(pay, ALIPAY_LINK);
        // The negative button cancels: it logs "state:50 orderid: ord-1" and closes the page.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("state:50 orderid: ord-1"), states());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void backKeyTwiceCancelsThePayment() {
        WebPayActivity pay = openPay().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press leaves the page open with nothing logged; the second logs the same
        // cancel state as the dialog and closes it.
        pay.dispatchKeyEvent(back);
        assertTrue(states().isEmpty());
        assertFalse(pay.isFinishing());
        pay.dispatchKeyEvent(back);
        assertEquals(Arrays.asList("state:50 orderid: ord-1"), states());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void umsAnswersAreReadFromTheirXml() {
        ActivityController<WebPayActivity> pay = openPay();
        String head = "<upomp><merchantOrderId>ord-1</merchantOrderId><respCode>";
        // Each answer is read on resume: respCode 0000, 1111, 2222 with its respDesc, and an
        // answer with no respCode each give their own message. The last one logs no state, so four
        // answers give three states, and only 0000 tells the engine PAID.
        assertEquals("支付成功", umsAnswer(pay, head + "0000</respCode></upomp>"));
        assertEquals("支付失败", umsAnswer(pay, head + "1111</respCode></upomp>"));
        assertEquals("余额不足", umsAnswer(pay, head + "2222</respCode><respDesc>余额不足</respDesc></upomp>"));
        assertEquals("支付插件返回错误", umsAnswer(pay, head + "0000</upomp>"));
        assertEquals(Arrays.asList("state:10 orderid: ord-1", "state:20 orderid: ord-1", "state:30 orderid: ord-1"),
                states());
        assertEquals(Arrays.asList(PAID), GameHost.engine());
        // The positive button on the last dialog closes the page.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void installedPluginTakesTheOrder() {
        WebPayActivity pay = openPay().get();
        open(pay, UMPAY_LINK);
        assertEquals("没有全民付插件,请先下载安装", message());
        install("com.umspay.nocard.websdk");
        // Once the package is added and announced, the page sends the order it was holding to
        // Initialize without the link being opened again.
        pay.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.umspay.nocard.websdk")));
        idle();
        assertEquals(UMS_ORDER, next(Initialize.class.getName()).getStringExtra("xml"));
    }

    private static ActivityController<WebPayActivity> openPay() {
        MainActivity.openPlatformPayView(600, "gems", EXTRA);
        // next() takes the intent that openPlatformPayView started, and Robolectric builds the
        // activity from it and runs it through setup.
        return Robolectric.buildActivity(WebPayActivity.class, next(WebPayActivity.class.getName())).setup();
    }

    /** Pops the activities started until one of this class, package or action. */
    private static Intent next(String name) {
        Intent i;
        // Started intents are popped and dropped until one matches; the match name is the
        // component class, else the package, else the action, so one helper finds WebPayActivity,
        // com.tencent.mm and ACTION_VIEW alike.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            String to = i.getComponent() != null ? i.getComponent().getClassName()
                    : i.getPackage() != null ? i.getPackage() : i.getAction();
            if (name.equals(to)) {
                return i;
            }
        }
        // Reached once the queue is empty with no match.
        throw new AssertionError("not started: " + name);
    }

    private static Web web(WebPayActivity pay) {
        // The fl_web id is looked up by name through ReflectUtils, and the Web view is its first
        // child.
        return (Web) ((ViewGroup) pay.findViewById(ReflectUtils.getId(pay, "fl_web"))).getChildAt(0);
    }

    /** The page opens a link. */
    private static void open(WebPayActivity pay, String link) {
        Web web = web(pay);
        // Calling the WebView client directly runs the page's link handling at once, with no page
        // loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    /** The UMS plugin's screen runs over the pay screen and closes. */
    private static void runPlugin(ActivityController<WebPayActivity> pay) {
        // Pausing before the plugin screen and resuming after it is what makes the pay page read
        // the plugin's answer.
        pay.pause();
        Robolectric.buildActivity(Initialize.class, next(Initialize.class.getName())).setup();
        pay.resume();
    }

    private static String umsAnswer(ActivityController<WebPayActivity> pay, String xml) {
        Utils.setPayResult(xml);
        // Pause and resume make the page read the result, and reading must clear it to null, so
        // the next answer is not read twice.
        pay.pause().resume();
        assertEquals(null, Utils.getPayResult());
        return message();
    }

    private static void install(String pack) {
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        // Registering the package info makes the package manager report the package as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game's pay callback logged. */
    private static List<String> states() {
        List<String> states = new ArrayList<String>();
        // The pay callback logs one message per answer under this tag, such as "state:20 orderid:
        // ord-1", and they are kept in log order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("--------->")) {
            states.add(item.msg);
        }
        return states;
    }

    private static String b64(String s) {
        // NO_WRAP keeps the encoding on one line so it fits inside a link; getBytes uses the
        // platform's default charset.
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }
}
