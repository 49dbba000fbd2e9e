/*
 * Each test drives a fresh DorreLor through init, login, role, order, payment or exit and reads
 * back the JSON reports that StandIns.stats keeps under names such as order_report. A test counts
 * the reports under a name before it acts, and next waits for the report at that index, so earlier
 * reports never match. Reports come from other threads, so next keeps running the main looper
 * until the report appears or GameHost's ten-second wait fails the test. The sign checks recompute
 * the digest over the pairs that each report should cover.
 */
package com.dorrelor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.dalrevex.sdk.DorreLor;
import com.dalrevex.sdk.config.PLSDKConfig;
import com.dalrevex.sdk.info.BackCPPayment;
import com.dalrevex.sdk.info.ChannelPayInfo;
import com.dalrevex.sdk.info.ChannelUserInfo;
import com.dalrevex.sdk.info.GameRoleInfo;
import com.dalrevex.sdk.unionInterface.DorreLorInterface;
import com.dalrevex.sdk.utils.HttpUtil;
import com.quadania.loltd.GameHost;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** The statistics reports, sent the way ZTLibGA calls the SDK, as the stand-in receives them. */
@RunWith(RobolectricTestRunner.class)
public class UnionFunctionTest {
	private Activity activity;
	private DorreLorInterface sdk;
	private JSONObject init;

	@Before
	public void startSdk() throws Exception {
		StandIns.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Counted before the new instance exists, so next picks the init report this setup causes
		// and not one from an earlier test.
		int inits = count("init");
		// Releasing and then getting the instance gives each test a new SDK, so no login or role
		// carries over from a previous test.
		DorreLor.releaseInstance();
		sdk = DorreLor.getInstance();
		sdk.doInit(activity);
		init = next("init", inits);
	}

	private static int count(String name) {
		return StandIns.stats.reports(name).size();
	}

	private static JSONObject next(String name, int from) throws Exception {
		// Idling on each poll lets callbacks posted from network threads run before the count is
		// checked again.
		GameHost.idleUntil(() -> count(name) > from);
		// Index from is the first report recorded after the count was taken.
		return new JSONObject(StandIns.stats.reports(name).get(from));
	}

	/** The sign the server expects: MD5 of the report's own pairs and the manifest's USAppKey. */
	private static String sign(String pairs) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest((pairs + "loltd-stat-key").getBytes("UTF-8"));
		// Signum 1 reads the digest as positive, and %032x zero-pads it, so a digest whose first
		// byte is 0x0f prints as "0f..." and not "f...".
		return String.format("%032x", new BigInteger(1, md5));
	}

	/**
	 * Logs in user 5 with token tk, then reports role r7 in zone z2; every later report in the
	 * test is signed over pfuid=5&token=tk or over those pairs followed by more.
	 */
	private void enterGame() {
		ChannelUserInfo user = new ChannelUserInfo();
		user.setUserId("5");
		user.setToken("tk");
		user.setUsername("ann");
		user.setAutologin("1");
		sdk.doLogin(activity, user);
		GameRoleInfo role = new GameRoleInfo();
		role.setRoleId("r7");
		role.setRoleName("Ann");
		role.setLevel("3");
		role.setZoneId("z2");
		role.setZoneName("Zone");
		role.setReporttype("1");
		sdk.doReportRoleInfo(activity, role);
	}

	@Test
	public void initReportsAppAndDeviceWhenNoUserIsKnown() throws Exception {
		assertEquals(800, init.getJSONObject("msghead").getInt("msgtype"));
		assertEquals("2.0.2", init.getJSONObject("msghead").getString("version"));
		assertEquals("9001", init.getJSONObject("app").getString("appid"));
		assertEquals(1, init.getJSONObject("app").getInt("subchid"));
		JSONObject device = init.getJSONObject("device");
		JSONObject user = init.getJSONObject("user");
		// With no user known, uid is the lowercased join of imei, imsi and manufacturer.
		assertEquals((device.getString("imei") + device.getString("imsi") + device.getString("manufacturer")).toLowerCase(),
				user.getString("uid"));
		assertEquals(11, user.getInt("autologin"));
		// Before any login, the signed pairs carry an empty pfuid and an empty token.
		assertEquals(sign("pfuid=&token="), init.getString("sign"));
	}

	@Test
	public void enteringTheGameReportsLoginAndRoleEachSignedOverItsOwnPairs() throws Exception {
		int logins = count("login_report"), roles = count("character_report");
		enterGame();
		JSONObject login = next("login_report", logins);
		assertEquals(100, login.getJSONObject("msghead").getInt("msgtype"));
		assertEquals("5", login.getJSONObject("user").getString("uid"));
		assertEquals("ann", login.getJSONObject("user").getString("username"));
		assertEquals(sign("pfuid=5&token=tk"), login.getString("sign"));
		JSONObject role = next("character_report", roles);
		JSONObject character = role.getJSONObject("character");
		assertEquals("r7", character.getString("roleid"));
		assertEquals("z2", character.getString("zoneid"));
		assertEquals("3", character.getString("rolelevel"));
		assertEquals("5", role.getJSONObject("user").getString("uid"));
		assertEquals(sign("pfuid=5&token=tk"), role.getString("sign"));
	}

	@Test
	public void payReportsTheOrderAndTakesTheServersOrderId() throws Exception {
		int orders = count("order_report");
		enterGame();
		final ChannelPayInfo pay = new ChannelPayInfo();
		pay.setItemPrice(6);
		pay.setItemCount(3);
		pay.setItemId("gem");
		pay.setCpInfo("cp");
		pay.setChannelOrderId("o1");
		sdk.doOrderId(activity, pay);
		JSONObject order = next("order_report", orders);
		JSONObject data = order.getJSONObject("data");
		assertEquals(201, order.getJSONObject("msghead").getInt("msgtype"));
		// 18 = price 6 times count 3.
		assertEquals(18, data.getInt("amount"));
		assertEquals("o1", data.getString("coorderid"));
		assertEquals("r7", data.getString("roleid"));
		// paytype is empty because the pay info sets none; the item fields come from pay and
		// roleid and zoneid from enterGame's role. The string must match exactly, pair order
		// included, since the digest covers it.
		String pairs = "pfuid=5&token=tk&paytype=&itemid=gem&price=6&cpinfo=cp&roleid=r7&zoneid=z2";
		assertEquals(sign(pairs), order.getString("sign"));
		// The order id is filled in later from the server's answer, so the payment waits for it.
		GameHost.idleUntil(() -> pay.getSdkOrderId() != null);

		// the payment of that order is signed over the same role
		int payments = count("payment_report");
		BackCPPayment back = new BackCPPayment();
		back.setPaychid(10004);
		sdk.doPayment(activity, back);
		JSONObject payment = next("payment_report", payments);
		assertEquals("r7", payment.getJSONObject("data").getString("roleid"));
		// The payment is signed over the same pairs as the order, item fields included, although
		// this BackCPPayment sets only paychid.
		assertEquals(sign(pairs), payment.getString("sign"));
	}

	@Test
	public void paymentReportsThePayTypeOfItsPayChannel() throws Exception {
		// No enterGame here, so the payment is reported with no user known.
		int payments = count("payment_report");
		BackCPPayment back = new BackCPPayment();
		back.setPaychid(10004);
		back.setPayOrderid("p9");
		sdk.doPayment(activity, back);
		JSONObject data = next("payment_report", payments).getJSONObject("data");
		// Pay channel 10004 is reported with the pay type UNIONPAY.
		assertEquals("UNIONPAY", data.getString("paytype"));
		assertEquals(10004, data.getInt("paychid"));
		assertEquals("p9", data.getString("payorderid"));
	}

	@Test
	public void exitReportsTheUser() throws Exception {
		int exits = count("logout_report");
		enterGame();
		sdk.doExit(activity);
		JSONObject exit = next("logout_report", exits);
		assertEquals(101, exit.getJSONObject("msghead").getInt("msgtype"));
		assertEquals("5", exit.getJSONObject("user").getString("uid"));
	}

	@Test
	public void noOrderIdFromARefusedOrUnreadableAnswer() {
		// The server does answer a body that is not JSON, but that answer yields no order id, and
		// neither does an HTML page.
		String refused = HttpUtil.executeHttpRequest(PLSDKConfig.SERVER_ORDER(0), "POST", "not json",
				PLSDKConfig.CONTENT_TYPE_JSON, null);
		assertNotNull(refused);
		assertNull(SDKHelper.getDorreLorOrderId(refused));
		assertNull(SDKHelper.getDorreLorOrderId("<html>busy</html>"));
		assertNull(SDKHelper.getDorreLorOrderId(HttpUtil.executeHttpRequest("http://127.0.0.1:1/", "POST", "{}",
				PLSDKConfig.CONTENT_TYPE_JSON, null)));
	}
}
