/*
 * Gives every test class the same server, app start-up, state reset and polling wait. The server
 * is started by the first test class and kept in a static, so later classes reuse it. After each
 * test the statics are put back to their starting values, so no test sees what an earlier one left
 * behind. waitFor is the only way tests wait for background work: it alternates running the main
 * looper with real sleeps until a condition holds or 15 seconds pass.
 */
package com.dravidex.logomaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Base of the tests: the backend stand-in on the port strings.xml names, the app started as
 * Android starts it (the manifest's application, then LogoMakerActivity), and the statics the code
 * keeps per process reset after each test, since Robolectric makes a new application per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static BackendServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		if (backend == null) {
			backend = BackendServer.start(BackendServer.DEFAULT_PORT);
		}
	}

	@After
	public void resetStatics() throws Exception {
		// The singleton field is private, so reflection clears it; the next test's application
		// then builds a new one.
		Field instance = AnalyticsTrackers.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		LogoMakerActivity.lastSaveName = "";
		LogoMakerActivity.companyName = "";
		if (LogoMakerActivity.editor != null) {
			// Guarded because a test may fail before the activity creates the editor.
			LogoMakerActivity.editor.setCurrentFont(4);
		}
	}

	static LogoMakerActivity startApp() {
		// setup() takes the activity through create, start and resume, as a launch does.
		return Robolectric.buildActivity(LogoMakerActivity.class).setup().get();
	}

	/**
	 * Runs the main looper until the condition holds: AsyncTasks work on real threads. The clock
	 * moves on as the time passes, since Picasso hands its images over after a delay.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, since the awaited work runs on real threads.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Moves the looper's clock 20 ms on and runs what is due, so delayed posts get
			// delivered.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			// Checked after the condition, so a condition met on the last pass still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Gives the background threads real time to run before the next pass.
			Thread.sleep(20);
		}
	}
}
