package com.elrelia.central.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.elrelia.central.FleetServerRule;
import com.elrelia.central.ui.ElreLiaActivity;
import com.elrelia.central.ui.OnStartApplicationActivity;
import com.elrelia.central.ui.Screens;
import com.elrelia.central.ui.TripsActivity;

import java.text.SimpleDateFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * A broadcast from outside the app, while the driver's tab shell runs, opens a trip that starts at the given
 * time (the driver's trip 9002 starts at 2026-12-11T17:30:00 in the fleet's data).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenMapReceiverTest {

	@Rule
	public final FleetServerRule fleet = new FleetServerRule();

	private final Application application = RuntimeEnvironment.getApplication();

	/** The tab shell the broadcast for a trip starting at that time leads to, once its dashboard is loaded. */
	private ElreLiaActivity openMap(String tripStartTime) throws Exception {
		// The broadcast is sent while a logged-in tab shell is running.
		ElreLiaActivity running = Screens.tabShell(fleet, "driver", "driver123");
		// Parsed in the default time zone, so the extra holds the milliseconds of that local time.
		long startTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(tripStartTime).getTime();
		// Both extras are put as longs.
		application.sendBroadcast(new Intent("com.elrelia.central.action.OPEN_TRIP_MAP")
				.putExtra("trip_start_time", startTime).putExtra("asimov_launch_id", 42L));
		// Idling the main looper delivers the broadcast to the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver finishes the running shell. Robolectric does not destroy a finished
		// activity by itself, so the next line does it.
		assertTrue(running.isFinishing());
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(running);

		// The broadcast restarts the app from the splash activity, which leads to a new shell.
		Intent started = shadowOf(application).getNextStartedActivity();
		assertEquals(OnStartApplicationActivity.class.getName(), started.getComponent().getClassName());
		final OnStartApplicationActivity start = Robolectric.buildActivity(OnStartApplicationActivity.class, started).setup().get();
		Screens.until("the end of the splash", () -> start.isFinishing());
		final ElreLiaActivity shell = Screens.next(start, ElreLiaActivity.class);
		Screens.until("the tabs", () -> shell.getTabWidget().getTabCount() > 0);
		return shell;
	}

	@Test
	public void theMatchingTripOpens() throws Exception {
		final ElreLiaActivity shell = openMap("2026-12-11T17:30:00");
		Screens.until("the trip", () -> Screens.currentTab(shell) instanceof TripsActivity);
		// Per the class note, 9002 is the driver's trip that starts at that time.
		assertEquals(9002L, ElreLiaActivity.getSelectedTripId());
	}

	@Test
	public void noMatchingTripGivesTheDialog() throws Exception {
		// No trip starts at this time, so the app has no trip to open.
		ElreLiaActivity shell = openMap("2026-12-12T06:00:00");
		Screens.until("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("still being processed"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Confirming the dialog also finishes the shell.
		assertTrue(shell.isFinishing());
	}
}
