package com.elrelia.central.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.elrelia.central.FleetServerRule;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start screen: the splash, then the route by what is stored, and the identity provider's link.
 */
@RunWith(RobolectricTestRunner.class)
public class OnStartApplicationActivityTest {

	@Rule
	public final FleetServerRule fleet = new FleetServerRule();

	/**
	 * The link the identity provider sends the user back with, its SAML response naming the user.
	 */
	static Intent identityProviderLink(String customer, String username) {
		// Only the NameID is filled in, so the username is the single value the link carries.
		String saml = Base64.getEncoder().encodeToString(("<samlp:Response><saml:Assertion><saml:Subject><saml:NameID>" + username
				+ "</saml:NameID></saml:Subject></saml:Assertion></samlp:Response>").getBytes(StandardCharsets.UTF_8));
		// Base64 may hold '+', '/' and '=', so it is URL-encoded. The customer name goes in as
		// given and must already be URL-safe.
		Uri uri = Uri.parse("elrelia-central://login?CustomerName=" + customer + "&SAMLResponse=" + URLEncoder.encode(saml, StandardCharsets.UTF_8));
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	@Test
	public void theSplashStaysThreeSecondsThenRoutesByTheStoredLogin() {
		long shown = System.currentTimeMillis();
		final OnStartApplicationActivity start = Screens.start(new Intent(Intent.ACTION_MAIN));
		// After one second, the start screen must still have started nothing.
		Screens.until("a second of the splash", () -> System.currentTimeMillis() - shown > 1000);
		assertNull(shadowOf(start).peekNextStartedActivity());
		Screens.until("the end of the splash", () -> shadowOf(start).peekNextStartedActivity() != null);
		// The next screen starts only after at least 3000 ms of splash.
		assertTrue(System.currentTimeMillis() - shown >= 3000);
		Screens.next(start, LoginActivity.class);

		// With a login stored, the start screen goes straight to the tab shell instead of the
		// login.
		fleet.login("driver", "driver123");
		Screens.next(Screens.startWithoutSplash(), ElreLiaActivity.class);
	}

	@Test
	public void anIdentityProviderLinkLogsInThroughTheProvider() {
		Intent link = identityProviderLink("northwind", "manager");
		// The link must resolve to the start screen, so the manifest has to accept this scheme and
		// host.
		assertEquals(OnStartApplicationActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		final OnStartApplicationActivity start = Screens.start(link);
		Screens.until("the login", () -> shadowOf(start).peekNextStartedActivity() != null);
		assertEquals("Login process has been started.", ShadowToast.getTextOfLatestToast());
		ElreLiaActivity shell = Screens.next(start, ElreLiaActivity.class);
		// A manager gets four tabs and lands on the manager dashboard.
		Screens.until("the tabs", () -> shell.getTabWidget().getTabCount() == 4);
		assertTrue(Screens.currentTab(shell) instanceof ManagerDashboardActivity);
	}

	@Test
	public void anExpiredProviderSessionAsksForTheLoginAgain() {
		Intent link = identityProviderLink("northwind", "driver");
		link.putExtra(OnStartApplicationActivity.ACTIVITY_KEY_BOOLEAN_DO_NOT_SHOW_SPLASH_SCREEN, true);
		final OnStartApplicationActivity start = Screens.start(link);
		Screens.until("the login", () -> shadowOf(start).peekNextStartedActivity() != null);
		// Tokens expire after the provider login has begun. The shell's first request then fails,
		// and the user is sent back to the login.
		fleet.server().expireTokens();
		ElreLiaActivity shell = Screens.next(start, ElreLiaActivity.class);

		Screens.until("the relogin", shell::isFinishing);
		Screens.next(Screens.next(shell, OnStartApplicationActivity.class), LoginActivity.class);
	}

	@Test
	public void aLinkWithoutTheProvidersDataOpensTheLogin() {
		// A link without CustomerName and SAMLResponse falls back to the ordinary login.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("elrelia-central://login"));
		link.putExtra(OnStartApplicationActivity.ACTIVITY_KEY_BOOLEAN_DO_NOT_SHOW_SPLASH_SCREEN, true);
		Screens.next(Screens.start(link), LoginActivity.class);
	}
}
