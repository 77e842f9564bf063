package com.elrelia.central;

import static org.junit.Assert.assertNull;

import android.support.v4.content.LocalBroadcastManager;

import com.elrelia.central.data.DataManager;
import com.elrelia.central.ui.DashboardActivity;
import com.elrelia.stub.FleetServer;
import com.lanviza.sdk.LanviZa;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a fresh fleet server stand-in on the port that application_server_domain
 * names, and with a fresh DataManager, LocalBroadcastManager and LanviZa SDK and no driver picked on the
 * Drivers tab, as in a new process: they otherwise keep an earlier test's application, screens and session:
 * {@code @Rule public final FleetServerRule fleet = new FleetServerRule();}
 */
public class FleetServerRule extends ExternalResource {

	private FleetServer server;

	@Override
	protected void before() throws Throwable {
		// The singletons are cleared before the server starts, so no instance from an earlier test
		// can reach the new server.
		clear(DataManager.class, "sIntance");
		clear(LocalBroadcastManager.class, "mInstance");
		clear(LanviZa.class, "instance");
		DashboardActivity.setSelectedManagedDriver(null);
		server = FleetServer.start();
	}

	/**
	 * Throws when the field is missing, so a renamed field fails every test at once instead of
	 * leaking state.
	 */
	private static void clear(Class<?> type, String singleton) throws ReflectiveOperationException {
		Field instance = type.getDeclaredField(singleton);
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Override
	protected void after() {
		// ExternalResource calls after even when the test fails, so the port is always freed.
		server.stop();
	}

	public FleetServer server() {
		return server;
	}

	/**
	 * The app's DataManager, logged in as the user of the data file, as after the login screen.
	 */
	public DataManager login(String username, String password) {
		DataManager dataManager = DataManager.getInstance(RuntimeEnvironment.getApplication());
		RecordingListener login = new RecordingListener();
		dataManager.login(username, password, login);
		// When login failed, the assertion's message is errorType.
		assertNull(login.await().message, login.errorType);
		return dataManager;
	}
}
