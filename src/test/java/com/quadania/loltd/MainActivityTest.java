/*
 * Robolectric tests of MainActivity as the game's bridge. Each test launches it through GameHost,
 * calls a static entry point such as the web overlay, a URL, a video, a push, logout, exit or an
 * alert, then idles the main looper. It then checks views, started intents, notifications or the
 * "engine: " lines GameHost copies from System.out. The flags on MainActivity are static, so
 * GameHost resets them at each launch, and tests call clearEngine before reading lines. Tests that
 * reach System.exit run inside GameHost.exits, which turns the exit into a caught exception.
 */
package com.quadania.loltd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.quadania.jrzshtest.LOLTD.huawei.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Effects of the static calls are checked only after this runs the work queued on the main
	 * thread.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Prefix match, so "setSystemInfo" also matches "setSystemInfo(kernelVersion=...)".
	 */
	private static boolean engineGot(String call) {
		for (String line : GameHost.engine()) {
			if (line.startsWith("engine: " + call)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Once the welcome ends, the content's second child is the overlay layout placed after the GL
	 * surface view, as the first test checks; before then the child is null.
	 */
	private static LinearLayout overlay(MainActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (LinearLayout) content.getChildAt(1);
	}

	@Test
	public void startShowsTheWelcomeThenTheGameAndTellsTheEngine() {
		GameHost.clearEngine();
		MainActivity activity = GameHost.launch();
		// Right after launch, the welcome image is up and the SDK init is done, but the engine has
		// not been told anything.
		assertNotNull(activity.findViewById(R.id.loltd_imageView1));
		assertTrue(MainActivity.m_isInitSDKOK);
		assertFalse(engineGot("setSystemInfo"));

		// Six seconds end the welcome: the image goes, the surface view is child 0, the overlay is
		// child 1, and the engine gets system and platform info.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(activity.findViewById(R.id.loltd_imageView1));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue(content.getChildAt(1) instanceof LinearLayout);
		assertTrue(engineGot("setSystemInfo(kernelVersion="));
		assertTrue(GameHost.engine().toString().contains("model=" + Build.MODEL));
		assertTrue(engineGot("setPlatformParam(platformId="));
	}

	@Test
	public void pushMessageNotifiesWhenDueAndTheNotificationOpensTheGame() {
		MainActivity activity = GameHost.startGame();
		// Seconds since the epoch: now - 1 is already due, and now + 3600 is an hour away.
		long now = System.currentTimeMillis() / 1000;
		MainActivity.pushMessage("due now", now - 1, 1);
		MainActivity.pushMessage("due later", now + 3600, 2);
		// The two pushes are the last two services started; the service is built without create,
		// so the test feeds it the intents and runs its tick steps itself.
		List<Intent> started = shadowOf(activity).getAllStartedServices();
		// The list is static, so it is cleared to keep messages from earlier tests out.
		CCNotifitionService.mMessageList.clear();
		CCNotifitionService service = Robolectric.buildService(CCNotifitionService.class).get();
		for (Intent intent : started.subList(started.size() - 2, started.size())) {
			service.onStartCommand(intent, 0, 1);
		}
		// what the service's timer does on each tick
		assertTrue(service.checkPushStatus());
		service.showNotification();
		// After the due message is shown, none is due; only "due later" stays in the list.
		assertFalse(service.checkPushStatus());

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("due now", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("due later", CCNotifitionService.mMessageList.get(0).getMessage());
	}

	@Test
	public void recreatedDuringTheWelcomeTheGameRunsOnTheNewActivity() {
		ActivityController<MainActivity> game = GameHost.launchController();
		game.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// After a recreate during the welcome, the delayed start ends up with the new instance as
		// thisActivity.
		assertSame(game.get(), MainActivity.thisActivity);
	}

	@Test
	public void theThreeDayReminderComesThreeDaysAfterTheLastLogin() {
		CCNotifitionService service = Robolectric.buildService(CCNotifitionService.class).get();
		// the hour is read from Android's clock (Time), the days from the wall clock
		Time now = new Time();
		now.setToNow();
		// Moves the clock to 17 o'clock local time: at 20h, (17 - 20 + 24) % 24 = 21 hours ahead;
		// at 17h it is 0.
		ShadowSystemClock.advanceBy(Duration.ofHours((17 - now.hour + 24) % 24));
		SharedPreferences last = service.getSharedPreferences("lastLogin", 0);
		// seconds is an hour ago, so the first last login is three days and an hour back, which
		// shows the reminder, while seven days back does not.
		long day = 86400, seconds = System.currentTimeMillis() / 1000 - 3600;
		last.edit().putLong("lastTime", seconds - 3 * day).commit();
		assertTrue(service.isThreeDayShow());
		last.edit().putLong("lastTime", seconds - 7 * day).commit();
		assertFalse(service.isThreeDayShow());
	}

	@Test
	public void destroyingTheNotificationServiceStopsItsTimers() throws InterruptedException {
		// Threads that exist before create are left out, so only the timers the service starts are
		// counted; java.util.Timer names its threads "Timer-" by default.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<CCNotifitionService> service = Robolectric.buildService(CCNotifitionService.class).create();
		List<Thread> timers = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Timer-")) {
				timers.add(t);
			}
		}
		// create starts exactly two timers, and destroy must end each of them within five seconds.
		assertEquals(2, timers.size());
		service.destroy();
		for (Thread t : timers) {
			t.join(5000);
			assertFalse(t.isAlive());
		}
	}

	@Test
	public void backKeyOpensTheGamesExitUiOnlyOnceBothInitsAreDone() {
		GameHost.clearEngine();
		MainActivity activity = GameHost.launch();
		// Before the welcome ends, back is not consumed and the exit UI does not open.
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(engineGot("openExitGameUI"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(engineGot("openExitGameUI()"));
	}

	@Test
	public void webOverlayIsCreatedShownReloadedHiddenAndDestroyed() {
		MainActivity activity = GameHost.startGame();
		MainActivity.createAndroidWebView();
		idle();
		WebView web = (WebView) overlay(activity).getChildAt(0);

		// The four numbers become leftMargin, topMargin, width and height, in that order.
		MainActivity.showAndroidWebView(10, 20, 300, 200, "http://127.0.0.1:9/notice");
		idle();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) web.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 300, 200),
				Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://127.0.0.1:9/notice", shadowOf(web).getLastLoadedUrl());

		// The second page is loaded straight on the view so goAndroidWebView has a page to go back
		// from.
		web.loadUrl("http://127.0.0.1:9/other");
		// Going back returns to the first page.
		MainActivity.goBackAndroidWebView();
		idle();
		assertEquals("http://127.0.0.1:9/notice", shadowOf(web).getLastLoadedUrl());

		MainActivity.hideAndroidWebView();
		idle();
		assertEquals(View.GONE, web.getVisibility());
		MainActivity.destoryAndroidWebView();
		idle();
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void openUrlAsksTheSystemToViewIt() {
		MainActivity activity = GameHost.startGame();
		MainActivity.openURL("http://forum.example/news");
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://forum.example/news"), intent.getData());
	}

	@Test
	public void playVideoPutsAVideoViewForTheAssetOverTheGame() {
		MainActivity activity = GameHost.startGame();
		// Two calls leave one child, and that child is a VideoView.
		MainActivity.playVideo("giantbtn.png", 3);
		MainActivity.playVideo("no-such-video.mp4", 4);
		idle();
		assertEquals(1, overlay(activity).getChildCount());
		assertTrue(overlay(activity).getChildAt(0) instanceof VideoView);
	}

	@Test
	public void onResumeKeepsTheTimeInSeconds() {
		long before = System.currentTimeMillis() / 1000;
		MainActivity activity = GameHost.startGame();
		// lastTime must fall between the seconds before launch and now; a millisecond value would
		// go far past the upper bound.
		long lastTime = activity.getSharedPreferences("lastLogin", 0).getLong("lastTime", 0);
		assertTrue(lastTime >= before && lastTime <= System.currentTimeMillis() / 1000);
	}

	@Test
	public void logoutAndSwitchAccountReachTheEngineUnlessALoginIsPending() {
		GameHost.startGame();
		GameHost.clearEngine();
		// While a login is pending, neither logout nor account switch reaches the engine.
		MainActivity.m_isLogining = true;
		MainActivity.logoutGame();
		MainActivity.switchAccountQuadaNia();
		idle();
		assertTrue(GameHost.engine().isEmpty());

		MainActivity.m_isLogining = false;
		MainActivity.logoutGame();
		idle();
		// Both calls send the same two lines, canAutoLogin=0 first and then logoutGame.
		List<String> expected = Arrays.asList("engine: nativeSendCanAutoLoginParam(canAutoLogin=0)", "engine: logoutGame()");
		assertEquals(expected, GameHost.engine());
		GameHost.clearEngine();
		MainActivity.switchAccountQuadaNia();
		idle();
		assertEquals(expected, GameHost.engine());
	}

	@Test
	public void exitGameGoesThroughTheSdksQuitToTheEnd() {
		final MainActivity activity = GameHost.startGame();
		assertTrue(GameHost.exits(new Runnable() {
			@Override
			public void run() {
				MainActivity.exitGame();
				idle();
			}
		}));
		// Besides calling System.exit, exitGame leaves the activity finishing.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void systemAlertShowsTheTextAndItsButtonExits() {
		GameHost.startGame();
		MainActivity.showSystemAlert("server closed");
		idle();
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("server closed", shadowOf(dialog).getMessage().toString());
		// The alert's positive button ends in System.exit.
		assertTrue(GameHost.exits(new Runnable() {
			@Override
			public void run() {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				idle();
			}
		}));
	}
}
