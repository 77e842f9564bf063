package com.elrelia.central.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elrelia.central.FleetServerRule;
import com.elrelia.central.R;
import com.elrelia.central.data.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tab shell after login: configurations, tabs by role, the action bar and its dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ElreLiaActivityTest {

	@Rule
	public final FleetServerRule fleet = new FleetServerRule();

	private static List<String> tabLabels(ElreLiaActivity shell) {
		TabWidget tabs = shell.getTabWidget();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Each tab view carries its label under the same id.
			labels.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.main_tab_widget_label)).getText().toString());
		}
		return labels;
	}

	@Test
	public void tabsAreBuiltByRoleAfterTheConfigurations() {
		ElreLiaActivity driver = Screens.tabShell(fleet, "driver", "driver123");
		DataManager dataManager = DataManager.getInstance(RuntimeEnvironment.getApplication());
		// The configurations are loaded before the tabs are built from the role.
		assertNotNull(dataManager.getApplicationConfigurations());
		assertEquals(Arrays.asList("Dashboard", "Trips", "About"), tabLabels(driver));
		assertTrue(Screens.currentTab(driver) instanceof DashboardActivity);
		final TextView title = driver.findViewById(R.id.application_action_bar_text);
		// The title carries four trailing spaces after the name.
		Screens.until("the driver's name", () -> "Dana Cole    ".equals(title.getText().toString()));
		assertEquals(View.GONE, driver.findViewById(R.id.application_action_bar_logo).getVisibility());
		// The latest dialog is the loading dialog, which is dismissed once the data is in.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading…", shadowOf(loading).getMessage());
		assertFalse(loading.isShowing());
		// The driver's shell is finished and the user logged out, so the next tab shell logs in as
		// the manager.
		driver.finish();

		dataManager.logOut();
		ElreLiaActivity manager = Screens.tabShell(fleet, "manager", "manager123");
		// Only the manager's shell loads the organization unit hierarchy.
		assertNotNull(dataManager.getOrganizationUnitHierarchy());
		assertEquals(Arrays.asList("Overview", "Live Fleet", "Drivers", "About"), tabLabels(manager));
		assertTrue(Screens.currentTab(manager) instanceof ManagerDashboardActivity);
		assertEquals(View.VISIBLE, manager.findViewById(R.id.application_action_bar_logo).getVisibility());
	}

	@Test
	public void aFailedLoadShowsTheConnectivityDialog() {
		fleet.login("driver", "driver123");
		// Logged in first and then the server is stopped, so the shell's loads fail.
		fleet.server().stop();
		// The splash is skipped and the shell starts straight from the stored login.
		ElreLiaActivity shell = Screens.next(Screens.startWithoutSplash(), ElreLiaActivity.class);
		Screens.until("the dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.main_dialog_no_connectivity_error_button_ok) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A failed load builds no tabs.
		assertEquals(0, shell.getTabWidget().getTabCount());
		dialog.findViewById(R.id.main_dialog_no_connectivity_error_button_ok).performClick();
		assertFalse(dialog.isShowing());
	}
}
