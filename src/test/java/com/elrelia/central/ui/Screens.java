package com.elrelia.central.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elrelia.central.FleetServerRule;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app's screens as the user meets them, starting at OnStartApplicationActivity: each screen is
 * built from the intent the previous one started, results go back to the screen that asked for them, and
 * the tab shell runs its real tabs (TabShadows).
 */
public class Screens {

	private static final long TIMEOUT_MILLISECONDS = 10000;

	/**
	 * The start screen for this intent, created, started and resumed.
	 */
	public static OnStartApplicationActivity start(Intent intent) {
		// setClass replaces any component the intent named, so a VIEW link starts the start screen
		// directly.
		intent.setClass(RuntimeEnvironment.getApplication(), OnStartApplicationActivity.class);
		return Robolectric.buildActivity(OnStartApplicationActivity.class, intent).setup().get();
	}

	/**
	 * The start screen as a relogin opens it, without the splash.
	 */
	public static OnStartApplicationActivity startWithoutSplash() {
		return start(new Intent().putExtra(OnStartApplicationActivity.ACTIVITY_KEY_BOOLEAN_DO_NOT_SHOW_SPLASH_SCREEN, true));
	}

	/**
	 * The screen that from started last, which must be of that type, created, started and resumed.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("Nothing started from " + from, intent);
		// Compares class names, so a started subclass of the expected type fails here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Hands the result of the finished screen back to the screen that started it for a result.
	 */
	public static void returnResult(Activity from, Activity finished) {
		assertTrue(finished + " has not finished", finished.isFinishing());
		// Robolectric looks up the request code by matching this intent against those started for
		// a result, so it names only the finished screen's class.
		Intent request = new Intent(from, finished.getClass());
		shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/**
	 * Runs the main looper until the condition holds, while the app's requests run on their threads; its
	 * clock keeps pace with real time, so that delayed messages come due.
	 */
	public static void until(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + TIMEOUT_MILLISECONDS;
		// Runs posted work first, so a condition that is already true after it costs no sleep.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			assertTrue("Not within " + TIMEOUT_MILLISECONDS + " ms: " + what, System.currentTimeMillis() < deadline);
			try {
				// The real sleep lets the app's request threads run. idleFor then moves the looper
				// clock on by the same 20 ms, so delayed messages come due close to real time: a
				// 3000 ms delay takes about 150 rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * The tab shell of a user logged in on the fleet server stand-in, with its tabs built.
	 */
	public static ElreLiaActivity tabShell(FleetServerRule fleet, String username, String password) {
		fleet.login(username, password);
		final ElreLiaActivity shell = next(startWithoutSplash(), ElreLiaActivity.class);
		// The tabs are added after startup work, so the shell starts with none.
		until("the tabs", () -> shell.getTabWidget().getTabCount() > 0);
		return shell;
	}

	/**
	 * The activity of the tab shown.
	 */
	public static Activity currentTab(ElreLiaActivity shell) {
		// The tabs are activities of the shell's LocalActivityManager, not fragments.
		return shell.getLocalActivityManager().getCurrentActivity();
	}
}
