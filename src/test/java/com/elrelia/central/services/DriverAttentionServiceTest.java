package com.elrelia.central.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.elrelia.central.FleetServerRule;
import com.elrelia.central.R;
import com.elrelia.central.ui.ElreLiaActivity;
import com.elrelia.central.ui.Screens;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The tab shell starts the service as the fleet's configuration enables motion detection (threshold
 * 15 km/h); the service follows the GPS fixes fed through the shadow LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverAttentionServiceTest {

	@Rule
	public final FleetServerRule fleet = new FleetServerRule();

	private final Application application = RuntimeEnvironment.getApplication();
	/**
	 * Fixes are fed through this shadow, and it also counts the registered listeners.
	 */
	private final ShadowLocationManager gps = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));

	private DriverAttentionService startedByTheShell() {
		Intent started = shadowOf(application).getNextStartedService();
		assertEquals(DriverAttentionService.class.getName(), started.getComponent().getClassName());
		// The shell only asks for the service to start. Here it is created and sent one start
		// command (flags 0, start id 1).
		return Robolectric.buildService(DriverAttentionService.class, started).create().startCommand(0, 1).get();
	}

	/**
	 * Up to ten fixes 5 s apart at the given speed, each 5 s of that speed (but at least 50 m) further north,
	 * until the service stops itself.
	 */
	private void drive(DriverAttentionService service, float metersPerSecond) {
		// The loop stops once the service stops itself. At most ten fixes means at most 50 s of
		// looper time.
		for (int i = 0; i < 10 && !shadowOf(service).isStoppedBySelf(); i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			// Steps are degrees of latitude at about 111000 m per degree. At 20 m/s a step is 100
			// m, about 0.0009°. At 4 m/s, 20 m is raised to the 50 m floor, about 0.00045°.
			fix.setLatitude(40.7 + i * Math.max(5 * metersPerSecond, 50) / 111000);
			fix.setLongitude(-74.0);
			fix.setAccuracy(10);
			fix.setSpeed(metersPerSecond);
			fix.setTime(System.currentTimeMillis());
			// Both clocks are stamped. idleFor advances SystemClock, so each fix is 5 s after the
			// one before.
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			gps.simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}
	}

	@Test
	public void aFastDriveRaisesTheDialog() {
		// The provider is enabled before the shell starts the service.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ElreLiaActivity shell = Screens.tabShell(fleet, "driver", "driver123");
		DriverAttentionService service = startedByTheShell();
		// 20 m/s is 72 km/h, above the 15 km/h threshold.
		drive(service, 20);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Quitting from the attention dialog finishes the shell.
		dialog.findViewById(R.id.main_dialog_driver_attention_button_quit_app).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(shell.isFinishing());
	}

	@Test
	public void aSlowDriveRaisesNoDialogAndALostGpsStopsTheService() {
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ElreLiaActivity shell = Screens.tabShell(fleet, "driver", "driver123");
		DriverAttentionService service = startedByTheShell();
		// The latest dialog before driving. If the drive raised none, it stays the latest.
		Dialog loading = ShadowDialog.getLatestDialog();
		// 4 m/s is 14.4 km/h, just under the 15 km/h threshold.
		drive(service, 4);
		assertEquals(loading, ShadowDialog.getLatestDialog());
		assertFalse(shadowOf(service).isStoppedBySelf());
		// Losing the GPS provider makes the service stop itself.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());

		// Destroying the shell stops the service.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(shell);
		assertEquals(DriverAttentionService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aServiceStoppedAfterALostGpsLeavesNoListener() {
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Screens.tabShell(fleet, "driver", "driver123");
		ServiceController<DriverAttentionService> service = Robolectric.buildService(DriverAttentionService.class,
				shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// Destroying the service after it stopped itself must still remove its location listener.
		service.destroy();
		assertEquals(0, gps.getLocationUpdateListeners().size());
	}

	@Test
	public void aServiceStartedTwiceLeavesNoListenerWhenStopped() {
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Screens.tabShell(fleet, "driver", "driver123");
		ServiceController<DriverAttentionService> service = Robolectric.buildService(DriverAttentionService.class,
				shadowOf(application).getNextStartedService()).create().startCommand(0, 1).startCommand(0, 2);
		assertEquals(1, gps.getLocationUpdateListeners().size());
		service.destroy();
		assertEquals(0, gps.getLocationUpdateListeners().size());
	}
}
