package com.elrelia.central.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrelia.central.FleetServerRule;
import com.elrelia.central.R;
import com.elrelia.central.data.dao.Driver;
import com.elrelia.central.ui.adapters.TripsPanelAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The driver dashboard (DashboardActivity with DashboardFragment) from the app's start, against the fleet
 * server stand-in: its panels by the data the server has, the month-to-date toggle, the tip dialog, the
 * trips gallery, a manager's own dashboard and that of a driver the manager picks.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

	@Rule
	public final FleetServerRule fleet = new FleetServerRule();

	@Test
	public void aDriversDashboardAnsweringAfterTheAppHasClosed() {
		// The controller is needed to run the shell's pause, stop and destroy.
		ActivityController<ElreLiaActivity> app = TopDriversFragmentTest.closableTabShell(fleet, "manager", "manager123");
		DashboardActivity drivers = TopDriversFragmentTest.driversTab(app.get());
		ListView highest = drivers.findViewById(R.id.top_drivers_listview_highest);
		// Picks the first driver in the highest list.
		highest.performItemClick(null, 0, highest.getItemIdAtPosition(0));
		// The driver's dashboard starts loading, and the app closes before it answers.
		drivers.getSupportFragmentManager().executePendingTransactions();
		// The shell is destroyed while the dashboard request is still open.
		app.pause().stop().destroy();
		// There is no assertion here. The test fails only if something throws while the late
		// answer arrives.
		TopDriversFragmentTest.awaitLateAnswer();
	}

	@Test
	public void aDashboardReloadedForAnotherDriverShowsOnlyItsOwnPanels() {
		ActivityController<ElreLiaActivity> app = TopDriversFragmentTest.closableTabShell(fleet, "lead", "lead123");
		ElreLiaActivity shell = app.get();
		final View myDash = shell.findViewById(R.id.application_action_bar_button_my_dashboard);
		Screens.until("the My Dash button", myDash::isShown);
		myDash.performClick();
		final Activity overview = Screens.currentTab(shell);
		// The no-data panel exists only once the dashboard fragment is inflated, hence the null
		// check.
		Screens.until("the own dashboard", () -> overview.findViewById(R.id.dashboard_layout_holder_top_panel_no_data) != null
				&& shown(overview, R.id.dashboard_layout_holder_top_panel_no_data));
		// Selects driver 101 on the Drivers tab. The next line returns to the overview tab.
		pick(TopDriversFragmentTest.driversTab(shell), 101);
		shell.getTabHost().setCurrentTab(0);

		// The Drivers tab now names driver 101 as the selected driver: away from the app and back, the
		// dashboard loads again, for that driver.
		app.pause().stop().restart().resume();
		Screens.until("the driver's dashboard", () -> shown(overview, R.id.dashboard_layout_holder_top_panel_full_data));
		// The lead's own no-data panel must not stay beside the driver's panels.
		assertFalse(shown(overview, R.id.dashboard_layout_holder_top_panel_no_data));
	}

	/**
	 * The dashboard tab of a driver, once its data is shown.
	 */
	private Activity dashboard(String username, String password) {
		return dashboard(Screens.tabShell(fleet, username, password));
	}

	private static Activity dashboard(ElreLiaActivity shell) {
		final Activity dashboard = Screens.currentTab(shell);
		// Loading ends with either the trips gallery or the no-data panel shown.
		Screens.until("the dashboard", () -> dashboard.findViewById(R.id.dashboard_trips_panel_listview_trips).isShown()
				|| dashboard.findViewById(R.id.dashboard_layout_holder_top_panel_no_data).isShown());
		return dashboard;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int color(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getCurrentTextColor();
	}

	private static int color(int color) {
		// Resolves a color resource to the ARGB value that getCurrentTextColor returns.
		return RuntimeEnvironment.getApplication().getResources().getColor(color);
	}

	/**
	 * Taps the topmost shown text, as the user does: the tap goes to the text or to the clickable view
	 * around it.
	 */
	static void tap(View view, String text) {
		View found = find(view, text);
		assertNotNull("Nothing shown reads " + text, found);
		// The click goes to the nearest clickable ancestor of the text, as a real tap would.
		while (!found.isClickable()) {
			found = (View) found.getParent();
		}
		found.performClick();
	}

	private static View find(View view, String text) {
		// Only shown views match, so a hidden panel with the same label is skipped.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// Children are searched from last to first, because later children draw on top. A view
		// that is not a group starts at -1 and has no children to search.
		for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).isShown();
	}

	@Test
	public void lastSevenDaysShowTheScoresTeamAndTip() {
		Activity dashboard = dashboard("driver", "driver123");
		assertTrue(shown(dashboard, R.id.dashboard_layout_holder_top_panel_full_data));
		assertEquals("32", text(dashboard, R.id.dashboard_top_panel_full_data_text_score));
		// Each score is compared by its color as well as its text: 32 is green, the team's 49 is
		// yellow.
		assertEquals(color(R.color.green), color(dashboard, R.id.dashboard_top_panel_full_data_text_score));
		assertEquals("2.1", text(dashboard, R.id.dashboard_top_panel_full_data_text_idle_rate));
		assertEquals(color(R.color.green), color(dashboard, R.id.dashboard_top_panel_full_data_text_idle_rate_percent));
		assertEquals("49", text(dashboard, R.id.dashboard_bottom_panel_text_team_score));
		assertEquals(color(R.color.yellow), color(dashboard, R.id.dashboard_bottom_panel_text_team_score));
		assertEquals("1", text(dashboard, R.id.dashboard_bottom_panel_text_position_in_team_position));
		// The team position is split into "1" and "/3", which makes the driver first of three.
		assertEquals("/3", text(dashboard, R.id.dashboard_bottom_panel_text_position_in_team_sum));
		assertEquals("Brake early", text(dashboard, R.id.dashboard_tip_panel_text_title));
		assertEquals("Hard braking is a warning sign.", text(dashboard, R.id.dashboard_tip_panel_text_teaser));
		assertTrue(shown(dashboard, R.id.dashboard_tip_panel_icon_click_marker));
		assertEquals(3, ((Gallery) dashboard.findViewById(R.id.dashboard_trips_panel_listview_trips)).getCount());
		// Of the top panels, only the full-data panel may be shown.
		for (int id : new int[] {R.id.dashboard_layout_holder_top_panel_no_idle_rate, R.id.dashboard_layout_holder_top_panel_no_safety_data,
				R.id.dashboard_layout_holder_top_panel_no_data, R.id.dashboard_layout_holder_top_panel_mtd_data}) {
			assertFalse(shown(dashboard, id));
		}
	}

	@Test
	public void monthToDateTogglesWithLastSevenDays() {
		Activity dashboard = dashboard("driver", "driver123");
		tap(dashboard.getWindow().getDecorView(), "Month to date");
		assertTrue(shown(dashboard, R.id.dashboard_layout_holder_top_panel_mtd_data));
		assertEquals("28", text(dashboard, R.id.dashboard_top_panel_mtd_data_text_score));
		assertEquals(color(R.color.green), color(dashboard, R.id.dashboard_top_panel_mtd_data_text_score));
		assertEquals("02:09", text(dashboard, R.id.dashboard_top_panel_mtd_data_text_driving_hours));
		tap(dashboard.getWindow().getDecorView(), "Last 7 days");
		assertFalse(shown(dashboard, R.id.dashboard_layout_holder_top_panel_mtd_data));
		assertTrue(shown(dashboard, R.id.dashboard_layout_holder_top_panel_full_data));
	}

	@Test
	public void theTipPanelOpensTheTipDialog() {
		Activity dashboard = dashboard("driver", "driver123");
		tap(dashboard.getWindow().getDecorView(), "Brake early");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Brake early", ((TextView) dialog.findViewById(R.id.dashboard_tip_dialog_tip_title)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.dashboard_tip_dialog_tip_text)).getText().toString().startsWith("Look further ahead"));
		assertNotNull(((ImageView) dialog.findViewById(R.id.dashboard_tip_dialog_tip_category_type)).getDrawable());
		dialog.findViewById(R.id.dashboard_tip_dialog_button_close).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aTripPickedInTheGalleryOpensInTheTripsTab() {
		final ElreLiaActivity shell = Screens.tabShell(fleet, "driver", "driver123");
		Activity dashboard = dashboard(shell);
		Gallery gallery = dashboard.findViewById(R.id.dashboard_trips_panel_listview_trips);
		// The adapter position is looked up by trip id, and the click passes the view, the
		// position and that id.
		int position = ((TripsPanelAdapter) gallery.getAdapter()).getItemPositionById(9001);
		gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, 9001);
		// Tab 1 is Trips.
		Screens.until("the trips tab", () -> shell.getTabHost().getCurrentTab() == 1);
		assertEquals(9001, ElreLiaActivity.getSelectedTripId());
		assertTrue(Screens.currentTab(shell) instanceof TripsActivity);
	}

	/**
	 * Picks the driver on the manager's Drivers tab and waits for the driver's dashboard.
	 */
	private static void pick(final DashboardActivity drivers, long driverId) {
		ListView highest = drivers.findViewById(R.id.top_drivers_listview_highest);
		int position = 0;
		// The driver must be in the highest list, or the search runs past its end.
		while (highest.getItemIdAtPosition(position) != driverId) {
			position++;
		}
		highest.performItemClick(null, position, driverId);
		// The dashboard fragment takes the list's place. Its gallery is null until it is inflated.
		Screens.until("the driver's dashboard", () -> drivers.findViewById(R.id.dashboard_trips_panel_listview_trips) != null
				&& drivers.findViewById(R.id.dashboard_trips_panel_listview_trips).isShown());
	}

	@Test
	public void aDriverPickedByAManager() {
		ElreLiaActivity shell = Screens.tabShell(fleet, "manager", "manager123");
		DashboardActivity drivers = TopDriversFragmentTest.driversTab(shell);
		pick(drivers, 101);
		assertEquals("32", text(drivers, R.id.dashboard_top_panel_full_data_text_score));
		final TextView title = shell.findViewById(R.id.application_action_bar_text);
		// The action bar title has four trailing spaces after the name.
		assertEquals("Dana Cole    ", title.getText().toString());
		// Index 2 of the compound drawables is the right one.
		assertNotNull("the fleet-elite mark", title.getCompoundDrawables()[2]);

		// Back from another tab, the dashboard puts the driver's name and mark in the action bar again.
		shell.getTabHost().setCurrentTab(3);
		Screens.until("the cleared action bar", () -> !title.isShown());
		shell.getTabHost().setCurrentTab(2);
		Screens.until("the driver's name", () -> title.isShown() && "Dana Cole    ".equals(title.getText().toString()));
		assertNotNull(title.getCompoundDrawables()[2]);

		// A trip picked in the gallery opens in the trips screen, with the driver.
		Gallery gallery = drivers.findViewById(R.id.dashboard_trips_panel_listview_trips);
		int position = ((TripsPanelAdapter) gallery.getAdapter()).getItemPositionById(9003);
		gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, 9003);
		// Idling lets the queued start of the trips activity run, so it can be read next.
		shadowOf(Looper.getMainLooper()).idle();
		Intent trips = shadowOf((Activity) shell).getNextStartedActivity();
		assertEquals(TripsActivity.class.getName(), trips.getComponent().getClassName());
		// The picked driver travels in the intent and must carry trip 9003.
		assertNotNull(((Driver) trips.getSerializableExtra("com.elrelia.android.util.data_selected_driver")).getTripById(9003));
		assertEquals(9003, ElreLiaActivity.getSelectedTripId());

		// After the month of one driver, the next driver picked opens on the last 7 days.
		tap(drivers.getWindow().getDecorView(), "Month to date");
		// Back from the driver's dashboard returns to the list, where driver 106 is picked.
		drivers.onBackPressed();
		pick(drivers, 106);
		// The new driver opens on the last 7 days. The month must be tapped again to show 20.
		assertEquals("Hana Sato    ", title.getText().toString());
		tap(drivers.getWindow().getDecorView(), "Month to date");
		assertTrue(shown(drivers, R.id.dashboard_layout_holder_top_panel_mtd_data));
		assertEquals("20", text(drivers, R.id.dashboard_top_panel_mtd_data_text_score));
	}

	@Test
	public void aDriverWithoutSafetyDataGetsItsPanels() {
		// Jo Park has a trip but no safety score yet, nor a month-to-date score.
		Activity dashboard = dashboard("jo", "jo123");
		assertTrue(shown(dashboard, R.id.dashboard_layout_holder_top_panel_no_safety_data));
		// Without a safety score there is no team panel.
		assertFalse(shown(dashboard, R.id.dashboard_layout_holder_bottom_panel));
		assertEquals(1, ((Gallery) dashboard.findViewById(R.id.dashboard_trips_panel_listview_trips)).getCount());
		tap(dashboard.getWindow().getDecorView(), "Month to date");
		// The month view has its own no-data panel, and the last-7-days panel is hidden.
		assertTrue(shown(dashboard, R.id.dashboard_layout_holder_top_panel_mtd_no_data));
		assertFalse(shown(dashboard, R.id.dashboard_layout_holder_top_panel_no_safety_data));
	}

	@Test
	public void aDriverWithoutIdleRateGetsItsPanel() {
		// Lena Ortiz has a safety score and a trip but no idle rate.
		Activity dashboard = dashboard("lena", "lena123");
		// A safety score without an idle rate gets its own panel in place of the full one.
		assertTrue(shown(dashboard, R.id.dashboard_layout_holder_top_panel_no_idle_rate));
		assertFalse(shown(dashboard, R.id.dashboard_layout_holder_top_panel_full_data));
		assertEquals("56", text(dashboard, R.id.dashboard_top_panel_no_idle_rate_text_score));
		assertEquals(color(R.color.yellow), color(dashboard, R.id.dashboard_top_panel_no_idle_rate_text_score));
		assertEquals("55", text(dashboard, R.id.dashboard_bottom_panel_text_team_score));
		assertEquals("2", text(dashboard, R.id.dashboard_bottom_panel_text_position_in_team_position));
		assertEquals("Drive smoothly", text(dashboard, R.id.dashboard_tip_panel_text_title));
	}

	@Test
	public void myDashOfAManagerWithoutTripsShowsNoDataAndTheMonth() {
		ElreLiaActivity shell = Screens.tabShell(fleet, "lead", "lead123");
		final View myDash = shell.findViewById(R.id.application_action_bar_button_my_dashboard);
		Screens.until("the My Dash button", myDash::isShown);
		myDash.performClick();
		final Activity overview = Screens.currentTab(shell);
		Screens.until("the dashboard", () -> overview.findViewById(R.id.dashboard_layout_holder_top_panel_no_data) != null
				&& overview.findViewById(R.id.dashboard_layout_holder_top_panel_no_data).isShown());
		// On their own dashboard, a manager has no managed driver selected.
		assertNull(DashboardActivity.getSelectedManagedDriver());
		final TextView title = shell.findViewById(R.id.application_action_bar_text);
		// Trimmed because the title carries trailing spaces.
		Screens.until("the manager's name", () -> title.getText().toString().trim().equals("Sam Rivera"));
		// The My Dash button is hidden while the own dashboard shows.
		assertFalse(myDash.isShown());
		assertFalse(shown(overview, R.id.dashboard_layout_holder_bottom_panel));
		assertFalse(shown(overview, R.id.dashboard_trips_panel_listview_trips));
		tap(overview.getWindow().getDecorView(), "Month to date");
		assertTrue(shown(overview, R.id.dashboard_layout_holder_top_panel_mtd_data));
		assertEquals("35", text(overview, R.id.dashboard_top_panel_mtd_data_text_score));
		// With no trips, the month's driving hours read 00:00.
		assertEquals("00:00", text(overview, R.id.dashboard_top_panel_mtd_data_text_driving_hours));

		// Back on the overview, My Dash opens on the last 7 days again, and one tap turns to the month.
		overview.onBackPressed();
		myDash.performClick();
		Screens.until("the dashboard again", () -> overview.findViewById(R.id.dashboard_layout_holder_top_panel_no_data).isShown());
		tap(overview.getWindow().getDecorView(), "Month to date");
		assertTrue(shown(overview, R.id.dashboard_layout_holder_top_panel_mtd_data));
	}

	/**
	 * The fragments that the dashboard's container shows.
	 */
	private static int fragmentsShown(Activity screen) {
		// Each fragment view is one child of the container. A recreation must not add a second.
		return ((ViewGroup) screen.findViewById(R.id.dashboard_fragment_container)).getChildCount();
	}

	@Test
	public void aRecreatedDriversDashboardIsShownOnce() {
		Screens.tabShell(fleet, "driver", "driver123");
		// Recreating at once checks that the restored fragment and a newly added one are not both
		// shown.
		final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().recreate().get();
		Screens.until("the dashboard", () -> dashboard.findViewById(R.id.dashboard_trips_panel_listview_trips) != null
				&& shown(dashboard, R.id.dashboard_trips_panel_listview_trips));
		assertEquals(1, fragmentsShown(dashboard));
		tap(dashboard.getWindow().getDecorView(), "Month to date");
		assertTrue(shown(dashboard, R.id.dashboard_layout_holder_top_panel_mtd_data));
	}

	@Test
	public void aRecreatedDriversTabKeepsItsListItsDriverAndItsToggle() {
		Screens.tabShell(fleet, "manager", "manager123");
		// The controller is kept so that the screen can be recreated twice.
		ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
		final DashboardActivity drivers = controller.recreate().get();
		Screens.until("the top drivers", () -> drivers.findViewById(R.id.top_drivers_listview_highest) != null
				&& shown(drivers, R.id.top_drivers_listview_highest));
		assertEquals(1, fragmentsShown(drivers));
		pick(drivers, 101);

		// Recreated on the picked driver's dashboard, the screen still shows that driver, and the toggle turns it.
		final DashboardActivity again = controller.recreate().get();
		Screens.until("the driver's dashboard", () -> again.findViewById(R.id.dashboard_trips_panel_listview_trips) != null
				&& shown(again, R.id.dashboard_trips_panel_listview_trips));
		assertEquals("32", text(again, R.id.dashboard_top_panel_full_data_text_score));
		tap(again.getWindow().getDecorView(), "Month to date");
		assertTrue(shown(again, R.id.dashboard_layout_holder_top_panel_mtd_data));
		assertEquals("28", text(again, R.id.dashboard_top_panel_mtd_data_text_score));
	}
}
