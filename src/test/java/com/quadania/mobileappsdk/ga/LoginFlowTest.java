/*
 * Each test opens the login page with open(), plays the page's side by calling LoginJsObject
 * methods, and judges the SDK by the last URL it loads into the WebView (expect), by the alert it
 * shows (alert) or by the engine lines GameHost records (enterGame). Account names and phone
 * numbers are built from the clock and a static counter, so tests sharing the account server in
 * StandIns do not collide. open() sets game, page, web and js, which every other helper reads, so
 * it must run first. It reuses the game within a test but clears the engine log and opens a new
 * page each time.
 */
package com.quadania.mobileappsdk.ga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.quadania.loltd.GameHost;
import com.quadania.loltd.MainActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AccountServer;
import standin.StandIns;

/**
 * The login flows: the game opens the login page, the page's JavaScript calls LoginJsObject (the
 * tests call it as the page would), the SDK talks to the account stand-in, and the engine hears
 * the result. The page's own script does not run here: what the SDK tells it is the last URL it
 * loads into the WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
	/**
	 * The SDK loads this script after a successful login, registration or password reset, and
	 * expect waits for a URL that starts with it.
	 */
	private static final String WELCOME = "javascript:show('welcome');count();";
	/**
	 * serial is static, so it keeps counting across tests in the same JVM and keeps two names
	 * apart even when the clock gives the same value.
	 */
	private static int serial;

	private MainActivity game;
	private LoginActivity page;
	private WebView web;
	private LoginJsObject js;

	private static AccountServer server() {
		return StandIns.account;
	}

	private static String name() {
		// The name is "p", then the nanosecond clock in base 36, then the counter, so two calls in
		// a row still differ.
		return "p" + Long.toString(System.nanoTime(), 36) + serial++;
	}

	private static String mobile() {
		// The number is 139 followed by eight digits: the clock in microseconds plus the counter,
		// taken modulo 100000000 and zero-padded by %08d, so a sum ending in ...00000042 gives
		// 13900000042.
		return String.format("139%08d", (System.nanoTime() / 1000 + serial++) % 100000000);
	}

	/** Starts the game (once a test) and opens the login page as the engine does. */
	private void open() {
		// JUnit makes a new instance for each test, so game is null only until the first open() of
		// a test.
		if (game == null) {
			game = GameHost.startGame();
		}
		// Clearing the engine log lets enterGame and the failure tests see only lines caused by
		// this page.
		GameHost.clearEngine();
		page = GameHost.openLoginPage(game, "1");
		web = ZTLibGA.getWebView();
		// js is the object the page's script would call; the tests call its methods directly, on
		// the test thread.
		js = (LoginJsObject) shadowOf(web).getJavascriptInterface("loginJsObject");
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Same template checks as IZTLibBaseTest: every placeholder filled, the p.css stylesheet
		// linked, and the pwd input of type password present.
		assertFalse(html.contains("###"));
		assertTrue(html.contains("href=\"p.css\"") && html.contains("id=\"pwd\" type=\"password\""));
	}

	/** Does what the page does, then waits until the SDK loads a script starting so into the page. */
	private void expect(String url, Runnable pageAction) {
		// Loading about:blank resets the last loaded URL, so a WELCOME left by an earlier step
		// cannot satisfy the wait at once.
		web.loadUrl("about:blank");
		pageAction.run();
		GameHost.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith(url));
	}

	/** Does what the page does, then waits for an alert dialog with the given message. */
	private void alert(String message, Runnable pageAction) {
		pageAction.run();
		GameHost.idleUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// getMessage gives a CharSequence, so it goes through String.valueOf before the
			// compare; a dismissed dialog or one with another message keeps the wait going.
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}

	/**
	 * Registers on a fresh page, waiting for WELCOME, and returns the account so a test can write
	 * register(name(), ...) in one step.
	 */
	private String register(String account, String password) {
		open();
		expect(WELCOME, () -> js.regist_js(account, password));
		return account;
	}

	/** The welcome's count ends in enterGame_js: the engine hears the account's uid and token. */
	private void enterGame(String account) {
		js.enterGame_js();
		// Idling the main looper lets the SDK finish the page and tell the engine before the
		// checks run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
		String ok = "engine: loginPlatformOK(";
		// Only the first loginPlatformOK line counts, or "none" if there is none; accid and token
		// must each be followed by ", ", so a longer value starting with the same text does not
		// match.
		String line = GameHost.engine().stream().filter(l -> l.startsWith(ok)).findFirst().orElse("none");
		assertTrue(line, line.contains("accid=" + server().uid(account) + ", "));
		assertTrue(line, line.contains("token=" + server().token(account) + ", "));
	}

	private String smsTo(String mobile, Runnable pageAction) {
		// The SMS step ends when the SDK loads all_sms_count(); by then the server's last SMS to
		// that number holds the code.
		expect("javascript:all_sms_count();", pageAction);
		return server().lastSms(mobile);
	}

	@Test
	public void registerLogInAndEnterTheGame() {
		String account = name();
		open();
		// With nothing saved yet, the page's load makes the SDK show the reg section.
		expect("javascript:show('reg');", js::document_loaded_js);
		expect(WELCOME, () -> js.regist_js(account, "secret1"));
		expect(WELCOME, () -> js.login_js(account, "secret1"));
		enterGame(account);
	}

	@Test
	public void aWrongPasswordShowsTheErrorAndDoesNotLogIn() {
		String account = register(name(), "secret1");
		// After the wrong-password alert the page stays open and the engine has heard nothing.
		alert("wrong password", () -> js.login_js(account, "secret2"));
		assertFalse(page.isFinishing());
		assertTrue(GameHost.engine().isEmpty());
	}

	/** True once android-async-http's finish message for an answer waits in the main looper's queue. */
	private static boolean finishWaits() {
		StringBuilder queue = new StringBuilder();
		Looper.getMainLooper().dump(queue::append, "");
		return queue.toString().contains("what=3 target=com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler");
	}

	@Test
	public void aLoginAnswerWaitingForTheMainThreadOutlivesACollection() {
		String account = register(name(), "secret1");
		web.loadUrl("about:blank");
		js.login_js(account, "secret1");
		// The login answer is left waiting on the main looper, a collection is forced, and only
		// then does the looper run; WELCOME must still load, so whatever carries the answer to the
		// page has to survive System.gc().
		GameHost.waitUntil(LoginFlowTest::finishWaits);
		System.gc();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(WELCOME));
	}

	@Test
	public void closingThePageFailsTheLogin() {
		open();
		// Closing finishes the page, and the engine hears exactly one line, loginPlatformFail().
		js.close_login_js();
		assertTrue(page.isFinishing());
		assertEquals("[engine: loginPlatformFail()]", GameHost.engine().toString());
	}

	@Test
	public void backOnThePageFailsTheLoginAndHandsTheGameBackItsActivity() {
		open();
		assertTrue(MainActivity.m_isLogining);
		// Both the down and up events of back are sent; besides the same failure as closing,
		// m_isLogining is cleared and IZTLibBase's context is the game activity again, not the
		// finished page.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
		assertEquals("[engine: loginPlatformFail()]", GameHost.engine().toString());
		assertFalse(MainActivity.m_isLogining);
		assertSame(game, IZTLibBase.getInstance().getContext());
	}

	@Test
	public void registerByPhone() {
		String mobile = mobile();
		open();
		String code = smsTo(mobile, () -> js.regist_phone_sms_js(mobile));
		expect(WELCOME, () -> js.regist_phone_js(mobile, code));
		// the server made the password; the SDK keeps it for the next login
		String password = ZTSharedPrefs.getSecret(page, "password");
		expect(WELCOME, () -> js.login_js(mobile, password));
		enterGame(mobile);
	}

	@Test
	public void networkLoginWithoutSecurity() {
		open();
		// A wrong password only alerts; the same page then logs in netuser0 with netpass0, which
		// needs no security step.
		alert("wrong password", () -> js.login_n_js("netuser0", "netpass9"));
		expect(WELCOME, () -> js.login_n_js("netuser0", "netpass0"));
		enterGame("netuser0");
	}

	@Test
	public void networkLoginWithSecurityCard() {
		open();
		expect("javascript:show('mibaoka');", () -> js.login_n_js("netuser1", "netpass1"));
		// cardAnswer gives the three cell values the server asks netuser1 for, passed to
		// mibaoka_login_js in that order.
		String[] cells = server().cardAnswer("netuser1");
		expect(WELCOME, () -> js.mibaoka_login_js(cells[0], cells[1], cells[2]));
		enterGame("netuser1");
	}

	@Test
	public void networkLoginWithPassPod() {
		open();
		expect("javascript:show('mibaoling');", () -> js.login_n_js("netuser2", "netpass2"));
		expect(WELCOME, () -> js.mibaoling_login_js(server().passPod("netuser2")));
		enterGame("netuser2");
	}

	/**
	 * The security step passes, but before the game's login goes out the user logs in anew, which
	 * ends that session: the page shows the server's error.
	 */
	private void sessionEndsAfter(String check, String account, String password, Runnable securityStep) {
		// The count passed to awaitServer is how many matching lines to wait for; the login line
		// already appeared once for the login that led to the security step, so the new login_n_js
		// makes it two.
		securityStep.run();
		GameHost.awaitServer("action=" + check + " account=" + account + " -> code 0", 1);
		js.login_n_js(account, password);
		GameHost.awaitServer("action=login account=" + account + " -> code 0", 2);
		// The game login started by the security step fails because the new login ended its
		// session; the empty action only waits for that alert.
		alert("session expired, log in again", () -> {
		});
		// alert reads the latest dialog, and the second round in the test waits for the same
		// message, so this one is dismissed first.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	@Test
	public void aGameLoginRefusedAfterTheSecurityStepShowsWhy() {
		open();
		expect("javascript:show('mibaoka');", () -> js.login_n_js("netuser1", "netpass1"));
		String[] cells = server().cardAnswer("netuser1");
		sessionEndsAfter("checkMbkForLogin", "netuser1", "netpass1", () -> js.mibaoka_login_js(cells[0], cells[1], cells[2]));
		expect("javascript:show('mibaoling');", () -> js.login_n_js("netuser2", "netpass2"));
		String code = server().passPod("netuser2");
		sessionEndsAfter("checkPassPodForLogin", "netuser2", "netpass2", () -> js.mibaoling_login_js(code));
	}

	@Test
	public void activateTheGame() {
		// Activation is required for 5001 only inside the try; finally turns it off so later tests
		// sharing the server register without it.
		server().setActivationRequired("5001", true);
		try {
			String account = name();
			open();
			expect("javascript:show('active');", () -> js.regist_js(account, "secret1"));
			// The key "K000" is refused with an alert; a key issued by the server for 5001 is then
			// accepted.
			alert("激活游戏失败", () -> js.active_account_js("K000"));
			// the welcome is shown, then the account set into the page once more
			expect("javascript:set_account(", () -> js.active_account_js(server().issueCdkey("5001")));
			enterGame(account);
		} finally {
			server().setActivationRequired("5001", false);
		}
	}

	@Test
	public void bindAPhone() {
		String account = register(name(), "secret1");
		String mobile = mobile();
		String code = smsTo(mobile, () -> js.getbindCode_js(mobile));
		// Binding is judged by its alert, not by a loaded script; after it the mobile logs in with
		// the account's password.
		alert("绑定手机成功", () -> js.bind_phone_js(mobile, code));
		// the bound phone now names the account
		expect(WELCOME, () -> js.login_js(mobile, "secret1"));
		enterGame(account);
	}

	@Test
	public void forgotPassword() {
		String mobile = mobile();
		open();
		String sms = smsTo(mobile, () -> js.regist_phone_sms_js(mobile));
		expect(WELCOME, () -> js.regist_phone_js(mobile, sms));
		// The reset code comes by SMS like the registration code; changepwd_js with it sets
		// newpass1, which the next login uses.
		String code = smsTo(mobile, () -> js.findkeyRequest_js(mobile));
		expect(WELCOME, () -> js.changepwd_js(mobile, code, "newpass1"));
		expect(WELCOME, () -> js.login_js(mobile, "newpass1"));
		enterGame(mobile);
	}

	@Test
	public void anEmptyAnswerToTheResetCodeRequestClosesItsSpinner() throws IOException {
		// A local HttpServer on a free port answers every path with 200 and no body (length -1),
		// which is the empty answer under test.
		HttpServer blank = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		blank.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		blank.start();
		try {
			open();
			// The reset-code request URL is read from this user info key, pointed at the local
			// server after open().
			IZTLibBase.getUserInfo().set("config.ga.changepwd_sms", "http://127.0.0.1:" + blank.getAddress().getPort() + "/");
			js.findkeyRequest_js(mobile());
			// The test ends only once the SDK's progress dialog mProgress is no longer showing
			// after the empty answer.
			GameHost.idleUntil(() -> !((ZTLibGA) IZTLibBase.getInstance()).mProgress.isShowing());
		} finally {
			// The server is stopped with no delay in finally, so a failed wait does not leave it
			// running.
			blank.stop(0);
		}
	}

	@Test
	public void changePassword() {
		String account = register(name(), "oldpass1");
		// Two changes are refused by the page's own messages (empty old password, new equal to
		// old) and one by the server (wrong old password); none of them changes the password.
		alert("旧密码不能为空", () -> js.changePwd_js("", "newpass1"));
		alert("新密码不能和旧密码相同", () -> js.changePwd_js("oldpass1", "oldpass1"));
		alert("wrong old password", () -> js.changePwd_js("oldpass2", "newpass1"));
		// A good change returns to the manage section; afterwards the old password fails and the
		// new one logs in.
		expect("javascript:show('manage')", () -> js.changePwd_js("oldpass1", "newpass1"));
		alert("wrong password", () -> js.login_js(account, "oldpass1"));
		expect(WELCOME, () -> js.login_js(account, "newpass1"));
		enterGame(account);
	}

	@Test
	public void theSavedAccountLogsInWhenThePageLoads() {
		String account = register(name(), "secret1");
		// Entering the game saves the account, so the next page load logs it in with no typing, as
		// WELCOME shows.
		enterGame(account);
		open();
		expect(WELCOME, js::document_loaded_js);
		enterGame(account);

		open();
		// A network login is saved the same way and logged in again on the next load.
		expect(WELCOME, () -> js.login_n_js("netuser0", "netpass0"));
		enterGame("netuser0");
		open();
		expect(WELCOME, js::document_loaded_js);
		enterGame("netuser0");
		// neither password is kept as it was typed
		Map<String, ?> saved = page.getSharedPreferences("ztsdk", 0).getAll();
		// The SDK keeps its saved values in the "ztsdk" preferences; neither typed password may
		// appear among them.
		assertFalse(saved.toString(), saved.containsValue("secret1") || saved.containsValue("netpass0"));
	}
}
