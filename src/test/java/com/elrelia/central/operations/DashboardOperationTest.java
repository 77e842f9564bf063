package com.elrelia.central.operations;

import static org.junit.Assert.assertEquals;

import com.elrelia.central.data.dao.Driver;
import com.elrelia.central.data.dao.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The driver dashboard's numbers may come whole or with a fraction part.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardOperationTest {

	@Test
	public void wholeRatesAndPositionsAreRead() throws Exception {
		// Rate, Distance, Lat and Lon are whole numbers here, as the server may send them, yet
		// they are read as doubles.
		Driver driver = (Driver) new DashboardOperation("", "", "", "").parseResponse("{\"Errors\":[],"
				+ "\"IdlingRate\":{\"Level\":1,\"Rate\":0},"
				+ "\"Trips\":[{\"Id\":1,\"StartTime\":\"2026-12-10T08:00:00\",\"EndTime\":\"2026-12-10T09:00:00\",\"Safetylevel\":1,"
				+ "\"TopSpeed\":90,\"Vehicle\":\"Truck 12\",\"Distance\":50,\"StartPosition\":{\"Lat\":40,\"Lon\":-74,\"Heading\":0}}]}")
				.get(DashboardOperation.OPERATION_RESPONSE_DATA_KEY_DRIVER);
		assertEquals(0, driver.getIdlingRate().getScore(), 0);
		Trip trip = driver.getTrips().get(0);
		// Whole numbers convert exactly, so a delta of 0 holds.
		assertEquals(40, trip.getStartPosition().getLatitude(), 0);
		assertEquals(-74, trip.getStartPosition().getLongitude(), 0);
	}
}
