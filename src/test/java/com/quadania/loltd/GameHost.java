package com.quadania.loltd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quadania.mobileappsdk.ga.LoginActivity;

import java.io.PrintStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/** Starts the game the way Android does, and reads what reached the engine's stand-in. */
public class GameHost {
	private static final List<String> engineLines = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String> serverLines = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Tees System.out, where the native stand-in prints each call that reaches the engine and the
	 * account stand-in each request it answers.
	 */
	private static class EngineTee extends PrintStream {
		EngineTee(PrintStream out) {
			super(out, true);
		}

		@Override
		public void println(String line) {
			if (line != null && line.startsWith("engine: ")) {
				engineLines.add(line);
			} else if (line != null && line.startsWith("account-server: ")) {
				serverLines.add(line);
			}
			super.println(line);
		}
	}

	private static class ExitCalled extends SecurityException {
	}

	public static MainActivity startGame() {
		MainActivity activity = launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		return activity;
	}

	/** Creates and resumes MainActivity as in a new process, before its 6-second welcome ends. */
	public static MainActivity launch() {
		return launchController().get();
	}

	/** The same, with the controller that can take the activity through later steps of its life. */
	public static ActivityController<MainActivity> launchController() {
		StandIns.start();
		if (!(System.out instanceof EngineTee)) {
			System.setOut(new EngineTee(System.out));
		}
		MainActivity.m_isFirstEnterGame = true;
		MainActivity.m_isLogining = false;
		MainActivity.m_isInitSDKOK = false;
		MainActivity.m_haveNotSDKLogout = false;
		MainActivity.m_canSendLoginOKToSDK = false;
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The game opens the login view; returns the login screen the SDK asked for, or null. */
	public static LoginActivity openLoginPage(MainActivity game, String zoneId) {
		MainActivity.openPlatformLoginView(zoneId, "zone" + zoneId);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	public static List<String> engine() {
		synchronized (engineLines) {
			return new ArrayList<String>(engineLines);
		}
	}

	public static void clearEngine() {
		engineLines.clear();
		serverLines.clear();
	}

	/**
	 * Waits, without running the main looper, until the account stand-in has answered so the given
	 * number of times since clearEngine.
	 */
	public static void awaitServer(String answered, int times) {
		waitUntil(() -> new ArrayList<String>(serverLines).stream().filter(l -> l.endsWith(answered)).count() >= times);
	}

	/** Runs the main looper until cond holds, for answers that arrive from other threads. */
	public static void idleUntil(BooleanSupplier cond) {
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return cond.getAsBoolean();
		});
	}

	/** Waits, without running the main looper, until cond holds. */
	public static void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs r with System.exit blocked; true when r called it. */
	@SuppressWarnings("removal")
	public static boolean exits(Runnable r) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitCalled();
			}
		});
		try {
			r.run();
			return false;
		} catch (RuntimeException e) {
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof ExitCalled) {
					return true;
				}
			}
			throw e;
		} finally {
			System.setSecurityManager(null);
		}
	}
}
