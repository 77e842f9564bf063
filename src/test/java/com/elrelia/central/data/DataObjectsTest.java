package com.elrelia.central.data;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.elrelia.central.data.dao.CategoryType;
import com.elrelia.central.data.dao.Event;
import com.elrelia.central.data.dao.EventType;
import com.elrelia.central.data.dao.GpsPoint;
import com.elrelia.central.data.dao.SafetyLevel;
import com.elrelia.central.data.dao.SubOrganizationUnit;
import com.elrelia.central.data.dao.Trip;
import com.elrelia.central.data.dao.Vehicle;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The data objects' own rules: a GPS point comes back from a parcel, equal units and vehicles are one
 * in a set, and a trip counts the events it was last given.
 */
@RunWith(RobolectricTestRunner.class)
public class DataObjectsTest {

	/**
	 * A fixed time in milliseconds, so every run uses the same point.
	 */
	private final GpsPoint point = new GpsPoint(40.7128, -74.006, 90, new Date(1765353900000L));

	@Test
	public void aGpsPointComesBackFromAParcel() {
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(point, 0);
		parcel.setDataPosition(0);
		GpsPoint read = parcel.readParcelable(GpsPoint.class.getClassLoader());
		// A delta of 0 because a parcel keeps a double exactly.
		assertEquals(point.getLatitude(), read.getLatitude(), 0);
		assertEquals(point.getTimeStamp(), read.getTimeStamp());
	}

	@Test
	public void equalUnitsAndVehiclesAreOneInASet() {
		// A size of 1 needs equals and hashCode both to agree on the two equal units.
		assertEquals(1, new HashSet<SubOrganizationUnit>(Arrays.asList(new SubOrganizationUnit(10, "North Region"),
				new SubOrganizationUnit(10, "North Region"))).size());
		Vehicle vehicle = new Vehicle(501, "NW-1012", "T12", "", "Dana", "Cole", "Truck 12", "Harbor Depot", point, true, 54, null);
		// getNewCopy must give an equal Vehicle, or the set would hold two.
		assertEquals(1, new HashSet<Vehicle>(Arrays.asList(vehicle, vehicle.getNewCopy())).size());
	}

	@Test
	public void aTripCountsTheEventsItWasLastGiven() {
		Trip trip = new Trip(9001, point.getTimeStamp(), point.getTimeStamp(), SafetyLevel.GREEN, 97, "Truck 12", point, point, 58);
		// A new trip has no events until setEvents is called.
		assertEquals(0, trip.getNumberOfNotEndingEvents());
		trip.setEvents(Arrays.asList(new Event(2, point, SafetyLevel.YELLOW, EventType.BRAKING, 1800, CategoryType.BRAKING,
				point.getTimeStamp(), 62, 50)));
		assertEquals(1, trip.getNumberOfNotEndingEvents());
	}
}
