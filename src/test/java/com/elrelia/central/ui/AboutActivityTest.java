package com.elrelia.central.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.elrelia.central.FleetServerRule;
import com.elrelia.central.R;
import com.elrelia.central.data.DataManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The About tab: the version, the user and the login date, and the sign-out with its confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Rule
	public final FleetServerRule fleet = new FleetServerRule();

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutShowsTheUserAndSignsOutAfterConfirming() {
		ElreLiaActivity shell = Screens.tabShell(fleet, "driver", "driver123");
		// Tab 2 is About in the driver's tabs (Dashboard, Trips, About).
		shell.getTabHost().setCurrentTab(2);
		AboutActivity about = (AboutActivity) Screens.currentTab(shell);
		assertEquals("1.0", text(about, R.id.about_details_label_version));
		assertEquals("Dana Cole", text(about, R.id.about_details_label_logged_in_as));
		// The login happened during this test, so the shown date is today's, in English month
		// form.
		assertEquals(new SimpleDateFormat("MMM d yyyy", Locale.ENGLISH).format(new Date()), text(about, R.id.about_details_label_logged_in_date));

		about.findViewById(R.id.about_button_sign_out).performClick();
		Dialog confirmation = ShadowDialog.getLatestDialog();
		// Cancelling closes the confirmation and leaves the user logged in.
		confirmation.findViewById(R.id.about_dialog_signout_confirmation__button_cancel).performClick();
		assertFalse(confirmation.isShowing());
		DataManager dataManager = DataManager.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(dataManager.isLogin());

		about.findViewById(R.id.about_button_sign_out).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.about_dialog_signout_confirmation__button_yes).performClick();
		// Confirming signs out, finishes the shell and goes back to the start activity.
		Screens.until("the sign-out", shell::isFinishing);
		OnStartApplicationActivity start = Screens.next(shell, OnStartApplicationActivity.class);
		assertFalse(dataManager.isLogin());
		Screens.until("the splash", () -> shadowOf(start).peekNextStartedActivity() != null);
		// After sign-out the login screen still fills in the last username.
		assertEquals("driver", text(Screens.next(start, LoginActivity.class), R.id.login_text_username));
	}
}
