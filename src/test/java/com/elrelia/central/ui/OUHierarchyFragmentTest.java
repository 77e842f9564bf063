package com.elrelia.central.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.elrelia.central.FleetServerRule;
import com.elrelia.central.R;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.data.dao.OrganizationUnitHierarchy;
import com.elrelia.central.data.dao.SubOrganizationUnit;
import com.elrelia.central.ui.fragment.OUHierarchyFragment;
import com.elrelia.central.ui.fragment.TopDriversFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Changing the organisation unit from the Drivers tab: browsing, searching, Up, Back, Cancel and Apply.
 */
@RunWith(RobolectricTestRunner.class)
public class OUHierarchyFragmentTest {

	@Rule
	public final FleetServerRule fleet = new FleetServerRule();

	/**
	 * Waits until a fragment of that type fills the dashboard container and is resumed, so its
	 * views are attached and laid out. It returns the whole window, so lookups reach views both in
	 * and around the container.
	 */
	private static View container(DashboardActivity drivers, Class<?> type) {
		Screens.until(type.getSimpleName(), () -> {
			Fragment shown = drivers.getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment_container);
			return type.isInstance(shown) && shown.isResumed();
		});
		return drivers.getWindow().getDecorView();
	}

	/**
	 * Applies the North Region without its sub-units, and returns the top drivers once they show it.
	 */
	private static View applyNorthRegionAlone(DashboardActivity drivers) {
		final View changeOU = openChangeOU(drivers);
		// level() reads only the rows the list has laid out, so the count is awaited rather than
		// asserted at once.
		Screens.until("the top level", () -> level(changeOU).size() == 1);
		// A click on the row itself opens that unit's level; only its selection button picks the
		// unit.
		row(changeOU, "Northwind Logistics").performClick();
		Screens.until("the sub-units", () -> level(changeOU).size() == 3);
		row(changeOU, "North Region").findViewById(R.id.ou_hierarchy_selection_button).performClick();
		// One click turns the sub-units off, so the default must be to include them. The callers
		// rely on "Excluding sub-units" and doIncludeSubUnits() being false afterwards.
		changeOU.findViewById(R.id.ou_hierarchy_apply_panel_button_include_exclude).performClick();
		changeOU.findViewById(R.id.ou_hierarchy_apply_panel_button_apply).performClick();
		final View lists = container(drivers, TopDriversFragment.class);
		final ListView highest = lists.findViewById(R.id.top_drivers_listview_highest);
		// Both conditions are needed: the list may be visible while it still shows the previous
		// unit's rows.
		Screens.until("the unit's drivers", () -> highest.getVisibility() == View.VISIBLE
				&& TopDriversFragmentTest.rows(highest).equals(Arrays.asList("Sam Rivera 39")));
		return lists;
	}

	private static View openChangeOU(DashboardActivity drivers) {
		drivers.findViewById(R.id.change_ou_panel_button_change).performClick();
		return container(drivers, OUHierarchyFragment.class);
	}

	/**
	 * The unit names of the level shown.
	 */
	private static List<String> level(View screen) {
		ListView list = currentLevel(screen);
		List<String> names = new ArrayList<String>();
		// getChildCount() counts laid-out rows only, so a level taller than the list is cut to
		// what fits.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(ManagerDashboardActivityTest.text(list.getChildAt(i), R.id.ou_hierarchy_ou_name));
		}
		return names;
	}

	private static ListView currentLevel(View screen) {
		ViewPager pager = screen.findViewById(R.id.ou_hierarchy_view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The pager also keeps the neighbouring levels as children. The level shown is the
			// page whose left edge is the current item times the pager's width, e.g. item 2 of a
			// 480 px pager starts at 960. This holds only while pages are exactly as wide as the
			// pager.
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return (ListView) page;
			}
		}
		throw new AssertionError("No level shown");
	}

	private static View row(View screen, String name) {
		ListView list = currentLevel(screen);
		// A name not shown gives index -1, and getChildAt(-1) returns null, so the caller's click
		// then fails with a NullPointerException.
		return list.getChildAt(level(screen).indexOf(name));
	}

	@Test
	public void browseSearchUpAndBack() {
		ElreLiaActivity shell = Screens.tabShell(fleet, "manager", "manager123");
		DashboardActivity drivers = TopDriversFragmentTest.driversTab(shell);
		final View screen = openChangeOU(drivers);
		Screens.until("the top level", () -> level(screen).equals(Arrays.asList("Northwind Logistics")));
		ImageButton checked = row(screen, "Northwind Logistics").findViewById(R.id.ou_hierarchy_selection_button);
		// At the top level the applied unit is marked by the selected icon, with no background
		// behind the button.
		assertEquals(R.drawable.icon_ou_hierarchy_list_item_selection_selected, shadowOf(checked.getDrawable()).getCreatedFromResId());
		assertNull(checked.getBackground());
		final View up = shell.findViewById(R.id.application_action_bar_button_up);
		assertEquals(View.GONE, up.getVisibility());

		row(screen, "Northwind Logistics").performClick();
		Screens.until("the sub-units", () -> level(screen).equals(Arrays.asList("North Region", "South Region", "Workshop")));
		assertEquals(View.VISIBLE, up.getVisibility());
		// Opening a level picks nothing, so there is nothing to apply yet.
		assertEquals(View.GONE, screen.findViewById(R.id.ou_hierarchy_apply_panel).getVisibility());
		up.performClick();
		Screens.until("the top level again", () -> level(screen).equals(Arrays.asList("Northwind Logistics")));
		assertEquals(View.GONE, up.getVisibility());

		EditText query = screen.findViewById(TopDriversFragmentTest.SEARCH_QUERY);
		final ListView results = screen.findViewById(R.id.ou_hierarchy_search_result);
		final View noResults = screen.findViewById(R.id.ou_hierarchy_search_bar_no_results_panel);
		query.setText("zz");
		Screens.until("no units", () -> noResults.getVisibility() == View.VISIBLE);
		query.setText("depot");
		// The unit search covers every level, not just the one shown: three units match "depot".
		Screens.until("the depots", () -> results.getCount() == 3);
		assertEquals(View.GONE, noResults.getVisibility());
		assertEquals("Airport Depot", ((SubOrganizationUnit) results.getItemAtPosition(0)).getName());
		screen.findViewById(TopDriversFragmentTest.SEARCH_CANCEL).performClick();
		// Cancel switches back to the levels at once, without waiting for the looper.
		assertEquals(View.GONE, results.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ou_hierarchy_view_pager).getVisibility());

		row(screen, "Northwind Logistics").performClick();
		Screens.until("the sub-units", () -> level(screen).size() == 3);
		row(screen, "Workshop").findViewById(R.id.ou_hierarchy_selection_button).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ou_hierarchy_apply_panel).getVisibility());
		// Back with a pick pending drops it: the applied unit, and the panel naming it, stay as
		// they were.
		drivers.onBackPressed();
		container(drivers, TopDriversFragment.class);
		OrganizationUnitHierarchy hierarchy = DataManager.getInstance(RuntimeEnvironment.getApplication()).getOrganizationUnitHierarchy();
		assertEquals("Northwind Logistics", hierarchy.getSelectedOrganizationUnit().getName());
		assertEquals("Northwind Logistics", ManagerDashboardActivityTest.text(drivers.getWindow().getDecorView(), R.id.change_ou_panel_text_ou_name));
	}

	@Test
	public void theAppliedUnitDrivesTheListsAndTheDashboard() {
		ElreLiaActivity shell = Screens.tabShell(fleet, "manager", "manager123");
		DashboardActivity drivers = TopDriversFragmentTest.driversTab(shell);
		View screen = openChangeOU(drivers);
		Screens.until("the top level", () -> level(screen).size() == 1);
		row(screen, "Northwind Logistics").performClick();
		Screens.until("the sub-units", () -> level(screen).size() == 3);
		row(screen, "South Region").findViewById(R.id.ou_hierarchy_selection_button).performClick();
		// Cancel drops the pick too, and the Drivers list comes back still on the top unit.
		screen.findViewById(R.id.ou_hierarchy_apply_panel_button_cancel).performClick();
		View topDrivers = container(drivers, TopDriversFragment.class);
		assertEquals("Northwind Logistics", ManagerDashboardActivityTest.text(topDrivers, R.id.change_ou_panel_text_ou_name));

		final View lists = applyNorthRegionAlone(drivers);
		assertEquals("North Region", ManagerDashboardActivityTest.text(lists, R.id.change_ou_panel_text_ou_name));
		assertEquals("Excluding sub-units", ManagerDashboardActivityTest.text(lists, R.id.change_ou_panel_label_include_exclude_sub_units));
		OrganizationUnitHierarchy hierarchy = DataManager.getInstance(RuntimeEnvironment.getApplication()).getOrganizationUnitHierarchy();
		// 10 is North Region's id on the fleet server.
		assertEquals(10, hierarchy.getSelectedOrganizationUnit().getId());
		assertFalse(hierarchy.doIncludeSubUnits());

		shell.getTabHost().setCurrentTab(0);
		final View overview = Screens.currentTab(shell).getWindow().getDecorView();
		// The overview tab follows the unit applied on the Drivers tab. Its safety score 39 is
		// that of Sam Rivera, the unit's only driver.
		Screens.until("the unit's dashboard", () -> "39".equals(ManagerDashboardActivityTest.text(overview, R.id.manager_dashboard_safety_panel_value_safety_score)));
		assertEquals("North Region", ManagerDashboardActivityTest.text(overview, R.id.change_ou_panel_text_ou_name));
	}

	@Test
	public void theOverviewOfAnAppliedUnitAnsweringAfterTheAppHasClosed() {
		ActivityController<ElreLiaActivity> app = TopDriversFragmentTest.closableTabShell(fleet, "manager", "manager123");
		ElreLiaActivity shell = app.get();
		DashboardActivity drivers = TopDriversFragmentTest.driversTab(shell);
		applyNorthRegionAlone(drivers);

		// The overview starts loading the unit's dashboard, and the app closes before it answers.
		shell.getTabHost().setCurrentTab(0);
		// Nothing is asserted after this: the test fails only if the answer reaching the destroyed
		// screen throws while the looper runs.
		app.pause().stop().destroy();
		TopDriversFragmentTest.awaitLateAnswer();
	}
}
