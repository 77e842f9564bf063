package com.elrelia.central.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elrelia.central.FleetServerRule;
import com.elrelia.central.R;
import com.elrelia.central.data.DataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen as the start screen opens it, against the fleet server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public final FleetServerRule fleet = new FleetServerRule();

	private static void type(LoginActivity login, String username, String password) {
		((TextView) login.findViewById(R.id.login_text_username)).setText(username);
		((TextView) login.findViewById(R.id.login_text_password)).setText(password);
	}

	private static void awaitToast(String text) {
		// The toast appears only after the server answers, so the test polls for it.
		Screens.until("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginOpensTheTabShell() {
		OnStartApplicationActivity start = Screens.startWithoutSplash();
		LoginActivity login = Screens.next(start, LoginActivity.class);
		type(login, "driver", "driver123");
		login.findViewById(R.id.login_button_login).performClick();
		// A successful login finishes the login screen.
		Screens.until("the login", login::isFinishing);

		// The start screen gets the login's result and only then opens the tab shell.
		Screens.returnResult(start, login);
		Screens.next(start, ElreLiaActivity.class);
		assertTrue(start.isFinishing());
		assertTrue(DataManager.getInstance(RuntimeEnvironment.getApplication()).isLogin());
	}

	@Test
	public void loginErrorsGiveTheAppsMessages() {
		LoginActivity login = Screens.next(Screens.startWithoutSplash(), LoginActivity.class);
		type(login, "driver", "");
		login.findViewById(R.id.login_button_login).performClick();
		// A missing password is caught before any request, so the toast is already there.
		assertEquals("Username or password is missing.", ShadowToast.getTextOfLatestToast());

		type(login, "driver", "wrong");
		login.findViewById(R.id.login_button_login).performClick();
		awaitToast("Invalid user name or password.");
		// After a failure the button can be pressed again.
		assertTrue(login.findViewById(R.id.login_button_login).isClickable());

		// An unreachable server is reported as no internet connection, and the login screen stays
		// open.
		fleet.server().stop();
		login.findViewById(R.id.login_button_login).performClick();
		awaitToast("No internet connection.");
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgotPasswordAsksTheServerForTheUserName() {
		LoginActivity login = Screens.next(Screens.startWithoutSplash(), LoginActivity.class);
		TextView forgot = login.findViewById(R.id.login_button_forgot_password);
		forgot.performClick();
		// A missing user name is caught before any request.
		assertEquals("Username is missing.", ShadowToast.getTextOfLatestToast());

		type(login, "driver", "");
		forgot.performClick();
		awaitToast("Resetting password process has succeeded. Please check your email for further instructions.");
		// After a success the link stays disabled for a while.
		assertFalse(forgot.isClickable());

		type(login, "nobody", "");
		// The link is re-enabled only after a delay, so the test waits for it.
		Screens.until("the link again", forgot::isClickable);
		forgot.performClick();
		awaitToast("Unknown user name.");
	}
}
