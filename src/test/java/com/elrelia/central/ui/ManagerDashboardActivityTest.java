package com.elrelia.central.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrelia.central.FleetServerRule;
import com.elrelia.central.R;
import com.elrelia.central.ui.fragment.DashboardFragment;
import com.elrelia.central.ui.fragment.ManagerDashboardFragment;
import com.elrelia.central.ui.fragment.OUHierarchyFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The Overview tab of a manager: the unit's dashboard ("My Dash" for a manager who also drives is in
 * DashboardActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerDashboardActivityTest {

	@Rule
	public final FleetServerRule fleet = new FleetServerRule();

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static List<String> texts(View screen, int id) {
		ViewGroup group = screen.findViewById(id);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof TextView) {
				texts.add(((TextView) group.getChildAt(i)).getText().toString());
			}
		}
		return texts;
	}

	/**
	 * The centre of the thermometer's pointer, as a fraction of the thermometer's height (0 is its top).
	 */
	private static float pointer(View screen, int thermometer, int pointer) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) screen.findViewById(pointer).getLayoutParams();
		// Example: topMargin 90, height 20 and a thermometer 300 high give (90 + 10) / 300 ≈ 0.33.
		return (params.topMargin + params.height / 2f) / screen.findViewById(thermometer).getMeasuredHeight();
	}

	private static int icon(View screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theDashboardShowsTheUnitsScoresCategoriesHistoryAndThresholds() {
		ElreLiaActivity shell = Screens.tabShell(fleet, "manager", "manager123");
		final View screen = Screens.currentTab(shell).getWindow().getDecorView();
		Screens.until("the dashboard", () -> screen.findViewById(R.id.manager_dashboard_panel_safety).getVisibility() == View.VISIBLE);
		assertEquals("Northwind Logistics", text(screen, R.id.change_ou_panel_text_ou_name));
		assertEquals("Including sub-units", text(screen, R.id.change_ou_panel_label_include_exclude_sub_units));
		assertEquals("52", text(screen, R.id.manager_dashboard_safety_panel_value_safety_score));
		assertEquals(R.drawable.icon_category_type_braking_red, icon(screen, R.id.manager_dashboard_panel_safety_categories_icon_braking));
		assertEquals(R.drawable.icon_category_type_speeding_red, icon(screen, R.id.manager_dashboard_panel_safety_categories_icon_speeding));
		assertEquals(R.drawable.icon_category_type_lane_handling_red, icon(screen, R.id.manager_dashboard_panel_safety_categories_icon_lane_handling));
		assertEquals(R.drawable.icon_category_type_accelerating_yellow, icon(screen, R.id.manager_dashboard_panel_safety_categories_icon_accelerating));
		assertEquals(R.drawable.icon_category_type_cornering_yellow, icon(screen, R.id.manager_dashboard_panel_safety_categories_icon_cornering));
		// The four newest months, oldest on the left, under their bubbles.
		assertEquals(Arrays.asList("Aug 01", "Sep 01", "Oct 01", "Nov 01"), texts(screen, R.id.manager_dashboard_safety_panel_history_dates));
		assertEquals(Arrays.asList("Aug 01", "Sep 01", "Oct 01", "Nov 01"), texts(screen, R.id.manager_dashboard_idling_panel_history_dates));
		// Scores in the same order as the dates, oldest first.
		assertEquals(Arrays.asList("54", "53", "51", "51"), texts(screen, R.id.manager_dashboard_safety_panel_history_graph));
		assertEquals(Arrays.asList("4%", "4%", "4%", "4%"), texts(screen, R.id.manager_dashboard_idling_panel_history_graph));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.manager_dashboard_panel_idle).getVisibility());
		// The idling rate has one decimal, while the history bubbles show rounded percentages.
		assertEquals("3.9", text(screen, R.id.manager_dashboard_idling_panel_value_idling_rate));
		// Thresholds: the pointers stand in the yellow third, red on top and green at the bottom.
		float safety = pointer(screen, R.id.manager_driver_panel_safety_thermometer, R.id.manager_driver_panel_safety_thermometer_pointer);
		// The pointer's centre must lie strictly between one third and two thirds of the height.
		assertTrue("safety pointer at " + safety, safety > 1 / 3f && safety < 2 / 3f);
		float idling = pointer(screen, R.id.manager_driver_panel_idling_thermometer, R.id.manager_driver_panel_idling_thermometer_pointer);
		assertTrue("idling pointer at " + idling, idling > 1 / 3f && idling < 2 / 3f);
	}

	/**
	 * Until the Overview's container shows a resumed fragment of that type, and only that one.
	 */
	private static void await(ManagerDashboardActivity overview, Class<?> type) {
		Screens.until(type.getSimpleName(), () -> {
			Fragment shown = overview.getSupportFragmentManager().findFragmentById(R.id.manager_dashboard_fragment_container);
			// Being found is not enough; the fragment must also be resumed.
			return type.isInstance(shown) && shown.isResumed();
		});
		// One child only: a recreate must not leave the old fragment's view alongside the new one.
		assertEquals(1, ((ViewGroup) overview.findViewById(R.id.manager_dashboard_fragment_container)).getChildCount());
	}

	@Test
	public void aRecreatedOverviewKeepsOneDashboardWithItsUnitsAndMyDash() {
		ElreLiaActivity shell = Screens.tabShell(fleet, "lead", "lead123");
		ActivityController<ManagerDashboardActivity> controller = Robolectric.buildActivity(ManagerDashboardActivity.class).setup();
		// Recreated at once, before the first dashboard has loaded.
		ManagerDashboardActivity overview = controller.recreate().get();
		await(overview, ManagerDashboardFragment.class);

		// The dashboard opens the units, and recreated there, Cancel returns to the dashboard.
		overview.findViewById(R.id.change_ou_panel_button_change).performClick();
		await(overview, OUHierarchyFragment.class);
		// A recreate on the units screen keeps that screen, not the dashboard.
		overview = controller.recreate().get();
		await(overview, OUHierarchyFragment.class);
		overview.findViewById(R.id.ou_hierarchy_apply_panel_button_cancel).performClick();
		await(overview, ManagerDashboardFragment.class);

		// Recreated on My Dash, the month-to-date toggle turns the manager's own dashboard.
		shell.findViewById(R.id.application_action_bar_button_my_dashboard).performClick();
		await(overview, DashboardFragment.class);
		// A new instance comes back from recreate, so later checks use myDash and not overview.
		final ManagerDashboardActivity myDash = controller.recreate().get();
		await(myDash, DashboardFragment.class);
		// With no data the manager's own dashboard shows its no-data panel. The toggle then shows
		// the month-to-date panel.
		Screens.until("the dashboard", () -> myDash.findViewById(R.id.dashboard_layout_holder_top_panel_no_data).isShown());
		DashboardActivityTest.tap(myDash.getWindow().getDecorView(), "Month to date");
		assertTrue(myDash.findViewById(R.id.dashboard_layout_holder_top_panel_mtd_data).isShown());
	}
}
