package com.elrelia.central.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrelia.central.FleetServerRule;
import com.elrelia.central.RecordingListener;
import com.elrelia.central.data.dao.Driver;
import com.elrelia.central.data.dao.ManagedDriver;
import com.elrelia.central.operations.DashboardOperation;
import com.elrelia.central.operations.FindDriversOperation;
import com.elrelia.central.operations.TopDriversOperation;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of DataManager's requests that the screens' tests don't reach, against the fleet server
 * stand-in: a cancelled search calls back no more, an expired token logs in again and retries, and a
 * forced dashboard is fetched again.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	@Rule
	public final FleetServerRule fleet = new FleetServerRule();

	@Test
	public void aCancelledDriverSearchGivesNoResult() {
		DataManager dataManager = fleet.login("manager", "manager123");
		RecordingListener cancelled = new RecordingListener();
		// The cancelled search is started and then cancelled before the looper runs, so its reply
		// could still arrive late.
		dataManager.findDrivers("a", "1", true, cancelled);
		dataManager.cancelFindingDriversOperation();
		RecordingListener search = new RecordingListener();
		dataManager.findDrivers("pe", "1", true, search);
		List<ManagedDriver> drivers = search.await().get(FindDriversOperation.OPERATION_RESPONSE_DATA_KEY_FIND_DRIVERS);
		assertEquals(1, drivers.size());
		assertEquals("Petrov", drivers.get(0).getLastName());
		// The main looper runs for 300 ms more, so a late callback for the cancelled search would
		// have arrived by now.
		for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, cancelled.results);
	}

	@Test
	public void anExpiredTokenLogsInAgainAndRetries() {
		DataManager dataManager = fleet.login("manager", "manager123");
		// The next request then meets an expired token, which makes the DataManager log in again.
		fleet.server().expireTokens();
		RecordingListener listener = new RecordingListener();
		dataManager.getTopDrivers("1", 3, true, true, listener);
		List<ManagedDriver> drivers = listener.await().get(TopDriversOperation.OPERATION_RESPONSE_DATA_KEY_TOP_DRIVERS);
		assertEquals("Petrov", drivers.get(0).getLastName());
		// Two starts show that the failed request and its retry each called onStart.
		assertEquals("the request and its retry", 2, listener.starts);
	}

	@Test
	public void aForcedDashboardOfTheLastManagedDriverIsFetchedAgain() {
		DataManager dataManager = fleet.login("manager", "manager123");
		RecordingListener first = new RecordingListener();
		// false lets this fetch fill the cache that the forced call below must bypass.
		dataManager.getDashboard("101", "", first, false);
		Driver cached = first.await().get(DashboardOperation.OPERATION_RESPONSE_DATA_KEY_DRIVER);
		RecordingListener forced = new RecordingListener();
		dataManager.getDashboard("101", "", forced, true);
		// A distinct Driver object shows it was fetched again and not taken from the cache.
		assertNotSame(cached, forced.await().get(DashboardOperation.OPERATION_RESPONSE_DATA_KEY_DRIVER));
	}
}
