package com.elrelia.central.operations;

import static org.junit.Assert.assertEquals;

import com.elrelia.central.data.dao.MeasurementUnit;
import com.elrelia.central.data.dao.Trip;
import com.elrelia.central.data.dao.Vehicle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A position may come with whole coordinates, which the parser reads as Long: the vehicle search,
 * the vehicles' locations and the trips' events and tracks read them all.
 */
@RunWith(RobolectricTestRunner.class)
public class WholePositionsTest {

	/**
	 * Lat 40, Lon -74 and Speed_KM 50 carry no decimal point, so the parser reads them as Long.
	 * The search and the location update both parse this one response.
	 */
	private static final String VEHICLE = "{\"Errors\":[],\"Vehicles\":[{\"Id\":7,\"DisplayName\":\"Truck 7\",\"OUName\":\"North\",\"IsInMotion\":true,"
			+ "\"Speed_KM\":50,\"Gps\":{\"Lat\":40,\"Lon\":-74,\"Heading\":90},\"Date\":\"2026-12-10T08:00:00\"}]}";

	@Test
	@SuppressWarnings("unchecked")
	public void wholeCoordinatesAreRead() throws Exception {
		List<Vehicle> found = (List<Vehicle>) new FindVehiclesOperation("", "", MeasurementUnit.KM, "", "", true).parseResponse(VEHICLE)
				.get(FindVehiclesOperation.OPERATION_RESPONSE_DATA_KEY_VEHICLES);
		assertEquals(40, found.get(0).getGpsPoint().getLatitude(), 0);

		// The location operation is given the vehicles the search found, in a new list, and reads
		// the same response for them.
		List<Vehicle> located = (List<Vehicle>) new VehiclesLocationOperation("", "", MeasurementUnit.KM, new ArrayList<Vehicle>(found))
				.parseResponse(VEHICLE).get(VehiclesLocationOperation.OPERATION_RESPONSE_DATA_KEY_VEHICLES);
		assertEquals(-74, located.get(0).getGpsPoint().getLongitude(), 0);

		// Trip Id 1 matches the trip in the response. The parse writes the events and track into
		// this object, so the asserts read trip and not the returned map.
		Trip trip = new Trip(1, null, null, null, 0, "Truck 7", null, null, 0);
		new TripsOperation(RuntimeEnvironment.getApplication(), "", "", Collections.singletonList(trip)).parseResponse("{\"Errors\":[],\"Trips\":[{\"Id\":1,"
				+ "\"Events\":[{\"Id\":1,\"Severity\":1,\"EventType\":15,\"Duration\":0,\"Category\":0,\"Time\":\"2026-12-10T08:00:00\","
				+ "\"Gps\":{\"Lat\":40,\"Lon\":-74,\"Heading\":90},\"EventSpeed\":0,\"SpeedLimit\":50}],"
				+ "\"GpsList\":[{\"TimeStamp\":\"2026-12-10T08:00:00\",\"Gps\":{\"Lat\":41,\"Lon\":-75,\"Heading\":90}}]}]}");
		assertEquals(40, trip.getEvents().get(0).getPoint().getLatitude(), 0);
		// The track point (41, -75) differs from the event's point (40, -74), so this reads
		// GpsList and not the event.
		assertEquals(-75, trip.getGpsPoints().get(0).getLongitude(), 0);
	}
}
