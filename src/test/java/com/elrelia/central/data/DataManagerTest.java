package com.elrelia.central.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrelia.central.FleetServerRule;
import com.elrelia.central.RecordingListener;
import com.elrelia.central.communication.CommunicationManager.ErrorType;
import com.elrelia.central.data.DataManager.UserRole;
import com.elrelia.central.data.dao.CategoryType;
import com.elrelia.central.data.dao.Configurations;
import com.elrelia.central.data.dao.Driver;
import com.elrelia.central.data.dao.Event;
import com.elrelia.central.data.dao.ManagedDriver;
import com.elrelia.central.data.dao.OrganizationUnitHierarchy;
import com.elrelia.central.data.dao.SafetyLevel;
import com.elrelia.central.data.dao.Tip;
import com.elrelia.central.data.dao.Trip;
import com.elrelia.central.data.dao.Vehicle;
import com.elrelia.central.data.dao.manager.SafetyCategory;
import com.elrelia.central.data.dao.manager.SafetyPanel;
import com.elrelia.central.data.dao.manager.Manager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each data-layer job through DataManager, as the screens call it, against the fleet server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	@Rule
	public final FleetServerRule fleet = new FleetServerRule();

	@Test
	public void loginStoresTheUserOrShowsTheServerMessage() {
		DataManager dataManager = DataManager.getInstance(RuntimeEnvironment.getApplication());
		RecordingListener wrong = new RecordingListener();
		dataManager.login("lead", "wrong", wrong);
		assertEquals(ErrorType.INVALID_REQUEST_PARAMETERS, wrong.await().errorType);
		assertEquals("Invalid user name or password.", wrong.message);
		assertFalse(dataManager.isLogin());

		fleet.login("lead", "lead123");
		assertTrue(dataManager.isLogin());
		assertEquals(UserRole.MANAGER_AND_DRIVER, dataManager.getUserRole());
		assertEquals("Sam Rivera", dataManager.getLogedInUserFullName());
		assertTrue(dataManager.isPrivacyMode());
	}

	@Test
	public void loginWithoutTheServerFailsForNoConnectivity() {
		fleet.server().stop();
		RecordingListener login = new RecordingListener();
		DataManager.getInstance(RuntimeEnvironment.getApplication()).login("driver", "driver123", login);
		assertEquals(ErrorType.NO_CONNECTIVITY, login.await().errorType);
	}

	@Test
	public void resetPasswordKnowsTheUserName() {
		DataManager dataManager = DataManager.getInstance(RuntimeEnvironment.getApplication());
		RecordingListener known = new RecordingListener();
		dataManager.resetPassword("driver", known);
		assertNull(known.await().errorType);
		RecordingListener unknown = new RecordingListener();
		dataManager.resetPassword("nobody", unknown);
		assertEquals(ErrorType.INVALID_REQUEST_PARAMETERS, unknown.await().errorType);
		assertEquals("Unknown user name.", unknown.message);
	}

	@Test
	public void configurationsComeFromTheServerAndTheResources() {
		DataManager dataManager = fleet.login("driver", "driver123");
		RecordingListener listener = new RecordingListener();
		dataManager.getConfigurations(listener);
		Configurations configurations = listener.await().get("operation_response_data_key_configurations");
		assertEquals(14, configurations.getMapDefaultZoomLevel());
		assertEquals(15, configurations.getMotionDetectionThreshold());
		assertEquals(5, configurations.getLiveFleetMaximumRecentlyViewedHistory());
		assertEquals(configurations, dataManager.getApplicationConfigurations());
	}

	@Test
	public void dashboardRanksTheDriverInTheUnit() {
		RecordingListener listener = new RecordingListener();
		fleet.login("driver", "driver123").getDashboard("", "", listener, false);
		Driver driver = listener.await().get("operation_response_data_key_driver");
		assertEquals(32, driver.getSafetyScoreLevel().getScore());
		assertEquals(SafetyLevel.GREEN, driver.getSafetyScoreLevel().getLevel());
		assertEquals(1, driver.getSafetyRanking().getPosition());
		assertEquals(3, driver.getSafetyRanking().getSum());
		assertEquals(49, driver.getOUSafetyScore().getScore());
		assertEquals(3, driver.getTrips().size());
		assertEquals(SafetyLevel.RED, driver.getTripById(9001).getSafetyLevel());
		assertNull(driver.getTripById(9003).getStartPosition());
		Tip tip = listener.get("operation_response_data_key_tip");
		assertEquals(CategoryType.BRAKING, tip.getCategoryType());
	}

	@Test
	public void topDriversSortByScoreWithinTheUnitAndItsSubUnits() {
		DataManager dataManager = fleet.login("manager", "manager123");
		RecordingListener lowest = new RecordingListener();
		dataManager.getTopDrivers("10", 30, true, false, lowest);
		List<ManagedDriver> drivers = lowest.await().get("operation_response_data_key_topdrivers");
		assertEquals(6, drivers.size());
		assertEquals("Cole", drivers.get(0).getLastName());
		assertEquals("Khan", drivers.get(5).getLastName());

		RecordingListener unitOnly = new RecordingListener();
		dataManager.getTopDrivers("10", 30, false, true, unitOnly);
		drivers = unitOnly.await().get("operation_response_data_key_topdrivers");
		assertEquals(1, drivers.size());
		assertEquals("Rivera", drivers.get(0).getLastName());
	}

	@Test
	public void aCancelledDriverSearchGivesNoResult() {
		DataManager dataManager = fleet.login("manager", "manager123");
		RecordingListener cancelled = new RecordingListener();
		dataManager.findDrivers("a", "1", true, cancelled);
		dataManager.cancelFindingDriversOperation();
		RecordingListener search = new RecordingListener();
		dataManager.findDrivers("pe", "1", true, search);
		List<ManagedDriver> drivers = search.await().get("operation_response_data_key_find_drivers");
		assertEquals(1, drivers.size());
		assertEquals("Petrov", drivers.get(0).getLastName());
		assertEquals(SafetyLevel.RED, drivers.get(0).getSafetyScore().getLevel());
		for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, cancelled.results);
	}

	@Test
	public void managerDashboardSumsUpTheUnit() {
		RecordingListener listener = new RecordingListener();
		fleet.login("manager", "manager123").getManager("21", false, true, listener);
		Manager manager = listener.await().get("operation_response_data_key_manager");
		SafetyPanel safety = manager.getSafetyPanel();
		assertEquals(55, safety.getSafetyScore().getScore());
		assertEquals(SafetyLevel.YELLOW, safety.getSafetyScore().getLevel());
		for (SafetyCategory category : safety.getCategories()) {
			assertEquals(category.getCategoryType().toString(), category.getCategoryType() == CategoryType.BRAKING
					? SafetyLevel.YELLOW : SafetyLevel.GREEN, category.getSafetyLevel());
		}
		assertEquals(SafetyLevel.YELLOW, manager.getIdlingPanel().getIdlingRate().getLevel());
	}

	@Test
	public void ouHierarchyIsTheManagedUnitWithSortedSubUnits() {
		RecordingListener listener = new RecordingListener();
		fleet.login("lead", "lead123").getOuHierarchy(listener);
		OrganizationUnitHierarchy hierarchy = listener.await().get("operation_response_data_key_ouhierarchy");
		assertEquals("North Region", hierarchy.getSelectedOrganizationUnit().getName());
		assertEquals("Airport Depot", hierarchy.getRootOrganizationUnit().getSubOrganizationUnits().get(0).getName());
		assertTrue(hierarchy.doIncludeSubUnits());
	}

	@Test
	public void findVehiclesMatchesTheTermInTheUsersUnit() {
		RecordingListener listener = new RecordingListener();
		fleet.login("manager", "manager123").findVehicles("truck", "", true, listener);
		List<Vehicle> vehicles = listener.await().get("operation_response_data_key_vehicles");
		assertEquals(2, vehicles.size());
		Vehicle truck = vehicles.get(0).getId() == 501 ? vehicles.get(0) : vehicles.get(1);
		assertEquals("Dana", truck.getDriverFirstName());
		assertEquals(34, truck.getSpeed()); // 54 km/h, in the manager's miles
	}

	@Test
	public void vehiclesLocationKeepsTheRequestedOrder() {
		List<Vehicle> requested = new ArrayList<>();
		for (long id : new long[] {503, 999, 501}) {
			requested.add(new Vehicle(id, "", "", "", "", "", "", "", null, false, 0, null));
		}
		RecordingListener listener = new RecordingListener();
		fleet.login("manager", "manager123").getVehiclesLocation(requested, listener);
		List<Vehicle> vehicles = listener.await().get("operation_response_data_key_vehicles");
		assertEquals(2, vehicles.size());
		assertEquals(503, vehicles.get(0).getId());
		assertEquals(39.9526, vehicles.get(0).getGpsPoint().getLatitude(), 0);
		assertEquals("SW-3031", vehicles.get(0).getRegistrationPlate());
	}

	@Test
	public void tripsGetTheirEventsAndTrack() {
		DataManager dataManager = fleet.login("driver", "driver123");
		RecordingListener dashboard = new RecordingListener();
		dataManager.getDashboard("", "", dashboard, false);
		Driver driver = dashboard.await().get("operation_response_data_key_driver");
		List<Trip> trips = new ArrayList<>();
		trips.add(driver.getTripById(9001));
		trips.add(driver.getTripById(9003));
		RecordingListener listener = new RecordingListener();
		dataManager.getTrips(trips, listener);
		assertEquals(2, listener.await().<List<Trip>>get("operation_response_data_key_trips").size());
		Trip trip = driver.getTripById(9001);
		assertEquals(5, trip.getGpsPoints().size());
		assertEquals(3, trip.getNumberOfNotEndingEvents());
		Event speeding = trip.getEvents().get(2);
		assertEquals("Speeding", RuntimeEnvironment.getApplication().getString(speeding.getCategory().getNameResource()));
		assertEquals(74000, speeding.getDuration());
		Trip withoutTrack = driver.getTripById(9003);
		assertTrue(withoutTrack.isTripFullyLoaded());
		assertEquals(0, withoutTrack.getGpsPoints().size());
		assertNull(withoutTrack.getEvents().get(0).getPoint());
	}

	@Test
	public void anExpiredTokenLogsInAgainAndRetries() {
		DataManager dataManager = fleet.login("manager", "manager123");
		fleet.server().expireTokens();
		RecordingListener listener = new RecordingListener();
		dataManager.getTopDrivers("1", 3, true, true, listener);
		List<ManagedDriver> drivers = listener.await().get("operation_response_data_key_topdrivers");
		assertEquals("Petrov", drivers.get(0).getLastName());
		assertEquals("the request and its retry", 2, listener.starts);
	}
}
