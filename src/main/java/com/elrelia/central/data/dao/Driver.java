/*
 * Aggregates one driver's scoring figures, an mtd score and driving seconds, a trip list and an
 * elite flag. Trips can be found by exact id or by start time within a one-minute tolerance. Both
 * lookups scan the list in order and return the first match, or null when nothing matches or the
 * list is absent.
 */
package com.elrelia.central.data.dao;

import android.util.Log;

import com.elrelia.central.data.dao.driver.IdlingRate;
import com.elrelia.central.data.dao.driver.OUSafetyScore;
import com.elrelia.central.data.dao.driver.SafetyRanking;
import com.elrelia.central.data.dao.driver.SafetyScore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Driver implements Serializable {

	/*
	 * NOTE: Tolerance in milliseconds (+/-) within which two trip start times are treated as equal.
	 * If you change it, make sure getTripByStartTimeStamp() still holds the functionality you need
	 */
	private static final long TRIPS_EQU_DELTA = 60000L;

	private final SafetyScore safetyScore;
	private final SafetyRanking safetyRanking;
	private final OUSafetyScore oUSafetyScore;
	private final IdlingRate idlingRate;

	private SafetyScore mtdScore;
	private long mtdDrivingSeconds;

	/**
	 * Held by reference and returned as is from getTrips, so changes a caller makes to that list
	 * are visible here; it may be null, which both lookups treat as having no trips.
	 */
	private ArrayList<Trip> trips;

	private final boolean fleetElite;

	public Driver(SafetyScore pSafetyScoreLevel, SafetyRanking pSafetyRanking, OUSafetyScore pOUSafetyScore, IdlingRate pIdlingRate, SafetyScore pMtdScore, long pMtdDrivingSeconds, ArrayList<Trip> pTrips, boolean pFleetElite) {
		safetyScore = pSafetyScoreLevel;
		safetyRanking = pSafetyRanking;
		oUSafetyScore = pOUSafetyScore;
		idlingRate = pIdlingRate;

		mtdScore = pMtdScore;
		mtdDrivingSeconds = pMtdDrivingSeconds;
		trips = pTrips;
		fleetElite = pFleetElite;
	}

	public SafetyScore getSafetyScoreLevel() {
		return safetyScore;
	}

	public SafetyRanking getSafetyRanking() {
		return safetyRanking;
	}

	public OUSafetyScore getOUSafetyScore() {
		return oUSafetyScore;
	}

	public IdlingRate getIdlingRate() {
		return idlingRate;
	}

	public ArrayList<Trip> getTrips() {
		return trips;
	}

	/**
	 * Exact id match; returns the first trip in list order with that id, or null.
	 */
	public Trip getTripById(long pTripId) {
		if (trips != null) {
			for (Trip trip : trips) {
				if (trip.getId() == pTripId) {
					return trip;
				}
			}
		}

		return null;
	}

	public boolean getFleetElite() {
		return fleetElite;
	}

	public SafetyScore getMtdScore() {
		return mtdScore;
	}

	public long getMtdDrivingSeconds() {
		return mtdDrivingSeconds;
	}

	/*
	 * Note that this method will find a trip in the range of TRIPS_EQU_DELTA,
	 * but not exact time stamp match.
	 */
	public Trip getTripByStartTimeStamp(long pStartTime) {
		if (trips != null) {
			for (Trip trip : trips) {
				// Every trip must have a non-null start time, since getTime is called on it
				// directly; each trip examined is also logged at debug level.
				long tripStartTime = trip.getStartTime().getTime();
				Log.d("TripMap", "Searching trip... TimeStamp: " + tripStartTime);
				// Strict less-than on the absolute difference: with the 60000 ms delta, a trip
				// starting at 1,000,000 matches any query from 940,001 to 1,059,999. When several
				// trips fall within a minute of the query, the earliest in list order wins, not
				// the closest.
				if (Math.abs(tripStartTime - pStartTime) < TRIPS_EQU_DELTA) {
					return trip;
				}
			}
		}

		return null;
	}
}
