package com.elrelia.central.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrelia.central.FleetServerRule;
import com.elrelia.central.R;
import com.elrelia.central.ui.fragment.DashboardFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The Drivers tab of a manager: the top and bottom drivers of the chosen unit, and the driver search.
 */
@RunWith(RobolectricTestRunner.class)
public class TopDriversFragmentTest {

	/**
	 * The SearchBar's own ids of its query field and cancel button.
	 */
	static final int SEARCH_QUERY = 100001;
	static final int SEARCH_CANCEL = 100003;

	@Rule
	public final FleetServerRule fleet = new FleetServerRule();

	/**
	 * The Drivers tab of the manager, once its first list is shown.
	 */
	static DashboardActivity driversTab(ElreLiaActivity shell) {
		// Tab 2 is the Drivers tab of a manager's shell.
		shell.getTabHost().setCurrentTab(2);
		DashboardActivity drivers = (DashboardActivity) Screens.currentTab(shell);
		ListView highest = drivers.findViewById(R.id.top_drivers_listview_highest);
		// The list becomes visible only once its first answer has loaded.
		Screens.until("the top drivers", () -> highest.getVisibility() == View.VISIBLE);
		return drivers;
	}

	/**
	 * The names and scores the list shows, row by row.
	 */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are built from the adapter with no view to reuse, so every row is read,
			// including those beyond the laid-out part.
			View row = list.getAdapter().getView(i, null, list);
			String score = ManagerDashboardActivityTest.text(row, R.id.top_drivers_driver_safety_score);
			// A score is appended only while its view is visible: a driver without one, like "Jo
			// Park", shows the name alone.
			rows.add(ManagerDashboardActivityTest.text(row, R.id.top_drivers_driver_full_name)
					+ (row.findViewById(R.id.top_drivers_driver_safety_score).getVisibility() == View.VISIBLE ? " " + score : ""));
		}
		return rows;
	}

	/**
	 * The tab shell of a user logged in, with its tabs built, under a controller that can close it.
	 */
	static ActivityController<ElreLiaActivity> closableTabShell(FleetServerRule fleet, String username, String password) {
		fleet.login(username, password);
		final ActivityController<ElreLiaActivity> app = Robolectric.buildActivity(ElreLiaActivity.class,
				shadowOf(Screens.startWithoutSplash()).getNextStartedActivity()).setup();
		Screens.until("the tabs", () -> app.get().getTabWidget().getTabCount() > 0);
		return app;
	}

	/**
	 * Runs the main looper for a second, in which a request still out when the app closed answers.
	 */
	static void awaitLateAnswer() {
		// Nothing is asserted: the test fails only if the late answer throws during this second.
		final long answered = System.currentTimeMillis() + 1000;
		Screens.until("the answer", () -> System.currentTimeMillis() > answered);
	}

	private static void type(DashboardActivity drivers, String query) {
		((EditText) drivers.findViewById(SEARCH_QUERY)).setText(query);
	}

	@Test
	public void theHighestAndLowestScoresOfTheUnit() {
		DashboardActivity drivers = driversTab(Screens.tabShell(fleet, "manager", "manager123"));
		assertEquals("Northwind Logistics", ManagerDashboardActivityTest.text(drivers.getWindow().getDecorView(), R.id.change_ou_panel_text_ou_name));
		// Highest score first, with equal scores (58) both kept. The driver without a score comes
		// last.
		assertEquals(Arrays.asList("Ivan Petrov 88", "Farah Khan 74", "Eli Brooks 58", "Kim Lowe 58", "Lena Ortiz 56", "Gus Novak 45",
				"Sam Rivera 39", "Dana Cole 32", "Hana Sato 22", "Jo Park"), rows(drivers.findViewById(R.id.top_drivers_listview_highest)));

		drivers.findViewById(R.id.top_drivers_select_panel_button_lowest).performClick();
		final ListView lowest = drivers.findViewById(R.id.top_drivers_listview_lowest);
		Screens.until("the bottom drivers", () -> lowest.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, drivers.findViewById(R.id.top_drivers_listview_highest).getVisibility());
		// The bottom list runs the other way, lowest score first.
		assertEquals(Arrays.asList("Hana Sato 22", "Dana Cole 32", "Sam Rivera 39"), rows(lowest).subList(0, 3));
	}

	@Test
	public void aSearchWithoutResultsThenOneWithResults() {
		final DashboardActivity drivers = driversTab(Screens.tabShell(fleet, "manager", "manager123"));
		final View noResults = drivers.findViewById(R.id.top_drivers_search_bar_no_results_panel);
		final ListView results = drivers.findViewById(R.id.top_drivers_listview_search_result);
		type(drivers, "zz");
		Screens.until("no results", () -> noResults.getVisibility() == View.VISIBLE);
		// With no results, the panel shows and the list stays empty.
		assertEquals(0, results.getCount());

		type(drivers, "ark");
		Screens.until("a result", () -> results.getCount() == 1);
		assertEquals(Arrays.asList("Jo Park"), rows(results));
		assertEquals(View.GONE, noResults.getVisibility());
	}

	@Test
	public void searchAsYouTypeCancelAndPickADriver() {
		ElreLiaActivity shell = Screens.tabShell(fleet, "manager", "manager123");
		final DashboardActivity drivers = driversTab(shell);
		final ListView results = drivers.findViewById(R.id.top_drivers_listview_search_result);
		View topDrivers = drivers.findViewById(R.id.top_drivers_top_drivers_panel);
		// The configurations' minimum is two letters: one starts nothing.
		type(drivers, "a");
		// Idles a whole second without waiting on a condition, so a search started late would
		// still have had time to show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, results.getVisibility());

		EditText query = drivers.findViewById(SEARCH_QUERY);
		query.append("n");
		Screens.until("the results", () -> results.getVisibility() == View.VISIBLE);
		// Results come in name order, not score order, and replace the top drivers panel.
		assertEquals(Arrays.asList("Dana Cole 32", "Farah Khan 74", "Hana Sato 22", "Ivan Petrov 88"), rows(results));
		assertEquals(View.GONE, topDrivers.getVisibility());
		query.append("a");
		// "ana" narrows the four "an" matches to two.
		Screens.until("the narrower results", () -> results.getCount() == 2);
		// Deleting a letter that leaves enough of them searches again without cancelling.
		query.getText().delete(2, 3);
		assertEquals(View.VISIBLE, results.getVisibility());
		Screens.until("the results again", () -> results.getCount() == 4);

		drivers.findViewById(SEARCH_CANCEL).performClick();
		// Cancel clears the query, as well as hiding the results.
		assertEquals("", query.getText().toString());
		assertEquals(View.GONE, results.getVisibility());
		assertEquals(View.VISIBLE, topDrivers.getVisibility());

		type(drivers, "novak");
		Screens.until("the driver", () -> results.getVisibility() == View.VISIBLE && results.getCount() == 1);
		// Clicking a result with no view passes only its position and id.
		results.performItemClick(null, 0, results.getItemIdAtPosition(0));
		Screens.until("the driver's dashboard", () -> drivers.getSupportFragmentManager()
				.findFragmentById(R.id.dashboard_fragment_container) instanceof DashboardFragment);
		// 104 is Gus Novak's id on the fleet server.
		assertEquals(104, DashboardActivity.getSelectedManagedDriver().getId());
		final TextView title = shell.findViewById(R.id.application_action_bar_text);
		// Trimmed, since the title may carry spaces around the name.
		Screens.until("the driver's name", () -> title.getText().toString().trim().equals("Gus Novak"));
	}

	@Test
	public void theBottomDriversAnsweringAfterTheAppHasClosed() {
		ActivityController<ElreLiaActivity> app = closableTabShell(fleet, "manager", "manager123");
		DashboardActivity drivers = driversTab(app.get());
		// The bottom drivers start loading, and the app closes before they answer.
		drivers.findViewById(R.id.top_drivers_select_panel_button_lowest).performClick();
		app.pause().stop().destroy();
		awaitLateAnswer();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void theSearchTextIsNineDpHighOnADenseScreen() {
		DashboardActivity drivers = driversTab(Screens.tabShell(fleet, "manager", "manager123"));
		// 9 dp are 18 px at a density of 2.
		assertEquals(18f, ((EditText) drivers.findViewById(SEARCH_QUERY)).getTextSize(), 0f);
	}
}
