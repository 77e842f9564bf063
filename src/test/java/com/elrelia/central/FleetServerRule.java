package com.elrelia.central;

import static org.junit.Assert.assertNull;

import com.elrelia.central.data.DataManager;
import com.elrelia.stub.FleetServer;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a fresh fleet server stand-in on the port that application_server_domain
 * names, and with a fresh DataManager, which otherwise keeps the first test's application:
 * {@code @Rule public final FleetServerRule fleet = new FleetServerRule();}
 */
public class FleetServerRule extends ExternalResource {

	private FleetServer server;

	@Override
	protected void before() throws Throwable {
		Field instance = DataManager.class.getDeclaredField("sIntance");
		instance.setAccessible(true);
		instance.set(null, null);
		server = FleetServer.start();
	}

	@Override
	protected void after() {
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
		assertNull(login.await().message, login.errorType);
		return dataManager;
	}
}
