package com.elrelia.central.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrelia.central.FleetServerRule;
import com.elrelia.central.R;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.Trip;
import com.elrelia.central.ui.widgets.GpsPointItemizedOverlay;
import com.elrelia.central.ui.widgets.TripPanelSlidingDrawer;
import com.elrelia.central.ui.widgets.TripRouteLineOverlay;
import com.elrelia.central.ui.widgets.TripsMapView;
import com.elrelia.central.ui.widgets.events.EventViewPager;
import com.elrelia.central.ui.widgets.events.EventsItemizedOverlay;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The trips screen from the app's start, as the driver's trips tab and as a manager's trips of a driver,
 * against the fleet server stand-in: trip 9001 has five events and a route, 9002 no events, 9003 no GPS
 * points.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TripsActivityTest.Addresses.class)
public class TripsActivityTest {

	/**
	 * Latitudes of trip 9001's events, in marker order. Addresses looks them up by exact double
	 * value, so they must equal the values the app passes.
	 */
	private static final double[] EVENT_LATITUDES = { 40.7128, 40.7357, 40.7812, 40.8116, 40.8296 };

	@Rule
	public final FleetServerRule fleet = new FleetServerRule();

	/**
	 * Set by driverTrips; only the test that reads the action bar's toggle uses it.
	 */
	private ElreLiaActivity shell;

	@Test
	public void theMapReportsTheFarZoomItIsFirstDrawnAt() {
		TripsActivity trips = driverTrips("2026-12-10 08:05");
		TripsMapView map = trips.findViewById(R.id.trips_mapview);
		final List<String> bands = new ArrayList<String>();
		// Zoom 9 lies in the far band. It is set before the listener exists, yet the first draw
		// still reports it.
		map.getController().setZoom(9);
		map.setOnZoomChangeListener(new TripsMapView.OnZoomChangeListener() {
			@Override
			public void onCloseZoom() {
				bands.add("close");
			}

			@Override
			public void onMiddleZoom() {
				bands.add("middle");
			}

			@Override
			public void onFarZoom() {
				bands.add("far");
			}
		});
		draw(map);
		// A second draw at the same zoom reports nothing more: only band changes are reported.
		draw(map);
		assertEquals(Collections.singletonList("far"), bands);
	}

	/**
	 * The addresses that every Geocoder of the app finds, by latitude: Robolectric's ShadowGeocoder keeps
	 * its answers per Geocoder, and the app makes its own in its loaders. A lookup of the held latitude
	 * waits until it is released, or fails when its loader is cancelled.
	 */
	@Implements(Geocoder.class)
	public static class Addresses {
		/**
		 * Statics, because the app's loaders make their own Geocoders, which the tests cannot
		 * reach.
		 */
		static final Map<Double, Address> BY_LATITUDE = new ConcurrentHashMap<Double, Address>();
		/**
		 * Counts lookups that have reached the held latitude.
		 */
		static final Semaphore HELD_LOOKUPS = new Semaphore(0);
		/**
		 * NaN equals no double, not even itself, so no lookup is held until hold() is called.
		 */
		static volatile double heldLatitude = Double.NaN;
		/**
		 * Volatile, because the lookups run on loader threads.
		 */
		static volatile CountDownLatch release;

		static void put(double latitude, String... lines) {
			Address address = new Address(Locale.US);
			for (int i = 0; i < lines.length; i++) {
				if (lines[i] != null) {
					address.setAddressLine(i, lines[i]);
				}
			}
			BY_LATITUDE.put(latitude, address);
		}

		static void hold(double latitude) {
			// The latch is made before the latitude is published, so a lookup that sees the
			// latitude always finds this hold's latch.
			release = new CountDownLatch(1);
			heldLatitude = latitude;
		}

		static void awaitHeldLookup() throws InterruptedException {
			// Fails if no lookup reaches the held latitude within 10 s.
			assertTrue("No lookup of " + heldLatitude, HELD_LOOKUPS.tryAcquire(10, TimeUnit.SECONDS));
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			if (latitude == heldLatitude) {
				HELD_LOOKUPS.release();
				try {
					release.await();
				} catch (InterruptedException e) {
					// An interrupt, as the loader's cancel gives, comes out as the IOException
					// that getFromLocation declares.
					throw new IOException(e);
				}
			}
			Address address = BY_LATITUDE.get(latitude);
			// An unknown latitude finds an empty list, never null.
			return address == null ? new ArrayList<Address>() : Collections.singletonList(address);
		}
	}

	@Before
	public void clearAddresses() {
		// The statics outlive each test, so they are reset before every one. A leftover latch is
		// replaced by the next hold().
		Addresses.BY_LATITUDE.clear();
		Addresses.heldLatitude = Double.NaN;
		Addresses.HELD_LOOKUPS.drainPermits();
	}

	/**
	 * The driver's trips tab, as picking the trip that starts at that time in the dashboard's gallery opens
	 * it.
	 */
	private TripsActivity driverTrips(String startTime) {
		shell = Screens.tabShell(fleet, "driver", "driver123");
		final AdapterView<?> gallery = Screens.currentTab(shell).findViewById(R.id.dashboard_trips_panel_listview_trips);
		// The driver's dashboard lists three trips.
		Screens.until("the dashboard's trips", () -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 3);
		pick(gallery, startTime);
		Screens.until("the trips tab", () -> Screens.currentTab(shell) instanceof TripsActivity);
		TripsActivity trips = (TripsActivity) Screens.currentTab(shell);
		awaitTrip(trips, startTime);
		return trips;
	}

	private static void pick(AdapterView<?> trips, String startTime) {
		int position = 0;
		// Stops at the first trip with that start time. A time not listed runs past the adapter's
		// end and throws.
		while (!startTime.equals(DateFormat.format("yyyy-MM-dd kk:mm", ((Trip) trips.getAdapter().getItem(position)).getStartTime()).toString())) {
			position++;
		}
		trips.performItemClick(trips.getAdapter().getView(position, null, trips), position, trips.getAdapter().getItemId(position));
	}

	/**
	 * Until the trip panel shows the date of the trip that starts at that time.
	 */
	private static void awaitTrip(final Activity trips, String startTime) {
		// "2026-12-10 08:05" becomes "10.12.2026".
		final String date = startTime.substring(8, 10) + "." + startTime.substring(5, 7) + "." + startTime.substring(0, 4);
		Screens.until("the trip of " + startTime, () -> date.equals(text(trips, R.id.trips_trip_additional_data_date)));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The texts that view id shows on each page the events pager holds.
	 */
	private static List<String> pageTexts(Activity trips, int id) {
		ViewGroup pager = trips.findViewById(R.id.widget_trips_event_panel_view_pager);
		List<String> texts = new ArrayList<String>();
		// The pager holds only the shown page and its neighbours, not every event.
		for (int i = 0; i < pager.getChildCount(); i++) {
			texts.add(text(pager.getChildAt(i), id));
		}
		return texts;
	}

	/**
	 * Fails unless the gallery's picked trip, its start time in white, stands on a background dark enough to
	 * read it: a contrast of at least 3 to 1, as large text needs.
	 */
	private static void assertPickedTripReadable(AdapterView<?> gallery) {
		for (int i = 0; i < gallery.getChildCount(); i++) {
			TextView time = gallery.getChildAt(i).findViewById(R.id.trips_panel_list_item_stating_time);
			if (time.getCurrentTextColor() == Color.WHITE) {
				// The row's top-left pixel is taken as the colour the text stands on.
				int background = ((BitmapDrawable) gallery.getChildAt(i).getBackground()).getBitmap().getPixel(0, 0);
				// White has luminance 1, so (1 + 0.05) / (L + 0.05) >= 3 needs a background
				// luminance L of at most 0.3.
				assertTrue(time.getText() + " on " + Integer.toHexString(background), 1.05 / (Color.luminance(background) + 0.05) >= 3);
				return;
			}
		}
		fail("No trip picked");
	}

	/**
	 * Fails unless every row of the pages that the events pager holds shows whole within it: as high as it
	 * is with room to spare, and ending inside the pager.
	 */
	private static void assertPagesShowWhole(Activity trips) {
		ViewGroup pager = trips.findViewById(R.id.widget_trips_event_panel_view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each page's first child holds the page's rows.
			ViewGroup rows = (ViewGroup) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
			for (int j = 0; j < rows.getChildCount(); j++) {
				View row = rows.getChildAt(j);
				if (row.getVisibility() != View.GONE) {
					int shown = row.getHeight();
					// Measured again at its own width with unbounded height, the row reports the
					// height it wants. If that equals the height it has, nothing is cut off.
					row.measure(View.MeasureSpec.makeMeasureSpec(row.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					assertEquals("height of row " + j + " of page " + i, row.getMeasuredHeight(), shown);
					// Adds the rows container's top, since the row's bottom is measured from
					// inside that container.
					assertTrue("row " + j + " of page " + i + " ends inside", rows.getTop() + row.getBottom() <= pager.getHeight());
				}
			}
		}
	}

	private static EventsItemizedOverlay<?> eventMarkers(TripsMapView map) {
		// The event markers are drawn last, above the route and the GPS points.
		return (EventsItemizedOverlay<?>) map.getOverlays().get(map.getOverlays().size() - 1);
	}

	/**
	 * A tap just above the point of the event's marker, which stands on it.
	 */
	private static void tapMarker(Activity trips, int index) {
		TripsMapView map = trips.findViewById(R.id.trips_mapview);
		Point point = map.getProjection().toPixels(eventMarkers(map).getItem(index).getPoint(), null);
		long now = SystemClock.uptimeMillis();
		// Taps 5 px above the point, inside the marker's art, which rises from its point.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y - 5, 0));
	}

	private static void draw(View view) {
		// Drawing into a bitmap of the map's size runs its draw pass, where the zoom bands are
		// reported and the GPS points are rebuilt.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/**
	 * True when the marker is the art of that resource, scaled to the marker's size.
	 */
	private static boolean isArt(Activity activity, Drawable marker, int resource) {
		Bitmap bitmap = ((BitmapDrawable) marker).getBitmap();
		Bitmap art = ((BitmapDrawable) activity.getResources().getDrawable(resource)).getBitmap();
		// The resource art is scaled to the marker's size before comparing, so a resized marker
		// still matches.
		return Bitmap.createScaledBitmap(art, bitmap.getWidth(), bitmap.getHeight(), true).sameAs(bitmap);
	}

	@Test
	public void aPickedTripLoadsItsDetailsOnce() {
		TripsActivity trips = driverTrips("2026-12-10 08:05");
		assertEquals("Truck 12", text(trips, R.id.trips_trip_additional_data_vehicle));
		// Five markers but 3 events: the start and end markers are not counted as events.
		assertEquals("3", text(trips, R.id.trips_trip_additional_data_event_number));
		assertEquals("events", text(trips, R.id.trips_trip_additional_data_event_number_label));
		assertEquals("1:07", text(trips, R.id.trips_trip_additional_data_text_duration));
		assertEquals("97", text(trips, R.id.trips_trip_additional_data_text_top_speed));

		AdapterView<?> gallery = trips.findViewById(R.id.trips_trips_gallery_panel);
		assertPickedTripReadable(gallery);
		pick(gallery, "2026-12-11 17:30");
		awaitTrip(trips, "2026-12-11 17:30");
		assertPickedTripReadable(gallery);

		// Loaded once, the trip is shown again without the server.
		fleet.server().stop();
		pick(gallery, "2026-12-10 08:05");
		// Checked without waiting: with the server stopped, the trip must come from what was
		// loaded before.
		assertEquals("10.12.2026", text(trips, R.id.trips_trip_additional_data_date));
		assertEquals("3", text(trips, R.id.trips_trip_additional_data_event_number));
	}

	@Test
	public void theMapShowsTheRouteGpsPointsByZoomAndTheEventMarkers() {
		TripsActivity trips = driverTrips("2026-12-10 08:05");
		TripsMapView map = trips.findViewById(R.id.trips_mapview);
		List<Overlay> overlays = map.getOverlays();

		// Five GPS points with the start and end positions make six lines, under the GPS points and the events.
		assertEquals(8, overlays.size());
		for (int i = 0; i < 6; i++) {
			assertTrue(overlays.get(i) instanceof TripRouteLineOverlay);
		}
		int[] markers = { R.drawable.icon_trips_event_marker_start, R.drawable.icon_trips_event_marker_brake_yellow,
				R.drawable.icon_trips_event_marker_speed_red, R.drawable.icon_trips_event_marker_corner_yellow,
				R.drawable.icon_trips_event_marker_end };
		EventsItemizedOverlay<?> events = eventMarkers(map);
		assertEquals(markers.length, events.size());
		for (int i = 0; i < markers.length; i++) {
			assertTrue("marker " + i, isArt(trips, events.getItem(i).getMarker(0), markers[i]));
		}

		// Heading arrows (16 px) up close, dots (10 px) at middle zoom, none from afar.
		GpsPointItemizedOverlay<?> gpsPoints = (GpsPointItemizedOverlay<?>) overlays.get(6);
		map.getController().setZoom(16);
		draw(map);
		// Seven points: the five GPS points plus the start and end positions.
		assertEquals(7, gpsPoints.size());
		assertEquals(16, gpsPoints.getItem(0).getMarker(0).getIntrinsicWidth());
		map.getController().setZoom(13);
		draw(map);
		assertEquals(7, gpsPoints.size());
		assertEquals(10, gpsPoints.getItem(0).getMarker(0).getIntrinsicWidth());
		map.getController().setZoom(9);
		draw(map);
		// From afar, the overlay is emptied rather than merely hidden.
		assertEquals(0, gpsPoints.size());

		trips.findViewById(R.id.trips_trip_additional_data_button_first_event).performClick();
		assertEquals(View.VISIBLE, trips.findViewById(R.id.trips_event_panel_holder).getVisibility());
		assertEquals("Trip start", text(trips, R.id.trips_event_panel_title));
		// Going to the first event zooms the map to 15.
		assertEquals(15, map.getZoomLevel());

		assertFalse(map.isSatellite());
		trips.findViewById(R.id.trips_controller_mapview_mode_button).performClick();
		assertTrue(map.isSatellite());
		// The map mode is stored, not only shown.
		assertTrue(DataManager.getInstance(trips).isSatelliteEnabledInTrips());
	}

	@Test
	public void theDrawerAndTheEventPanelFollowMarkersArrowsCloseAndSwipe() {
		Addresses.put(EVENT_LATITUDES[1], "5 Broadway", "New York");
		TripsActivity trips = driverTrips("2026-12-10 08:05");
		TripPanelSlidingDrawer drawer = trips.findViewById(R.id.trips_trip_panel_drawer);
		View panel = trips.findViewById(R.id.trips_event_panel_holder);
		EventViewPager pager = trips.findViewById(R.id.widget_trips_event_panel_view_pager);
		View left = trips.findViewById(R.id.trips_event_panel_arrow_left);
		View right = trips.findViewById(R.id.trips_event_panel_arrow_right);

		drawer.open();
		assertTrue(trips.findViewById(R.id.trips_trip_panel).isShown());
		// A tap on a marker closes the open drawer and opens the event panel on that event's page.
		tapMarker(trips, 1);
		Screens.until("the drawer closing", () -> !drawer.isOpened());
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Braking", text(trips, R.id.trips_event_panel_title));
		assertEquals(View.VISIBLE, left.getVisibility());
		// The address header shows the first line followed by a comma.
		Screens.until("the event's address", () -> pageTexts(trips, R.id.trips_event_panel_address_header).contains("5 Broadway,"));

		right.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Speed alert", text(trips, R.id.trips_event_panel_title));
		// The rows are measured only once the pager has laid them out.
		Screens.until("the pages laid out", () -> !pager.isLayoutRequested());
		assertPagesShowWhole(trips);
		left.performClick();
		assertEquals(1, pager.getCurrentItem());
		trips.findViewById(R.id.trips_event_panel_close).performClick();
		assertEquals(View.INVISIBLE, panel.getVisibility());

		tapMarker(trips, 4);
		assertEquals("Trip end", text(trips, R.id.trips_event_panel_title));
		// On the last event there is no next event, so the right arrow is hidden.
		assertEquals(View.INVISIBLE, right.getVisibility());
		long now = SystemClock.uptimeMillis();
		// A 100 px upward swipe on the pager closes the panel.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 120, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 70, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 20, 0));
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	@Test
	public void anAddressArrivingForTheShownEventRefreshesItsPage() throws InterruptedException {
		for (int i = 0; i < EVENT_LATITUDES.length; i++) {
			Addresses.put(EVENT_LATITUDES[i], "Street " + i, "New York");
		}
		// The first look-ups stop at the fourth event, when another trip is picked: the first three keep
		// their addresses, so the trip's next look-ups begin with the fourth event.
		Addresses.hold(EVENT_LATITUDES[3]);
		TripsActivity trips = driverTrips("2026-12-10 08:05");
		Addresses.awaitHeldLookup();
		AdapterView<?> gallery = trips.findViewById(R.id.trips_trips_gallery_panel);
		pick(gallery, "2026-12-11 17:30");
		awaitTrip(trips, "2026-12-11 17:30");
		// Held again before the trip is picked back, so its lookup of the fourth event waits as
		// well.
		Addresses.hold(EVENT_LATITUDES[3]);
		pick(gallery, "2026-12-10 08:05");
		Addresses.awaitHeldLookup();

		tapMarker(trips, 3);
		// The page stays shown while the address is looked up. Releasing the lookup must refresh
		// it in place.
		assertFalse(pageTexts(trips, R.id.trips_event_panel_address_header).contains("Street 3,"));
		Addresses.release.countDown();
		Screens.until("the shown event's address", () -> pageTexts(trips, R.id.trips_event_panel_address_header).contains("Street 3,"));
	}

	@Test
	public void streetViewOpensForAnEventWhenSomethingCanTakeIt() {
		TripsActivity trips = driverTrips("2026-12-10 08:05");
		trips.findViewById(R.id.trips_trip_additional_data_button_first_event).performClick();
		View streetView = trips.findViewById(R.id.trips_event_panel_event_category_and_safety_icon);
		streetView.performClick();
		// With nothing to take a google.streetview link, the click starts nothing.
		assertNull(shadowOf(trips).peekNextStartedActivity());

		ComponentName viewer = new ComponentName("org.example.streetview", "org.example.streetview.Viewer");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("google.streetview");
		shadowOf(trips.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(trips.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		streetView.performClick();
		Intent started = shadowOf(trips).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The trip's start event, at 40.7128,-74.006, viewed with heading 90.
		assertEquals("google.streetview:cbll=40.7128,-74.006&heading=90", started.getDataString());
	}

	@Test
	public void theListGroupsTheTripsByDayWithTheirAddresses() {
		Addresses.put(40.8296, null, "Harlem");
		Addresses.put(40.7131, "1 Broadway", "New York");
		TripsActivity trips = driverTrips("2026-12-11 17:30");
		View toggle = shell.findViewById(R.id.application_action_bar_button_toggle_mode);
		AdapterView<?> list = trips.findViewById(R.id.trips_list_trips);

		toggle.performClick();
		// The list is visible before its rows are laid out, so the row count is awaited too.
		Screens.until("the list", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
		View newest = list.getChildAt(0);
		assertEquals(View.VISIBLE, newest.findViewById(R.id.trips_list_item_trip_header).getVisibility());
		// Newest trip first, under a header with its day and date.
		assertEquals("Friday", text(newest, R.id.trips_list_item_trip_header_start_day));
		assertEquals("11.12.2026", text(newest, R.id.trips_list_item_trip_header_date));
		assertEquals("17:30", text(newest, R.id.trips_list_item_trip_text_start_time));
		Screens.until("the addresses", () -> "1 Broadway ,New York".equals(text(list.getChildAt(0), R.id.trips_list_item_trip_text_end_address)));
		assertEquals("Harlem", text(list.getChildAt(0), R.id.trips_list_item_trip_text_start_address));
		// The next day's trip gets its own header.
		assertEquals("Thursday", text(list.getChildAt(1), R.id.trips_list_item_trip_header_start_day));

		pick(list, "2026-12-10 08:05");
		awaitTrip(trips, "2026-12-10 08:05");
		Screens.until("the map", () -> list.getVisibility() == View.GONE);
		// Picking a trip in the list returns to the map, and the toggle then offers the list
		// again.
		assertEquals("List", text(shell, R.id.application_action_bar_button_toggle_mode));
	}

	@Test
	public void inPrivacyModeTheEventsListTakesTheMapsPlace() {
		ElreLiaActivity shell = Screens.tabShell(fleet, "lead", "lead123");
		TripsActivity trips = managersTrips(shell, dashboardTrips(shell, "Dana Cole"), "2026-12-10 08:05");
		AdapterView<?> events = trips.findViewById(R.id.trips_list_trip_events);
		Screens.until("the events", () -> events.getVisibility() == View.VISIBLE && events.getChildCount() > 1);
		// All five events are listed, start and end included.
		assertEquals(5, events.getAdapter().getCount());
		assertEquals(View.INVISIBLE, trips.findViewById(R.id.trips_mapview).getVisibility());
		View first = events.getChildAt(0);
		// Only the first event of a day carries the date header; the Braking row below has none.
		assertEquals(View.VISIBLE, first.findViewById(R.id.events_list_item_event_header).getVisibility());
		assertEquals("Dec 10, 2026", text(first, R.id.trips_list_item_trip_events_header_date));
		assertEquals("Trip start", text(first, R.id.trips_list_item_trip_events_title));
		View braking = events.getChildAt(1);
		assertEquals(View.GONE, braking.findViewById(R.id.events_list_item_event_header).getVisibility());
		assertEquals("Braking", text(braking, R.id.trips_list_item_trip_events_title));
		assertEquals("62 kmh", text(braking, R.id.trips_list_item_trip_events_speed_value));
		assertEquals(View.VISIBLE, trips.findViewById(R.id.application_action_bar_button_toggle_mode).getVisibility());
	}

	/**
	 * The trips gallery of the driver's dashboard, as picking the driver on the manager's Drivers tab shows it.
	 */
	private static AdapterView<?> dashboardTrips(ElreLiaActivity shell, String driver) {
		final DashboardActivity drivers = TopDriversFragmentTest.driversTab(shell);
		ListView highest = drivers.findViewById(R.id.top_drivers_listview_highest);
		int row = 0;
		// startsWith, since a row carries the score after the name.
		while (!TopDriversFragmentTest.rows(highest).get(row).startsWith(driver)) {
			row++;
		}
		highest.performItemClick(null, row, highest.getItemIdAtPosition(row));
		// The container may not yet hold the driver's dashboard, so the gallery can still be null.
		Screens.until("the driver's trips", () -> drivers.findViewById(R.id.dashboard_trips_panel_listview_trips) != null
				&& ((AdapterView<?>) drivers.findViewById(R.id.dashboard_trips_panel_listview_trips)).getCount() > 0);
		return drivers.findViewById(R.id.dashboard_trips_panel_listview_trips);
	}

	/**
	 * A manager's trips of the driver, as picking the trip that starts at that time in the driver's
	 * dashboard opens them.
	 */
	private static TripsActivity managersTrips(ElreLiaActivity shell, AdapterView<?> dashboardTrips, String startTime) {
		pick(dashboardTrips, startTime);
		Screens.until("the trips screen", () -> shadowOf((Activity) shell).peekNextStartedActivity() != null);
		// Started for a result, which may ask the shell for a relogin.
		assertTrue(shadowOf((Activity) shell).peekNextStartedActivityForResult().requestCode >= 0);
		return Screens.next(shell, TripsActivity.class);
	}

	@Test
	public void anExpiredTokenWithAFailedReloginReturnsToTheLogin() {
		final OnStartApplicationActivity start = Screens.start(OnStartApplicationActivityTest.identityProviderLink("northwind", "manager")
				.putExtra(OnStartApplicationActivity.ACTIVITY_KEY_BOOLEAN_DO_NOT_SHOW_SPLASH_SCREEN, true));
		Screens.until("the login", () -> shadowOf(start).peekNextStartedActivity() != null);
		final ElreLiaActivity shell = Screens.next(start, ElreLiaActivity.class);
		Screens.until("the tabs", () -> shell.getTabWidget().getTabCount() == 4);
		AdapterView<?> dashboardTrips = dashboardTrips(shell, "Dana Cole");
		fleet.server().expireTokens();
		final TripsActivity trips = managersTrips(shell, dashboardTrips, "2026-12-10 08:05");
		// The expired token makes the trips screen finish, asking the shell for a relogin.
		Screens.until("the relogin request", trips::isFinishing);
		Screens.returnResult(shell, trips);
		// The relogin fails, so the shell finishes and the start screen opens the login.
		Screens.until("the relogin", shell::isFinishing);
		Screens.next(Screens.next(shell, OnStartApplicationActivity.class), LoginActivity.class);
	}

	@Test
	public void aTripWithNoEventsHasNoEventPanel() {
		TripsActivity trips = driverTrips("2026-12-11 17:30");
		TextView label = trips.findViewById(R.id.trips_trip_additional_data_event_number_label);
		View firstEvent = trips.findViewById(R.id.trips_trip_additional_data_button_first_event);
		assertEquals("No events", label.getText().toString());
		// The "No events" label is shown in the dashboard's grey.
		assertEquals(trips.getResources().getColor(R.color.dashboard_top_panel_value_grey), label.getCurrentTextColor());
		assertEquals(View.INVISIBLE, firstEvent.getVisibility());

		// After a trip with events, the event-less trip keeps none of them.
		AdapterView<?> gallery = trips.findViewById(R.id.trips_trips_gallery_panel);
		pick(gallery, "2026-12-10 08:05");
		awaitTrip(trips, "2026-12-10 08:05");
		assertEquals(View.VISIBLE, firstEvent.getVisibility());
		pick(gallery, "2026-12-11 17:30");
		assertEquals(View.INVISIBLE, firstEvent.getVisibility());
		// The events pager is emptied, not left holding the previous trip's pages.
		assertEquals(0, ((EventViewPager) trips.findViewById(R.id.widget_trips_event_panel_view_pager)).getAdapter().getCount());
	}

	@Test
	public void aTripWithNoGpsPointsShowsItsDetailsWithoutARoute() {
		TripsActivity trips = driverTrips("2026-12-09 07:50");
		assertEquals("1", text(trips, R.id.trips_trip_additional_data_event_number));
		assertEquals("event", text(trips, R.id.trips_trip_additional_data_event_number_label));
		TripsMapView map = trips.findViewById(R.id.trips_mapview);
		// Only the GPS points and the event markers: with no points there are no route lines.
		assertEquals(2, map.getOverlays().size());
		// Its one event gets no marker.
		assertEquals(0, eventMarkers(map).size());
		assertEquals(View.INVISIBLE, trips.findViewById(R.id.trips_trip_additional_data_button_first_event).getVisibility());
		map.getController().setZoom(16);
		draw(map);
		// Even up close, the GPS point overlay stays empty.
		assertEquals(0, ((GpsPointItemizedOverlay<?>) map.getOverlays().get(0)).size());
	}

	@Test
	public void aTripAnsweredAfterTheScreenIsGoneIsDropped() {
		final ElreLiaActivity shell = Screens.tabShell(fleet, "manager", "manager123");
		pick(dashboardTrips(shell, "Dana Cole"), "2026-12-10 08:05");
		Screens.until("the trips screen", () -> shadowOf((Activity) shell).peekNextStartedActivity() != null);
		// Created, the screen asks for the trip's details, and it goes before the answer.
		Robolectric.buildActivity(TripsActivity.class, shadowOf((Activity) shell).getNextStartedActivity()).create().start().resume()
				.pause().stop().destroy();
		// Nothing is asserted: the test fails only if the answer reaching the destroyed screen
		// throws during this second.
		long gone = System.currentTimeMillis();
		Screens.until("the answer's time", () -> System.currentTimeMillis() - gone > 1000);
	}
}
