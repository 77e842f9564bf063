package com.elrelia.central.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrelia.central.FleetServerRule;
import com.elrelia.central.R;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.RecentlyViewedVehiclesHistory;
import com.elrelia.central.data.dao.Vehicle;
import com.elrelia.central.ui.widgets.MapViewModeButton;
import com.elrelia.central.ui.widgets.livefleet.VehicleItemizedOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The Live Fleet tab and its vehicle map, for a manager: recently viewed vehicles, the vehicle search, and
 * the map with its marker, details panel, refreshes and controls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveFleetTest.CoordinatesGeocoder.class)
public class LiveFleetTest {

	@Rule
	public final FleetServerRule fleet = new FleetServerRule();

	private ActivityController<LiveFleetMapActivity> map;

	/**
	 * The geocoding service, which can't be reached here: a position's address is its latitude and
	 * longitude, one on each line. South of 40°N it fails, as when the service can't be reached.
	 */
	@Implements(Geocoder.class)
	public static class CoordinatesGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			// Positions with a latitude below 40 throw, so a vehicle there keeps an empty address
			// in its row.
			if (latitude < 40) {
				throw new IOException("Out of the service's area");
			}
			Address address = new Address(Locale.ENGLISH);
			// Locale.ROOT keeps the decimal point whatever the default locale, and %.4f rounds:
			// 40.71312 gives "40.7131".
			address.setAddressLine(0, String.format(Locale.ROOT, "%.4f", latitude));
			address.setAddressLine(1, String.format(Locale.ROOT, "%.4f", longitude));
			return Collections.singletonList(address);
		}
	}

	@After
	public void closeMap() {
		if (map != null) {
			// Runs the lifecycle in its usual order. The field is null when no map was opened, or
			// when closeMap(shell) already closed it.
			map.pause().stop().destroy();
		}
	}

	private static DataManager dataManager() {
		return DataManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * The Live Fleet tab. Its parent is the tab shell, which Robolectric's getParent() is told, as it
	 * doesn't read the real one.
	 */
	private static LiveFleetActivity liveFleet(ElreLiaActivity shell) {
		// Index 1 must be the Live Fleet tab, or the cast below fails.
		shell.getTabHost().setCurrentTab(1);
		LiveFleetActivity liveFleet = (LiveFleetActivity) Screens.currentTab(shell);
		// Without this, getParent() returns null in the tab and not the shell.
		shadowOf(liveFleet).setParent(shell);
		return liveFleet;
	}

	private static ListView list(Activity liveFleet) {
		return liveFleet.findViewById(R.id.live_fleet_list_view_vehicles);
	}

	private static List<String> names(Activity liveFleet) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list(liveFleet).getAdapter().getCount(); i++) {
			names.add(((Vehicle) list(liveFleet).getAdapter().getItem(i)).getDisplayName());
		}
		return names;
	}

	private static List<Long> ids(Activity liveFleet) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < list(liveFleet).getAdapter().getCount(); i++) {
			ids.add(list(liveFleet).getAdapter().getItemId(i));
		}
		return ids;
	}

	/** The row the list shows at this position. */
	private static View row(Activity liveFleet, int position) {
		// A null convertView makes the adapter build a fresh row. Each call returns a new view,
		// not the one on screen.
		return list(liveFleet).getAdapter().getView(position, null, list(liveFleet));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int visibility(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	private static void type(Activity liveFleet, String query) {
		((EditText) liveFleet.findViewById(R.id.live_fleet_search_bar).findViewById(TopDriversFragmentTest.SEARCH_QUERY)).setText(query);
	}

	/** Types the query and waits for the vehicles found. */
	private static void search(Activity liveFleet, String query, String... found) {
		type(liveFleet, query);
		// Polls until the names match exactly and in order. With nothing in found, it waits for an
		// empty list.
		Screens.until("the vehicles found for " + query, () -> names(liveFleet).equals(Arrays.asList(found)));
	}

	/** The vehicles of these ids, as an earlier run stored them, in the history kept between runs. */
	private static void remember(long... ids) {
		RecentlyViewedVehiclesHistory history = dataManager().getRecentlyViewedVehiclesHistory();
		for (long id : ids) {
			// Only the id is real; the list shows these placeholders until the server's positions
			// replace them.
			history.addVehicle(new Vehicle(id, "", "", "", "", "", "", "", null, false, 0, new Date(0)));
		}
		// Stored back, so the next tab that opens reads these ids.
		dataManager().setRecentlyViewedVehiclesHistory(history);
	}

	/** Taps the vehicle in the list and opens the map the tab shell starts, which covers the shell. */
	private LiveFleetMapActivity openMap(ElreLiaActivity shell, int position) {
		ListView list = list(Screens.currentTab(shell));
		// The row passed is a fresh one from row(), which is enough for the click listener.
		list.performItemClick(row(Screens.currentTab(shell), position), position, list.getAdapter().getItemId(position));
		Intent intent = shadowOf((Activity) shell).getNextStartedActivity();
		assertEquals(LiveFleetMapActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric doesn't pause the shell when it starts another activity, so the pause that
		// the covering map causes is made here.
		new Instrumentation().callActivityOnPause(shell);
		// setup() takes the map through create, start and resume, so it is showing.
		map = Robolectric.buildActivity(LiveFleetMapActivity.class, intent).setup();
		return map.get();
	}

	/** Closes the map with Back, and the tab shell comes back. */
	private void closeMap(ElreLiaActivity shell) {
		map.get().onBackPressed();
		closeMap();
		// Cleared so the @After doesn't tear the map down a second time.
		map = null;
		// The shell is shown again, as after a real Back.
		new Instrumentation().callActivityOnResume(shell);
	}

	private static MapView mapView(Activity map) {
		return map.findViewById(R.id.livefleetmap_mapview);
	}

	private static VehicleItemizedOverlay<?> marker(Activity map) {
		// The vehicle marker must be the first overlay, or this cast fails.
		return (VehicleItemizedOverlay<?>) mapView(map).getOverlays().get(0);
	}

	private static int markerArt(Activity map) {
		// The resource id the marker's drawable was made from, compared with R.drawable values.
		return shadowOf(marker(map).getItem().getMarker(0)).getCreatedFromResId();
	}

	@Test
	public void recentlyViewedVehiclesAreKeptUpToTheMaximumAndRefreshedOnResume() {
		ElreLiaActivity shell = Screens.tabShell(fleet, "manager", "manager123");
		remember(501, 502, 503, 504, 505);
		LiveFleetActivity liveFleet = liveFleet(shell);
		assertEquals(View.VISIBLE, visibility(liveFleet, R.id.live_fleet_label_recently_viewed));
		// Once the positions arrive, the placeholder names give way to the server's names.
		Screens.until("the vehicles' positions", () -> names(liveFleet).equals(Arrays.asList("Van 9", "Service Car 2", "Truck 31", "Van 7", "Truck 12")));
		// Addresses come in one by one, so the test waits for the last row before it checks the
		// others.
		Screens.until("the addresses", () -> text(row(liveFleet, 4), R.id.live_fleet_vehicle_address).equals("40.7131 ,-74.0052"));
		assertEquals("40.6895 ,-74.0447", text(row(liveFleet, 0), R.id.live_fleet_vehicle_address));
		assertEquals("N", text(row(liveFleet, 0), R.id.live_fleet_vehicle_heading));
		assertEquals("26 miles/h", text(row(liveFleet, 0), R.id.live_fleet_vehicle_speed));
		// Empty, unlike the other rows; CoordinatesGeocoder answers only latitudes of 40 and
		// above.
		assertEquals("", text(row(liveFleet, 2), R.id.live_fleet_vehicle_address));

		search(liveFleet, "pickup", "Pickup 4");
		openMap(shell, 0);

		// A new shell stands for the next run and reads the stored history.
		ElreLiaActivity nextRun = Screens.tabShell(fleet, "manager", "manager123");
		LiveFleetActivity again = liveFleet(nextRun);
		// Opening Pickup 4 (506) put it first and pushed 501 out: five ids are kept, newest first.
		assertEquals(Arrays.asList(506L, 505L, 504L, 503L, 502L), ids(again));
	}

	@Test
	public void aVehicleTheServerNoLongerKnowsLeavesTheRecentlyViewed() {
		ElreLiaActivity shell = Screens.tabShell(fleet, "manager", "manager123");
		remember(502, 599);
		LiveFleetActivity liveFleet = liveFleet(shell);
		// Before the refresh the list holds the placeholders, newest first, including 599.
		assertEquals(Arrays.asList(599L, 502L), ids(liveFleet));
		Screens.until("the refresh", () -> names(liveFleet).equals(Arrays.asList("Van 7")));
		// The history is read after the pause, and by then it holds only 502.
		new Instrumentation().callActivityOnPause(shell);
		List<Vehicle> kept = dataManager().getRecentlyViewedVehiclesHistory().getVehicles();
		assertEquals(1, kept.size());
		assertEquals(502, kept.get(0).getId());
	}

	@Test
	public void searchAsYouTypeWithItsCancelAndNoResults() {
		LiveFleetActivity liveFleet = liveFleet(Screens.tabShell(fleet, "manager", "manager123"));
		assertEquals(View.VISIBLE, visibility(liveFleet, R.id.live_fleet_holder_initial_state));
		assertEquals(View.GONE, visibility(liveFleet, R.id.live_fleet_list_view_vehicles));

		search(liveFleet, "van", "Van 7", "Van 9");
		assertEquals(View.GONE, visibility(liveFleet, R.id.live_fleet_holder_initial_state));
		assertEquals(View.GONE, visibility(liveFleet, R.id.live_fleet_label_recently_viewed));
		View van = row(liveFleet, 0);
		assertEquals("Farah Khan", text(van, R.id.live_fleet_vehilce_driver_name));
		assertEquals("NW-2007 | WDB9066331S000007", text(van, R.id.live_fleet_vehilce_registration_vin_or_label));
		assertEquals("December 12, 2026 08:15", text(van, R.id.live_fleet_vehicle_parked_since));
		assertEquals(View.GONE, van.findViewById(R.id.live_fleet_vehicle_holder_motion_moving_vehicle).getVisibility());

		// A query with no match shows the no-results panel and an empty list.
		type(liveFleet, "vax");
		Screens.until("no results", () -> visibility(liveFleet, R.id.live_fleet_search_bar_no_results_panel) == View.VISIBLE);
		assertEquals(0, list(liveFleet).getAdapter().getCount());
		search(liveFleet, "truck", "Truck 12", "Truck 31");
		assertEquals(View.GONE, visibility(liveFleet, R.id.live_fleet_search_bar_no_results_panel));

		// Cancel clears the query and brings back the initial state in place of the list.
		liveFleet.findViewById(TopDriversFragmentTest.SEARCH_CANCEL).performClick();
		assertEquals("", ((EditText) liveFleet.findViewById(TopDriversFragmentTest.SEARCH_QUERY)).getText().toString());
		assertEquals(View.VISIBLE, visibility(liveFleet, R.id.live_fleet_holder_initial_state));
		assertEquals(View.GONE, visibility(liveFleet, R.id.live_fleet_list_view_vehicles));
	}

	@Test
	public void openingAVehicleShowsItOnTheMapExceptInPrivacyMode() {
		ElreLiaActivity shell = Screens.tabShell(fleet, "manager", "manager123");
		LiveFleetActivity liveFleet = liveFleet(shell);
		search(liveFleet, "truck 12", "Truck 12");
		assertEquals(View.VISIBLE, row(liveFleet, 0).findViewById(R.id.live_fleet_vehicle_button_click).getVisibility());
		LiveFleetMapActivity mapScreen = openMap(shell, 0);
		assertEquals("Truck 12", text(mapScreen.findViewById(R.id.livefleetmap_holder_actionbar), R.id.application_action_bar_text));
		GeoPoint truck = marker(mapScreen).getItem().getPoint();
		// Degrees become microdegrees: 40.7131 × 1e6 = 40713100. The delta of 1 allows for
		// rounding.
		assertEquals(40713100, truck.getLatitudeE6(), 1);
		assertEquals(-74005200, truck.getLongitudeE6(), 1);
		closeMap(shell);
		// The shell is finished before the log-out, so the lead's shell starts afresh.
		shell.finish();

		dataManager().logOut();
		ElreLiaActivity lead = Screens.tabShell(fleet, "lead", "lead123");
		LiveFleetActivity privacy = liveFleet(lead);
		search(privacy, "van", "Van 7", "Van 9");
		View van = row(privacy, 0);
		assertEquals(View.GONE, van.findViewById(R.id.live_fleet_vehicle_address).getVisibility());
		assertEquals(View.GONE, van.findViewById(R.id.live_fleet_vehicle_button_click).getVisibility());
		// 502 is Van 7, the first row.
		list(privacy).performItemClick(van, 0, 502);
		// In privacy mode a tap starts no map.
		assertNull(shadowOf((Activity) lead).getNextStartedActivity());
		// The tap still clears the search and adds Van 7 to the recently viewed list.
		assertEquals("", ((EditText) privacy.findViewById(TopDriversFragmentTest.SEARCH_QUERY)).getText().toString());
		assertEquals(View.VISIBLE, visibility(privacy, R.id.live_fleet_label_recently_viewed));
		assertEquals(Arrays.asList("Van 7"), names(privacy));
	}

	@Test
	public void theVehicleMapShowsTheMarkerAndItsPanelAndKeepsTheSatelliteMode() {
		ElreLiaActivity shell = Screens.tabShell(fleet, "manager", "manager123");
		search(liveFleet(shell), "truck 12", "Truck 12");
		LiveFleetMapActivity mapScreen = openMap(shell, 0);
		MapView mapView = mapView(mapScreen);
		// The map opens at zoom 14.
		assertEquals(14, mapView.getZoomLevel());
		assertEquals(R.drawable.icon_live_fleet_map_vehicle_marker_compass_heading_e, markerArt(mapScreen));
		// The projection needs the laid-out size, so the test waits for it.
		Screens.until("the map's layout", () -> mapView.getHeight() > 0);

		Point truck = mapView.getProjection().toPixels(marker(mapScreen).getItem().getPoint(), null);
		// The map opens centred on the vehicle.
		assertEquals(mapView.getWidth() / 2, truck.x, 1);
		assertEquals(mapView.getHeight() / 2, truck.y, 1);
		// Down and up at the same point makes a tap, 5 pixels above the marker's point.
		touch(mapView, truck.x, truck.y - 5, truck.x, truck.y - 5);
		assertEquals(View.VISIBLE, visibility(mapScreen, R.id.livefleetmap_holder_vehicle_panel));
		assertEquals(View.GONE, visibility(mapScreen, R.id.livefleetmap_controller_focus));
		View panel = mapScreen.findViewById(R.id.livefleetmap_holder_vehicle_panel);
		assertEquals("Truck 12", text(panel, R.id.live_fleet_map_vehicle_panel_text_diplay_name));
		assertEquals("Dana Cole", text(panel, R.id.live_fleet_map_vehicle_panel_text_driver));
		assertEquals("Moving", text(panel, R.id.live_fleet_map_vehicle_panel_text_motion));
		assertEquals("E", text(panel, R.id.live_fleet_map_vehicle_panel_text_heading));
		assertEquals("34 miles/h", text(panel, R.id.live_fleet_map_vehicle_panel_text_speed));
		assertEquals("Harbor Depot", text(panel, R.id.live_fleet_map_vehicle_panel_text_organization_unit));
		Screens.until("the address", () -> text(panel, R.id.live_fleet_map_vehicle_panel_address).equals("40.7131 ,-74.0052"));

		// A fast upward swipe on the panel hides it. It becomes INVISIBLE, not GONE, and the focus
		// control appears.
		touch(panel, 10, 300, 10, 20);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, visibility(mapScreen, R.id.livefleetmap_controller_focus));
		// Moving the map away means the focus button's re-centring can be seen.
		mapView.getController().animateTo(new GeoPoint(0, 0));
		mapScreen.findViewById(R.id.livefleetmap_controller_focus_button).performClick();
		truck = mapView.getProjection().toPixels(marker(mapScreen).getItem().getPoint(), null);
		assertEquals(mapView.getWidth() / 2, truck.x, 1);
		assertEquals(mapView.getHeight() / 2, truck.y, 1);

		mapScreen.findViewById(R.id.livefleetmap_controller_mapview_mode_button).performClick();
		assertTrue(mapView.isSatellite());
		closeMap(shell);
		// The satellite mode outlasts the map screen that set it.
		LiveFleetMapActivity reopened = openMap(shell, 0);
		assertTrue(mapView(reopened).isSatellite());
		assertEquals(MapViewModeButton.Mode.SATELLITE,
				((MapViewModeButton) reopened.findViewById(R.id.livefleetmap_controller_mapview_mode_button)).getCurrentMode());
	}

	/** A touch going down at one point and up at another, within a fling's time. */
	private static void touch(View view, int downX, int downY, int upX, int upY) {
		// The event times count from the system uptime. The move comes at the midpoint after 10 ms
		// and the up after 20 ms.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, downX, downY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (downX + upX) / 2, (downY + upY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, upX, upY, 0));
	}

	@Test
	public void theMapRefreshesNowAndAtTheConfiguredRate() {
		// The rate is in seconds: 2 here is the 2000 ms checked below.
		fleet.server().configure("Map", "RefreshRate", 2);
		ElreLiaActivity shell = Screens.tabShell(fleet, "manager", "manager123");
		search(liveFleet(shell), "van 7", "Van 7");
		LiveFleetMapActivity mapScreen = openMap(shell, 0);
		assertEquals(R.drawable.icon_live_fleet_map_vehicle_marker_parking, markerArt(mapScreen));
		assertEquals("December 12, 2026 08:15", text(mapScreen.getWindow().getDecorView(), R.id.live_fleet_map_vehicle_panel_text_motion_date));

		// Each refresh puts a new overlay object in place, so a change of identity marks a
		// refresh.
		Overlay opened = marker(mapScreen);
		mapScreen.findViewById(R.id.livefleetmap_controller_next_update_button).performClick();
		Screens.until("the refresh", () -> marker(mapScreen) != opened);
		Overlay refreshed = marker(mapScreen);
		// Measured from the end of the manual refresh, so the timed one comes a full period later.
		long since = System.currentTimeMillis();
		Screens.until("the timed refresh", () -> marker(mapScreen) != refreshed);
		assertTrue(System.currentTimeMillis() - since >= 2000);
	}

	@Test
	public void aFailedReloginOnTheMapAsksForTheLoginAgain() {
		Intent link = OnStartApplicationActivityTest.identityProviderLink("northwind", "manager");
		OnStartApplicationActivity start = Screens.start(link.putExtra(OnStartApplicationActivity.ACTIVITY_KEY_BOOLEAN_DO_NOT_SHOW_SPLASH_SCREEN, true));
		Screens.until("the login", () -> shadowOf(start).peekNextStartedActivity() != null);
		ElreLiaActivity shell = Screens.next(start, ElreLiaActivity.class);
		Screens.until("the tabs", () -> shell.getTabWidget().getTabCount() == 4);
		search(liveFleet(shell), "truck 12", "Truck 12");
		LiveFleetMapActivity mapScreen = openMap(shell, 0);

		IntentForResult started = shadowOf((Activity) shell).getNextStartedActivityForResult();
		assertEquals(LiveFleetMapActivity.class.getName(), started.intent.getComponent().getClassName());
		// A request code of -1 would mean a plain startActivity. The relogin below relies on the
		// map's result reaching the shell.
		assertTrue("the map is started for its result", started.requestCode >= 0);

		// With expired tokens, the next refresh fails its relogin and the map closes.
		fleet.server().expireTokens();
		mapScreen.findViewById(R.id.livefleetmap_controller_next_update_button).performClick();
		Screens.until("the map's close", mapScreen::isFinishing);
		// Hands the map's result to the shell, which then finishes and opens the start screen.
		Screens.returnResult(shell, mapScreen);
		Screens.until("the relogin", shell::isFinishing);
		Screens.next(shell, OnStartApplicationActivity.class);
	}

	@Test
	public void aRefreshAnsweredAfterTheTabsAreGoneIsDropped() {
		ActivityController<ElreLiaActivity> app = TopDriversFragmentTest.closableTabShell(fleet, "manager", "manager123");
		final View overview = Screens.currentTab(app.get()).getWindow().getDecorView();
		Screens.until("the overview", () -> overview.findViewById(R.id.manager_dashboard_panel_safety).getVisibility() == View.VISIBLE);
		remember(502);
		// Shown, the tab asks for the positions of the recently viewed vehicles, and the tabs go before the answer.
		liveFleet(app.get());
		app.pause().stop().destroy();
		// The late answer must be dropped by the destroyed tabs without an error.
		TopDriversFragmentTest.awaitLateAnswer();
	}

	@Test
	public void theTimedRefreshGoesOnAfterAPause() {
		fleet.server().configure("Map", "RefreshRate", 1);
		ElreLiaActivity shell = Screens.tabShell(fleet, "manager", "manager123");
		search(liveFleet(shell), "van 7", "Van 7");
		LiveFleetMapActivity mapScreen = openMap(shell, 0);
		// Paused and resumed without a stop, as under a dialog.
		map.pause().resume();
		Overlay resumed = marker(mapScreen);
		Screens.until("the timed refresh", () -> marker(mapScreen) != resumed);
	}

	@Test
	public void aRefreshAnsweredUnderThePanelLeavesOneCountdown() {
		fleet.server().configure("Map", "RefreshRate", 1);
		ElreLiaActivity shell = Screens.tabShell(fleet, "manager", "manager123");
		search(liveFleet(shell), "van 7", "Van 7");
		LiveFleetMapActivity mapScreen = openMap(shell, 0);
		MapView mapView = mapView(mapScreen);
		Screens.until("the map's layout", () -> mapView.getHeight() > 0);
		Point van = mapView.getProjection().toPixels(marker(mapScreen).getItem().getPoint(), null);

		// A refresh is asked for and the panel opened before the answer comes; then the panel is closed.
		Overlay opened = marker(mapScreen);
		mapScreen.findViewById(R.id.livefleetmap_controller_next_update_button).performClick();
		touch(mapView, van.x, van.y - 5, van.x, van.y - 5);
		assertEquals(View.VISIBLE, visibility(mapScreen, R.id.livefleetmap_holder_vehicle_panel));
		Screens.until("the refresh", () -> marker(mapScreen) != opened);
		mapScreen.findViewById(R.id.live_fleet_map_vehicle_panel_button_close).performClick();

		// Paused, the map has no countdown left that refreshes it.
		map.pause();
		// No refresh may replace this overlay while the map is paused.
		Overlay paused = marker(mapScreen);
		long since = System.currentTimeMillis();
		// More than three 1-second periods pass, enough for any leftover countdown to fire.
		Screens.until("two countdowns' time", () -> System.currentTimeMillis() - since > 3000);
		assertSame(paused, marker(mapScreen));
		// Resumed so that closeMap() afterwards pauses a resumed map.
		map.resume();
	}
}
